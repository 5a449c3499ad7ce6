/*
 * Runs two tests once for each record class in TYPES, with the class handed to the constructor by
 * the parameterized runner through classes(). setUp empties the database through the
 * DatabaseQueries singleton before each test, so row counts start from zero.
 * storesUpsertsUpdatesAndDrops reaches each class's static insert, getArray, has, get, update and
 * drop through Records.call, so one test body serves every class. survivesParcel writes a seeded
 * record to a Parcel and reads it back through the class's public static CREATOR.
 */
package com.syvemex.database;

import static com.syvemex.database.Records.assertFields;
import static com.syvemex.database.Records.call;
import static com.syvemex.database.Records.field;
import static com.syvemex.database.Records.fill;
import static com.syvemex.database.Records.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each of the 16 record classes in the app's SQLite file and through a Parcel.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class RecordsTest {
  static final Class<?>[] TYPES = {
    DatabaseBarrels.class, DatabaseCompany.class, DatabaseGauge.class, DatabaseInjection.class, DatabaseLog.class,
    DatabaseModification.class, DatabaseNotes.class, DatabasePad.class, DatabasePumpCheck.class,
    DatabasePumpLog.class, DatabaseSyncDownloadCache.class, DatabaseTank.class, DatabaseTankGauges.class,
    DatabaseTankOwners.class, DatabaseUser.class, DatabaseUserRights.class};

  @Parameters(name = "{0}")
  public static List<Object[]> classes() {
    List<Object[]> params = new ArrayList<>();
    // The simple name comes first so the {0} in the test label shows it; the class itself is the
    // second constructor argument.
    for (Class<?> type : TYPES) params.add(new Object[] {type.getSimpleName(), type});
    return params;
  }

  private final Class<?> type;
  private Context ctx;

  public RecordsTest(String name, Class<?> type) {
    this.type = type;
  }

  @Before
  public void setUp() {
    ctx = RuntimeEnvironment.getApplication();
    DatabaseHelper helper = DatabaseQueries.getSingleton(ctx);
    helper.clear(helper.getWritableDatabase());
  }

  /** id comes from the table; internalflags is never stored. */
  private static final String[] NOT_STORED = {"id", "internalflags"};

  private ArrayList<?> rows() throws Exception {
    return (ArrayList<?>) call(type, "getArray", ctx);
  }

  private static long key(Object row) throws Exception {
    return ((Number) field(row, "hashkey")).longValue();
  }

  @Test
  public void storesUpsertsUpdatesAndDrops() throws Exception {
    // Seeds 1 and 2 give the two records different values in every field, hashkey included, so
    // they land as two rows.
    ArrayList<Object> pair = new ArrayList<>(Arrays.asList(record(type, 1), record(type, 2)));
    call(type, "insert", ctx, pair);
    assertEquals(2, rows().size());
    if (type == DatabaseSyncDownloadCache.class) {
      pair = new ArrayList<Object>(rows());  // the table gave them their HashKey
    }
    // The refill with seeds 3 and 4 keeps each hashkey, so the second insert of the same list must
    // replace both rows rather than add two, and the count stays 2.
    fill(pair.get(0), 3, true);
    fill(pair.get(1), 4, true);
    call(type, "insert", ctx, pair);
    ArrayList<?> rows = rows();
    assertEquals(2, rows.size());
    // Rows are compared in insertion order; only id and internalflags may differ.
    assertFields(pair.get(0), rows.get(0), NOT_STORED);
    assertFields(pair.get(1), rows.get(1), NOT_STORED);

    Object first = rows.get(0);
    assertTrue((Boolean) call(type, "has", ctx, key(first)));
    // With no skipped names, the row from get must match the row from getArray in every field, id
    // included.
    assertFields(first, call(type, "get", ctx, key(first)));
    fill(first, 5, true);
    call(type, "update", ctx, first);
    assertFields(first, call(type, "get", ctx, key(first)), NOT_STORED);

    call(type, "drop", ctx, first);
    assertFalse((Boolean) call(type, "has", ctx, key(first)));
    // The close-guard error count is taken before the lookup of a dropped key and must be
    // unchanged after it.
    int unclosed = ShadowCloseGuard.getErrors().size();
    assertNull(call(type, "get", ctx, key(first)));
    assertEquals("a miss leaves its cursor open", unclosed, ShadowCloseGuard.getErrors().size());
    assertEquals(1, rows().size());

    // A lone record, not a list, goes to a method also named insert; call picks it because its
    // argument fits that method's parameters.
    Object single = record(type, 6);
    call(type, "insert", ctx, single);
    assertEquals(2, rows().size());
    // The new row follows the one left after the drop, and hashkey is skipped along with the two
    // unstored fields.
    assertFields(single, rows().get(1), "id", "internalflags", "hashkey");
  }

  @Test
  public void survivesParcel() throws Exception {
    Object obj = record(type, 7);
    Parcel parcel = Parcel.obtain();
    ((Parcelable) obj).writeToParcel(parcel, 0);
    // Reading must start from the beginning of what writeToParcel wrote.
    parcel.setDataPosition(0);
    Object back = ((Parcelable.Creator<?>) type.getField("CREATOR").get(null)).createFromParcel(parcel);
    parcel.recycle();
    // No names are skipped, so id and internalflags must come back from the Parcel as well.
    assertFields(obj, back);
  }
}
