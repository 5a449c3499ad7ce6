/*
 * Tests Database, the users-and-tanks store. Each test opens it writable and empties it in setUp,
 * and tearDown closes it. Users and tanks are inserted, updated in place, looked up and dropped.
 * Opening read-only makes later writes do nothing, clear empties both tables, and TankNameSort
 * orders tanks. A final test writes schema version 24 through the shared helper and expects every
 * record table to come back empty yet still usable.
 */
package com.syvemex.database;

import static com.syvemex.database.Records.call;
import static com.syvemex.database.Records.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The users-and-tanks store behind AbstractDatabase, and the schema's version change.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
  private final Context ctx = RuntimeEnvironment.getApplication();
  private Database db;

  @Before
  public void setUp() {
    db = new Database(ctx);
    // Open(false) is the writable mode; readOnlySkipsWrites passes true to make writes do nothing.
    db.open(false);
    db.create();
    db.clear();
  }

  @After
  public void tearDown() {
    db.close();
  }

  private static DatabaseUser user(String serial, String name) {
    DatabaseUser user = new DatabaseUser();
    user.serial = serial;
    user.name = name;
    return user;
  }

  private static DatabaseTank tank(long location, String lease, String name) {
    DatabaseTank tank = new DatabaseTank();
    tank.location = location;
    tank.lease = lease;
    tank.name = name;
    return tank;
  }

  @Test
  public void usersUpsertBySerial() {
    // Inserting the two users gives two rows; inserting the fetched list again with one name
    // changed keeps the count at 2 and updates that row.
    db.insertUsers(new ArrayList<>(Arrays.asList(user("11", "Ann"), user("12", "Bob"))));
    ArrayList<DatabaseUser> users = db.getUsers();
    assertEquals(2, users.size());
    users.get(0).name = "Anne";
    db.insertUsers(users);
    assertEquals(2, db.getUsers().size());
    DatabaseUser ann = db.getUser(users.get(0).id);
    assertEquals("Anne", ann.name);

    assertTrue(db.hasUser(ann));
    db.dropUser(ann);
    assertFalse(db.hasUser(ann));
    // After dropUser, getUser returns null for the removed id.
    assertNull(db.getUser(ann.id));
    assertEquals(1, db.getUsers().size());
  }

  @Test
  public void tanksAreTrimmedAndUpsertById() {
    // The lease " L1 " and the name "  Oil " come back as "L1" and "Oil", so both are trimmed on
    // insert.
    db.insertTanks(new ArrayList<>(Arrays.asList(tank(1, " L1 ", "  Oil "), tank(1, "L1", "Water"))));
    ArrayList<DatabaseTank> tanks = db.getTanks();
    assertEquals(2, tanks.size());
    assertEquals("L1", tanks.get(0).lease);
    assertEquals("Oil", tanks.get(0).name);
    tanks.get(1).height = 24;
    db.insertTanks(tanks);
    assertEquals(2, db.getTanks().size());
    DatabaseTank water = db.getTank(tanks.get(1).id);
    // A delta of 0 means the height must come back as exactly 24.
    assertEquals(24, water.height, 0);

    assertTrue(db.hasTank(water.id));
    db.dropTank(water);
    assertFalse(db.hasTank(water.id));
    assertNull(db.getTank(water.id));
  }

  @Test
  public void readOnlySkipsWrites() {
    db.insertTank(tank(1, "L1", "Oil"));
    // After one writable insert, reopening with true makes the next tank and user inserts do
    // nothing, leaving one tank and no users.
    db.open(true);
    db.insertTank(tank(1, "L1", "Water"));
    db.insertUsers(new ArrayList<>(Collections.singletonList(user("11", "Ann"))));
    assertEquals(1, db.getTanks().size());
    assertEquals(0, db.getUsers().size());
  }

  @Test
  public void clearEmptiesBothTables() {
    db.insertTank(tank(1, "L1", "Oil"));
    db.insertUser(user("11", "Ann"));
    db.clear();
    assertEquals(0, db.getTanks().size());
    assertEquals(0, db.getUsers().size());
  }

  @Test
  public void tankNameSortOrdersByLocationLeaseAndName() {
    ArrayList<DatabaseTank> tanks = new ArrayList<>(Arrays.asList(
        tank(2, "a", "a"), tank(1, "b", "a"), tank(1, "a", "B"), tank(1, "A", "a")));
    Collections.sort(tanks, db.new TankNameSort());
    // The tanks on location 1 precede the one on 2, leases "A" and "a" precede "b", and the names
    // then order "1Aa" before "1aB".
    assertEquals(Arrays.asList("1Aa", "1aB", "1ba", "2aa"), Arrays.asList(
        full(tanks.get(0)), full(tanks.get(1)), full(tanks.get(2)), full(tanks.get(3))));
  }

  private static String full(DatabaseTank t) {
    // Joins location, lease and name; location 1, lease "A" and name "a" give "1Aa".
    return t.location + t.lease + t.name;
  }

  @Test
  public void versionChangeWipesAndRecreatesTheTables() throws Exception {
    DatabaseHelper helper = DatabaseQueries.getSingleton(ctx);
    // One record of each type in RecordsTest.TYPES is stored through that type's static insert
    // method.
    for (Class<?> type : RecordsTest.TYPES) call(type, "insert", ctx, record(type, 1));
    // Version 24 is written and the helper closed, so the next open compares 24 with the helper's
    // own version; the loop then expects each table empty and able to take a new row.
    helper.getWritableDatabase().setVersion(24);
    helper.close();
    for (Class<?> type : RecordsTest.TYPES) {
      // The type's simple name is the assertion message, so a failure names the table.
      assertEquals(type.getSimpleName(), 0, ((ArrayList<?>) call(type, "getArray", ctx)).size());
      call(type, "insert", ctx, record(type, 2));
      assertEquals(type.getSimpleName(), 1, ((ArrayList<?>) call(type, "getArray", ctx)).size());
    }
  }
}
