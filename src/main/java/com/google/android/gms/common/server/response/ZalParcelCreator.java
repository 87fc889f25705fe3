/*
 * Rebuilds a zal from a Parcel by reading field headers until the end position given by the object
 * header. Field 1 is read as the int version, field 2 as a String, and field 3 as a typed list of
 * zam built through zam.CREATOR. Any other id is skipped, and a repeated id keeps the last value.
 * Missing fields stay 0 or null, and ensureAtEnd checks that reading stopped at end.
 */
package com.google.android.gms.common.server.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.server.response.zal;
import com.google.android.gms.common.server.response.zam;

import java.util.ArrayList;

public final class ZalParcelCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    int version = 0;
    String str = null;
    ArrayList arrayList = null;
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      int fieldId = SafeParcelReader.getFieldId(header);
      if (fieldId != 1) {
        if (fieldId != 2) {
          if (fieldId != 3) {
            SafeParcelReader.skipUnknownField(parcel, header);
          } else {
            arrayList = SafeParcelReader.createTypedList(parcel, header, com.google.android.gms.common.server.response.zam.CREATOR);
          }
        } else {
          str = SafeParcelReader.createString(parcel, header);
        }
      } else {
        version = SafeParcelReader.readInt(parcel, header);
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new zal(version, str, arrayList);
  }

  @Override
  public final Object[] newArray(int i) {
    // Returns an array of the requested length with every element null.
    return new zal[i];
  }
}
