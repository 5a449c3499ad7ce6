/*
 * Maps one PumpLog row between SQLite cursor rows and ContentValues, Android Parcels, JSON
 * objects, and a server endpoint reached through the nested Query task. Local reads use
 * getCursorArray to fix the column order, and the Cursor constructor relies on that order by
 * index. Writes go through writeToContent, and update and delete find rows by HashKey. The sync
 * methods build a Query and run it with execute().get(), so the caller waits for the result, and
 * they log failures instead of throwing them. Inserting a list checks each hashkey first and then
 * picks insert or update.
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

public class DatabasePumpLog implements Parcelable {
    /**
     * Row ID as read from a cursor, parcel or JSON; writeToJson and writeToContent do not write
     * it.
     */
    public int id;
    public int pumpstart;
    public int pumpstop;
    public int tankid;
    public int sealoff;
    public int sealon;
    public String datetime;
    public int user;
    /**
     * Key that get, has, update and drop use to find a row; it is a long, so the cursor, parcel
     * and JSON paths read it with their long getters.
     */
    public long hashkey;

    /**
     * Starts from zeros and an empty datetime, so no field is left null.
     */
    public DatabasePumpLog() { _defaultValues(); }

    /**
     * Field-by-field copy; datetime refers to the same immutable String.
     */
    public DatabasePumpLog(DatabasePumpLog rhs) {
        id = rhs.id;
        pumpstart = rhs.pumpstart;
        pumpstop = rhs.pumpstop;
        tankid = rhs.tankid;
        sealoff = rhs.sealoff;
        sealon = rhs.sealon;
        datetime = rhs.datetime;
        user = rhs.user;
        hashkey = rhs.hashkey;
    }

    private void _defaultValues() {
        id = 0;
        pumpstart = 0;
        pumpstop = 0;
        tankid = 0;
        sealoff = 0;
        sealon = 0;
        datetime = "";
        user = 0;
        hashkey = 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other shifts every later value into the wrong field.
     */
    private DatabasePumpLog(Parcel in) {
        id = in.readInt();
        pumpstart = in.readInt();
        pumpstop = in.readInt();
        tankid = in.readInt();
        sealoff = in.readInt();
        sealon = in.readInt();
        datetime = in.readString();
        user = in.readInt();
        hashkey = in.readLong();
    }

    /**
     * Defaults are set first, so keys missing from the JSON keep zero or empty values, and unknown
     * keys are skipped. If reading fails partway, the exception is logged and the fields read so
     * far are kept; for example, a bad token after ID and PumpStart leaves those two set and the
     * rest at defaults.
     */
    public DatabasePumpLog(JsonReader read) {
        _defaultValues();
        try {
            read.beginObject();
            while(read.hasNext()) {
                String name = read.nextName();
                switch(name) {
                    case "ID":          id = read.nextInt();            break;
                    case "PumpStart":   pumpstart = read.nextInt();     break;
                    case "PumpStop":    pumpstop = read.nextInt();      break;
                    case "TankID":      tankid = read.nextInt();        break;
                    case "SealOff":     sealoff = read.nextInt();       break;
                    case "SealOn":      sealon = read.nextInt();        break;
                    case "DateTime":    datetime = read.nextString();   break;
                    case "User":        user = read.nextInt();          break;
                    case "HashKey":     hashkey = read.nextLong();      break;
                    default:            read.skipValue();               break;
                }
            }
            read.endObject();
        }
        catch(Exception e) {
            ViewUtils.LogException(e);
        }
    }

    /**
     * Reads columns by position 0 to 8, which matches the getCursorArray order; a cursor queried
     * with a different projection would fill the wrong fields.
     */
    public DatabasePumpLog(Cursor in) {
        id = in.getInt(0);
        pumpstart = in.getInt(1);
        pumpstop = in.getInt(2);
        tankid = in.getInt(3);
        sealoff = in.getInt(4);
        sealon = in.getInt(5);
        datetime = in.getString(6);
        user = in.getInt(7);
        hashkey = in.getLong(8);
    }

    public static final Creator<DatabasePumpLog> CREATOR = new Creator<DatabasePumpLog>() {
        @Override
        public DatabasePumpLog createFromParcel(Parcel in) { return new DatabasePumpLog(in); }
        @Override
        public DatabasePumpLog[] newArray(int size) { return new DatabasePumpLog[size]; }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(pumpstart);
        dest.writeInt(pumpstop);
        dest.writeInt(tankid);
        dest.writeInt(sealoff);
        dest.writeInt(sealon);
        dest.writeString(datetime);
        dest.writeInt(user);
        dest.writeLong(hashkey);
    }

    /**
     * Writes one JSON object with the same keys the JsonReader constructor reads, except ID, which
     * is left out. Writer errors are logged, not thrown, so the caller may end up with a partly
     * written object.
     */
    public void writeToJson(JsonWriter write) {
        try {
            write.beginObject();
            write.name("PumpStart").value(pumpstart);
            write.name("PumpStop").value(pumpstop);
            write.name("TankID").value(tankid);
            write.name("SealOff").value(sealoff);
            write.name("SealOn").value(sealon);
            write.name("DateTime").value(datetime);
            write.name("User").value(user);
            write.name("HashKey").value(hashkey);
            write.endObject();
        }
        catch(Exception e) {
            ViewUtils.LogException(e);
        }
    }

    /**
     * Fills insert and update values keyed by column name; ID is not put, so an update through
     * these values never changes a row's ID.
     */
    public void writeToContent(ContentValues write) {
        write.put("PumpStart", pumpstart);
        write.put("PumpStop", pumpstop);
        write.put("TankID", tankid);
        write.put("SealOff", sealoff);
        write.put("SealOn", sealon);
        write.put("DateTime", datetime);
        write.put("User", user);
        write.put("HashKey", hashkey);
    }

    /**
     * This order is the index order the Cursor constructor reads from.
     */
    public static String[] getCursorArray() {
        return new String[]{"ID", "PumpStart", "PumpStop", "TankID", "SealOff", "SealOn", "DateTime", "User", "HashKey"};
    }

    /**
     * Returns the first PumpLog row whose column equals key, or null when there is no database, no
     * row matches, or the query throws. For example, get(ctx, "TankID", 5) with three matching
     * rows returns only the first row the cursor yields.
     */
    public static DatabasePumpLog get(Context context, String column, long key) {
        SQLiteDatabase db = DatabaseQueries.getSingleton(context).getReadableDatabase();
        if(db != null) {
            try {
                Cursor cursor = db.query(false, "PumpLog", getCursorArray(), column + "=" + key, null, null, null, null, null);
                // On an empty result, moveToFirst leaves the cursor after the last row, which
                // isAfterLast then reports.
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    DatabasePumpLog ret = new DatabasePumpLog(cursor);
                    cursor.close();
                    return ret;
                }
                cursor.close();
            } catch (SQLException exception) {
                ViewUtils.LogException(exception);
                return null;
            }
        }
        return null;
    }

    /**
     * Looks up by the HashKey column.
     */
    public static DatabasePumpLog get(Context context, long key) {
        return get(context, "HashKey", key);
    }

    public static boolean has(Context context, long key) {
        return has(context, "HashKey", key);
    }

    /**
     * Queries only the ID column because only existence matters; returns true if at least one row
     * matches.
     */
    public static boolean has(Context context, String column, long key) {
        SQLiteDatabase db = DatabaseQueries.getSingleton(context).getReadableDatabase();
        if(db != null) {
            try {
                String[] getters = {"ID"};
                Cursor cursor = db.query(false, "PumpLog", getters, column + "=" + key, null, null, null, null, null);
                cursor.moveToFirst();
                boolean ret = !cursor.isAfterLast();
                cursor.close();
                return ret;
            }
            catch (SQLException exception) {
                ViewUtils.LogException(exception);
                return false;
            }
        }
        else {
            return false;
        }
    }

    /**
     * Reads every PumpLog row in cursor order. An empty table gives an empty list; a missing
     * database or an SQLException gives null.
     */
    public static ArrayList<DatabasePumpLog> getArray(Context context) {
        SQLiteDatabase db = DatabaseQueries.getSingleton(context).getReadableDatabase();
        if(db != null) {
            try {
                Cursor cursor = db.query(false, "PumpLog", getCursorArray(), null, null, null, null, null, null);
                cursor.moveToFirst();
                ArrayList<DatabasePumpLog> objects = new ArrayList<>();
                while (!cursor.isAfterLast()) {
                    DatabasePumpLog obj = new DatabasePumpLog(cursor);
                    objects.add(obj);
                    cursor.moveToNext();
                }
                cursor.close();
                return objects;
            } catch (SQLException exception) {
                ViewUtils.LogException(exception);
                return null;
            }
        }
        return null;
    }

    //------------------------------------------------------------------------------------------------
    // Server sync functions, run synchronously
    //
    public static void syncInsertPumpLog(Context context, DatabasePumpLog obj) {
        try {
            // get() blocks the calling thread until doInBackground returns; the returned list is
            // not used here.
            new Query(context, obj, Query.INSERT_OBJ).execute().get();
        }
        catch (Exception e) {
            ViewUtils.LogException(e);
        }
    }

    public static void syncUpdatePumpLog(Context context, DatabasePumpLog obj) {
        try {
            new Query(context, obj, Query.UPDATE_OBJ).execute().get();
        }
        catch (Exception e) {
            ViewUtils.LogException(e);
        }
    }

    public static void syncDropPumpLog(Context context, int id) {
        try {
            new Query(context, id, Query.DROP_OBJ).execute().get();
        }
        catch (Exception e) {
            ViewUtils.LogException(e);
        }
    }

    /**
     * Returns the single object that the GET_OBJ request parsed, or null when the server replied
     * with an error, an empty reply, or nothing parseable.
     */
    public static DatabasePumpLog syncGetPumpLog(Context context, int id) {
        try {
            ArrayList<DatabasePumpLog> res = new Query(context, id, Query.GET_OBJ).execute().get();
            if(res != null && !res.isEmpty()) {
                return res.get(0);
            }
        }
        catch (Exception e) {
            ViewUtils.LogException(e);
        }
        return null;
    }

    public static ArrayList<DatabasePumpLog> syncGetPumpLogArray(Context context) {
        try {
            // Null on failure, because the task returns null unless the reply was parsed.
            return new Query(context, Query.GET_ARRAY).execute().get();
        }
        catch (Exception e) {
            ViewUtils.LogException(e);
        }
        return null;
    }

    public static boolean syncHasPumpLog(Context context, int id) {
        boolean found = false;
        try {
            // A non-null (empty) result marks that the server has the record
            ArrayList<DatabasePumpLog> res = new Query(context, id, Query.HAS_ID).execute().get();
            if(res != null) {
                found = true;
            }
        }
        catch (Exception e) {
            ViewUtils.LogException(e);
        }
        return found;
    }

    //------------------------------------------------------------------------------------------------
    public static class Query extends AsyncTask<DatabasePumpLog, DatabasePumpLog, ArrayList<DatabasePumpLog>> {
        /**
         * Request codes compared against m_code in doInBackground.
         */
        static final int INSERT_ARRAY = 0;
        static final int INSERT_OBJ = 1;
        static final int UPDATE_OBJ = 3;
        static final int DROP_OBJ = 4;
        static final int HAS_ID = 5;
        static final int GET_ARRAY = 6;
        static final int GET_OBJ = 7;

        Context m_context;
        private ArrayList<DatabasePumpLog> m_array;
        private DatabasePumpLog m_object;

        int m_id;
        int m_code;
        private ArrayList<DatabasePumpLog> m_result;

        /**
         * Collects every reply that errorCheck flags, one per line.
         */
        private String m_error = "";
        private boolean m_inError;

        /**
         * Each constructor sets only the inputs its request needs and leaves the rest as -1 or
         * null.
         */
        private Query(Context c, ArrayList<DatabasePumpLog> d, int code) {
            _setDefaults(c, -1, code,null,d);
            m_inError = false;
        }

        private Query(Context c, DatabasePumpLog g, int code) {
            _setDefaults(c, -1, code,g,null);
            m_inError = false;
        }

        private Query(Context c, int id, int code) {
            _setDefaults(c, id, code,null,null);
            m_inError = false;
        }

        private Query(Context c, int code) {
            _setDefaults(c,-1, code,null,null);
            m_inError = false;
        }

        private void _setDefaults(Context c, int id, int code, DatabasePumpLog g, ArrayList<DatabasePumpLog> d) {
            m_id = id;
            m_code = code;
            m_array = d;
            m_object = g;
            m_context = c;
            m_result = null;
            m_inError = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<DatabasePumpLog> doInBackground(DatabasePumpLog... params) {
            // Reset so that a failed request returns null rather than an earlier result.
            m_result = null;
            try {
                String data = "";
                // Each branch sends a "call" argument naming the server function and, where
                // needed, an "a1" argument carrying the object as JSON or the id as a decimal
                // string.
                if(m_code == INSERT_OBJ) {
                    data = SyncUtils.addArg(data, "call", "insertPumpLog", false);
                    data = SyncUtils.addArg(data, "a1", JsonPumpLog.writeObject(m_object), true);
                    errorCheck(SyncUtils.executeUserURL(new URL(SyncUtils.SERVER + "DatabasePumpLog.php"), data));
                }
                else if(m_code == UPDATE_OBJ) {
                    data = SyncUtils.addArg(data, "call", "updatePumpLog", false);
                    data = SyncUtils.addArg(data, "a1", JsonPumpLog.writeObject(m_object), true);
                    errorCheck(SyncUtils.executeUserURL(new URL(SyncUtils.SERVER + "DatabasePumpLog.php"), data));
                }
                else if(m_code == DROP_OBJ) {
                    data = SyncUtils.addArg(data, "call", "dropPumpLog", false);
                    data = SyncUtils.addArg(data, "a1", ViewUtils.format("%d", m_id), true);
                    errorCheck(SyncUtils.executeUserURL(new URL(SyncUtils.SERVER + "DatabasePumpLog.php"), data));
                }
                else if(m_code == GET_OBJ) {
                    data = SyncUtils.addArg(data, "call", "getPumpLog", false);
                    data = SyncUtils.addArg(data, "a1", ViewUtils.format("%d", m_id), true);
                    String res = SyncUtils.executeUserURL(new URL(SyncUtils.SERVER + "DatabasePumpLog.php"), data);
                    errorCheck(res);
                    // A result is built only when the reply is non-empty and did not start with
                    // Error:.
                    if(!res.isEmpty() && !hasError()) {
                        DatabasePumpLog obj = JsonPumpLog.readObject(res);
                        if (obj != null) {
                            m_result = new ArrayList<>();
                            m_result.add(obj);
                        }
                    }
                }
                else if(m_code == GET_ARRAY) {
                    data = SyncUtils.addArg(data, "call", "getPumpLogArray", false);
                    String res = SyncUtils.executeUserURL(new URL(SyncUtils.SERVER + "DatabasePumpLog.php"), data);
                    errorCheck(res);
                    if(!res.isEmpty() && !hasError()) {
                        m_result = JsonPumpLog.readArray(res);
                    }
                }
                else if(m_code == HAS_ID) {
                    data = SyncUtils.addArg(data, "call", "hasPumpLog", false);
                    data = SyncUtils.addArg(data, "a1", ViewUtils.format("%d", m_id), true);
                    String res = SyncUtils.executeUserURL(new URL(SyncUtils.SERVER + "DatabasePumpLog.php"), data);
                    errorCheck(res);
                    if(!res.isEmpty() && !hasError()) {
                        m_result = new ArrayList<>();
                    }
                }
            } catch (Exception e) {
                ViewUtils.LogException(e);
            }
            return m_result;
        }

        @Override
        protected void onPostExecute(ArrayList<DatabasePumpLog> result) {
            super.onPostExecute(result);
        }

        /**
         * Flags the task as failed when the reply starts with Error:; once set, hasError stays
         * true for the rest of this task.
         */
        void errorCheck(String str) {
            if(str.startsWith("Error:")) {
                m_error += str + "\n";
                m_inError = true;
            }
            ViewUtils.LogException(str);
        }

        boolean hasError() { return m_inError; }
    }

    //------------------------------------------------------------------------------------------------
    // Local database interaction, wrapper methods
    //
    public static void insert(Context context, ArrayList<DatabasePumpLog> objects) {
        // Upsert by hashkey: each object is updated if a row with its hashkey exists and inserted
        // otherwise. For example, two objects where one hashkey is already stored give one update
        // and one insert. A null context or list does nothing.
        if(context != null && objects != null) {
            for(DatabasePumpLog obj : objects) {
                if(!has(context, obj.hashkey)) {
                    insert(context, obj);
                }
                else {
                    update(context, obj);
                }
            }
        }
    }

    public static void insert(Context context, DatabasePumpLog obj) {
        SQLiteDatabase db = DatabaseQueries.getSingleton(context).getWritableDatabase();
        if(db != null && obj != null) {
            ContentValues values = new ContentValues();
            obj.writeToContent(values);
            db.insert("PumpLog", null, values);
        }
    }

    public static void update(Context context, DatabasePumpLog obj) {
        SQLiteDatabase db = DatabaseQueries.getSingleton(context).getWritableDatabase();
        if(db != null && obj != null) {
            ContentValues values = new ContentValues();
            obj.writeToContent(values);
            // Updates every row with this hashkey, writing all columns except ID.
            db.update("PumpLog", values, "HashKey=" + obj.hashkey, null);
        }
    }

    public static void drop(Context context, DatabasePumpLog obj) {
        SQLiteDatabase db = DatabaseQueries.getSingleton(context).getWritableDatabase();
        if(db != null && obj != null) {
            // Deletes by hashkey only, so the other fields of obj do not matter.
            db.delete("PumpLog", "HashKey=" + obj.hashkey, null);
        }
    }
}
