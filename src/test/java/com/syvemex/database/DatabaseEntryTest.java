/*
 * Checks DatabaseEntry and DatabaseLocation under Robolectric: each must survive a Parcel round
 * trip, an entry must convert to a location and back, and a copy must keep its fields and internal
 * flags. It also checks that the comparators, the day difference, the status strings and the flag
 * bits give the results asserted below. Seeded records from record() feed the conversion and copy
 * cases, while hand-built January entries drive the ordering and difference cases.
 */
package com.syvemex.database;

import static com.syvemex.database.Records.assertFields;
import static com.syvemex.database.Records.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvemex.utilities.Time;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Reading entries and their locations.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseEntryTest {
  /**
   * Writes obj, rewinds to position 0 so the creator reads from the start of what was written,
   * builds a new object and recycles the Parcel; without the rewind the read would begin past the
   * written data.
   */
  private static <T extends Parcelable> T throughParcel(T obj, Parcelable.Creator<T> creator) {
    Parcel parcel = Parcel.obtain();
    obj.writeToParcel(parcel, 0);
    parcel.setDataPosition(0);
    T back = creator.createFromParcel(parcel);
    parcel.recycle();
    return back;
  }

  @Test
  public void locationSurvivesParcel() throws Exception {
    DatabaseLocation loc = record(DatabaseLocation.class, 1);
    assertFields(loc, throughParcel(loc, DatabaseLocation.CREATOR));
  }

  @Test
  public void entryWithDateTimeAndNotesSurvivesParcel() throws Exception {
    DatabaseEntry entry = record(DatabaseEntry.class, 1);
    // A fixed day of 9 lets the check below show that the day itself was carried through the
    // Parcel.
    entry.date.day = 9;
    DatabaseEntry back = throughParcel(entry, DatabaseEntry.CREATOR);
    // Date and time are named to assertFields and are then compared part by part below, through
    // their public fields and getters.
    assertFields(entry, back, "date", "time");
    assertEquals(9, back.date.day);
    assertEquals(entry.date.month, back.date.month);
    assertEquals(entry.date.year, back.date.year);
    assertEquals(entry.time.getHours(), back.time.getHours());
    assertEquals(entry.time.getMinutes(), back.time.getMinutes());
  }

  /** The fields that an entry and its location share; functionIndex goes one way only. */
  private static void assertSameLocation(DatabaseEntry e, DatabaseLocation l) {
    // Height, capacity and crossover of the location are cast to int before the lists are
    // compared, so they must agree with the entry's values after that cast.
    assertEquals(Arrays.asList(e.id, e.locId, e.location, e.tank, e.linked, e.lease, e.height, e.capacity,
                               e.crossover, e.flags, e.fieldOrder, e.sortOrder, e.status, e.notes),
                 Arrays.asList(l.id, l.locId, l.location, l.tank, l.linked, l.lease, (int) l.height, (int) l.capacity,
                               (int) l.crossover, l.flags, l.fieldOrder, l.sortOrder, l.status, l.notes));
  }

  @Test
  public void entryAndLocationConvertBothWays() throws Exception {
    DatabaseEntry entry = record(DatabaseEntry.class, 1);
    DatabaseLocation loc = entry.toLocation();
    assertSameLocation(entry, loc);
    assertEquals(entry.functionIndex, loc.functionIdx);

    DatabaseLocation other = record(DatabaseLocation.class, 2);
    DatabaseEntry fromOther = new DatabaseEntry(other);
    assertSameLocation(fromOther, other);
    // An entry built from a location gets refId -1.
    assertEquals(-1, fromOther.refId);
    // Top is saved first so the check after fromLocation(other, false) shows that this call leaves
    // top unchanged.
    int top = entry.top;
    entry.fromLocation(other, false);
    assertSameLocation(entry, other);
    assertEquals(top, entry.top);
  }

  @Test
  public void copyKeepsEveryField() throws Exception {
    DatabaseEntry entry = record(DatabaseEntry.class, 1);
    // Internal flag 4 is set before copying so hasInternalFlag on the copy shows that the copy
    // constructor carries internal flags too.
    entry.addInternalFlags(4);
    DatabaseEntry copy = new DatabaseEntry(entry);
    assertFields(entry, copy);
    assertTrue(copy.hasInternalFlag(4));
    // FieldOrder returning 0 shows the copy ranks equal to its source.
    assertEquals(0, copy.new FieldOrder().compare(copy, entry));
  }

  /** An entry on the given day of January 2026, at the given time. */
  private static DatabaseEntry onJanuary(int day, Time time) {
    // Month 0 is January, since Date keeps Calendar's zero-based months; the callers pass one
    // shared Time, so two such entries differ only in the day.
    DatabaseEntry entry = new DatabaseEntry();
    entry.date.year = 2026;
    entry.date.month = 0;
    entry.date.day = day;
    entry.time = time;
    return entry;
  }

  @Test
  public void comparatorsOrderEntries() {
    Time time = new Time();
    DatabaseEntry today = onJanuary(10, time);
    DatabaseEntry tomorrow = onJanuary(11, time);
    List<DatabaseEntry> list = Arrays.asList(tomorrow, today);
    // Less puts day 10 before day 11, and Greater then reverses that to put day 11 first.
    list.sort(today.new Less());
    assertSame(today, list.get(0));
    list.sort(today.new Greater());
    assertSame(tomorrow, list.get(0));

    today.location = "b";
    tomorrow.location = "A";
    list.sort(today.new Alpha());
    assertSame(tomorrow, list.get(0));
    // With fieldOrder 1 against 2, FieldOrder ranks today first.
    today.fieldOrder = 1;
    tomorrow.fieldOrder = 2;
    list.sort(today.new FieldOrder());
    assertSame(today, list.get(0));
    // Tomorrow keeps the sortOrder that a new DatabaseEntry gets, and SortOrder ranks it ahead of
    // today's 3.
    today.sortOrder = 3;
    list.sort(today.new SortOrder());
    assertSame(tomorrow, list.get(0));
  }

  @Test
  public void differenceIsInDays() {
    Time time = new Time();
    DatabaseEntry today = onJanuary(10, time);
    // Difference gives days as a double: 10 and 11 January at the same time give 1.0, and the 1e-4
    // tolerance is about 8.6 seconds.
    assertEquals(1.0, today.difference(onJanuary(11, time)), 1e-4);
    Calendar tomorrow = Calendar.getInstance();
    // Seconds are set to 0 but milliseconds stay as getInstance left them, which is well inside
    // the 1e-4 day tolerance.
    tomorrow.set(2026, 0, 11, time.getHours(), time.getMinutes(), 0);
    assertEquals(1.0, today.differenceMill(tomorrow.getTimeInMillis()), 1e-4);
  }

  @Test
  public void statusAndFlags() {
    DatabaseEntry entry = new DatabaseEntry();
    // Codes and names pair by index: 8 gives "Modified", 2 gives "New", 4 gives "Deleted" and 1
    // gives an empty string.
    int[] codes = {8, 2, 4, 1};
    String[] names = {"Modified", "New", "Deleted", ""};
    for (int i = 0; i < codes.length; i++) {
      entry.setStatus(codes[i]);
      assertEquals(names[i], entry.getStatusString());
    }
    // Flag 32 drives isSales; adding and then removing it turns isSales on and off, while flag 2
    // from construction stays.
    entry.addFlags(32);
    assertTrue(entry.isSales());
    assertTrue(entry.hasFlag(2));  // new entries carry flag 2
    entry.delFlags(32);
    assertFalse(entry.isSales());
  }

  @Test
  public void locationAlphaIgnoresCase() {
    DatabaseLocation b = new DatabaseLocation();
    b.location = "b";
    DatabaseLocation a = new DatabaseLocation();
    a.location = "A";
    a.tank = "z";
    List<DatabaseLocation> list = Arrays.asList(b, a);
    list.sort(b.new Alpha());
    assertSame(a, list.get(0));
  }
}
