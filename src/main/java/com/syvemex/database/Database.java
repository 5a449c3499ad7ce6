/*
 * Wraps one SQLite handle, built through DatabaseHelper, and maps DatabaseUser and DatabaseTank
 * objects to rows of the User and Tank tables. The handle stays null until open is called. While
 * it is null, each method does nothing or returns null or false, and writes are also skipped when
 * the handle is read-only. Records turn themselves into column values with writeToContent and are
 * rebuilt from cursor rows whose columns follow their getCursorArray order. Batch inserts act as
 * upserts: each record is checked for an existing row and then either inserted or updated.
 */
package com.syvemex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.syvemex.utilities.ViewUtils;

import java.util.ArrayList;
import java.util.Comparator;

public class Database implements AbstractDatabase {
  // -----------------------------------------------
  private DatabaseHelper m_helper;
  /**
   * Current handle: null when closed, otherwise the helper's writable handle or a separate
   * read-only one opened on the same file path.
   */
  private SQLiteDatabase m_db;
  // -----------------------------------------------
  public Database(Context ctx) {
    m_helper = new DatabaseHelper(ctx);
    m_db = null;
  }
  // -----------------------------------------------
  public void create() {
    // create and clear run the helper's steps on the open handle, so open must be called first or
    // they do nothing.
    if (m_db != null) {
      m_helper.create(m_db);
    }
  }
  // -----------------------------------------------
  public void open(boolean readonly) {
    // Any earlier handle is released first, so switching between read-write and read-only never
    // leaves two handles open through this object.
    close();
    if (readonly) {
      // The helper makes or upgrades the file first; its own writable handle is then let go.
      String path = m_helper.getReadableDatabase().getPath();
      m_helper.close();
      m_db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
    } else {
      m_db = m_helper.getWritableDatabase();
    }
  }
  // -----------------------------------------------
  public void close() {
    if (m_db != null) {
      m_db.close();
      // Reset to null so later calls see the database as closed and take their early exits.
      m_db = null;
    }
  }
  // -----------------------------------------------
  public void clear() {
    if (m_db != null) {
      m_helper.clear(m_db);
    }
  }
  // -----------------------------------------------
  public void insertUsers(ArrayList<DatabaseUser> users) {
    if (m_db == null || m_db.isReadOnly() || (users == null)) {
      return;
    }
    // A user counts as present when a row has the same Serial. The update that follows matches on
    // ID, so an existing row changes only where its ID equals the object's id.
    for (DatabaseUser user : users) {
      if (!hasUser(user)) {
        insertUser(user);
      } else {
        updateUser(user);
      }
    }
  }
  // -----------------------------------------------
  public void insertUser(DatabaseUser user) {
    if (m_db != null && !m_db.isReadOnly() && user != null) {
      ContentValues values = new ContentValues();
      user.writeToContent(values);
      m_db.insert("User", null, values);
    }
  }
  // -----------------------------------------------
  public void updateUser(DatabaseUser user) {
    if (m_db != null && !m_db.isReadOnly() && user != null) {
      ContentValues values = new ContentValues();
      user.writeToContent(values);
      m_db.update("User", values, "ID"+ "=" + user.id, null);
    }
  }
  // -----------------------------------------------
  public void dropUser(DatabaseUser user) {
    if (m_db != null && !m_db.isReadOnly() && user != null) {
      // User rows are removed by Serial, not by ID.
      m_db.delete("User", "Serial" + "=" + user.serial, null);
    }
  }
  // -----------------------------------------------
  public DatabaseUser getUser(int id) {
    if (m_db == null) {
      return(null);
    }
    DatabaseUser result = null;
    try {
      // The id is joined into the where clause as a number. The first matching row is returned, or
      // null if none matches or the query throws SQLException.
      Cursor cursor = m_db.query(false, "User", DatabaseUser.getCursorArray(), "ID" + "=" + id, null, null, null, null, null);
      cursor.moveToFirst();
      if (!cursor.isAfterLast()) {
        result = new DatabaseUser(cursor);
        cursor.close();
        return(result);
      }
      cursor.close();
    } catch(SQLException ex) {
      ViewUtils.LogException(ex);
    }
    return(null);
  }
  // -----------------------------------------------
  public boolean hasUser(DatabaseUser user) {
    if (m_db == null || user == null) {
      return(false);
    }
    String[] getters = new String[] {"Serial"};
    boolean result = false;
    try {
      // Only Serial is fetched, because the cursor is used just to test whether a row exists.
      Cursor cursor = m_db.query(false, "User", getters, "Serial" + "=" + user.serial, null, null, null, null, null);
      cursor.moveToFirst();
      if (!cursor.isAfterLast()) {
        result = true;
      }
      cursor.close();
    } catch (SQLException ex) {
      ViewUtils.LogException(ex);
      result = false;
    }
    return(result);
  }
  // -----------------------------------------------
  public ArrayList<DatabaseUser> getUsers() {
    if (m_db == null) {
      return(null);
    }
    ArrayList<DatabaseUser> result = null;
    try {
      Cursor cursor = m_db.query(false, "User", DatabaseUser.getCursorArray(), null, null, null, null, null, null);
      cursor.moveToFirst();
      // The list is made only after the query succeeds. An empty table gives an empty list, while
      // a SQLException gives null, as does a closed database.
      result = new ArrayList<DatabaseUser>();
      while (!cursor.isAfterLast()) {
        DatabaseUser obj = new DatabaseUser(cursor);
        result.add(obj);
        cursor.moveToNext();
      }
      cursor.close();
    } catch (SQLException ex) {
      ViewUtils.LogException(ex);
      result = null;
    }
    return(result);
  }
  // -----------------------------------------------
  public void insertTanks(ArrayList<DatabaseTank> objects) { // INSERTS AND UPDATES
    if (m_db == null || m_db.isReadOnly() || (objects == null)) {
      return;
    }
    for (DatabaseTank tank : objects) {
      tank.location = tank.location;
      tank.lease = tank.lease.trim();
      tank.name = tank.name.trim();
    }
    // Lease and name are trimmed in place on the caller's objects. Each tank is then inserted, or
    // updated when a row with its ID already exists.
    for (DatabaseTank tank : objects) {
      tank.location = tank.location;
      tank.lease = tank.lease.trim();
      tank.name = tank.name.trim();
      if (!hasTank(tank.id)) {
        insertTank(tank);
      } else {
        updateTank(tank);
      }
    }
  }
  // -----------------------------------------------
  public void insertTank(DatabaseTank obj) {
    if (m_db != null && !m_db.isReadOnly() && obj != null) {
      ContentValues values = new ContentValues();
      obj.writeToContent(values);
      m_db.insert("Tank", null, values);
    }
  }
  // -----------------------------------------------
  public void updateTank(DatabaseTank obj) {
    if (m_db != null && !m_db.isReadOnly() && obj != null) {
      ContentValues values = new ContentValues();
      obj.writeToContent(values);
      m_db.update("Tank", values, "ID"+ "=" + obj.id, null);
    }
  }
  // -----------------------------------------------
  public void dropTank(DatabaseTank obj) {
    if (m_db != null && !m_db.isReadOnly() && obj != null) {
      // Unlike dropUser, tanks are deleted by ID.
      m_db.delete("Tank", "ID" + "=" + obj.id, null);
    }
  }
  // -----------------------------------------------
  public DatabaseTank getTank(int id) {
    if (m_db == null) {
      return(null);
    }
    DatabaseTank result = null;
    try {
      Cursor cursor = m_db.query(false, "Tank", DatabaseTank.getCursorArray(), "ID" + "=" + id, null, null, null, null, null);
      cursor.moveToFirst();
      if (!cursor.isAfterLast()) {
        result = new DatabaseTank(cursor);
        cursor.close();
        return(result);
      }
      cursor.close();
    } catch(SQLException ex) {
      ViewUtils.LogException(ex);
    }
    return(null);
  }
  // -----------------------------------------------
  public boolean hasTank(int id) {
    if (m_db == null) {
      return(false);
    }
    boolean result = false;
    try {
      // Fetches every tank column but only checks whether any row came back.
      Cursor cursor = m_db.query(false, "Tank", DatabaseTank.getCursorArray(), "ID" + "=" + id, null, null, null, null, null);
      cursor.moveToFirst();
      if (!cursor.isAfterLast()) {
        result = true;
      }
      cursor.close();
    } catch (SQLException ex) {
      ViewUtils.LogException(ex);
      result = false;
    }
    return(result);
  }
  // -----------------------------------------------
  public ArrayList<DatabaseTank> getTanks() {
    if (m_db == null) {
      return(null);
    }
    ArrayList<DatabaseTank> result = null;
    try {
      Cursor cursor = m_db.query(false, "Tank", DatabaseTank.getCursorArray(), null, null, null, null, null, null);
      cursor.moveToFirst();
      // Follows the same rule as getUsers: an empty table gives an empty list, and a query failure
      // gives null.
      result = new ArrayList<DatabaseTank>();
      while (!cursor.isAfterLast()) {
        DatabaseTank obj = new DatabaseTank(cursor);
        result.add(obj);
        cursor.moveToNext();
      }
      cursor.close();
    } catch (SQLException ex) {
      ViewUtils.LogException(ex);
      result = null;
    }
    return(result);
  }
  // -----------------------------------------------
  public class TankNameSort implements Comparator<DatabaseTank> {
    /**
     * Compares location, lease and name joined with no separator, ignoring case. With equal
     * location and lease, the name "alpha" sorts before "Beta" because 'a' < 'b' once case is
     * ignored, although 'B' < 'a' by code point. As a non-static inner class, it can only be
     * created through a Database instance.
     */
    @Override
    public int compare(DatabaseTank lhs, DatabaseTank rhs) {
      String lname = lhs.location+lhs.lease+lhs.name;
      String rname = rhs.location+rhs.lease+rhs.name;
      return(lname.compareToIgnoreCase(rname));
    }
  }
  // -----------------------------------------------
}
