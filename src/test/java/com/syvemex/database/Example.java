package com.syvemex.database;

import android.content.Context;

import com.syvemex.stubs.SyncServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example: a pad and its tanks saved locally, then sent to the sync server (its
 * stand-in from stubs/) and read back. Run it with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
  @Test
  public void run() throws Exception {
    Context ctx = RuntimeEnvironment.getApplication();
    // Started before any sync call.
    SyncServerStub server = SyncServerStub.start();
    System.out.println("Sync server stand-in at " + SyncUtils.SERVER);

    DatabasePad pad = new DatabasePad();
    pad.name = "North 7";
    pad.hashkey = 7001;
    DatabasePad.insert(ctx, pad);
    String[] names = {"Oil 1", "Water 2"};
    for (int i = 0; i < names.length; i++) {
      DatabaseTank tank = new DatabaseTank();
      tank.name = names[i];
      tank.location = pad.hashkey;  // a tank names its pad by the pad's HashKey
      tank.height = 20;
      // HashKeys 7101 and 7102, one per tank.
      tank.hashkey = 7101 + i;
      DatabaseTank.insert(ctx, tank);
    }
    System.out.println("Saved pad " + pad.name + " and two tanks locally");

    // Only tanks whose location is 7001 come back here.
    for (DatabaseTank tank : DatabaseQueries.getTanksPerLocation(ctx, pad)) {
      System.out.println("Local tank on " + pad.name + ": " + tank.name + " (HashKey " + tank.hashkey + ")");
      DatabaseTank.syncInsertTank(ctx, tank);
      System.out.println("Sent " + tank.name + " with syncInsertTank");
    }

    // Lists the tanks the server holds after the sends.
    for (DatabaseTank tank : DatabaseTank.syncGetTankArray(ctx)) {
      System.out.println("Server tank " + tank.id + ": " + tank.name + ", height " + tank.height
          + ", HashKey " + tank.hashkey);
    }
    server.stop();
  }
}
