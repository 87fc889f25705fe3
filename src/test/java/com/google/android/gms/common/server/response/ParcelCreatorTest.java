/*
 * Round-trips a zal through a Parcel under Robolectric: the value's own writeToParcel writes it,
 * and ZalParcelCreator reads it back with all three constructor values in zaa, zab and zac.
 */
package com.google.android.gms.common.server.response;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ParcelCreatorTest {
    @Test
    public void readsBackWhatTheLibraryWrote() {
        Parcel parcel = Parcel.obtain();
        new zal(1, "fields", new ArrayList<>()).writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so the parcel is rewound to 0 before
        // it is read.
        parcel.setDataPosition(0);
        zal read = (zal) new ZalParcelCreator().createFromParcel(parcel);
        assertEquals(1, read.zaa);
        assertEquals("fields", read.zab);
        assertEquals(0, read.zac.size());
    }
}
