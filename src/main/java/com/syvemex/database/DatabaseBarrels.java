/*
 * Holds one barrels record and moves it between four forms: Android Parcels, JSON, SQLite content
 * values and cursor rows. Remote changes go through the nested Query task, which sends a call name
 * and optional argument to DatabaseBarrels.php under SyncUtils.SERVER. The sync methods start that
 * task and block until it finishes. The static insert, update, drop, get, has and getArray methods
 * work on the local Barrels table through the database that the DatabaseQueries singleton hands
 * out. Apart from the column forms of get and has, they find rows by HashKey, not ID. Each
 * serialized form lists the fields in a fixed order that its matching reader must follow.
 */
package com.syvemex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonWriter;

import com.syvemex.utilities.ViewUtils;

import java.net.URL;
import java.util.ArrayList;

public class DatabaseBarrels implements Parcelable {
  // -----------------------------------------------
  public int id;
  public int location;
  public int company;
  public double barrels;
  public String notes;
  /**
   * Key used to find the local row for update, drop and the default get and has; ID is not used
   * for these.
   */
  public long hashkey;
  // -----------------------------------------------
  private void _defaultValues() { // called by constructors
    // Zero and empty defaults. The JSON constructor relies on these for any field the object
    // lacks.
    id = 0;
    location = 0;
    company = 0;
    barrels = 0;
    notes = "";
    hashkey = 0;
  }
  // -----------------------------------------------
  public DatabaseBarrels(DatabaseBarrels rhs) {
    // Field-by-field copy. notes shares the same String, which is immutable.
    id = rhs.id;
    location = rhs.location;
    company = rhs.company;
    barrels = rhs.barrels;
    notes = rhs.notes;
    hashkey = rhs.hashkey;
  }
  // -----------------------------------------------
  public DatabaseBarrels() {
    _defaultValues();
  }
  // -----------------------------------------------
  private DatabaseBarrels(Parcel in) {
    // Reads in exactly the order writeToParcel writes. Changing either side alone would misread
    // every later field.
    id = in.readInt();
    location = in.readInt();
    company = in.readInt();
    barrels = in.readDouble();
    notes = in.readString();
    hashkey = in.readLong();
  }
  // -----------------------------------------------
  public DatabaseBarrels(JsonReader read) {
    // Defaults are set first, so a missing key, or an exception part way through, leaves the
    // remaining fields at zero or empty. Unknown keys are skipped, so extra fields in a reply do
    // not stop parsing.
    _defaultValues();
    try {
      read.beginObject();
      while (read.hasNext()) {
        String name = read.nextName();
        switch (name) {
          case "ID":        id = read.nextInt(); break;
          case "Location":  location = read.nextInt(); break;
          case "Company":   company = read.nextInt(); break;
          case "Barrels":   barrels = read.nextDouble(); break;
          case "Notes":     notes = read.nextString(); break;
          case "HashKey":   hashkey = read.nextLong(); break;
          default: read.skipValue(); break;
        }
      }
      read.endObject();
    } catch (Exception ex) {
      // Errors are logged, and the partly filled object is kept rather than the exception being
      // thrown.
      ViewUtils.LogException(ex);
    }
  }
  // -----------------------------------------------
  public void writeToParcel(Parcel dest, int _flags) {
    dest.writeInt(id);
    dest.writeInt(location);
    dest.writeInt(company);
    dest.writeDouble(barrels);
    dest.writeString(notes);
    dest.writeLong(hashkey);
  }
  // -----------------------------------------------
  public void writeToJson(JsonWriter write) {
    try {
      // ID is not written, so an object read back through the JsonReader constructor keeps id 0.
      write.beginObject();
      write.name("Location").value(location);
      write.name("Company").value(company);
      write.name("Barrels").value(barrels);
      write.name("Notes").value(notes);
      write.name("HashKey").value(hashkey);
      write.endObject();
    } catch (Exception ex) {
      ViewUtils.LogException(ex);
    }
  }
  // -----------------------------------------------
  public DatabaseBarrels(Cursor in) {
    // Indexes 0 to 5 follow the order of getCursorArray, so any query read this way must pass that
    // array as its columns.
    id = in.getInt(0);
    location = in.getInt(1);
    company = in.getInt(2);
    barrels = in.getDouble(3);
    notes = in.getString(4);
    hashkey = in.getLong(5);
  }
  // -----------------------------------------------
  public void writeToContent(ContentValues write) {
    // ID is left out, so insert does not set it and update does not change it.
    write.put("Location", location);
    write.put("Company",  company);
    write.put("Barrels",  barrels);
    write.put("Notes",    notes);
    write.put("HashKey",  hashkey);
  }
  // -----------------------------------------------
  public static String[] getCursorArray() {
    return(new String[] {"ID",
                         "Location",
                         "Company",
                         "Barrels",
                         "Notes",
                         "HashKey"});
  }
  // -----------------------------------------------
  public int describeContents() {
    return 0;
  }
  // -----------------------------------------------
  public static final Parcelable.Creator<DatabaseBarrels> CREATOR = new Parcelable.Creator<DatabaseBarrels>() {
    public DatabaseBarrels createFromParcel(Parcel in) {
      return new DatabaseBarrels(in);
    }
    public DatabaseBarrels[] newArray(int size) {
      return new DatabaseBarrels[size];
    }
  };
  // -----------------------------------------------
  public static class Query extends AsyncTask<DatabaseBarrels, DatabaseBarrels, ArrayList<DatabaseBarrels>> {
    /**
     * Selects the operation that doInBackground performs; each constructor stores one of these in
     * m_code.
     */
    static final int    INSERT_ARRAY = 0;
    static final int    INSERT_OBJ   = 1;
    static final int    UPDATE_OBJ   = 3;
    static final int    DROP_OBJ     = 4;
    static final int    GET_ARRAY    = 6;
    static final int    GET_OBJ      = 7;
    static final int    HAS_ID       = 5;
    // ---------------------------------
    Context                  m_context;
    int                      m_code;
    int                      m_id;
    private ArrayList<DatabaseBarrels> m_result;
    private ArrayList<DatabaseBarrels> m_array;
    private DatabaseBarrels            m_object;
    /**
     * Each reply that starts with Error: is appended here with a newline.
     */
    private String                     m_error = "";
    private boolean                    m_inError;
    // ---------------------------------
    private Query(Context ctx, ArrayList<DatabaseBarrels> objects, int code) {
      // -1 means no id was supplied; only the id constructor stores a real one.
      _setDefaults(ctx, -1, code, null, objects);
      m_inError = false;
    }
    // ---------------------------------
    private Query(Context ctx, DatabaseBarrels object, int code) {
      _setDefaults(ctx, -1, code, object, null);
      m_inError = false;
    }
    // ---------------------------------
    private Query(Context ctx, int id, int code) {
      _setDefaults(ctx, id, code, null, null);
      m_inError = false;
    }
    // ---------------------------------
    private Query(Context ctx, int code) {
      _setDefaults(ctx, -1, code, null, null);
      m_inError = false;
    }
    // ---------------------------------
    private void _setDefaults(Context ctx, int id, int code, DatabaseBarrels object, ArrayList<DatabaseBarrels> objects) {
      m_id      = id;
      m_code    = code;
      m_array   = objects;
      m_object  = object;
      m_context = ctx;
      m_result  = null;
      m_inError = false;
    }
    // ---------------------------------
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }
    // ---------------------------------
    @Override
    protected ArrayList<DatabaseBarrels> doInBackground(DatabaseBarrels... args) {
      // Each branch sets call to the server function's name. Where needed, it adds a1 carrying
      // either the object as JSON or the id as decimal text. m_result stays null for insert,
      // update and drop, and for any failure. An exception anywhere is logged, and whatever
      // m_result holds at that point is returned.
      m_result = null;
      try {
        String data = "";
        if (m_code == Query.INSERT_OBJ) {
          data = SyncUtils.addArg(data, "call", "insertBarrels", false);
          data = SyncUtils.addArg(data, "a1", JsonBarrels.writeObject(m_object), true);
          errorCheck(SyncUtils.executeUserURL(new URL(SyncUtils.SERVER+"DatabaseBarrels.php"), data));
        } else if (m_code == Query.UPDATE_OBJ) {
          data = SyncUtils.addArg(data, "call", "updateBarrels", false);
          data = SyncUtils.addArg(data, "a1", JsonBarrels.writeObject(m_object), true);
          errorCheck(SyncUtils.executeUserURL(new URL(SyncUtils.SERVER+"DatabaseBarrels.php"), data));
        } else if (m_code == Query.DROP_OBJ) {
          data = SyncUtils.addArg(data, "call", "dropBarrels", false);
          data = SyncUtils.addArg(data, "a1", ViewUtils.format("%d", m_id), true);
          errorCheck(SyncUtils.executeUserURL(new URL(SyncUtils.SERVER+"DatabaseBarrels.php"), data));
        } else if (m_code == Query.GET_OBJ) {
          data = SyncUtils.addArg(data, "call", "getBarrels", false);
          data = SyncUtils.addArg(data, "a1", ViewUtils.format("%d", m_id), true);
          String result = SyncUtils.executeUserURL(new URL(SyncUtils.SERVER+"DatabaseBarrels.php"), data);
          errorCheck(result);
          // The reply is parsed only if it is non-empty and errorCheck saw no Error: prefix. If
          // readObject returns null, m_result stays null.
          if (!result.isEmpty() && !hasError()) {
            DatabaseBarrels obj = JsonBarrels.readObject(result);
            if (obj != null) {
              m_result = new ArrayList<>();
              m_result.add(obj);
            }
          }
        } else if (m_code == Query.GET_ARRAY) {
          data = SyncUtils.addArg(data, "call", "getBarrelsArray", false);
          String result = SyncUtils.executeUserURL(new URL(SyncUtils.SERVER+"DatabaseBarrels.php"), data);
          errorCheck(result);
          if (!result.isEmpty() && !hasError()) {
            m_result = JsonBarrels.readArray(result);
          }
        } else if (m_code == Query.HAS_ID) {
          data = SyncUtils.addArg(data, "call", "hasBarrels", false);
          data = SyncUtils.addArg(data, "a1", ViewUtils.format("%d", m_id), true);
          String result = SyncUtils.executeUserURL(new URL(SyncUtils.SERVER+"DatabaseBarrels.php"), data);
          errorCheck(result);
          if (!result.isEmpty() && !hasError()) {
            // An empty but non-null list signals success for HAS_ID. The reply text is not parsed,
            // so any non-empty reply without an error prefix counts as present.
            m_result = new ArrayList<>();
          }
        }
      } catch (Exception ex) {
        ViewUtils.LogException(ex);
      }
      return(m_result);
    }
    // ---------------------------------
    @Override
    protected void onPostExecute(ArrayList<DatabaseBarrels> result) {
      super.onPostExecute(result);
    }
    // ---------------------------------
    void errorCheck(String response) {
      // A reply starting with Error: marks the task failed. Every reply, error or not, is also
      // passed to ViewUtils.LogException.
      if (response.startsWith("Error:")) {
        m_error += response+"\n";
        m_inError = true;
      }
      ViewUtils.LogException(response);
    }
    // ---------------------------------
    boolean hasError() {
      return(m_inError);
    }
    // ---------------------------------
  }
  // -----------------------------------------------
  public static void syncInsertBarrels(Context ctx, DatabaseBarrels obj) {
    try {
      Query query = new Query(ctx, obj, Query.INSERT_OBJ);
      // get() blocks the calling thread until doInBackground returns. Failures inside the task are
      // only logged, so these void methods always return normally.
      query.execute().get();
    } catch (Exception ex) {
      ViewUtils.LogException(ex);
    }
  }
  // -----------------------------------------------
  public static void syncUpdateBarrels(Context ctx, DatabaseBarrels obj) {
    try {
      Query query = new Query(ctx, obj, Query.UPDATE_OBJ);
      query.execute().get();
    } catch (Exception ex) {
      ViewUtils.LogException(ex);
    }
  }
  // -----------------------------------------------
  public static void syncDropBarrels(Context ctx, int id) {
    try {
      Query query = new Query(ctx, id, Query.DROP_OBJ);
      query.execute().get();
    } catch (Exception ex) {
      ViewUtils.LogException(ex);
    }
  }
  // -----------------------------------------------
  public static DatabaseBarrels syncGetBarrels(Context ctx, int id) {
    DatabaseBarrels result = null;
    try {
      Query query = new Query(ctx, id, Query.GET_OBJ);
      ArrayList<DatabaseBarrels> resultarray = query.execute().get();
      // A null or empty list means not found or failed, and the caller gets null either way.
      if (resultarray != null && !resultarray.isEmpty()) {
        result = resultarray.get(0);
      }
    } catch (Exception ex) {
      ViewUtils.LogException(ex);
    }
    return(result);
  }
  // -----------------------------------------------
  public static ArrayList<DatabaseBarrels> syncGetBarrelsArray(Context ctx) {
    ArrayList<DatabaseBarrels> result = null;
    try {
      Query query = new Query(ctx, Query.GET_ARRAY);
      // Null when an error occurred or the reply was empty; otherwise whatever
      // JsonBarrels.readArray produced.
      result = query.execute().get();
    } catch (Exception ex) {
      ViewUtils.LogException(ex);
    }
    return(result);
  }
  // -----------------------------------------------
  public static boolean syncHasBarrels(Context ctx, int id) {
    boolean result = false;
    try {
      Query query = new Query(ctx, id, Query.HAS_ID);
      ArrayList<DatabaseBarrels> resultarray = query.execute().get();
      // True only when the task returned its non-null success list. An Error: reply, for example,
      // leaves the list null and gives false.
      if (resultarray != null) {
        result = true;
      }
    } catch (Exception ex) {
      ViewUtils.LogException(ex);
    }
    return(result);
  }
  // -----------------------------------------------
  public static void insert(Context ctx, ArrayList<DatabaseBarrels> objects) {
    // Upsert by hashkey: an object whose hashkey already has a row is updated, and any other
    // object is inserted. A null context or list does nothing.
    if (ctx != null && objects != null) {
      for (DatabaseBarrels obj : objects) {
        if (!has(ctx, obj.hashkey)) {
          insert(ctx, obj);
        } else {
          update(ctx, obj);
        }
      }
    }
  }
// -----------------------------------------------
  public static void insert(Context ctx, DatabaseBarrels obj) {
    // Uses the database from the DatabaseQueries singleton and does not close it here.
    SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getWritableDatabase();
    if (db != null && obj != null) {
      ContentValues values = new ContentValues();
      obj.writeToContent(values);
      db.insert("Barrels", null, values);
    }
  }
  // -----------------------------------------------
  public static void update(Context ctx, DatabaseBarrels obj) {
    SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getWritableDatabase();
    if (db != null && obj != null) {
      ContentValues values = new ContentValues();
      obj.writeToContent(values);
      // Matches on HashKey, so every row sharing that hashkey receives the same values.
      db.update("Barrels", values, "HashKey" + "=" + obj.hashkey, null);
    }
  }
  // -----------------------------------------------
  public static void drop(Context ctx, DatabaseBarrels obj) {
    SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getWritableDatabase();
    if (db != null && obj != null) {
      db.delete("Barrels", "HashKey" + "=" + obj.hashkey, null);
    }
  }
  // -----------------------------------------------
  public static DatabaseBarrels get(Context ctx, String column, long id) {
    SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getReadableDatabase();
    if (db == null) {
      return(null);
    }
    DatabaseBarrels result = null;
    try {
      // column is placed into the SQL text as given and is compared with a numeric id. The first
      // matching row is returned, or null when none matches, no database is returned or the query
      // throws SQLException.
      Cursor cursor = db.query(false, "Barrels", getCursorArray(), column + "=" + id, null, null, null, null, null);
      cursor.moveToFirst();
      if (!cursor.isAfterLast()) {
        result = new DatabaseBarrels(cursor);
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
  public static DatabaseBarrels get(Context ctx, long hashkey) {
    return(get(ctx, "HashKey", hashkey));
  }
  // -----------------------------------------------
  public static boolean has(Context ctx, long id) {
    return(has(ctx, "HashKey", id));
  }
  // -----------------------------------------------
  public static boolean has(Context ctx, String column, long id) {
    SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getReadableDatabase();
    if (db == null) {
      return(false);
    }
    // Only ID is fetched, because the cursor is used just to test whether a row exists.
    String[] getters = new String[] {"ID"};
    boolean result = false;
    try {
      Cursor cursor = db.query(false, "Barrels", getters, column + "=" + id, null, null, null, null, null);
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
  public static ArrayList<DatabaseBarrels> getArray(Context ctx) {
    SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getReadableDatabase();
    if (db == null) {
      return(null);
    }
    ArrayList<DatabaseBarrels> result = null;
    try {
      Cursor cursor = db.query(false, "Barrels", getCursorArray(), null, null, null, null, null, null);
      cursor.moveToFirst();
      // The list is made only after the query succeeds. An empty table gives an empty list, while
      // a SQLException or no database gives null.
      result = new ArrayList<>();
      while (!cursor.isAfterLast()) {
        DatabaseBarrels obj = new DatabaseBarrels(cursor);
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
}
