/*
 * Covers four failure cases on their own: an error reply from the server, no server listening at
 * all, and two JSON readers given unusual input. The network tests set the static SyncUtils.SERVER
 * and do not put it back.
 */
package com.syvemex.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.syvemex.stubs.SyncServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;

/**
 * The error paths that the sync calls and the JSON readers rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncErrorPathsTest {
  private final Context ctx = RuntimeEnvironment.getApplication();

  @Test
  public void errorReplyLeavesArrayNull() throws Exception {
    SyncServerStub server = SyncServerStub.start();
    try {
      // Requests now go to a path that does not start with /Database, so the server replies with
      // error text, and the array call must give null rather than a list.
      SyncUtils.SERVER += "missing/";  // the stand-in answers "Error: no endpoint" there
      assertNull(DatabaseTank.syncGetTankArray(ctx));
    } finally {
      server.stop();
    }
  }

  @Test
  public void noServerGivesNullAndFalse() throws Exception {
    int port;
    // Port 0 lets the system choose a free port; closing the socket at the end of the try block
    // leaves nothing listening there, so every sync call fails to connect.
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
      port = socket.getLocalPort();
    }
    SyncUtils.SERVER = "http://127.0.0.1:" + port + "/";
    // The insert's result is not checked; it only must not throw.
    DatabasePad.syncInsertPad(ctx, new DatabasePad());
    assertNull(DatabasePad.syncGetPadArray(ctx));
    assertNull(DatabasePad.syncGetPad(ctx, 1));
    assertFalse(DatabasePad.syncHasPad(ctx, 1));
  }

  @Test
  public void unknownKeyIsSkipped() {
    // Extra holds a nested object and array that the reader must skip while still reading Height
    // after it.
    DatabaseTank tank = JsonTank.readObject("{\"Name\":\"T1\",\"Extra\":{\"a\":[1,2]},\"Height\":12.5}");
    assertEquals("T1", tank.name);
    assertEquals(12.5, tank.height, 0);
  }

  @Test
  public void truncatedArrayGivesRecordsReadBeforeTheBreak() {
    // The closing bracket is missing, yet both complete objects must come back.
    ArrayList<DatabasePad> pads = JsonPad.readArray("[{\"Name\":\"P1\"},{\"Name\":\"P2\"}");
    assertEquals(2, pads.size());
    assertEquals("P2", pads.get(1).name);
  }
}
