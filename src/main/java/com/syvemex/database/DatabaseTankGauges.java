/*
 * Holds one tank-gauge record (a row id, strap, tank and user ids, and a long hash key) and
 * converts it between Parcel, JSON, SQLite cursor and ContentValues forms. The static local
 * helpers read and write the "TankGauges" table and match rows by HashKey. The sync helpers
 * instead build a Query task that posts a call name and an argument to a server script, and they
 * block on its result. The positional Cursor constructor depends on the column order returned by
 * getCursorArray, so queries that feed it must use that projection.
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

public class DatabaseTankGauges implements Parcelable
{
    public DatabaseTankGauges()
    {
        _defaultValues();
    }

    /**
     * Copies all five fields; they are all primitives, so later changes to either object do not
     * affect the other.
     */
    public DatabaseTankGauges(DatabaseTankGauges rhs)
    {
       id = rhs.id;
       strapid = rhs.strapid;
       tankid = rhs.tankid;
       userid = rhs.userid;
       hashkey = rhs.hashkey;
    }

    /**
     * The JSON constructor relies on this, so any key missing from the input leaves its field at
     * 0.
     */
    private void _defaultValues()
    {
         id = 0;
         strapid = 0;
         tankid = 0;
         userid = 0;
         hashkey = 0;
    }

    /**
     * Reads four ints and then a long, in the exact order writeToParcel writes them; any change to
     * one must be mirrored in the other. It is reached only through CREATOR.
     */
    private DatabaseTankGauges(Parcel in)
    {
        id = in.readInt();
        strapid = in.readInt();
        tankid = in.readInt();
        userid = in.readInt();
        hashkey = in.readLong();
    }

    /**
     * Key names are matched exactly, and unknown keys are skipped so the reader stays aligned on
     * the next name. For example, {"StrapID":3,"Extra":true} gives strapid 3 with the other fields
     * 0. On a parse error the exception is logged rather than thrown, and fields read before the
     * error keep their values.
     */
    public DatabaseTankGauges(JsonReader read)
    {
        _defaultValues();
        try
        {
            read.beginObject();
            while (read.hasNext())
            {
                String name = read.nextName();
                switch(name)
                {
                    case "ID": id = read.nextInt(); break;
                    case "StrapID": strapid = read.nextInt(); break;
                    case "TankID": tankid = read.nextInt(); break;
                    case "UserID": userid = read.nextInt(); break;
                    case "HashKey": hashkey = read.nextLong(); break;
                    default: read.skipValue();
                }
            }
            read.endObject();
        }
        catch (Exception e) { ViewUtils.LogException(e); }
    }

    @Override
    public void writeToParcel(Parcel dest, int _flags)
    {
        dest.writeInt(id);
        dest.writeInt(strapid);
        dest.writeInt(tankid);
        dest.writeInt(userid);
        dest.writeLong(hashkey);
    }

    /**
     * ID is not written, so a round trip through this method and the JSON constructor comes back
     * with id 0. Write errors are logged and may leave the writer holding an unclosed object.
     */
    public void writeToJson(JsonWriter write)
    {
        try
        {
            write.beginObject();
            write.name("StrapID").value(strapid);
            write.name("TankID").value(tankid);
            write.name("UserID").value(userid);
            write.name("HashKey").value(hashkey);
            write.endObject();
        }
        catch (Exception e) { ViewUtils.LogException(e); }
    }

    /**
     * Reads by column position 0 to 4 without moving the cursor. The caller must position the
     * cursor on a row of a query that used the getCursorArray projection.
     */
    public DatabaseTankGauges(Cursor in)
    {
        id = in.getInt(0);
        strapid = in.getInt(1);
        tankid = in.getInt(2);
        userid = in.getInt(3);
        hashkey = in.getLong(4);
    }

    /**
     * ID is left out, so an insert leaves that column to the table, and an update never changes
     * the stored ID.
     */
    public void writeToContent(ContentValues write)
    {
        write.put("StrapID", strapid);
        write.put("TankID", tankid);
        write.put("UserID", userid);
        write.put("HashKey", hashkey);
    }

    /**
     * Its order must match the indices read by the Cursor constructor.
     */
    static public String[] getCursorArray()
    {
        return new String[] { "ID", "StrapID", "TankID", "UserID", "HashKey" };
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The task runs on AsyncTask's background thread, but get() makes the calling thread wait
     * until it finishes. Failures are only logged, so the caller gets no sign that the insert
     * failed.
     */
    public static void syncInsertTankGauges(Context ctx, DatabaseTankGauges obj)
    {
        try { new Query(ctx, obj, Query.INSERT_OBJ).execute().get(); }
        catch (Exception e) { ViewUtils.LogException(e); }
    }

    public static void syncUpdateTankGauges(Context ctx, DatabaseTankGauges obj)
    {
        try { new Query(ctx, obj, Query.UPDATE_OBJ).execute().get(); }
        catch (Exception e) { ViewUtils.LogException(e); }
    }

    public static void syncDropTankGauges(Context ctx, int id)
    {
        try { new Query(ctx, id, Query.DROP_OBJ).execute().get(); }
        catch (Exception e) { ViewUtils.LogException(e); }
    }

    /**
     * Returns null when the task failed, the server reported an error or an empty reply, or the
     * reply did not parse to an object; otherwise it returns the single parsed record.
     */
    public static DatabaseTankGauges syncGetTankGauges(Context ctx, int id)
    {
        try
        {
            ArrayList<DatabaseTankGauges> res = new Query(ctx, id, Query.GET_OBJ).execute().get();
            if (res == null || res.isEmpty()) return null;
            return res.get(0);
        }
        catch (Exception e) { ViewUtils.LogException(e); }
        return null;
    }

    /**
     * The result may be null after any failure, so callers must check for null before iterating.
     */
    public static ArrayList<DatabaseTankGauges> syncGetTankGaugesArray(Context ctx)
    {
        ArrayList<DatabaseTankGauges> res = null;
        try { res = new Query(ctx, Query.GET_ARRAY).execute().get(); }
        catch (Exception e) { ViewUtils.LogException(e); }
        return res;
    }

    /**
     * Gives true for any non-empty reply that does not start with "Error:", because HAS_ID then
     * returns an empty but non-null list. The reply's content is not inspected beyond that.
     */
    public static boolean syncHasTankGauges(Context ctx, int id)
    {
        boolean res = false;
        try
        {
            ArrayList<DatabaseTankGauges> r =
                new Query(ctx, id, Query.HAS_ID).execute().get();
            if (r != null) res = true;
        }
        catch (Exception e) { ViewUtils.LogException(e); }
        return res;
    }

    /**
     * Upserts each record by hashkey: every object costs one existence query followed by one
     * insert or one update. A null context or list returns without doing anything.
     */
    public static void insert(Context ctx, ArrayList<DatabaseTankGauges> objects)
    {
        if ((ctx == null) || (objects == null)) return;
        for (DatabaseTankGauges obj : objects)
        {
            if (!DatabaseTankGauges.has(ctx, obj.hashkey)) DatabaseTankGauges.insert(ctx, obj);
            else DatabaseTankGauges.update(ctx, obj);
        }
    }

    /**
     * A null record is ignored silently.
     */
    public static void insert(Context ctx, DatabaseTankGauges obj)
    {
        SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getWritableDatabase();
        if (db == null || obj == null) return;
        ContentValues cv = new ContentValues();
        obj.writeToContent(cv);
        db.insert("TankGauges", null, cv);
    }

    public static void update(Context ctx, DatabaseTankGauges obj)
    {
        SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getWritableDatabase();
        if (db == null || obj == null) return;
        ContentValues cv = new ContentValues();
        obj.writeToContent(cv);
        // The selection is built by concatenating the long key, for example "HashKey=42". Every
        // row with that key is updated.
        db.update("TankGauges", cv, "HashKey=" + obj.hashkey, null);
    }

    public static void drop(Context ctx, DatabaseTankGauges obj)
    {
        SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getWritableDatabase();
        if (db == null || obj == null) return;
        // Deletes every row whose HashKey equals the record's key; the record's id is not used.
        db.delete("TankGauges", "HashKey=" + obj.hashkey, null);
    }

    /**
     * The column name is placed into the selection unchanged, so it must be a real column of the
     * table. Only the first matching row is returned. The cursor is closed on both the found and
     * not-found paths, and null means no row, no database, or an SQLException.
     */
    public static DatabaseTankGauges get(Context ctx, String column, long id)
    {
        SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getReadableDatabase();
        if (db == null) return null;
        try
        {
            Cursor cursor = db.query(false, "TankGauges", getCursorArray(), column + "=" + id, null, null, null, null, null);
            cursor.moveToFirst();
            DatabaseTankGauges obj = null;
            if (!cursor.isAfterLast())
            {
                obj = new DatabaseTankGauges(cursor);
                cursor.close();
                return obj;
            }
            cursor.close();
        }
        catch (SQLException e) { ViewUtils.LogException(e); }
        return null;
    }

    public static DatabaseTankGauges get(Context ctx, long id)
    {
        return get(ctx, "HashKey", id);
    }

    public static boolean has(Context ctx, long id)
    {
        return has(ctx, "HashKey", id);
    }

    /**
     * Projects only ID because only the existence of a row matters here.
     */
    public static boolean has(Context ctx, String column, long id)
    {
        SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getReadableDatabase();
        if (db == null) return false;
        String[] getters = { "ID" };
        boolean res = false;
        try
        {
            Cursor cursor = db.query(false, "TankGauges", getters, column + "=" + id, null, null, null, null, null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) res = true;
            cursor.close();
        }
        catch (SQLException e) { ViewUtils.LogException(e); }

        return res;
    }

    /**
     * An empty table gives an empty list, while null means no database or an SQLException, so
     * callers can tell the two cases apart.
     */
    public static ArrayList<DatabaseTankGauges> getArray(Context ctx)
    {
        SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getReadableDatabase();
        if (db == null) return null;
        try
        {
            Cursor cursor = db.query(false, "TankGauges", getCursorArray(), null, null, null, null, null, null);
            cursor.moveToFirst();
            ArrayList<DatabaseTankGauges> objects = new ArrayList<>();
            while (!cursor.isAfterLast())
            {
                DatabaseTankGauges obj = new DatabaseTankGauges(cursor);
                objects.add(obj);
                cursor.moveToNext();
            }
            cursor.close();
            return objects;
        }
        catch (SQLException e) { ViewUtils.LogException(e); }
        return null;
    }

    /**
     * A background task whose m_code selects which server call doInBackground makes. Its
     * constructors are private, so only the outer class's sync helpers create it.
     */
    public static class Query extends AsyncTask<DatabaseTankGauges, DatabaseTankGauges, ArrayList<DatabaseTankGauges> >
    {
        private Query(Context ctx, ArrayList<DatabaseTankGauges> objects, int code) {
            _setDefaults(ctx, -1, code, null, objects);
        }
        private Query(Context ctx, DatabaseTankGauges object, int code) {
            _setDefaults(ctx, -1, code, object, null);
        }
        private Query(Context ctx, int id, int code) {
            _setDefaults(ctx, id, code, null, null);
        }
        private Query(Context ctx, int code) {
            _setDefaults(ctx, -1, code, null, null);
        }

        /**
         * Unused arguments arrive as -1 or null, and each run starts with no result and no error.
         */
        private void _setDefaults(Context ctx, int id, int code, DatabaseTankGauges object,
                                  ArrayList<DatabaseTankGauges> objects)
        {
            m_id = id;
            m_code = code;
            m_array = objects;
            m_object = object;
            m_context = ctx;
            m_result = null;
            m_inError = false;
        }

        static final int INSERT_ARRAY = 0;
        static final int INSERT_OBJ = 1;
        static final int UPDATE_OBJ = 3;
        static final int DROP_OBJ = 4;
        static final int HAS_ID = 5;
        static final int GET_ARRAY = 6;
        static final int GET_OBJ = 7;

        int m_id;
        int m_code;
        /**
         * Collects every error reply, one per line, across errorCheck calls.
         */
        private String m_error = "";
        private boolean m_inError;
        private DatabaseTankGauges m_object;
        private ArrayList<DatabaseTankGauges> m_array;
        private ArrayList<DatabaseTankGauges> m_result;
        Context m_context;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

        }

        @Override
        protected ArrayList<DatabaseTankGauges> doInBackground(DatabaseTankGauges... args)
        {
            // Each branch puts the call name first and the a1 argument second, then posts to
            // SERVER plus "DatabaseTankGauges.php". The insert, update and drop branches leave
            // m_result null, so their callers always receive null.
            m_result = null;
            try
            {
                String data = "";
                if (m_code == INSERT_OBJ)
                {
                    data = SyncUtils.addArg(data, "call", "insertTankGauges", false);
                    data = SyncUtils.addArg(data, "a1", JsonTankGauges.writeObject(m_object), true);
                    String res = SyncUtils.executeUserURL(
                        new URL(SyncUtils.SERVER + "DatabaseTankGauges.php"), data);
                    errorCheck(res);
                }
                else if (m_code == UPDATE_OBJ)
                {
                    data = SyncUtils.addArg(data, "call", "updateTankGauges", false);
                    data = SyncUtils.addArg(data, "a1", JsonTankGauges.writeObject(m_object), true);
                    String res = SyncUtils.executeUserURL(
                        new URL(SyncUtils.SERVER + "DatabaseTankGauges.php"), data);
                    errorCheck(res);
                }
                else if (m_code == DROP_OBJ)
                {
                    data = SyncUtils.addArg(data, "call", "dropTankGauges", false);
                    data = SyncUtils.addArg(data, "a1", ViewUtils.format("%d", m_id), true);
                    String res = SyncUtils.executeUserURL(
                        new URL(SyncUtils.SERVER + "DatabaseTankGauges.php"), data);
                    errorCheck(res);
                }
                else if (m_code == GET_OBJ)
                {
                    data = SyncUtils.addArg(data, "call", "getTankGauges", false);
                    data = SyncUtils.addArg(data, "a1", ViewUtils.format("%d", m_id), true);
                    String res = SyncUtils.executeUserURL(
                        new URL(SyncUtils.SERVER + "DatabaseTankGauges.php"), data);
                    errorCheck(res);
                    // An empty or error reply returns before JSON parsing is attempted.
                    if (res.isEmpty() || hasError()) return null;
                    DatabaseTankGauges obj = JsonTankGauges.readObject(res);
                    if (obj != null)
                    {
                        m_result = new ArrayList<>();
                        m_result.add(obj);
                    }
                }
                else if (m_code == GET_ARRAY)
                {
                    data = SyncUtils.addArg(data, "call", "getTankGaugesArray", false);
                    String res = SyncUtils.executeUserURL(
                        new URL(SyncUtils.SERVER + "DatabaseTankGauges.php"), data);
                    errorCheck(res);
                    if (res.isEmpty() || hasError()) return null;
                    // The parsed list is returned as produced by readArray, which may be null or
                    // empty.
                    m_result = JsonTankGauges.readArray(res);
                }
                else if (m_code == HAS_ID)
                {
                    data = SyncUtils.addArg(data, "call", "hasTankGauges", false);
                    data = SyncUtils.addArg(data, "a1", ViewUtils.format("%d", m_id), true);
                    String res = SyncUtils.executeUserURL(
                        new URL(SyncUtils.SERVER + "DatabaseTankGauges.php"), data);
                    errorCheck(res);
                    if (res.isEmpty() || hasError()) return null;
                    // a non-null (empty) result tells the caller the record exists
                    m_result = new ArrayList<>();
                }
            }
            catch (Exception e) { ViewUtils.LogException(e); }

            return m_result;
        }

        @Override
        protected void onPostExecute(ArrayList<DatabaseTankGauges> result)
        {
            super.onPostExecute(result);

        }

        /**
         * A reply starting with "Error:" is appended to m_error and sets the error flag, and every
         * reply is logged either way. A null reply throws here; doInBackground's catch logs it and
         * m_result stays null.
         */
        void errorCheck(String response)
        {
            if (response.startsWith("Error:"))
            {
                m_error += response + '\n';
                m_inError = true;
            }
            ViewUtils.LogException(response);
        }

        boolean hasError()
        {
            return m_inError;
        }
    }

    /**
     * Android calls this to rebuild records from a Parcel through the private Parcel constructor.
     */
    public static final Creator<DatabaseTankGauges> CREATOR = new Creator<DatabaseTankGauges>()
    {
        @Override
        public DatabaseTankGauges createFromParcel(Parcel in)
        {
            return new DatabaseTankGauges(in);
        }

        @Override
        public DatabaseTankGauges[] newArray(int size)
        {
            return new DatabaseTankGauges[size];
        }
    };

     /**
      * id is read from the table's ID column but is never sent in ContentValues or JSON.
      */
     public int id;
     public int strapid;
     public int tankid;
     public int userid;
     /**
      * The key that local update, drop, has, get and the bulk insert use to match rows.
      */
     public long hashkey;
}
