/*
 * Represents one TankOwners record (id, tank id, user id, hash key) and converts it between an
 * Android Parcel, JSON, SQLite ContentValues or Cursor rows, and remote server calls. The static
 * local helpers read and write the TankOwners table through the shared DatabaseQueries handle, and
 * match rows on HashKey for updates, deletes and existence checks. The sync* helpers instead run
 * the nested Query AsyncTask, which posts a call name and argument to DatabaseTankOwners.php on
 * the server, and they block on get() until it finishes. Cursor reads depend on the column order
 * from getCursorArray, and parcel reads must mirror the order used by writeToParcel.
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

public class DatabaseTankOwners implements Parcelable {
   public DatabaseTankOwners() {
      _defaultValues();
   }

   /**
    * All four fields are primitives, so the copy shares no state with rhs.
    */
   public DatabaseTankOwners(DatabaseTankOwners rhs) { /// copy constructor
      id = rhs.id;
      tankid = rhs.tankid;
      userid = rhs.userid;
      hashkey = rhs.hashkey;
   }
   /**
    * The id is read from a parcel, from JSON key "ID" and from cursor column 0. writeToJson and
    * writeToContent never emit it, so outgoing JSON and ContentValues carry only tankid, userid
    * and hashkey.
    */
   public int id;
   public int tankid;
   public int userid;
   /**
    * The hash key is what the local update, drop, get(ctx, id) and has(ctx, id) helpers match on.
    */
   public long hashkey;

   private void _defaultValues() {
      id = 0;
      tankid = 0;
      userid = 0;
      hashkey = 0;

   }

   @Override
   public int describeContents() { return 0; }

   /**
    * Reads the ints id, tankid and userid, then a long hashkey, in exactly the order writeToParcel
    * writes them. Changing one order without the other misreads every later field.
    */
   private DatabaseTankOwners(Parcel in) {
      id = in.readInt();
      tankid = in.readInt();
      userid = in.readInt();
      hashkey = in.readLong();

   }

   /**
    * Fields that are missing from the object keep the zero defaults set first. Unknown names are
    * consumed with skipValue, so extra keys do not stop parsing. For example,
    * {"TankID":5,"Extra":"x"} gives id 0, tankid 5, userid 0 and hashkey 0. If an exception is
    * thrown partway, it is only logged, and the caller gets a partly filled object.
    */
   public DatabaseTankOwners(JsonReader read) {
      _defaultValues();
      try {
         read.beginObject();
         while (read.hasNext()) {
            final String name = read.nextName();
            switch (name) {
               case "ID":
                  id = read.nextInt();
                  break;
               case "TankID":
                  tankid = read.nextInt();
                  break;
               case "UserID":
                  userid = read.nextInt();
                  break;
               case "HashKey":
                  hashkey = read.nextLong();
                  break;
               default:
                  read.skipValue();
                  break;
            };
         }
         read.endObject();
      } catch (Exception ex) {
         ViewUtils.LogException(ex);
      }
   }

   @Override
   public void writeToParcel(Parcel dest, int _flags) {
      dest.writeInt(id);
      dest.writeInt(tankid);
      dest.writeInt(userid);
      dest.writeLong(hashkey);

   }

   /**
    * Emits only TankID, UserID and HashKey. Errors are logged and not rethrown, so the writer may
    * be left inside an unfinished object.
    */
   public void writeToJson(JsonWriter write) {
      try {
         write.beginObject();
         write.name("TankID").value(tankid);
         write.name("UserID").value(userid);
         write.name("HashKey").value(hashkey);
         write.endObject();
      } catch (Exception ex) {
         ViewUtils.LogException(ex);
      }
   }

   /**
    * Reads columns by position, so the query must have used the getCursorArray order: ID at 0,
    * TankID at 1, UserID at 2 and HashKey at 3, with HashKey read as a long.
    */
   public DatabaseTankOwners(Cursor in) {
      id = in.getInt(0);
      tankid = in.getInt(1);
      userid = in.getInt(2);
      hashkey = in.getLong(3);

   }
   /**
    * ID is not put, so neither insert nor update sets the ID column from this object.
    */
   public void writeToContent(ContentValues write) {
      write.put("TankID", tankid);
      write.put("UserID", userid);
      write.put("HashKey", hashkey);

   }

   public static final Parcelable.Creator<DatabaseTankOwners> CREATOR = new
         Parcelable.Creator<DatabaseTankOwners>() {
            public DatabaseTankOwners createFromParcel(Parcel in) {
               return new DatabaseTankOwners(in);
            }

            public DatabaseTankOwners[] newArray(int size) {
               return new DatabaseTankOwners[size];
            }
         };

   /**
    * This order fixes the indexes that the Cursor constructor reads.
    */
   public static String[] getCursorArray() {
      return new String[]{"ID","TankID","UserID","HashKey"};
   }

   /**
    * execute().get() blocks the calling thread until doInBackground returns. Failures, including
    * interruption, are only logged, and the server reply reaches the log only through errorCheck.
    */
   public static void syncInsertTankOwners(final Context ctx, final DatabaseTankOwners obj) {
      try {
         new Query(ctx, obj, Query.INSERT_OBJ).execute().get();
      } catch (Exception ex) {
         ViewUtils.LogException(ex);
      }
   }

   public static void syncUpdateTankOwners(final Context ctx, final DatabaseTankOwners obj) {
      try {
         new Query(ctx, obj, Query.UPDATE_OBJ).execute().get();
      } catch (Exception ex) {
         ViewUtils.LogException(ex);
      }
   }

   public static void syncDropTankOwners(final Context ctx, final int id) {
      try {
         new Query(ctx, id, Query.DROP_OBJ).execute().get();
      } catch (Exception ex) {
         ViewUtils.LogException(ex);
      }
   }

   /**
    * Returns the single object parsed from the server reply. It returns null when the reply is
    * empty, starts with "Error:", does not parse, or the task throws.
    */
   public static DatabaseTankOwners syncGetTankOwners(final Context ctx, final int id) {
      DatabaseTankOwners object = null;
      try {
         ArrayList<DatabaseTankOwners> list = new Query(ctx, id, Query.GET_OBJ).execute().get();
         if (list != null && !list.isEmpty()) {
            object = list.get(0);
         }
      } catch (Exception ex) {
         ViewUtils.LogException(ex);
      }
      return object;
   }

   /**
    * Returns null when the reply is empty or an error, or when the task throws.
    */
   public static ArrayList<DatabaseTankOwners> syncGetTankOwnersArray(final Context ctx) {
      ArrayList<DatabaseTankOwners> array = null;
      try {
         array = new Query(ctx, Query.GET_ARRAY).execute().get();
      } catch (Exception ex) {
         ViewUtils.LogException(ex);
      }
      return array;
   }

   /**
    * Returns true whenever the HAS_ID task produced a list. That happens for any non-empty reply
    * that does not start with "Error:", because the reply's content is not otherwise examined.
    */
   public static boolean syncHasTankOwners(final Context ctx, final int id) {
      boolean has = false;
      try {
         ArrayList<DatabaseTankOwners> list = new Query(ctx, id, Query.HAS_ID).execute().get();
         if (list != null) {
            has = true;
         }
      } catch (Exception ex) {
         ViewUtils.LogException(ex);
      }
      return has;
   }


   /**
    * Upserts by HashKey: an object is updated when a row with the same hash key exists, and
    * inserted otherwise. A null context or list returns without any work.
    */
   public static void insert(final Context ctx, final ArrayList<DatabaseTankOwners> objects) {
      if (ctx == null || objects == null) return;
      for (DatabaseTankOwners obj : objects) {
         if (!has(ctx, obj.hashkey)) {
            DatabaseTankOwners.insert(ctx, obj);
         } else {
            DatabaseTankOwners.update(ctx, obj);
         }
      }
   }

   /**
    * The database handle is fetched before the null check on obj, so a null obj still opens the
    * writable database.
    */
   public static void insert(final Context ctx, final DatabaseTankOwners obj) {
      SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getWritableDatabase();
      if (db == null || obj == null) return;
      ContentValues values = new ContentValues();
      obj.writeToContent(values);
      db.insert("TankOwners", null, values);
   }

   public static void update(final Context ctx, final DatabaseTankOwners obj) {
      SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getWritableDatabase();
      if (db == null || obj == null) return;
      ContentValues values = new ContentValues();
      obj.writeToContent(values);
      // The numeric hash key is concatenated into the where clause, so every row sharing that
      // HashKey is overwritten with this object's values.
      db.update("TankOwners", values, "HashKey=" + obj.hashkey, null);
   }

   public static void drop(final Context ctx, final DatabaseTankOwners obj) {
      SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getWritableDatabase();
      if (db == null || obj == null) return;
      // Deletes every row whose HashKey equals obj.hashkey.
      db.delete("TankOwners", "HashKey=" + obj.hashkey, null);
   }

   /**
    * Column is placed into the where clause exactly as given and compared with id. For example,
    * get(ctx, "TankID", 5) returns the first row whose TankID is 5. It returns null when no row
    * matches, the database is null, or an SQLException is thrown.
    */
   public static DatabaseTankOwners get(final Context ctx, final String column, final long id) {
      SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getReadableDatabase();
      if (db == null) return null;
      DatabaseTankOwners obj = null;
      try {
         Cursor cursor = db.query(false, "TankOwners", getCursorArray(),
               column + "=" + id,
               null, null, null, null, null);
         cursor.moveToFirst();
         if (!cursor.isAfterLast()) {
            obj = new DatabaseTankOwners(cursor);
         }
         cursor.close();
      } catch (SQLException ex)
      {
         ViewUtils.LogException(ex);
      }
      return obj;
   }

   /**
    * Convenience lookup keyed on HashKey.
    */
   public static DatabaseTankOwners get(final Context ctx, final long id) {
      return get(ctx, "HashKey", id);
   }

   /**
    * Convenience existence check keyed on HashKey.
    */
   public static boolean has(final Context ctx, final long id) {
      return has(ctx, "HashKey", id);
   }

   public static boolean has(final Context ctx, final String column, final long id) {
      SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getReadableDatabase();
      if (db == null) return false;
      boolean obj = false;
      // Only ID is fetched because existence is all that matters here.
      String[] getters = new String[]{"ID"};
      try {
         Cursor cursor = db.query(false, "TankOwners", getters,
               column + "=" + id,
               null, null, null, null, null);
         cursor.moveToFirst();
         // The cursor is after the last row only when the result is empty, so any match gives
         // true.
         obj = !cursor.isAfterLast();
         cursor.close();
      } catch (SQLException ex)
      {
         ViewUtils.LogException(ex);
      }
      return obj;
   }

   /**
    * Returns an empty list when the table has no rows. It returns null when the database is
    * unavailable or the query throws.
    */
   public static ArrayList<DatabaseTankOwners> getArray(final Context ctx) {
      SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getReadableDatabase();
      if (db == null) return null;
      ArrayList<DatabaseTankOwners> objects = null;
      try {
         Cursor cursor = db.query(false, "TankOwners", getCursorArray(), null, null, null, null, null, null);
         cursor.moveToFirst();
         objects = new ArrayList<DatabaseTankOwners>();
         while (!cursor.isAfterLast()) {
            DatabaseTankOwners obj = new DatabaseTankOwners(cursor);
            objects.add(obj);
            cursor.moveToNext();
         }
         cursor.close();
      } catch (SQLException ex)
      {
         ViewUtils.LogException(ex);
         objects = null;
      }
      return objects;
   }

   /**
    * The varargs parameters are ignored; the operation is chosen by m_code, set through a
    * constructor. The list returned by doInBackground is what the sync* helpers receive from
    * get().
    */
   public static class Query extends AsyncTask<DatabaseTankOwners, DatabaseTankOwners, ArrayList<DatabaseTankOwners>> {
      final static int INSERT_ARRAY = 0;
      final static int INSERT_OBJ = 1;
      final static int UPDATE_OBJ = 3;
      final static int DROP_OBJ = 4;
      final static int HAS_ID = 5;
      final static int GET_ARRAY = 6;
      final static int GET_OBJ = 7;

      private ArrayList<DatabaseTankOwners> m_result;
      private ArrayList<DatabaseTankOwners> m_array;
      private DatabaseTankOwners m_object;
      private boolean m_inError;
      /**
       * Collects every "Error:" reply line across calls to errorCheck.
       */
      private String m_error = "";
      int m_id;
      int m_code;
      Context m_context;


      /**
       * Every reply is logged. Replies starting with "Error:" also set m_inError, which stops the
       * GET_OBJ, GET_ARRAY and HAS_ID branches from using the result.
       */
      void errorCheck(String result) {
         if (result.startsWith("Error:")) {
            m_error += result + "\n";
            m_inError = true;
         }
         ViewUtils.LogException(result);
      }
      boolean hasError() {
         return m_inError;
      }

      /**
       * The id defaults to -1 in every constructor that does not take one.
       */
      private Query(Context ctx, ArrayList<DatabaseTankOwners> objects, int code) {
         _setDefaults(ctx, -1, code, null, objects);
         m_inError = false;
      }

      private Query(Context ctx, DatabaseTankOwners object, int code) {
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

      private void _setDefaults(Context ctx, int id, int code, DatabaseTankOwners object, ArrayList<DatabaseTankOwners> objects) {
         m_id = id;
         m_code = code;
         m_array = objects;
         m_object = object;
         m_context = ctx;
         m_result = null;
         m_inError = false;
      }

      protected void onPreExecute() {
         super.onPreExecute();
      }

      /**
       * Each branch sends "call" with the server function name, plus "a1" with JSON or the id
       * where one applies. The URL is always SERVER + "DatabaseTankOwners.php". INSERT, UPDATE and
       * DROP return null whatever the reply, and any exception is logged, leaving m_result as it
       * was.
       */
      protected ArrayList<DatabaseTankOwners> doInBackground(DatabaseTankOwners... args) {
         m_result = null;
         try {
            String data = "";
            URL url;
            if (m_code == INSERT_OBJ) {
               data = SyncUtils.addArg(data, "call", "insertTankOwners", false);
               data = SyncUtils.addArg(data, "a1", JsonTankOwners.writeObject(m_object), true);
               url = new URL(SyncUtils.SERVER + "DatabaseTankOwners.php");
               errorCheck(SyncUtils.executeUserURL(url, data));
            } else if (m_code == UPDATE_OBJ) {
               data = SyncUtils.addArg(data, "call", "updateTankOwners", false);
               data = SyncUtils.addArg(data, "a1", JsonTankOwners.writeObject(m_object), true);
               url = new URL(SyncUtils.SERVER + "DatabaseTankOwners.php");
               errorCheck(SyncUtils.executeUserURL(url, data));
            } else if (m_code == DROP_OBJ) {
               data = SyncUtils.addArg(data, "call", "dropTankOwners", false);
               // The id is sent as a decimal string; for example, id 42 becomes "42".
               data = SyncUtils.addArg(data, "a1", ViewUtils.format("%d", m_id), true);
               url = new URL(SyncUtils.SERVER + "DatabaseTankOwners.php");
               errorCheck(SyncUtils.executeUserURL(url, data));
            } else if (m_code == GET_OBJ) {
               data = SyncUtils.addArg(data, "call", "getTankOwners", false);
               data = SyncUtils.addArg(data, "a1", ViewUtils.format("%d", m_id), true);
               url = new URL(SyncUtils.SERVER + "DatabaseTankOwners.php");
               String result = SyncUtils.executeUserURL(url, data);
               errorCheck(result);
               // An empty reply counts as no result, so m_result stays null.
               if (!result.isEmpty() && !hasError()) {
                  DatabaseTankOwners object = JsonTankOwners.readObject(result);
                  if (object != null) {
                     m_result = new ArrayList<DatabaseTankOwners>();
                     m_result.add(object);
                  }
               }
            } else if (m_code == GET_ARRAY)
            {
               data = SyncUtils.addArg(data, "call", "getTankOwnersArray", false);
               url = new URL(SyncUtils.SERVER + "DatabaseTankOwners.php");
               String result = SyncUtils.executeUserURL(url, data);
               errorCheck(result);
               if (!result.isEmpty() && !hasError()) {
                  m_result = JsonTankOwners.readArray(result);
               }
            } else if (m_code == HAS_ID)
            {
               data = SyncUtils.addArg(data, "call", "hasTankOwners", false);
               data = SyncUtils.addArg(data, "a1", ViewUtils.format("%d", m_id), true);
               url = new URL(SyncUtils.SERVER + "DatabaseTankOwners.php");
               String result = SyncUtils.executeUserURL(url, data);
               errorCheck(result);
               if (!result.isEmpty() && !hasError()) {
                  // An empty list is enough to mark existence; syncHasTankOwners checks only for
                  // non-null.
                  m_result = new ArrayList<DatabaseTankOwners>();
               }
            }
         } catch (Exception ex) {
            ViewUtils.LogException(ex);
         }
         return m_result;
      }


      /**
       * Does no extra work; callers read the result through get() instead.
       */
      protected void onPostExecute(ArrayList<DatabaseTankOwners> result) {
         super.onPostExecute(result);
      }
   }
}
