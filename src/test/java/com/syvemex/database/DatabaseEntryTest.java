package com.syvemex.database;

import static com.syvemex.database.Records.assertFields;
import static com.syvemex.database.Records.record;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Reading entries and their locations.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseEntryTest {
  @Test
  public void locationSurvivesParcel() throws Exception {
    DatabaseLocation loc = record(DatabaseLocation.class, 1);
    Parcel parcel = Parcel.obtain();
    loc.writeToParcel(parcel, 0);
    parcel.setDataPosition(0);
    assertFields(loc, DatabaseLocation.CREATOR.createFromParcel(parcel));
    parcel.recycle();
  }
}
