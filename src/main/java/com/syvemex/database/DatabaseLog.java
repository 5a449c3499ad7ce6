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
 * This class caters into handling the data interface between the SQLite data in the
 * Log Table, and the application itself. This class is to be thought of as a POJO,
 * with the exception of a two insert and get methods that caters toward the database
 */
public class DatabaseLog implements Parcelable {

    //Table Specific Values, with exception to the Descriptors
    public int id;
    public String timestamp;
    public String message;
    public long hashkey;

    /**
     * Default Constructor
     */
    public DatabaseLog(){
        _defaultValues();
    }

    /**
     * Copy Constructor
     * @param rhs - Object
     */
    public DatabaseLog(DatabaseLog rhs){
        id = rhs.id;
        timestamp = rhs.timestamp;
        message = rhs.message;
        hashkey = rhs.hashkey;
    }

    /**
     * Sets defaults for all the variables
     */
    private void _defaultValues(){
        id = 0;
        timestamp = "";
        message = "";
        hashkey = 0;
    }

    // Parcel Protocols to get or from outside applications
    public static final Parcelable.Creator<DatabaseLog> CREATOR = new Parcelable.Creator<DatabaseLog>() {
        public DatabaseLog createFromParcel(Parcel in) {
            return new DatabaseLog(in);
        }
        public DatabaseLog[] newArray(int size) {
            return new DatabaseLog[size];
        }
    };

    /**
     * Class Constructor based parcel implementation
     * @param in
     */
    private DatabaseLog(Parcel in) {
        // Fields are read in the same order writeToParcel writes them (int, string, string, long);
        // changing either side alone shifts every later field.
        id = in.readInt();
        timestamp = in.readString();
        message = in.readString();
        hashkey = in.readLong();
    }

    /**
     * Class Constructor given an input Json Stream to pull
     * everything into place.
     * @param read - Json Stream (Opened and Valid)
     */
    public DatabaseLog(JsonReader read){
        // Defaults come first so keys missing from the JSON, and a stream that fails partway,
        // leave empty strings and zeros rather than nulls.
        _defaultValues();

        try{
            read.beginObject();
            while(read.hasNext()){
                String name = read.nextName();

                switch(name){
                    case "ID": id = read.nextInt(); break;
                    case "Timestamp" : timestamp = read.nextString(); break;
                    case "Message": message = read.nextString(); break;
                    case "HashKey": hashkey = read.nextLong(); break;
                    // Unknown keys are skipped so the reader stays positioned at the next name and
                    // the loop can continue.
                    default: read.skipValue(); break;
                }
            }

            read.endObject();
        }catch(Exception e){
            ViewUtils.LogException(e);
        }
    }

    /**
     * Dumps the data into a parcel.
     * @param dest - Parcel which to dump the data into
     * @param _flags - Flags to see how to flush the data
     */
    @Override public void writeToParcel(Parcel dest, int _flags) {
        // Order must match the Parcel constructor, which reads id, timestamp, message, then
        // hashkey.
        dest.writeInt(id);
        dest.writeString(timestamp);
        dest.writeString(message);
        dest.writeLong(hashkey);
    }

    /**
     * Json Writer, to export to the server data
     * @param write - Opened Json Write Stream
     */
    public void writeToJson(JsonWriter write) {
        try{
            write.beginObject();
            // ID is not written; only the fields in writeToContent are exported, so the receiver
            // gets no local row id.
            write.name("Timestamp").value(timestamp);
            write.name("Message").value(message);
            write.name("HashKey").value(hashkey);
            write.endObject();
        }catch(Exception e){
            ViewUtils.LogException(e);
        }
    }

    /**
     * Class Constructor to read the data at the
     * position of the cursor without moving it to later.
     *
     * @param in - Cursor To read the table data like a map
     */
    public DatabaseLog(Cursor in){
        // Reads by column position, so the cursor must be built with getCursorArray() order: ID,
        // Timestamp, Message, HashKey. A projection with other columns or another order puts
        // values in the wrong fields.
        id = in.getInt(0);
        timestamp = in.getString(1);
        message = in.getString(2);
        hashkey = in.getLong(3);
    }

    /**
     * Imports the data from this class into the container for use
     * with the database, an alternative means to the insert function.
     *
     * @param write - Container (for Database Queries)
     */
    public void writeToContent(ContentValues write){
        // ID is left out so SQLite assigns it on insert, and an update does not overwrite the
        // stored ID.
        write.put("Timestamp", timestamp);
        write.put("Message", message);
        write.put("HashKey", hashkey);
    }

    /**
     * Table Descriptors, so it is a one time update and then
     * no more with the rest of the application
     * @return - Table Descriptors
     */
    public static String[] getCursorArray(){
        return new String[] {
            "ID", "Timestamp", "Message", "HashKey"
        };
    }

    /* No Special Implementations needed */
    @Override public int describeContents() { return 0; }


    /* -------------------------------------------------------
     * Asynchronous Query Class
     * -------------------------------------------------------- */
    public static class Query extends AsyncTask<DatabaseLog,DatabaseLog,ArrayList<DatabaseLog>> {
        int m_id, m_code;
        Context m_context;

        private String m_error = "";
        private boolean m_inError;
        private DatabaseLog m_object;
        private ArrayList<DatabaseLog> m_array;
        private ArrayList<DatabaseLog> m_result;

        static final int INSERT_ARRAY = 0;
        static final int INSERT_OBJ = 1;
        static final int UPDATE_OBJ = 3;
        static final int DROP_OBJ = 4;
        static final int HAS_ID = 5;
        static final int GET_ARRAY = 6;
        static final int GET_OBJ = 7;

        private Query(Context ctx, ArrayList<DatabaseLog> objects, int code){
            _setDefaults(ctx, -1, code, null, objects);
            m_inError = false;
        }

        private Query(Context ctx, DatabaseLog object, int code){
            _setDefaults(ctx, -1, code, object, null);
            m_inError = false;
        }

        private Query(Context ctx, int id, int code){
            _setDefaults(ctx, id, code, null, null);
            m_inError = false;
        }

        private Query(Context ctx, int code){
            _setDefaults(ctx, -1, code, null, null);
            m_inError = false;
        }

        private void _setDefaults(Context ctx, int id, int code, DatabaseLog object, ArrayList<DatabaseLog> objects){
            m_id = id;
            m_code = code;
            m_array = objects;
            m_object = object;
            m_context = ctx;
            m_result = null;
            m_inError = false;
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override protected ArrayList<DatabaseLog> doInBackground(DatabaseLog... args) {
            m_result = null;

            try {
                String data = "";
                if(m_code == INSERT_OBJ) {
                    data = SyncUtils.addArg(data, "call", "insertLog", false);
                    data = SyncUtils.addArg(data, "a1", JsonLog.writeObject(m_object), true);

                    URL url = new URL(SyncUtils.SERVER + "DatabaseLog.php");
                    errorCheck(SyncUtils.executeUserURL(url, data));
                }
                else if(m_code == UPDATE_OBJ) {
                    data = SyncUtils.addArg(data, "call", "updateLog", false);
                    data = SyncUtils.addArg(data, "a1", JsonLog.writeObject(m_object), true);

                    URL url = new URL(SyncUtils.SERVER + "DatabaseLog.php");
                    errorCheck(SyncUtils.executeUserURL(url, data));
                }
                else if(m_code == DROP_OBJ) {
                    data = SyncUtils.addArg(data, "call", "dropLog", false);
                    data = SyncUtils.addArg(data, "a1", ViewUtils.format("%d", m_id), true);

                    URL url = new URL(SyncUtils.SERVER + "DatabaseLog.php");
                    errorCheck(SyncUtils.executeUserURL(url, data));
                }
                else if(m_code == GET_OBJ) {
                    data = SyncUtils.addArg(data, "call", "getLog", false);
                    data = SyncUtils.addArg(data, "a1", ViewUtils.format("%d", m_id), true);

                    String res;
                    URL url = new URL(SyncUtils.SERVER + "DatabaseLog.php");
                    errorCheck(res = SyncUtils.executeUserURL(url, data));
                    // An empty reply or an error reply leaves m_result null, which syncGetLog
                    // reports as no object.
                    if(!res.isEmpty() && !hasError()) {
                        DatabaseLog obj = JsonLog.readObject(res);
                        if(obj != null) {
                            m_result = new ArrayList<>();
                            m_result.add(obj);
                        }
                    }
                }
                else if(m_code == GET_ARRAY) {
                    data = SyncUtils.addArg(data, "call", "getLogArray", false);

                    String res;
                    URL url = new URL(SyncUtils.SERVER + "DatabaseLog.php");
                    errorCheck(res = SyncUtils.executeUserURL(url, data));
                    // On an empty reply or an error, the result stays null rather than an empty
                    // list, so callers must check for null.
                    if(!res.isEmpty() && !hasError())
                        m_result = JsonLog.readArray(res);
                }
                else if(m_code == HAS_ID) {

                    data = SyncUtils.addArg(data, "call", "hasLog", false);
                    data = SyncUtils.addArg(data, "a1", ViewUtils.format("%d", m_id), true);

                    String res;
                    URL url = new URL(SyncUtils.SERVER + "DatabaseLog.php");
                    errorCheck(res = SyncUtils.executeUserURL(url, data));
                    // The list is only a marker: null means not found or failed, a non-null empty
                    // list means the server gave a non-error, non-empty reply.
                    if(!res.isEmpty() && !hasError()) {
                        m_result = new ArrayList<>();
                    }
                }
            }catch(Exception e){
                ViewUtils.LogException(e);
            }

            // Any exception inside the request is logged and swallowed, so failure is visible to
            // callers only as a null result.
            return m_result;
        }

        @Override protected void onPostExecute(ArrayList<DatabaseLog> result) {
            super.onPostExecute(result);
        }

        void errorCheck(String text) {
            // Only replies starting with "Error:" set the error flag; any other text, including an
            // empty reply, counts as success.
            if(text.startsWith("Error:")) {
                m_error += text + "\n";
                m_inError = true;
            }

            ViewUtils.LogException(text);
        }

        boolean hasError() { return m_inError; }
    }

    /**
     * Synchronously inserts the object
     * @param ctx - Application Context
     * @param obj - Object
     */
    @SuppressWarnings("WeakerAccess")
    public static void syncInsertLog(Context ctx, DatabaseLog obj) {
        try {
            // get() blocks the calling thread until the background task finishes, so these sync
            // methods must not run on the main thread or they stall it for the whole network round
            // trip.
            new Query(ctx, obj, Query.INSERT_OBJ).execute().get();
        }catch(Exception e){
            ViewUtils.LogException(e);
        }
    }

    /**
     * Synchronously updates the object
     * @param ctx - Application Context
     * @param obj - Object
     */
    @SuppressWarnings("WeakerAccess")
    public static void syncUpdateLog(Context ctx, DatabaseLog obj) {
        try {
            new Query(ctx, obj, Query.UPDATE_OBJ).execute().get();
        }catch(Exception e){
            ViewUtils.LogException(e);
        }
    }

    /**
     * Synchronously deletes the object
     * @param ctx - Application Context
     * @param id - Id
     */
    @SuppressWarnings("WeakerAccess")
    public static void syncDropLog(Context ctx, int id) {
        try {
            new Query(ctx, id, Query.DROP_OBJ).execute().get();
        }catch(Exception e){
            ViewUtils.LogException(e);
        }
    }

    /**
     * Gets an object from the database
     * @param ctx - Application Context
     * @param id - ID
     * @return Object reflecting ID
     */
    @SuppressWarnings("WeakerAccess")
    public static DatabaseLog syncGetLog(Context ctx, int id) {
        DatabaseLog result = null;
        try {
            ArrayList<DatabaseLog> res;
            // Null and an empty list both give null, so a missing object and a failed request look
            // the same to the caller.
            if((res = new Query(ctx, id, Query.GET_OBJ).execute().get()) != null && !res.isEmpty())
                result = res.get(0);
        }catch(Exception e){
            ViewUtils.LogException(e);
        }

        return result;
    }

    /**
     * Synchronously gets the whole array of objects
     * @param ctx - Application Context
     * @return Array of objects received
     */
    @SuppressWarnings("WeakerAccess")
    public static ArrayList<DatabaseLog> syncGetLogArray(Context ctx){
        ArrayList<DatabaseLog> result = null;
        try {
            result = new Query(ctx, Query.GET_ARRAY).execute().get();
        }catch(Exception e){
            ViewUtils.LogException(e);
        }
        return result;
    }

    /**
     * synchronously returns if the database has the object
     * @param ctx - Application Context
     * @param id - Database Object to search up
     * @return True if object is found in the database
     */
    @SuppressWarnings("WeakerAccess")
    public static boolean syncHasLog(Context ctx, int id) {
        ArrayList<DatabaseLog> res;
        try {
            res = new Query(ctx, id, Query.HAS_ID).execute().get();
            // True only when HAS_ID produced a list; network failures, exceptions and error
            // replies all return false.
            return res != null;

        } catch(Exception e){
            ViewUtils.LogException(e);
        }

        return false;
    }

    /**
     * Upserting online database values to offline database
     * @param ctx - Application Context
     * @param objects - Objects to Insert/Update
     */
    public static void insert(Context ctx, ArrayList<DatabaseLog> objects) {
        if(ctx != null && objects != null)
            for(DatabaseLog obj : objects) {
                // Rows are matched by hashkey, not ID, so the same log arriving again is updated
                // in place instead of duplicated.
                if(!has(ctx, obj.hashkey)) insert(ctx, obj);
                else update(ctx, obj);
            }
    }

    /**
     * Inserts the object into the database
     * @param ctx - Application Context
     * @param obj - Object to be Inserted
     */
    public static void insert(Context ctx, DatabaseLog obj) {
        SQLiteDatabase dbase = DatabaseQueries.getSingleton(ctx).getWritableDatabase();
        if(dbase != null && obj != null) {
            ContentValues values = new ContentValues();
            obj.writeToContent(values);

            dbase.insert("Log", null, values);
        }
    }

    /**
     * Updates the Object based on the object
     * @param ctx - Application Context
     * @param obj - Object to be pushed
     */
    public static void update(Context ctx, DatabaseLog obj) {
        SQLiteDatabase dbase = DatabaseQueries.getSingleton(ctx).getWritableDatabase();
        if(dbase != null && obj != null) {
            ContentValues values = new ContentValues();
            obj.writeToContent(values);

            // The hashkey is joined straight into the WHERE clause; being a long it is always a
            // plain number. Every row sharing that hashkey is updated.
            dbase.update("Log", values, "HashKey=" + obj.hashkey, null);
        }
    }

    /**
     * Drops the Object along with it's id number
     * @param ctx - Application Context
     * @param obj - Object to be deleted
     */
    public static void drop(Context ctx, DatabaseLog obj) {
        SQLiteDatabase dbase = DatabaseQueries.getSingleton(ctx).getWritableDatabase();
        if(dbase != null && obj != null) {
            // Deletes every row with this hashkey, regardless of the object's id.
            dbase.delete("Log", "HashKey=" + obj.hashkey, null);
        }
    }

    /**
     * Retrieves a Log from the Query data column
     *
     * @param ctx - Application Context
     * @param column - Column to cater towards
     * @param id - Id number to Search
     * @return Matched Log
     */
    public static DatabaseLog get(Context ctx, String column, long id) {
        SQLiteDatabase dbase = DatabaseQueries.getSingleton(ctx).getReadableDatabase();
        DatabaseLog result = null;

        if(dbase != null) try {
            Cursor cursor = dbase.query(false, "Log",
                    getCursorArray(),
                    column + "=" + id,
                    null, null, null, null, null);

            // On an empty result moveToFirst leaves the cursor past the end, so the isAfterLast
            // check is what detects "no match".
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                result = new DatabaseLog(cursor);
            }
            // On an SQLException thrown after the query, this close is skipped.
            cursor.close();

        } catch (SQLException e) {
            ViewUtils.LogException(e);
        }

        return result;
    }

    /**
     * Retrieves a Log based on the Hashkey. This is the preferred method
     *
     * @param ctx - Application Context
     * @param key - Hashkey to be used to match
     * @return Log Value
     */
    @SuppressWarnings("WeakerAccess")
    public static DatabaseLog get(Context ctx, long key) { return get(ctx, "HashKey", key); }

    /**
     * Returns if the Database has the Log or not
     *
     * @param ctx - Application Context
     * @param key - Hashkey to be used to match
     * @return True if found
     */
    @SuppressWarnings({"WeakerAccess", "SameParameterValue"})
    public static boolean has(Context ctx, long key) { return has(ctx, "HashKey", key); }

    /**
     * Returns if a Log matches the value in the given column
     *
     * @param ctx - Application Context
     * @param column - Column to cater towards
     * @param id - Id number to Search
     * @return True if found
     */
    public static boolean has(Context ctx, String column, long id) {
        SQLiteDatabase dbase = DatabaseQueries.getSingleton(ctx).getReadableDatabase();
        boolean result = false;

        if(dbase != null) {
            String[] getters = {"ID"};
            try {
                Cursor cursor = dbase.query(false, "Log",
                        getters, column + "=" + id,
                        null, null, null, null, null);

                cursor.moveToFirst();
                // True when at least one row matched; only the ID column is fetched since the
                // values are not used.
                result = !(cursor.isAfterLast());
                cursor.close();
            } catch (SQLException e) {
                ViewUtils.LogException(e);
            }
        }

        return result;
    }

    /**
     * Retrieves an array of Logs
     *
     * @param ctx - Application Context
     * @return Array of Logs
     */
    public static ArrayList<DatabaseLog> getArray(Context ctx) {
        SQLiteDatabase dbase = DatabaseQueries.getSingleton(ctx).getReadableDatabase();
        ArrayList<DatabaseLog> objects = null;

        if(dbase != null) {
            try {
                Cursor cursor = dbase.query(false, "Log",
                        getCursorArray(),
                        null, null, null, null, null, null);

                cursor.moveToFirst();
                // The list is created only after a successful query, so an empty table yields an
                // empty list while a failed query or missing database yields null.
                objects = new ArrayList<>();

                while (!(cursor.isAfterLast())) {
                    DatabaseLog obj = new DatabaseLog(cursor);
                    objects.add(obj);
                    cursor.moveToNext();
                }

                cursor.close();
            } catch (SQLException e) {
                ViewUtils.LogException(e);
                // A partly filled list is discarded so callers never mistake an incomplete read
                // for the whole table.
                objects = null;
            }
        }

        return objects;
    }
}
