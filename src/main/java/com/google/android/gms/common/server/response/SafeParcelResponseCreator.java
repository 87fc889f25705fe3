/*
 * Rebuilds a SafeParcelResponse from a Parcel by reading field headers until the end position
 * given by the object header. Field 1 is read as the int version, field 2 as a nested Parcel, and
 * field 3 as a zan through zan.CREATOR. Any other field id is skipped, and a repeated id
 * overwrites the earlier value. Fields that are missing stay 0 or null, and ensureAtEnd checks
 * that reading stopped at end.
 */
package com.google.android.gms.common.server.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.server.response.SafeParcelResponse;
import com.google.android.gms.common.server.response.zan;

public final class SafeParcelResponseCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    Parcel parcel2 = null;
    zan fieldMappings = null;
    int version = 0;
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      int fieldId = SafeParcelReader.getFieldId(header);
      if (fieldId != 1) {
        if (fieldId != 2) {
          if (fieldId != 3) {
            SafeParcelReader.skipUnknownField(parcel, header);
          } else {
            fieldMappings = SafeParcelReader.createParcelable(parcel, header, com.google.android.gms.common.server.response.zan.CREATOR);
          }
        } else {
          parcel2 = SafeParcelReader.createParcel(parcel, header);
        }
      } else {
        version = SafeParcelReader.readInt(parcel, header);
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new SafeParcelResponse(version, parcel2, fieldMappings);
  }

  @Override
  public final Object[] newArray(int i) {
    // Returns an array of the requested length with every element null.
    return new SafeParcelResponse[i];
  }
}
