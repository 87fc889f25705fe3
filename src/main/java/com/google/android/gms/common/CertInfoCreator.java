/*
 * Rebuilds a zzs object from a parcel in the SafeParcel field layout. createFromParcel reads the
 * object header, then reads fields by id until the end offset: id 1 is a string, 2 a binder, 3 and
 * 4 booleans. Unknown ids are skipped, and any absent field keeps its default of null or false.
 * ensureAtEnd then checks that reading stopped exactly at the object's end.
 */
package com.google.android.gms.common;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Parcelable creator for {@link zzs}.
 */
public final class CertInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        String certLabel = null;
        IBinder certData = null;
        boolean isHatPgmCert = false;
        boolean isGoogPgmCert = false;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    certLabel = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    certData = SafeParcelReader.readIBinder(parcel, header);
                    break;
                case 3:
                    isHatPgmCert = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 4:
                    isGoogPgmCert = SafeParcelReader.readBoolean(parcel, header);
                    break;
                default:
                    // Skipping unknown fields keeps parcels that carry extra fields readable.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzs(certLabel, certData, isHatPgmCert, isGoogPgmCert);
    }

    @Override
    public final Object[] newArray(int i) {
        // Returns an array of the requested size for Parcelable array reads, with every slot null.
        return new zzs[i];
    }
}
