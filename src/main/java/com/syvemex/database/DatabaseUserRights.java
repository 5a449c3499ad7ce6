/*
 * Holds one user-rights record (a row id, a tank id, a user id, an int of flags and a long
 * hashkey) and moves it between four forms: an Android Parcel, JSON, a row of the local UserRights
 * table, and a server request made through the nested Query task. Each sync* method starts a Query
 * and blocks until it finishes. The local insert, update, drop, get and has methods match rows on
 * HashKey, not on ID. The parcel order, the JSON keys, the ContentValues keys and the column array
 * must stay in step with each other and with the table.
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

public class DatabaseUserRights implements Parcelable
{
  public int id;
  public int tankid;
  public int userid;
  public int flags;
  /**
   * Local updates, deletes and the one-argument lookups match rows on this value. It is written in
   * every output form, while id is left out of JSON and ContentValues.
   */
  public long hashkey;

  public DatabaseUserRights()
  {
    _defaultValues();
  }
  /**
   * Copies all five primitive fields, so later changes to the copy leave rhs untouched.
   */
  public DatabaseUserRights(DatabaseUserRights rhs)
  {
    id = rhs.id;
    tankid = rhs.tankid;
    userid = rhs.userid;
    flags = rhs.flags;
    hashkey = rhs.hashkey;
  }
  private void _defaultValues()
  {
    id = 0;
    tankid = 0;
    userid = 0;
    flags = 0;
    hashkey = 0;
  }
  /**
   * Reads fields in exactly the order writeToParcel writes them (four ints, then a long).
   * Reordering only one side garbles every field after the change.
   */
  private DatabaseUserRights(Parcel in)
  {
    id = in.readInt();
    tankid = in.readInt();
    userid = in.readInt();
    flags = in.readInt();
    hashkey = in.readLong();
  }
  public static final Creator<DatabaseUserRights> CREATOR = new Creator<DatabaseUserRights>()
  {
    @Override public DatabaseUserRights createFromParcel(Parcel in) { return new DatabaseUserRights(in); }
    @Override public DatabaseUserRights[] newArray(int size) { return new DatabaseUserRights[size]; }
  };
  /**
   * Matches keys case-sensitively and skips unknown ones, so a missing key keeps its zero default.
   * If parsing fails part-way, the exception is only logged and the fields read before it keep
   * their values, so the object may be partly filled but is never null.
   */
  public DatabaseUserRights(JsonReader read)
  {
    _defaultValues();
    try
    {
      read.beginObject();
      while(read.hasNext())
      {
        switch(read.nextName())
        {
          case "ID": id = read.nextInt(); break;
          case "TankID": tankid = read.nextInt(); break;
          case "UserID": userid = read.nextInt(); break;
          case "Flags": flags = read.nextInt(); break;
          case "HashKey": hashkey = read.nextLong(); break;
          default: read.skipValue(); break;
        }
      }
      read.endObject();
    }
    catch(Exception e) { ViewUtils.LogException(e); }
  }
  @Override public int describeContents() { return 0; }
  @Override public void writeToParcel(Parcel dest, int _flags)
  {
    dest.writeInt(id);
    dest.writeInt(tankid);
    dest.writeInt(userid);
    dest.writeInt(flags);
    dest.writeLong(hashkey);
  }
  /**
   * ID is not written, so a round trip through this method and the JsonReader constructor gives id
   * 0 whatever the original id was.
   */
  public void writeToJson(JsonWriter write)
  {
    try
    {
      write.beginObject();
      write.name("TankID").value(tankid);
      write.name("UserID").value(userid);
      write.name("Flags").value(flags);
      write.name("HashKey").value(hashkey);
      write.endObject();
    }
    catch(Exception e) { ViewUtils.LogException(e); }
  }
  /**
   * Reads columns by position, so the cursor must be built with getCursorArray(), whose order ID,
   * TankID, UserID, Flags, HashKey maps to indexes 0 to 4.
   */
  public DatabaseUserRights(Cursor in)
  {
    id = in.getInt(0);
    tankid = in.getInt(1);
    userid = in.getInt(2);
    flags = in.getInt(3);
    hashkey = in.getLong(4);
  }
  /**
   * ID is left out, so local inserts and updates never set that column from the object.
   */
  public void writeToContent(ContentValues write)
  {
    write.put("TankID", tankid);
    write.put("UserID", userid);
    write.put("Flags", flags);
    write.put("HashKey", hashkey);
  }
  public static String[] getCursorArray()
  {
    return new String[] {
      "ID",
      "TankID",
      "UserID",
      "Flags",
      "HashKey",
    };
  }
  /**
   * Blocks the calling thread on get() until the background request ends; any failure is only
   * logged, and nothing is returned to the caller.
   */
  public static void syncInsertUserRights(Context ctx, DatabaseUserRights obj)
  {
    try { new Query(ctx, obj, Query.INSERT_OBJ).execute().get(); }
    catch(Exception e) { ViewUtils.LogException(e); }
  }
  public static void syncUpdateUserRights(Context ctx, DatabaseUserRights obj)
  {
    try { new Query(ctx, obj, Query.UPDATE_OBJ).execute().get(); }
    catch(Exception e) { ViewUtils.LogException(e); }
  }
  public static void syncDropUserRights(Context ctx, int id)
  {
    try { new Query(ctx, id, Query.DROP_OBJ).execute().get(); }
    catch(Exception e) { ViewUtils.LogException(e); }
  }
  /**
   * Returns the one object parsed from the reply, or null when the reply is empty, starts with
   * Error:, yields no object, or the request throws.
   */
  public static DatabaseUserRights syncGetUserRights(Context ctx, int id)
  {
    DatabaseUserRights ret = null;
    try
    {
      ArrayList<DatabaseUserRights> res = new Query(ctx, id, Query.GET_OBJ).execute().get();
      if(res == null) return ret;
      if(res.isEmpty()) return ret;
      ret = res.get(0);
    }
    catch(Exception e) { ViewUtils.LogException(e); }
    return ret;
  }
  public static ArrayList<DatabaseUserRights> syncGetUserRightsArray(Context ctx)
  {
    ArrayList<DatabaseUserRights> ret = null;
    try { ret = new Query(ctx, Query.GET_ARRAY).execute().get(); }
    catch(Exception e) { ViewUtils.LogException(e); }
    return ret;
  }
  /**
   * For HAS_ID, Query returns a non-null empty list exactly when the reply was non-empty and had
   * no Error: prefix, so any such reply counts as found; the reply's content is not read further.
   */
  public static boolean syncHasUserRights(Context ctx, int id)
  {
    boolean ret = false;
    try
    {
        ArrayList<DatabaseUserRights> res = new Query(ctx, id, Query.HAS_ID).execute().get();
        if(res != null) ret = true;
    }
    catch(Exception e) { ViewUtils.LogException(e); }
    return ret;
  }
  /**
   * Background task that builds an argument string, with "call" naming the server function and
   * "a1" carrying its argument, and posts it to DatabaseUserRights.php under SyncUtils.SERVER. All
   * input comes through the constructors; the varargs passed to execute() are not read, and the
   * meaning of the returned list depends on m_code.
   */
  public static class Query extends AsyncTask<DatabaseUserRights, DatabaseUserRights, ArrayList<DatabaseUserRights>>
  {
    /**
     * Request codes compared against m_code in doInBackground; they only need to be distinct from
     * each other.
     */
    static final int INSERT_ARRAY = 0, INSERT_OBJ = 1, UPDATE_OBJ = 3, DROP_OBJ = 4, GET_OBJ = 7, GET_ARRAY = 6, HAS_ID = 5;
    Context m_context;
    int m_id, m_code;
    private ArrayList<DatabaseUserRights> m_array, m_result;
    private DatabaseUserRights m_object;
    private boolean m_inError;
    /**
     * Collects every Error: reply, one per line, while m_inError records that at least one
     * occurred.
     */
    private String m_error = "";

    private Query(Context ctx, ArrayList<DatabaseUserRights> objects, int code) { _setDefaults(ctx, -1, code, null, objects); m_inError = false; }
    private Query(Context ctx, DatabaseUserRights object, int code) { _setDefaults(ctx, -1, code, object, null); m_inError = false; }
    private Query(Context ctx, int id, int code) { _setDefaults(ctx, id, code, null, null); m_inError = false; }
    private Query(Context ctx, int code) { _setDefaults(ctx, -1, code, null, null); m_inError = false; }

    private void _setDefaults(Context ctx, int id, int code, DatabaseUserRights object, ArrayList<DatabaseUserRights> objects)
    {
      m_id = id; m_code = code; m_array = objects; m_object = object; m_context = ctx; m_result = null;
      m_inError = false;
    }
    @Override protected void onPreExecute() { super.onPreExecute(); }
    /**
     * m_result is reset first, so every early return or exception yields null. Insert, update and
     * drop never assign it, so they always return null.
     */
    @Override protected ArrayList<DatabaseUserRights> doInBackground(DatabaseUserRights... args)
    {
      m_result = null;
      try
      {
        String data = "";
        if(m_code == INSERT_OBJ)
        {
          data = SyncUtils.addArg(data, "call", "insertUserRights", false);
          data = SyncUtils.addArg(data, "a1", JsonUserRights.writeObject(m_object), true);
          errorCheck(SyncUtils.executeUserURL(new URL(SyncUtils.SERVER + "DatabaseUserRights.php"), data));
        }
        else if(m_code == UPDATE_OBJ)
        {
          data = SyncUtils.addArg(data, "call", "updateUserRights", false);
          data = SyncUtils.addArg(data, "a1", JsonUserRights.writeObject(m_object), true);
          errorCheck(SyncUtils.executeUserURL(new URL(SyncUtils.SERVER + "DatabaseUserRights.php"), data));
        }
        else if(m_code == DROP_OBJ)
        {
          data = SyncUtils.addArg(data, "call", "dropUserRights", false);
          data = SyncUtils.addArg(data, "a1", ViewUtils.format("%d", m_id), true);
          errorCheck(SyncUtils.executeUserURL(new URL(SyncUtils.SERVER + "DatabaseUserRights.php"), data));
        }
        else if(m_code == GET_OBJ)
        {
          data = SyncUtils.addArg(data, "call", "getUserRights", false);
          data = SyncUtils.addArg(data, "a1", ViewUtils.format("%d", m_id), true);
          String res = SyncUtils.executeUserURL(new URL(SyncUtils.SERVER + "DatabaseUserRights.php"), data);
          errorCheck(res);
          // These checks come after errorCheck, so the reply is logged even when it leads to a
          // null result.
          if(res.isEmpty()) return m_result;
          if(hasError()) return m_result;
          DatabaseUserRights obj = JsonUserRights.readObject(res);
          if(obj == null) return m_result;
          m_result = new ArrayList<>();
          m_result.add(obj);
        }
        else if(m_code == GET_ARRAY)
        {
          data = SyncUtils.addArg(data, "call", "getUserRightsArray", false);
          String res = SyncUtils.executeUserURL(new URL(SyncUtils.SERVER + "DatabaseUserRights.php"), data);
          errorCheck(res);
          if(res.isEmpty()) return m_result;
          if(hasError()) return m_result;
          m_result = JsonUserRights.readArray(res);
        }
        else if(m_code == HAS_ID)
        {
          data = SyncUtils.addArg(data, "call", "hasUserRights", false);
          data = SyncUtils.addArg(data, "a1", ViewUtils.format("%d", m_id), true);
          String res = SyncUtils.executeUserURL(new URL(SyncUtils.SERVER + "DatabaseUserRights.php"), data);
          errorCheck(res);
          if(res.isEmpty()) return m_result;
          if(hasError()) return m_result;
          // An empty list, not null, is the found signal read by syncHasUserRights.
          m_result = new ArrayList<>();
        }
      }
      catch(Exception e) { ViewUtils.LogException(e); }
      return m_result;
    }
    @Override protected void onPostExecute(ArrayList<DatabaseUserRights> result) { super.onPostExecute(result); }
    /**
     * Replies starting with "Error:" set the error flag and are added to m_error. Every reply is
     * logged, not only errors.
     */
    void errorCheck(String str)
    {
      if(str.startsWith("Error:"))
      {
        m_error += str + "\n";
        m_inError = true;
      }
      ViewUtils.LogException(str);
    }
    boolean hasError() { return m_inError; }
  }
  /**
   * Upsert by hashkey: the one-argument has() looks obj.hashkey up in the HashKey column.
   */
  public static void insert(Context ctx, ArrayList<DatabaseUserRights> objects)
  {
    if((ctx != null) && (objects != null))
    {
      for(DatabaseUserRights obj : objects)
      {
        // Each element must be non-null, because its hashkey is read before anything else. With
        // two entries sharing a hashkey, the first inserts a row and the second updates that same
        // row.
        if(!DatabaseUserRights.has(ctx, obj.hashkey)) DatabaseUserRights.insert(ctx, obj);
        else DatabaseUserRights.update(ctx, obj);
      }
    }
  }
  public static void insert(Context ctx, DatabaseUserRights obj)
  {
    // Adds a new row even if one with the same hashkey exists; the list overload is the path that
    // checks first.
    SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getWritableDatabase();
    if((db != null) && (obj != null))
    {
      ContentValues values = new ContentValues();
      obj.writeToContent(values);
      db.insert("UserRights", null, values);
    }
  }

  public static void update(Context ctx, DatabaseUserRights obj)
  {
    SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getWritableDatabase();
    if((db != null) && (obj != null))
    {
      ContentValues values = new ContentValues();
      obj.writeToContent(values);
      // The where clause is built by concatenation, for example hashkey 42 gives HashKey=42, and
      // every row holding that value is updated.
      db.update("UserRights", values, "HashKey=" + obj.hashkey, null);
    }
  }

  public static void drop(Context ctx, DatabaseUserRights obj)
  {
    SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getWritableDatabase();
    // Deletes every row whose HashKey equals obj.hashkey, regardless of obj.id.
    if((db != null) && (obj != null)) db.delete("UserRights", "HashKey=" + obj.hashkey, null);
  }

  /**
   * str is a column name spliced into the selection, so get(ctx, "TankID", 3) selects TankID=3.
   * Only the first match is returned; the result is null when nothing matches, the database is
   * unavailable or the query throws.
   */
  public static DatabaseUserRights get(Context ctx, String str, long id)
  {
    DatabaseUserRights obj = null;
    SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getReadableDatabase();
    if(db == null) return obj;
    try
    {
      Cursor cursor = db.query(false, "UserRights", getCursorArray(), str + "=" + id, null, null, null, null, null);
      // On an empty result moveToFirst fails and isAfterLast is true, which the test below uses to
      // detect no row.
      cursor.moveToFirst();
      if(!cursor.isAfterLast())
      {
        obj = new DatabaseUserRights(cursor);
      }
      cursor.close();
    }
    catch(SQLException e) { ViewUtils.LogException(e); }
    return obj;
  }
  /**
   * Both shortcuts search the HashKey column, so their long argument is a hashkey, not a row ID.
   */
  public static DatabaseUserRights get(Context ctx, long id) { return get(ctx, "HashKey", id); }
  public static boolean has(Context ctx, long id) { return has(ctx, "HashKey", id); }

  public static boolean has(Context ctx, String str, long id)
  {
    boolean found = false;
    SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getReadableDatabase();
    if(db == null) return found;
    // Only the ID column is fetched because only the presence of a row matters.
    String[] getters = new String[] { "ID" };
    try
    {
      Cursor cursor = db.query(false, "UserRights", getters, str + "=" + id, null, null, null, null, null);
      cursor.moveToFirst();
      found = !cursor.isAfterLast();
      cursor.close();
    }
    catch(SQLException e) { ViewUtils.LogException(e); }
    return found;
  }

  /**
   * An empty table gives an empty list, while an unavailable database or a failed query gives
   * null, so callers can tell the two apart.
   */
  public static ArrayList<DatabaseUserRights> getArray(Context ctx)
  {
    ArrayList<DatabaseUserRights> objects = null;
    SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getReadableDatabase();
    if(db == null) return objects;
    try
    {
      Cursor cursor = db.query(false, "UserRights", getCursorArray(), null, null, null, null, null, null);
      cursor.moveToFirst();
      objects = new ArrayList<>();
      while(!cursor.isAfterLast())
      {
        DatabaseUserRights obj = new DatabaseUserRights(cursor);
        objects.add(obj);
        cursor.moveToNext();
      }
      cursor.close();
    }
    catch(SQLException e) { ViewUtils.LogException(e); objects = null; }
    return objects;
  }
}
