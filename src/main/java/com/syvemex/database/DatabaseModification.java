/*
 * DatabaseModification holds one modification record (id, hash key, pointer and UUID) and converts
 * it to and from Parcels, JSON, SQLite cursors and ContentValues. Its static helpers read and
 * write the local "Modification" table through the DatabaseQueries singleton helper, and most of
 * them match rows by HashKey. The sync* helpers instead build a Query AsyncTask that posts to
 * DatabaseModification.php, and then block on execute().get() until its result arrives. The cursor
 * constructor reads columns by position, so it relies on every query listing its columns in
 * getCursorArray order.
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

public class DatabaseModification implements Parcelable
{
    public int id;
    public long hashkey;
    public int pointer;
    public String uuid;

    public DatabaseModification()
    {
        _defaultValues();
    }

    public DatabaseModification(DatabaseModification rhs)
    {
        // Copies all four fields, including id, so the copy refers to the same table row and
        // server record as rhs.
        id = rhs.id; hashkey = rhs.hashkey; pointer = rhs.pointer; uuid = rhs.uuid;
    }

    private void _defaultValues()
    {
        id = 0;
        hashkey = 0L;
        pointer = 0;
        uuid = "";
    }

    /**
     * Lets Android rebuild instances from a Parcel through the private Parcel constructor.
     */
    public static final Creator<DatabaseModification> CREATOR = new Creator<DatabaseModification>()
    {
        public DatabaseModification createFromParcel(Parcel in) { return new DatabaseModification(in); }
        public DatabaseModification[] newArray(int size) { return new DatabaseModification[size]; }
    };

    private DatabaseModification(Parcel in)
    {
        // The read order must match the write order in writeToParcel (int, long, int, String), or
        // the fields come back shifted or corrupted.
        id = in.readInt(); hashkey = in.readLong(); pointer = in.readInt(); uuid = in.readString();
    }

    public DatabaseModification(JsonReader read)
    {
        // Any key missing from the JSON keeps its default value (0 or ""), and any unknown key is
        // skipped.
        _defaultValues();

        // If the JSON is malformed, the exception is only logged, so the object keeps whatever
        // fields were read before the failure.
        try
        {
            read.beginObject();

            while(read.hasNext())
            {
                String name = read.nextName();
                switch(name)
                {
                    case "ID": id = read.nextInt(); break;
                    case "HashKey":
                        hashkey = read.nextLong(); break;
                    case "Pointer":
                        pointer = read.nextInt(); break;
                    case "UUID": uuid = read.nextString(); break;
                    default: read.skipValue(); break;
                }
            }

            read.endObject();
        }
        catch(Exception e) { ViewUtils.LogException(e); }
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int _flags)
    {
        dest.writeInt(id); dest.writeLong(hashkey); dest.writeInt(pointer); dest.writeString(uuid);
    }

    /**
     * Writes no "ID" key, so an object built back from this JSON through the JsonReader
     * constructor gets id 0.
     */
    public void writeToJson(JsonWriter write)
    {
        try
        {
            write.beginObject();
            write.name("HashKey").value(hashkey);
            write.name("Pointer").value(pointer);
            write.name("UUID").value(uuid);
            write.endObject();
        }
        catch(Exception e) { ViewUtils.LogException(e); }
    }

    public DatabaseModification(Cursor in)
    {
        int i = 0;
        // Reads by position, so the cursor must list its columns as getCursorArray does: index 0
        // is ID, 1 is HashKey, 2 is Pointer and 3 is UUID.
        id = in.getInt(i++); hashkey = in.getLong(i++); pointer = in.getInt(i++);
        uuid = in.getString(i++);
    }

    /**
     * Leaves ID out, so insert never sets the ID column and update never changes an existing row's
     * ID.
     */
    public void writeToContent(ContentValues write)
    {
        write.put("HashKey", hashkey);
        write.put("Pointer", pointer);
        write.put("UUID", uuid);
    }

    /**
     * The order here is the order the Cursor constructor reads in, so any new column must be added
     * in both places together.
     */
    public static String[] getCursorArray()
    {
        return new String[] { "ID", "HashKey",
                "Pointer", "UUID" };
    }

    /**
     * Each sync helper blocks the calling thread until the background task finishes, and failures
     * from execute().get() are only logged.
     */
    public static void syncInsertModification(Context ctx, DatabaseModification obj)
    {
        try
        {
            Query server = new Query(ctx, obj, Query.INSERT_OBJ);
            server.execute().get();
        }
        catch(Exception e) { ViewUtils.LogException(e); }
    }

    public static void syncUpdateModification(Context ctx, DatabaseModification obj)
    {
        try
        {
            Query server = new Query(ctx, obj, Query.UPDATE_OBJ);
            server.execute().get();
        }
        catch(Exception e) { ViewUtils.LogException(e); }
    }

    /**
     * The server delete is keyed by the numeric id, while the local drop matches rows by HashKey.
     */
    public static void syncDropModification(Context ctx, int id)
    {
        try
        {
            Query server = new Query(ctx, id, Query.DROP_OBJ);
            server.execute().get();
        }
        catch (Exception e) { ViewUtils.LogException(e); }
    }

    public static DatabaseModification syncGetModification(Context ctx, int id)
    {
        DatabaseModification ret = null;

        try
        {
            Query server = new Query(ctx, id, Query.GET_OBJ);
            ArrayList<DatabaseModification> results = server.execute().get();
            // Only the first element is used; an empty or null result, a server error or an
            // exception all give null.
            if(results != null && !results.isEmpty()) ret = results.get(0);
        }
        catch(Exception e) { ViewUtils.LogException(e); }

        return ret;
    }

    public static ArrayList<DatabaseModification> syncGetModificationArray(Context ctx)
    {
        ArrayList<DatabaseModification> ret = null;

        try
        {
            Query server = new Query(ctx, Query.GET_ARRAY);
            ret = server.execute().get();
        }
        catch(Exception e) { ViewUtils.LogException(e); }

        return ret;
    }

    public static boolean syncHasModification(Context ctx, int id)
    {
        boolean ret = false;

        try
        {
            Query server = new Query(ctx, id, Query.HAS_ID);
            ArrayList<DatabaseModification> results = server.execute().get();
            // Any non-null list, including the empty one doInBackground returns on success, counts
            // as present; an empty reply, an "Error:" reply or an exception leaves false.
            if(results != null) ret = true;
        }
        catch(Exception e) { ViewUtils.LogException(e); }

        return ret;
    }

    /**
     * Upserts each object by HashKey. If the list holds two objects with the same hash key, the
     * first is inserted and the second then finds that row and updates it.
     */
    public static void insert(Context ctx, ArrayList<DatabaseModification> objects)
    {
        if(ctx == null || objects == null) return;

        for(DatabaseModification obj : objects)
        {
            if(!has(ctx, obj.hashkey)) insert(ctx, obj);
            else update(ctx, obj);
        }
    }

    public static void insert(Context ctx, DatabaseModification obj)
    {
        DatabaseHelper db_work = DatabaseQueries.getSingleton(ctx);
        SQLiteDatabase db = db_work.getWritableDatabase();
        // Returns without writing when obj is null, but only after the writable database has been
        // opened.
        if(db == null || obj == null) return;

        ContentValues write = new ContentValues();
        obj.writeToContent(write);

        db.insert("Modification", null, write);
    }

    public static void update(Context ctx, DatabaseModification obj)
    {
        DatabaseHelper db_work = DatabaseQueries.getSingleton(ctx);
        SQLiteDatabase db = db_work.getWritableDatabase();
        if(db == null || obj == null) return;

        ContentValues write = new ContentValues();
        obj.writeToContent(write);

        String query_col = "HashKey";
        // The where clause is the hash key appended as a number, e.g. hashkey 42 gives
        // "HashKey=42", so every row with that key is updated.
        String query = query_col + "=" + obj.hashkey;

        db.update("Modification", write, query, null);
    }

    public static void drop(Context ctx, DatabaseModification obj)
    {
        DatabaseHelper db_work = DatabaseQueries.getSingleton(ctx);
        SQLiteDatabase db = db_work.getWritableDatabase();
        if(db == null || obj == null) return;

        String query_col = "HashKey";
        String query = query_col + "=" + obj.hashkey;

        // Deletes every row whose HashKey equals obj.hashkey.
        db.delete("Modification", query, null);
    }

    /**
     * Matches on any column name the caller passes, compared with a number, and builds the object
     * from the first row that matches.
     */
    public static DatabaseModification get(Context ctx, String column, long id)
    {
        DatabaseHelper db_work = DatabaseQueries.getSingleton(ctx);
        SQLiteDatabase db = db_work.getReadableDatabase();
        if(db == null) return null;

        DatabaseModification ret = null;

        try
        {
            String[] cols = getCursorArray();
            String query = column + "=" + id;

            Cursor cursor = db.query(false, "Modification", cols, query,
                    null, null, null, null, null);
            cursor.moveToFirst();
            // On an empty cursor moveToFirst fails and isAfterLast is true, so no match returns
            // null and the cursor is still closed.
            if(cursor.isAfterLast()) { cursor.close(); return null; }

            ret = new DatabaseModification(cursor);
            cursor.close();
        }
        catch(SQLException e) { ViewUtils.LogException(e); }

        return ret;
    }

    public static DatabaseModification get(Context ctx, long id)
    { return get(ctx, "HashKey", id); }

    public static boolean has(Context ctx, long id)
    { return has(ctx, "HashKey", id); }

    /**
     * Fetches only the ID column, because the caller just needs to know whether at least one row
     * matches.
     */
    public static boolean has(Context ctx, String column, long id)
    {
        DatabaseHelper db_work = DatabaseQueries.getSingleton(ctx);
        SQLiteDatabase db = db_work.getReadableDatabase();
        if(db == null) return false;

        boolean ret = false;

        try
        {
            String[] cols = new String[] { "ID" };
            String query = column + "=" + id;
            Cursor cursor = db.query(false, "Modification", cols, query, null,
                    null, null, null, null);
            cursor.moveToFirst();
            ret = !cursor.isAfterLast();
            cursor.close();
        }
        catch (SQLException e) { ViewUtils.LogException(e); }

        return ret;
    }

    /**
     * An empty table gives an empty list, while a null database or an SQLException gives null, so
     * callers can tell the two cases apart.
     */
    public static ArrayList<DatabaseModification> getArray(Context ctx)
    {
        DatabaseHelper db_work = DatabaseQueries.getSingleton(ctx);
        SQLiteDatabase db = db_work.getReadableDatabase();
        if(db == null) return null;

        ArrayList<DatabaseModification> objects = null;

        try
        {
            String[] cols = getCursorArray();
            Cursor cursor = db.query(false, "Modification", cols, null, null,
                    null, null, null, null);
            // The list is created only once the query succeeds, which keeps null as the failure
            // signal.
            cursor.moveToFirst(); objects = new ArrayList<>();
            while(!cursor.isAfterLast())
            {
                DatabaseModification obj = new DatabaseModification(cursor);
                objects.add(obj); cursor.moveToNext();
            }

            cursor.close();
        }
        catch(SQLException e) { ViewUtils.LogException(e); objects = null; }

        return objects;
    }

    /**
     * Runs one server call per instance, chosen by m_code. Its input comes from the fields set by
     * the constructors, not from the arguments passed to execute.
     */
    public static class Query extends AsyncTask<DatabaseModification,
            DatabaseModification, ArrayList<DatabaseModification>>
    {
        static final int INSERT_ARRAY = 0;
        static final int INSERT_OBJ = 1;
        static final int UPDATE_OBJ = 3;
        static final int DROP_OBJ = 4;
        static final int HAS_ID = 5;
        static final int GET_ARRAY = 6;
        static final int GET_OBJ = 7;

        /**
         * m_id stays -1 in the constructors that take no id; only the DROP_OBJ, GET_OBJ and HAS_ID
         * branches send it.
         */
        Context m_context;
        int m_id;
        int m_code;
        private ArrayList<DatabaseModification> m_array;
        private DatabaseModification m_object;
        private ArrayList<DatabaseModification> m_result;
        /**
         * Text of error replies, gathered by errorCheck one line each.
         */
        private String m_error = "";
        private boolean m_inError;

        private Query(Context ctx, ArrayList<DatabaseModification> objects, int code)
        { _setDefaults(ctx, -1, code, null, objects); m_inError = false; }

        private Query(Context ctx, DatabaseModification object, int code)
        { _setDefaults(ctx, -1, code, object, null); m_inError = false; }

        private Query(Context ctx, int id, int code)
        { _setDefaults(ctx, id, code, null, null); m_inError = false; }

        private Query(Context ctx, int code)
        { _setDefaults(ctx, -1, code, null, null); m_inError = false; }

        /**
         * The constructors set m_inError to false again after this call; it is already false once
         * this method has run.
         */
        private void _setDefaults(Context ctx, int id, int code,
                                  DatabaseModification object,
                                  ArrayList<DatabaseModification> objects)
        {
            m_id = id; m_code = code; m_array = objects; m_object = object; m_context = ctx;
            m_result = null; m_inError = false;
        }

        @Override
        protected void onPreExecute() { super.onPreExecute(); }

        @Override
        protected ArrayList<DatabaseModification> doInBackground(DatabaseModification... args)
        {
            // Null is the failure value: each branch leaves it null unless its call fully
            // succeeds.
            m_result = null;

            try
            {
                String data = "";

                if(m_code == INSERT_OBJ)
                {
                    // Every branch posts to the same endpoint; "call" names the server operation
                    // and "a1" carries its one argument, either the JSON object or the id as a
                    // decimal string.
                    data = SyncUtils.addArg(data, "call",
                            "insertModification", false);
                    data = SyncUtils.addArg(data, "a1",
                            JsonModification.writeObject(m_object), true);

                    URL url = new URL(SyncUtils.SERVER + "DatabaseModification.php");
                    String result = SyncUtils.executeUserURL(url, data);
                    // Insert, update and drop return null whatever the reply, so their callers get
                    // no success signal.
                    errorCheck(result);
                }
                else if(m_code == UPDATE_OBJ)
                {
                    data = SyncUtils.addArg(data, "call",
                            "updateModification", false);
                    data = SyncUtils.addArg(data, "a1",
                            JsonModification.writeObject(m_object), true);

                    URL url = new URL(SyncUtils.SERVER + "DatabaseModification.php");
                    String result = SyncUtils.executeUserURL(url, data);
                    errorCheck(result);
                }
                else if(m_code == DROP_OBJ)
                {
                    data = SyncUtils.addArg(data, "call",
                            "dropModification", false);
                    data = SyncUtils.addArg(data, "a1",
                            ViewUtils.format("%d", m_id), true);

                    URL url = new URL(SyncUtils.SERVER + "DatabaseModification.php");
                    String result = SyncUtils.executeUserURL(url, data);
                    errorCheck(result);
                }
                else if(m_code == GET_OBJ)
                {
                    data = SyncUtils.addArg(data, "call",
                            "getModification", false);
                    data = SyncUtils.addArg(data, "a1",
                            ViewUtils.format("%d", m_id), true);

                    URL url = new URL(SyncUtils.SERVER + "DatabaseModification.php");
                    String result = SyncUtils.executeUserURL(url, data);
                    errorCheck(result);
                    // An empty reply or a reply that starts with "Error:" returns null before any
                    // parsing.
                    if(result.isEmpty() || hasError()) return m_result;

                    DatabaseModification obj = JsonModification.readObject(result);
                    // If readObject yields null, m_result stays null and syncGetModification
                    // returns null.
                    if(obj != null) { m_result = new ArrayList<>(); m_result.add(obj); }
                }
                else if(m_code == GET_ARRAY)
                {
                    data = SyncUtils.addArg(data, "call",
                            "getModificationArray", false);

                    URL url = new URL(SyncUtils.SERVER + "DatabaseModification.php");
                    String result = SyncUtils.executeUserURL(url, data);
                    errorCheck(result);
                    if(result.isEmpty() || hasError()) return m_result;
                    // Whatever readArray returns, null included, is passed straight back to
                    // syncGetModificationArray.
                    m_result = JsonModification.readArray(result);
                }
                else if(m_code == HAS_ID)
                {
                    data = SyncUtils.addArg(data, "call",
                            "hasModification", false);
                    data = SyncUtils.addArg(data, "a1",
                            ViewUtils.format("%d", m_id), true);

                    URL url = new URL(SyncUtils.SERVER + "DatabaseModification.php");
                    String result = SyncUtils.executeUserURL(url, data);
                    errorCheck(result);
                    if(result.isEmpty() || hasError()) return m_result;

                    // A non-null (empty) result tells the caller the id exists on the server
                    m_result = new ArrayList<>();
                }
            }
            catch(Exception e) { ViewUtils.LogException(e); }

            return m_result;
        }

        @Override
        protected void onPostExecute(ArrayList<DatabaseModification> result)
        { super.onPostExecute(result); }

        /**
         * Errors add up across calls on the same instance, because m_error is appended to and
         * never cleared.
         */
        void errorCheck(String response)
        {
            // Only replies prefixed "Error:" set the error flag; any other text counts as success.
            if(response.startsWith("Error:"))
            { m_error = m_error + response + "\n"; m_inError = true; }
            // Every response is passed to ViewUtils.LogException, whether or not it was flagged as
            // an error.
            ViewUtils.LogException(response);
        }

        /**
         * Reports only the flag set by errorCheck; it is reset only by the constructors.
         */
        boolean hasError()
        { return m_inError; }
    }
}
