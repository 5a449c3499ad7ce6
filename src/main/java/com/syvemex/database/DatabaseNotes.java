/*
 * Holds one notes record (ID, HashKey, Type, Pointer) and moves it between Parcels, JSON, SQLite
 * cursors and ContentValues. Static helpers read and write a local "Notes" table and match rows by
 * HashKey. The sync* helpers run a nested AsyncTask that posts a named call to a PHP endpoint,
 * then block until it finishes. Remote reads come back as lists: one element for a single record,
 * and an empty list that signals presence.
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

/**
 * All four fields are public and unchecked; every conversion below reads or writes them in the
 * same Parcel, cursor or JSON key order.
 */
@SuppressWarnings("FieldCanBeLocal")
public class DatabaseNotes implements Parcelable
{
    public int id;
    /**
     * Local lookups, updates and deletes match rows on this value, not on id, so two rows sharing
     * a hashkey are changed or removed together.
     */
    public long hashkey;
    public int type;
    public int pointer;

    public DatabaseNotes()
    {
        _defaultValues();
    }
    /**
     * Copies field by field; all fields are primitives, so the copy shares nothing with rhs.
     */
    public DatabaseNotes(DatabaseNotes rhs)
    {
        id = rhs.id;
        hashkey = rhs.hashkey;
        type = rhs.type;
        pointer = rhs.pointer;
    }
    private void _defaultValues()
    {
        id = 0;
        hashkey = 0;
        type = 0;
        pointer = 0;
    }

    /**
     * Lets Android rebuild instances from a Parcel through the private Parcel constructor.
     */
    public static final Parcelable.Creator<DatabaseNotes> CREATOR = new Parcelable.Creator<DatabaseNotes>()
    {
        public DatabaseNotes createFromParcel(Parcel in) { return new DatabaseNotes(in); }
        public DatabaseNotes[] newArray(int size) { return new DatabaseNotes[size]; }
    };
    /**
     * Must read in exactly the order writeToParcel writes (int, long, int, int); any other order
     * reads bytes into the wrong fields.
     */
    private DatabaseNotes(Parcel in)
    {
        id = in.readInt();
        hashkey = in.readLong();
        type = in.readInt();
        pointer = in.readInt();
    }
    public void writeToParcel(Parcel dest, int _flags)
    {
        dest.writeInt(id);
        dest.writeLong(hashkey);
        dest.writeInt(type);
        dest.writeInt(pointer);
    }
    public int describeContents() { return 0; }

    /**
     * Fields start at zero, so any key missing from the JSON object stays zero; keys are matched
     * case-sensitively.
     */
    public DatabaseNotes(JsonReader read)
    {
        _defaultValues();
        try
        {
            read.beginObject();
            while (read.hasNext())
            {
                String name = read.nextName();
                switch (name)
                {
                    case "ID":
                        id = read.nextInt();
                        break;
                    case "HashKey":
                        hashkey = read.nextLong();
                        break;
                    case "Type":
                        type = read.nextInt();
                        break;
                    case "Pointer":
                        pointer = read.nextInt();
                        break;
                    // Unknown keys are skipped, including nested values, so extra server fields do
                    // not break parsing.
                    default:
                        read.skipValue();
                        break;
                }
            }
            read.endObject();
        }
        catch (Exception e)
        { ViewUtils.LogException(e); }
    }
    /**
     * ID is not written, so the JSON this produces cannot carry a row identity, though the reader
     * accepts "ID".
     */
    public void writeToJson(JsonWriter write)
    {
        try
        {
            write.beginObject();
            write.name("HashKey").value(hashkey);
            write.name("Type").value(type);
            write.name("Pointer").value(pointer);
            write.endObject();
        }
        catch (Exception e) { ViewUtils.LogException(e); }
    }

    /**
     * Reads by position, so the cursor must be on a row and project columns in getCursorArray
     * order; the ID-only cursor in has() would fail here.
     */
    public DatabaseNotes(Cursor in)
    {
        id = in.getInt(0);
        hashkey = in.getLong(1);
        type = in.getInt(2);
        pointer = in.getInt(3);
    }
    /**
     * Leaves ID out, so inserts never set it and updates never change it.
     */
    public void writeToContent(ContentValues write)
    {
        write.put("HashKey", hashkey);
        write.put("Type", type);
        write.put("Pointer", pointer);
    }
    /**
     * Column order here fixes the positions the Cursor constructor reads.
     */
    public static String[] getCursorArray()
    {
        return new String[]{ "ID", "HashKey", "Type", "Pointer" };
    }

    /**
     * Builds a fresh task per call, since an AsyncTask runs only once; get() blocks the calling
     * thread until the request ends, and failures are only logged.
     */
    public static void syncInsertNotes(Context ctx, DatabaseNotes obj)
    {
        try { Query t = new Query(ctx, obj, Query.INSERT_OBJ); t.execute().get(); } catch (Exception e) { ViewUtils.LogException(e); }
    }
    public static void syncUpdateNotes(Context ctx, DatabaseNotes obj)
    {
        try { Query t = new Query(ctx, obj, Query.UPDATE_OBJ); t.execute().get(); } catch (Exception e) { ViewUtils.LogException(e); }
    }
    public static void syncDropNotes(Context ctx, int id)
    {
        try { Query t = new Query(ctx, id, Query.DROP_OBJ); t.execute().get(); } catch (Exception e) { ViewUtils.LogException(e); }
    }
    /**
     * Returns the first element of the task's list, or null when the server gave nothing, reported
     * an error or the call threw.
     */
    public static DatabaseNotes syncGetNotes(Context ctx, int id)
    {
        try { Query t = new Query(ctx, id, Query.GET_OBJ); ArrayList<DatabaseNotes> res = t.execute().get(); if (res != null && !res.isEmpty()) { return res.get(0); } } catch (Exception e) { ViewUtils.LogException(e); }
        return null;
    }
    /**
     * Returns the parsed list, or null on an exception or an empty or error response.
     */
    public static ArrayList<DatabaseNotes> syncGetNotesArray(Context ctx)
    {
        try { Query t = new Query(ctx, Query.GET_ARRAY); ArrayList<DatabaseNotes> res = t.execute().get(); return res; } catch (Exception e) { ViewUtils.LogException(e); return null; }
    }
    public static boolean syncHasNotes(Context ctx, int id)
    {
        // A non-null result means the server reported the entry as present
        try { Query t = new Query(ctx, id, Query.HAS_ID); ArrayList<DatabaseNotes> res = t.execute().get(); if (res != null) { return true; } } catch (Exception e) { ViewUtils.LogException(e); }
        return false;
    }

    /**
     * Upserts by hashkey: each object is updated if a row with that hashkey exists, else inserted,
     * with one has() query per object.
     */
    public static void insert(Context ctx, ArrayList<DatabaseNotes> objects)
    {
        if (ctx != null && objects != null) { for (DatabaseNotes obj : objects) { if (!DatabaseNotes.has(ctx, obj.hashkey)) { DatabaseNotes.insert(ctx, obj); } else { DatabaseNotes.update(ctx, obj); } } }
    }
    public static void insert(Context ctx, DatabaseNotes obj)
    {
        final SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getWritableDatabase();
        if (db != null && obj != null) { ContentValues values = new ContentValues(); obj.writeToContent(values); db.insert("Notes", null, values); }
    }
    /**
     * Updates every row whose HashKey equals obj.hashkey; for hashkey 42 the where clause is
     * "HashKey=42".
     */
    public static void update(Context ctx, DatabaseNotes obj)
    {
        final SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getWritableDatabase();
        if (db != null && obj != null) { ContentValues values = new ContentValues(); obj.writeToContent(values); db.update("Notes", values, "HashKey=" + obj.hashkey, null); }
    }
    /**
     * Deletes by hashkey, not by id, so every row sharing that key is removed.
     */
    public static void drop(Context ctx, DatabaseNotes obj)
    {
        final SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getWritableDatabase();
        if (db != null && obj != null) { db.delete("Notes", "HashKey=" + obj.hashkey, null); }
    }
    public static DatabaseNotes get(Context ctx, long id)
    {
        return get(ctx, "HashKey", id);
    }
    /**
     * The column name and number are joined into the where clause, so column must be a real column
     * of Notes; get(ctx, 42) queries "HashKey=42".
     */
    public static DatabaseNotes get(Context ctx, String column, long id)
    {
        final SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getReadableDatabase();
        if (db == null) { return null; }
        try
        {
            Cursor cursor = db.query(false, "Notes", DatabaseNotes.getCursorArray(), column + "=" + String.valueOf(id), null, null, null, null, null);
            // Only the first matching row is used; isAfterLast is true straight after moveToFirst
            // when there are no rows.
            cursor.moveToFirst();
            if (!cursor.isAfterLast())
            {
                DatabaseNotes result = new DatabaseNotes(cursor);
                cursor.close();
                return result;
            }
            cursor.close();
        }
        catch (SQLException e)
        { ViewUtils.LogException(e); }
        return null;
    }
    /**
     * Existence check keyed on HashKey; used by the list insert to pick insert or update.
     */
    public static boolean has(Context ctx, long id)
    {
        return has(ctx, "HashKey", id);
    }
    public static boolean has(Context ctx, String column, long id)
    {
        final SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getReadableDatabase();
        if (db == null) { return false; }
        try
        {
            // Projects only ID, since existence needs just one column.
            String getters[] = new String[1];
            getters[0] = "ID";
            Cursor cursor = db.query(false, "Notes", getters, column + "=" + String.valueOf(id), null, null, null, null, null);
            cursor.moveToFirst();
            boolean result = !cursor.isAfterLast();
            cursor.close();
            return result;
        }
        catch (SQLException e)
        { ViewUtils.LogException(e); }
        return false;
    }
    /**
     * An empty table gives an empty list; null means the database was unavailable or the query
     * threw.
     */
    public static ArrayList<DatabaseNotes> getArray(Context ctx)
    {
        final SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getReadableDatabase();
        if (db == null) { return null; }
        try
        {
            Cursor cursor = db.query(false, "Notes", DatabaseNotes.getCursorArray(), null, null, null, null, null, null);
            cursor.moveToFirst();
            ArrayList<DatabaseNotes> objects = new ArrayList<>();
            while (!cursor.isAfterLast())
            {
                DatabaseNotes obj = new DatabaseNotes(cursor);
                objects.add(obj); cursor.moveToNext();
            }
            cursor.close();
            return objects;
        }
        catch (SQLException e)
        { ViewUtils.LogException(e); }
        return null;
    }

    /**
     * Each instance performs one remote call chosen by m_code; results travel back through the
     * return value of doInBackground, not through onPostExecute.
     */
    public static class Query extends AsyncTask<DatabaseNotes, DatabaseNotes, ArrayList<DatabaseNotes>>
    {
        static final int INSERT_ARRAY   = 0;
        static final int INSERT_OBJ     = 1;
        static final int UPDATE_OBJ     = 3;
        static final int DROP_OBJ       = 4;
        static final int HAS_ID         = 5;
        static final int GET_ARRAY      = 6;
        static final int GET_OBJ        = 7;

        /**
         * Set by errorCheck when a response starts with "Error:"; m_error gathers all such
         * responses, one per line.
         */
        private boolean m_inError;
        private String m_error = "";
        private ArrayList<DatabaseNotes> m_array;
        private DatabaseNotes m_object;
        Context m_context;
        /**
         * Holds -1 when the constructor took no id; only the drop, get and has calls send it.
         */
        int m_id;
        int m_code;
        private ArrayList<DatabaseNotes> m_result;

        /**
         * Every constructor goes through _setDefaults, so the result always starts null and the
         * error flag false.
         */
        private Query(Context ctx, ArrayList<DatabaseNotes> objects, int code) { _setDefaults(ctx, -1, code, null, objects); m_inError = false; }
        private Query(Context ctx, DatabaseNotes object, int code) { _setDefaults(ctx, -1, code, object, null); m_inError = false; }
        private Query(Context ctx, int id, int code) { _setDefaults(ctx, id, code, null, null); m_inError = false; }
        private Query(Context ctx, int code) { _setDefaults(ctx, -1, code, null, null); m_inError = false; }

        private void _setDefaults(Context ctx, int id, int code, DatabaseNotes object, ArrayList<DatabaseNotes> objects) {
            m_id = id;
            m_code = code;
            m_array = objects;
            m_object = object;
            m_context = ctx;
            m_result = null;
            m_inError = false;
        }
        @Override
        protected void onPreExecute() { super.onPreExecute(); }
        @Override
        protected ArrayList<DatabaseNotes> doInBackground(DatabaseNotes... args)
        {
            // Reset so a failed request returns null, not an earlier result.
            m_result = null;
            try
            {
                // Each branch builds form data with "call" naming the server function and, where
                // needed, "a1" as its argument, then posts it to the same script.
                String data = "";
                if (m_code == INSERT_OBJ)
                {
                    data = SyncUtils.addArg(data, "call", "insertNotes", false);
                    data = SyncUtils.addArg(data, "a1", JsonNotes.writeObject(m_object), true);
                    URL url = new URL(SyncUtils.SERVER + "DatabaseNotes.php");
                    String res = SyncUtils.executeUserURL(url, data);
                    errorCheck(res);
                }
                else if (m_code == UPDATE_OBJ)
                {
                    data = SyncUtils.addArg(data, "call", "updateNotes", false);
                    data = SyncUtils.addArg(data, "a1", JsonNotes.writeObject(m_object), true);
                    URL url = new URL(SyncUtils.SERVER + "DatabaseNotes.php");
                    String res = SyncUtils.executeUserURL(url, data);
                    errorCheck(res);
                }
                else if (m_code == DROP_OBJ)
                {
                    data = SyncUtils.addArg(data, "call", "dropNotes", false);
                    data = SyncUtils.addArg(data, "a1", ViewUtils.format("%d", m_id), true);
                    URL url = new URL(SyncUtils.SERVER + "DatabaseNotes.php");
                    String res = SyncUtils.executeUserURL(url, data);
                    errorCheck(res);
                }
                else if (m_code == GET_OBJ)
                {
                    data = SyncUtils.addArg(data, "call", "getNotes", false);
                    data = SyncUtils.addArg(data, "a1", ViewUtils.format("%d", m_id), true);
                    URL url = new URL(SyncUtils.SERVER + "DatabaseNotes.php");
                    String res = SyncUtils.executeUserURL(url, data);
                    errorCheck(res);
                    // An empty body or an "Error:" reply leaves m_result null, which callers read
                    // as not found.
                    if (!res.isEmpty() && !hasError())
                    {
                        DatabaseNotes obj = JsonNotes.readObject(res);
                        // A single object is wrapped in a one-element list so it fits the task's
                        // list result type.
                        if (obj != null) { m_result = new ArrayList<>(); m_result.add(obj); }
                    }
                }
                else if (m_code == GET_ARRAY)
                {
                    data = SyncUtils.addArg(data, "call", "getNotesArray", false);
                    URL url = new URL(SyncUtils.SERVER + "DatabaseNotes.php");
                    String res = SyncUtils.executeUserURL(url, data);
                    errorCheck(res);
                    if (!res.isEmpty() && !hasError())
                    {
                        // The parsed list is passed through unchanged; whether it can be null
                        // depends on JsonNotes.readArray.
                        m_result = JsonNotes.readArray(res);
                    }
                }
                else if (m_code == HAS_ID)
                {
                    data = SyncUtils.addArg(data, "call", "hasNotes", false);
                    data = SyncUtils.addArg(data, "a1", ViewUtils.format("%d", m_id), true);
                    URL url = new URL(SyncUtils.SERVER + "DatabaseNotes.php");
                    String res = SyncUtils.executeUserURL(url, data);
                    errorCheck(res);
                    if (!res.isEmpty() && !hasError())
                    {
                        // An empty list carries no records; it only marks a non-empty reply
                        // without errors, which syncHasNotes reads as present.
                        m_result = new ArrayList<>();
                    }
                }
            }
            catch (Exception e)
            { ViewUtils.LogException(e); }
            // Exceptions from URL building, networking or parsing are logged and end here with
            // whatever m_result held, normally null.
            return m_result;
        }
        @Override
        protected void onPostExecute(ArrayList<DatabaseNotes> obj) { super.onPostExecute(obj);  }

        // Collects server responses starting with "Error:" and logs every response
        void errorCheck(String response) { if (response.startsWith("Error:")) { m_error += response + "\n"; m_inError = true; } ViewUtils.LogException(response); }
        /**
         * Reflects only responses checked so far by this instance.
         */
        boolean hasError() { return m_inError; }
    }
}
