/*
 * Runs sendsAndFetchesRecords for every class in RecordsTest.TYPES except
 * DatabaseSyncDownloadCache, against a SyncServerStub started before each test and stopped after
 * it. The static sync methods are found by a name built from a verb and the short class name, so
 * for DatabasePad the test calls syncInsertPad, syncGetPadArray and so on. Each test gets a new
 * server with empty tables, so the IDs it hands out start again at 1.
 */
package com.syvemex.database;

import static com.syvemex.database.Records.assertFields;
import static com.syvemex.database.Records.call;
import static com.syvemex.database.Records.fill;
import static com.syvemex.database.Records.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.syvemex.stubs.SyncServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The 15 synced record classes against the stand-in server in stubs/.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SyncTest {
  @Parameters(name = "{0}")
  public static List<Object[]> classes() {
    List<Object[]> params = new ArrayList<>();
    for (Class<?> type : RecordsTest.TYPES) {
      // substring(8) drops the eight letters of "Database", so DatabasePad gives "Pad", used both
      // as the test label and inside the method names.
      if (type != DatabaseSyncDownloadCache.class) params.add(new Object[] {type.getSimpleName().substring(8), type});
    }
    return params;
  }

  private final String name;
  private final Class<?> type;
  private Context ctx;
  private SyncServerStub server;

  public SyncTest(String name, Class<?> type) {
    this.name = name;
    this.type = type;
  }

  @Before
  public void setUp() throws Exception {
    ctx = RuntimeEnvironment.getApplication();
    server = SyncServerStub.start();
  }

  @After
  public void tearDown() {
    server.stop();
  }

  private Object sync(String verb, Object arg) throws Exception {
    // A null arg picks the array form: sync("Get", null) calls syncGetPadArray(ctx), while
    // sync("Has", 2) calls syncHasPad(ctx, 2), the Integer fitting an int parameter.
    return arg == null ? call(type, "sync" + verb + name + "Array", ctx) : call(type, "sync" + verb + name, ctx, arg);
  }

  @Test
  public void sendsAndFetchesRecords() throws Exception {
    Object a = record(type, 1);
    Object b = record(type, 2);
    sync("Insert", a);
    sync("Insert", b);
    ArrayList<?> all = (ArrayList<?>) sync("Get", null);
    assertEquals(2, all.size());
    assertFields(a, all.get(0), "id", "internalflags");
    assertFields(b, all.get(1), "id", "internalflags");
    // The server numbers each table's inserts from 1, so a and b get IDs 1 and 2 in that order.
    assertEquals(1, Records.field(all.get(0), "id"));
    assertEquals(2, Records.field(all.get(1), "id"));

    assertFields(all.get(1), sync("Get", 2));
    // The refill keeps b's hashkey, and the server finds the row to update by HashKey and keeps
    // its ID, so a get of ID 2 still returns id 2.
    fill(b, 3, true);
    sync("Update", b);
    assertFields(b, sync("Get", 2), "id", "internalflags");
    assertEquals(2, Records.field(sync("Get", 2), "id"));

    assertTrue((Boolean) sync("Has", 2));
    // After the drop the server answers has and get for ID 2 with error text, which the class must
    // turn into false and null.
    sync("Drop", 2);
    assertFalse((Boolean) sync("Has", 2));
    assertNull(sync("Get", 2));
    assertEquals(1, ((ArrayList<?>) sync("Get", null)).size());
  }
}
