package app.signing;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.zzs;

/**
 * Parcelable creator for {@link zzs}.
 */
public final class CertInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Fields absent from the parcel keep these defaults: null label and data, both flags
        // false.
        String certLabel = null;
        IBinder certData = null;
        boolean isHatPgmCert = false;
        boolean isGoogPgmCert = false;
        // Reads the parcel header and returns the offset where this object's data ends; fields are
        // read until that point.
        int end = c5.a_2.i0(parcel);
        while (parcel.dataPosition() < end) {
            int header = c5.a_2.X(parcel);
            // Field ids 1 to 4 map to the constructor arguments; unknown ids are skipped so newer
            // writers stay readable.
            switch (c5.a_2.O(header)) {
                case 1:
                    certLabel = c5.a_2.G(parcel, header);
                    break;
                case 2:
                    certData = c5.a_2.Y(parcel, header);
                    break;
                case 3:
                    isHatPgmCert = c5.a_2.P(parcel, header);
                    break;
                case 4:
                    isGoogPgmCert = c5.a_2.P(parcel, header);
                    break;
                default:
                    c5.a_2.h0(parcel, header);
                    break;
            }
        }
        // Confirms the read stopped exactly at the end offset before the object is built.
        c5.a_2.N(parcel, end);
        return new zzs(certLabel, certData, isHatPgmCert, isGoogPgmCert);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzs[i];
    }
}
