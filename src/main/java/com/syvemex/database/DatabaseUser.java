/*
 * DatabaseUser holds one user record and converts it among an Android Parcel, a JSON object, a row
 * of the local SQLite "User" table and ContentValues. The static local methods reach that table
 * through the DatabaseQueries singleton, and updates, deletes and default lookups match rows on
 * the HashKey column rather than ID. The sync* methods run a Query task that posts a call name,
 * plus an argument where needed, to DatabaseUser.php under SyncUtils.SERVER. They then block on
 * get() until the reply is parsed. Any exception is logged and turned into null, false or no
 * effect, so callers never see it.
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

import com.syvemex.utilities.Selectable;
import com.syvemex.utilities.ViewUtils;

import java.net.URL;
import java.util.ArrayList;

/**
 * A user record. Through Selectable, getLabel supplies the user's name as its label.
 */
public class DatabaseUser implements Selectable {
    /**
     * Filled from the ID column, from JSON or from a parcel, but writeToContent and writeToJson
     * leave it out, so inserts and updates never send this value.
     */
    public int id;
    public String name;
    public String password;
    public String email;
    public int type;
    public int truck;
    public int pump;
    public int flags;
    public int privileges;
    public int groupid;
    public String serial;
    /**
     * Key the local update, drop and default get/has methods match rows on.
     */
    public long hashkey;
    /**
     * Bits kept only in memory and in parcels: the JSON, Cursor and ContentValues paths neither
     * read nor write it.
     */
    public int internalflags;

    /**
     * Starts every string as empty rather than null and every number at zero.
     */
    public DatabaseUser() {
        _defaultValues();
    }

    /**
     * Field-by-field copy that includes internalflags, so flags set on rhs carry over.
     */
    public DatabaseUser(DatabaseUser rhs) {
        id = rhs.id;
        name = rhs.name;
        password = rhs.password;
        email = rhs.email;
        type = rhs.type;
        truck = rhs.truck;
        pump = rhs.pump;
        flags = rhs.flags;
        privileges = rhs.privileges;
        groupid = rhs.groupid;
        serial = rhs.serial;
        hashkey = rhs.hashkey;
        internalflags = rhs.internalflags;
    }

    private void _defaultValues() {
        id = 0;
        name = "";
        password = "";
        email = "";
        type = 0;
        truck = 0;
        pump = 0;
        flags = 0;
        privileges = 0;
        groupid = 0;
        serial = "";
        hashkey = 0;
        internalflags = 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field in one of the two without the other shifts every later value.
     */
    private DatabaseUser(Parcel in) {
        id = in.readInt();
        name = in.readString();
        password = in.readString();
        email = in.readString();
        type = in.readInt();
        truck = in.readInt();
        pump = in.readInt();
        flags = in.readInt();
        privileges = in.readInt();
        groupid = in.readInt();
        serial = in.readString();
        hashkey = in.readLong();
        internalflags = in.readInt();
    }

    /**
     * Parcelable factory that rebuilds an instance with the private Parcel constructor.
     */
    public static final Parcelable.Creator<DatabaseUser> CREATOR = new Parcelable.Creator<DatabaseUser>() {
        @Override
        public DatabaseUser createFromParcel(Parcel in) {
            return new DatabaseUser(in);
        }

        @Override
        public DatabaseUser[] newArray(int size) {
            return new DatabaseUser[size];
        }
    };

    /**
     * Loads defaults first, so keys absent from the object keep empty strings and zeros. Key names
     * are matched case-sensitively.
     */
    public DatabaseUser(JsonReader read) {
        _defaultValues();

        try {
            read.beginObject();
            while (read.hasNext()) {
                // This local shadows the field, which is why the Name case assigns through
                // this.name.
                String name = read.nextName();
                switch (name) {
                    case "ID":
                        id = read.nextInt();
                        break;

                    case "Name":
                        this.name = read.nextString();
                        break;

                    case "Password":
                        password = read.nextString();
                        break;

                    case "Email":
                        email = read.nextString();
                        break;

                    case "Type":
                        type = read.nextInt();
                        break;

                    case "Truck":
                        truck = read.nextInt();
                        break;

                    case "Pump":
                        pump = read.nextInt();
                        break;

                    case "Flags":
                        flags = read.nextInt();
                        break;

                    case "Privileges":
                        privileges = read.nextInt();
                        break;

                    case "GroupId":
                        groupid = read.nextInt();
                        break;

                    case "Serial":
                        serial = read.nextString();
                        break;

                    case "HashKey":
                        hashkey = read.nextLong();
                        break;

                    // Skipping the value of an unknown key keeps the reader positioned on the next
                    // name. Without it, nextName would fail on the leftover value.
                    default:
                        read.skipValue();
                        break;
                }
            }
            read.endObject();
        } catch (Exception e) {
            // Fields read before the failure keep their values, so a bad object yields a partly
            // filled user rather than an exception.
            ViewUtils.LogException(e);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int _flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(password);
        dest.writeString(email);
        dest.writeInt(type);
        dest.writeInt(truck);
        dest.writeInt(pump);
        dest.writeInt(flags);
        dest.writeInt(privileges);
        dest.writeInt(groupid);
        dest.writeString(serial);
        dest.writeLong(hashkey);
        dest.writeInt(internalflags);
    }

    /**
     * Uses the same key names the JSON constructor reads, but writes neither ID nor internalflags.
     * Reading this output back therefore gives id 0 and no internal flags.
     */
    public void writeToJson(JsonWriter write) {
        try {
            write.beginObject();
            write.name("Name").value(name);
            write.name("Password").value(password);
            write.name("Email").value(email);
            write.name("Type").value(type);
            write.name("Truck").value(truck);
            write.name("Pump").value(pump);
            write.name("Flags").value(flags);
            write.name("Privileges").value(privileges);
            write.name("GroupId").value(groupid);
            write.name("Serial").value(serial);
            write.name("HashKey").value(hashkey);
            write.endObject();
        } catch (Exception e) {
            ViewUtils.LogException(e);
        }
    }

    /**
     * Reads the current row by position, so the cursor must be built with the columns of
     * getCursorArray in that order: 0 is ID and 11 is HashKey. internalflags is not read and stays
     * at its Java default of zero.
     */
    public DatabaseUser(Cursor in) {
        id = in.getInt(0);
        name = in.getString(1);
        password = in.getString(2);
        email = in.getString(3);
        type = in.getInt(4);
        truck = in.getInt(5);
        pump = in.getInt(6);
        flags = in.getInt(7);
        privileges = in.getInt(8);
        groupid = in.getInt(9);
        serial = in.getString(10);
        hashkey = in.getLong(11);
    }

    /**
     * Puts every persisted column except ID, so the same values serve both insert and update
     * without overwriting the row's ID.
     */
    public void writeToContent(ContentValues write) {
        write.put("Name", name);
        write.put("Password", password);
        write.put("Email", email);
        write.put("Type", type);
        write.put("Truck", truck);
        write.put("Pump", pump);
        write.put("Flags", flags);
        write.put("Privileges", privileges);
        write.put("GroupId", groupid);
        write.put("Serial", serial);
        write.put("HashKey", hashkey);
    }

    /**
     * The order here is the column index order the Cursor constructor depends on. Adding a column
     * means adding a matching getter there at the same index.
     */
    public static String[] getCursorArray() {
        return new String[]{
                "ID",
                "Name",
                "Password",
                "Email",
                "Type",
                "Truck",
                "Pump",
                "Flags",
                "Privileges",
                "GroupId",
                "Serial",
                "HashKey",
        };
    }

    public String getLabel() {
        return name;
    }

    /**
     * Clears only the bits in flag. For example, with internalflags 0b0110,
     * delInternalFlags(0b0010) leaves 0b0100.
     */
    public void delInternalFlags(int flag) {
        internalflags &= ~flag;
    }

    /**
     * True if any bit of flag is set. For example, on 0b0100 the mask 0b0011 gives false and
     * 0b0110 gives true.
     */
    public boolean hasInternalFlag(int flag) {
        return (internalflags & flag) != 0;
    }

    public void addInternalFlags(int flag) {
        internalflags |= flag;
    }

    /**
     * Replaces all bits at once, unlike addInternalFlags, which ORs them in.
     */
    public void setInternalFlags(int flag) {
        internalflags = flag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * execute().get() blocks the calling thread until the server request finishes. Failures,
     * interruption included, are only logged.
     */
    public static void syncInsertUser(Context ctx, DatabaseUser obj) {
        try {
            new Query(ctx, obj, Query.INSERT_OBJ).execute().get();
        } catch (Exception e) {
            ViewUtils.LogException(e);
        }
    }

    public static void syncUpdateUser(Context ctx, DatabaseUser obj) {
        try {
            new Query(ctx, obj, Query.UPDATE_OBJ).execute().get();
        } catch (Exception e) {
            ViewUtils.LogException(e);
        }
    }

    public static void syncDropUser(Context ctx, int id) {
        try {
            new Query(ctx, id, Query.DROP_OBJ).execute().get();
        } catch (Exception e) {
            ViewUtils.LogException(e);
        }
    }

    /**
     * Query returns a one-element list on success, so the first element is the user. A null or
     * empty result gives null.
     */
    public static DatabaseUser syncGetUser(Context ctx, int id) {
        try {
            ArrayList<DatabaseUser> res = new Query(ctx, id, Query.GET_OBJ).execute().get();
            return res != null && !res.isEmpty() ? res.get(0) : null;
        } catch (Exception e) {
            ViewUtils.LogException(e);
            return null;
        }
    }

    /**
     * Returns the parsed server list, or null when the reply was empty, began with "Error:" or the
     * request threw.
     */
    public static ArrayList<DatabaseUser> syncGetUserArray(Context ctx) {
        try {
            return new Query(ctx, Query.GET_ARRAY).execute().get();
        } catch (Exception e) {
            ViewUtils.LogException(e);
            return null;
        }
    }

    /**
     * True only when the task returned a non-null list, that is, a non-empty reply that did not
     * begin with "Error:". A failed request reads as false.
     */
    public static boolean syncHasUser(Context ctx, int id) {
        try {
            ArrayList<DatabaseUser> res = new Query(ctx, id, Query.HAS_ID).execute().get();
            return res != null;
        } catch (Exception e) {
            ViewUtils.LogException(e);
            return false;
        }
    }

    /**
     * Upsert by hashkey. Each user costs one has query, then either an insert or an update. A null
     * context or list does nothing.
     */
    public static void insert(Context ctx, ArrayList<DatabaseUser> objects) {
        if (ctx != null && objects != null) {
            for (DatabaseUser obj : objects) if (!has(ctx, obj.hashkey)) insert(ctx, obj); else update(ctx, obj);
        }
    }

    public static void insert(Context ctx, DatabaseUser obj) {
        SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getWritableDatabase();
        if (db != null && obj != null) {
            ContentValues values = new ContentValues();
            obj.writeToContent(values);
            // ContentValues carries no ID, so the stored ID comes from the table itself.
            db.insert("User", null, values);
        }
    }

    public static void update(Context ctx, DatabaseUser obj) {
        SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getWritableDatabase();
        if (db != null && obj != null) {
            ContentValues values = new ContentValues();
            obj.writeToContent(values);
            // The hashkey is concatenated as a number into the WHERE clause, so every row with
            // that HashKey is updated.
            db.update("User", values, "HashKey=" + obj.hashkey, null);
        }
    }

    public static void drop(Context ctx, DatabaseUser obj) {
        SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getWritableDatabase();
        // Deletes every row whose HashKey equals obj.hashkey. The ID field plays no part.
        if (db != null && obj != null) db.delete("User", "HashKey=" + obj.hashkey, null);
    }

    /**
     * The column name goes straight into the WHERE clause as column=id. Returns the first matching
     * row, or null when none match, the database is unavailable or SQLite throws.
     */
    public static DatabaseUser get(Context ctx, String column, long id) {
        SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getReadableDatabase();
        if (db == null) return null;
        try {
            Cursor cursor = db.query(false, "User",DatabaseUser.getCursorArray(), column + "=" + id, null, null, null, null, null);
            // On an empty result moveToFirst fails and isAfterLast is true, so the branch is
            // skipped and the method falls through to null.
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                DatabaseUser obj = new DatabaseUser(cursor);
                cursor.close();
                return obj;
            }
            cursor.close();
        } catch (SQLException e) {
            ViewUtils.LogException(e);
        }
        return null;
    }

    public static DatabaseUser get(Context ctx, long id) {
        return get(ctx, "HashKey", id);
    }

    public static boolean has(Context ctx, long id) {
        return has(ctx, "HashKey", id);
    }

    /**
     * Fetches only the ID column, since it needs no more than whether a row exists.
     */
    public static boolean has(Context ctx, String column, long id) {
        SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getReadableDatabase();
        if (db == null) return false;
        String[] getters = { "ID" };
        try {
            Cursor cursor = db.query(false, "User",getters, column + "=" + id, null, null, null, null, null);
            cursor.moveToFirst();
            boolean rv = !cursor.isAfterLast();
            cursor.close();
            return rv;
        } catch (SQLException e) {
            ViewUtils.LogException(e);
        }
        return false;
    }

    /**
     * Returns an empty list for an empty table, but null when the database is unavailable or the
     * query throws.
     */
    public static ArrayList<DatabaseUser> getArray(Context ctx) {
        SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getReadableDatabase();
        if (db == null) return null;
        try {
            Cursor cursor = db.query(false, "User",DatabaseUser.getCursorArray(), null, null, null, null, null, null);
            cursor.moveToFirst();
            ArrayList<DatabaseUser> objects = new ArrayList<>();
            // Each pass builds a user from the current row before moveToNext, so the loop stops
            // once the cursor moves past the last row.
            while (!cursor.isAfterLast()) {
                DatabaseUser obj = new DatabaseUser(cursor);
                objects.add(obj);
                cursor.moveToNext();
            }
            cursor.close();
            return objects;
        } catch (SQLException e) {
            ViewUtils.LogException(e);
        }
        return null;
    }

    /**
     * Background task behind the sync* methods. m_code picks the server call in doInBackground,
     * and the private constructors fill the id or object that call needs.
     */
    public static class Query extends AsyncTask<DatabaseUser, DatabaseUser, ArrayList<DatabaseUser>> {
        static final int INSERT_ARRAY = 0;
        static final int INSERT_OBJ = 1;
        static final int UPDATE_OBJ = 3;
        static final int DROP_OBJ = 4;
        static final int HAS_ID = 5;
        static final int GET_ARRAY = 6;
        static final int GET_OBJ = 7;

        /**
         * One of the code constants. It is compared in doInBackground, and a code with no branch
         * there sends nothing and returns null.
         */
        int m_code;
        /**
         * -1 unless the id constructor was used. Drop, get and has send it as the a1 argument.
         */
        int m_id;
        private ArrayList<DatabaseUser> m_array;
        private DatabaseUser m_object;
        /**
         * Collects each error reply on its own line. m_inError is the flag the code actually
         * tests.
         */
        private String m_error = "";
        private ArrayList<DatabaseUser> m_result;
        private boolean m_inError;
        Context m_context;

        private Query(Context ctx, ArrayList<DatabaseUser> objects, int code) {
            _setDefaults(ctx, -1, code, null, objects);
            m_inError = false;
        }

        private Query(Context ctx, DatabaseUser object, int code) {
            _setDefaults(ctx, -1, code, object, null);
            m_inError = false;
        }

        private Query(Context ctx, int id, int code) {
            _setDefaults(ctx, id, code, null, null);
            m_inError = false;
        }

        private Query(Context ctx, int code) {
            _setDefaults(ctx, -1, code, null, null);
            m_inError = false;
        }

        /**
         * Shared by all constructors. The fields not supplied by a given constructor stay null or
         * -1.
         */
        private void _setDefaults(Context ctx, int id, int code, DatabaseUser object, ArrayList<DatabaseUser> objects) {
            m_id = id;
            m_code = code;
            m_array = objects;
            m_object = object;
            m_context = ctx;
            m_result = null;
            m_inError = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<DatabaseUser> doInBackground(DatabaseUser... args) {
            m_result = null;
            try {
                String data = "";
                // The user is serialised with JsonUser.writeObject and sent as a1.
                if (m_code == INSERT_OBJ) {
                    data = SyncUtils.addArg(data, "call", "insertUser", false);
                    data = SyncUtils.addArg(data, "a1", JsonUser.writeObject(m_object), true);
                    errorCheck(SyncUtils.executeUserURL(new URL(SyncUtils.SERVER + "DatabaseUser.php"), data));
                } else if (m_code == UPDATE_OBJ) {
                    data = SyncUtils.addArg(data, "call", "updateUser", false);
                    data = SyncUtils.addArg(data, "a1", JsonUser.writeObject(m_object), true);
                    errorCheck(SyncUtils.executeUserURL(new URL(SyncUtils.SERVER + "DatabaseUser.php"), data));
                } else if (m_code == DROP_OBJ) {
                    data = SyncUtils.addArg(data, "call", "dropUser", false);
                    data = SyncUtils.addArg(data, "a1", ViewUtils.format("%d", m_id), true);
                    errorCheck(SyncUtils.executeUserURL(new URL(SyncUtils.SERVER + "DatabaseUser.php"), data));
                } else if (m_code == GET_OBJ) {
                    data = SyncUtils.addArg(data, "call", "getUser", false);
                    data = SyncUtils.addArg(data, "a1", ViewUtils.format("%d", m_id), true);
                    String res = SyncUtils.executeUserURL(new URL(SyncUtils.SERVER + "DatabaseUser.php"), data);
                    errorCheck(res);
                    // errorCheck runs first, so a reply starting with "Error:" is never parsed as
                    // a user.
                    if (!res.isEmpty() && !hasError()) {
                        DatabaseUser obj = JsonUser.readObject(res);
                        if (obj != null) {
                            m_result = new ArrayList<>();
                            m_result.add(obj);
                        }
                    }
                } else if (m_code == GET_ARRAY) {
                    data = SyncUtils.addArg(data, "call", "getUserArray", false);
                    String res = SyncUtils.executeUserURL(new URL(SyncUtils.SERVER + "DatabaseUser.php"), data);
                    errorCheck(res);
                    if (!res.isEmpty() && !hasError()) {
                        // m_result is whatever JsonUser.readArray yields for the reply.
                        m_result = JsonUser.readArray(res);
                    }
                } else if (m_code == HAS_ID) {
                    data = SyncUtils.addArg(data, "call", "hasUser", false);
                    data = SyncUtils.addArg(data, "a1", ViewUtils.format("%d", m_id), true);
                    String res = SyncUtils.executeUserURL(new URL(SyncUtils.SERVER + "DatabaseUser.php"), data);
                    errorCheck(res);
                    // An empty list signals that the server found the id
                    if (!res.isEmpty() && !hasError()) m_result = new ArrayList<>();
                }
            } catch (Exception e) {
                // A malformed URL, a network failure or a parse failure all end here, leaving
                // m_result as set before the throw.
                ViewUtils.LogException(e);
            }
            return m_result;
        }

        @Override
        protected void onPostExecute(ArrayList<DatabaseUser> result) {
            super.onPostExecute(result);
        }

        /**
         * Marks the task failed only when the reply begins with "Error:", appending it to m_error.
         * The reply is logged either way.
         */
        void errorCheck(String response) {
            if (response.startsWith("Error:")) {
                m_error += (response + "\n");
                m_inError = true;
            }
            ViewUtils.LogException(response);
        }

        boolean hasError() { return m_inError; }
    }
}
