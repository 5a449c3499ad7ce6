/*
 * Tests DatabaseQueries against the shared DatabaseHelper, whose tables setUp empties before each
 * test. Pads, tanks and gauges are stored through their static insert methods, then the per-pad
 * and per-tank lookups, the name search, the log round trip and the two comparators are checked.
 */
package com.syvemex.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The canned queries and the log.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseQueriesTest {
  private final Context ctx = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() {
    // The helper is a singleton, so without clear() rows stored by one test would still be there
    // in the next.
    DatabaseHelper helper = DatabaseQueries.getSingleton(ctx);
    helper.clear(helper.getWritableDatabase());
  }

  private static DatabasePad pad(String name, long hashkey) {
    DatabasePad pad = new DatabasePad();
    pad.name = name;
    pad.hashkey = hashkey;
    return pad;
  }

  private static DatabaseTank tank(String name, long location, long hashkey) {
    DatabaseTank tank = new DatabaseTank();
    tank.name = name;
    tank.location = location;
    tank.hashkey = hashkey;
    return tank;
  }

  private static DatabaseGauge gauge(long tank) {
    DatabaseGauge gauge = new DatabaseGauge();
    gauge.tank = tank;
    // Each gauge key is ten times its tank key, for example 110 for tank 11.
    gauge.hashkey = tank * 10;
    return gauge;
  }

  @Test
  public void picksTheRowsOfOnePadOrTank() {
    DatabasePad north = pad("North", 1);
    DatabaseTank oil = tank("Oil", 1, 11);
    // Oil and Water point at location 1, North's hashkey, while Other points at 2, so North's
    // lookup returns two tanks: Oil, then Water.
    for (DatabaseTank t : Arrays.asList(oil, tank("Water", 1, 12), tank("Other", 2, 21))) DatabaseTank.insert(ctx, t);
    DatabaseGauge.insert(ctx, new ArrayList<>(Arrays.asList(gauge(11), gauge(12))));

    ArrayList<DatabaseTank> tanks = DatabaseQueries.getTanksPerLocation(ctx, north);
    assertEquals(2, tanks.size());
    assertEquals("Oil", tanks.get(0).name);
    assertEquals("Water", tanks.get(1).name);
    ArrayList<DatabaseGauge> gauges = DatabaseQueries.getGaugesPerTank(ctx, oil);
    assertEquals(1, gauges.size());
    // Only the gauge whose tank is 11, Oil's hashkey, matches; the gauge for 12 is left out.
    assertEquals(11, gauges.get(0).tank);
  }

  @Test
  public void hasLocationFindsAStoredPadByName() {
    DatabasePad.insert(ctx, pad("North", 1));
    // North is found even though this copy has hashkey 0, and South is not found even though its
    // hashkey is 1, so in these cases the match follows the name.
    assertTrue(DatabaseQueries.hasLocation(ctx, pad("North", 0)));
    assertFalse(DatabaseQueries.hasLocation(ctx, pad("South", 1)));
  }

  @Test
  public void logMessageIsReadBack() {
    long before = System.currentTimeMillis();
    DatabaseQueries.LogMessage(ctx, "gauged North");
    ArrayList<DatabaseLog> logs = DatabaseQueries.getLogMessages(ctx);
    assertEquals(1, logs.size());
    assertEquals("gauged North", logs.get(0).message);
    // The timestamp comes back as a decimal string of milliseconds and must not be earlier than
    // the time taken before logging.
    assertTrue(Long.parseLong(logs.get(0).timestamp) >= before);
  }

  @Test
  public void sortsIgnoreCase() {
    DatabaseQueries queries = new DatabaseQueries();
    List<DatabasePad> pads = Arrays.asList(pad("b", 0), pad("C", 0), pad("A", 0));
    pads.sort(queries.new LocationSort());
    // "b" before "C" holds only when case is ignored, since 'C' precedes 'b' in plain character
    // order.
    assertEquals("A", pads.get(0).name);
    assertEquals("b", pads.get(1).name);
    assertEquals("C", pads.get(2).name);

    // Storing pads b (key 1) and A (key 2) gives TankSort pad names to sort by; the tanks on pad A
    // come first, 22 "x" before 21 "Y" (again only when case is ignored), and tank 11 on pad b
    // comes last.
    DatabasePad.insert(ctx, pad("b", 1));
    DatabasePad.insert(ctx, pad("A", 2));
    List<DatabaseTank> tanks = Arrays.asList(tank("x", 1, 11), tank("Y", 2, 21), tank("x", 2, 22));
    tanks.sort(queries.new TankSort(ctx));  // by pad name, then lease and tank name
    assertEquals(22, tanks.get(0).hashkey);
    assertEquals(21, tanks.get(1).hashkey);
    assertEquals(11, tanks.get(2).hashkey);
  }
}
