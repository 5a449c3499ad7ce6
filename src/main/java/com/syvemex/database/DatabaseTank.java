/*
 * Models a tank record and copies it between Parcel, JSON, Cursor and ContentValues forms. Two
 * storage paths share the object. The static insert/update/drop/get/has methods work on the local
 * SQLite Tank table keyed by HashKey. The sync* methods instead run a Query AsyncTask that posts a
 * named call to the remote DatabaseTank.php and block until it returns. internalflags travels only
 * through the Parcel and the copy constructor and backs the Selectable flag methods, while JSON,
 * the Cursor and ContentValues leave it out.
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

public class DatabaseTank implements Selectable {
	public int id;
	public long location;
	public String name, lease, linked;
	public double height, capacity, crossover;
	public int function, status, fieldorder;
	public int flags;
	public String notes;
	public long hashkey;
	/**
	 * This bit mask for the flag methods is not stored in the table or in JSON, so it is 0 after
	 * any load from those.
	 */
	public int internalflags;

	public DatabaseTank() { _defaultValues(); }
	/**
	 * Copies field by field. The String fields share references, which is harmless because Strings
	 * are immutable.
	 */
	public DatabaseTank(DatabaseTank rhs) {
		id = rhs.id;
		location = rhs.location;
		name = rhs.name;
		lease = rhs.lease;
		linked = rhs.linked;
		height = rhs.height;
		capacity = rhs.capacity;
		crossover = rhs.crossover;
		function = rhs.function;
		status = rhs.status;
		fieldorder = rhs.fieldorder;
		flags = rhs.flags;
		notes = rhs.notes;
		hashkey = rhs.hashkey;
		internalflags = rhs.internalflags;
	}

	private void _defaultValues() {
		id = 0;
		location = 0;
		name = "";
		lease = "";
		linked = "";
		height = 0.0d;
		capacity = 0.0d;
		crossover = 0.0d;
		function = 0;
		status = 0;
		fieldorder = 0;
		flags = 0;
		notes = "";
		hashkey = 0;
		internalflags = 0;
	}

	/**
	 * Must read the same order and types that writeToParcel writes. location and hashkey are
	 * longs, so reading either as an int would shift every later field.
	 */
	private DatabaseTank(Parcel _read) {
		id = _read.readInt();
		location = _read.readLong();
		name = _read.readString();
		lease = _read.readString();
		linked = _read.readString();
		height = _read.readDouble();
		capacity = _read.readDouble();
		crossover = _read.readDouble();
		function = _read.readInt();
		status = _read.readInt();
		fieldorder = _read.readInt();
		flags = _read.readInt();
		notes = _read.readString();
		hashkey = _read.readLong();
		internalflags = _read.readInt();
	}
	/**
	 * Missing keys keep the _defaultValues of empty strings and zeros, and unknown keys are
	 * skipped. internalflags has no JSON key and stays 0. On a read error the exception is logged
	 * and the fields read so far remain.
	 */
	public DatabaseTank(JsonReader _read) {
		_defaultValues();
		try {
			_read.beginObject();
			while (_read.hasNext()) {
				String name = _read.nextName();
				switch (name) {
					case "ID":
						id = _read.nextInt();
						break;
					case "Location":
						location = _read.nextLong();
						break;
					case "Name":
						// Needs this. because the local variable name shadows the field.
						this.name = _read.nextString();
						break;
					case "Lease":
						lease = _read.nextString();
						break;
					case "Linked":
						linked = _read.nextString();
						break;
					case "Height":
						height = _read.nextDouble();
						break;
					case "Capacity":
						capacity = _read.nextDouble();
						break;
					case "Crossover":
						crossover = _read.nextDouble();
						break;
					case "Function":
						function = _read.nextInt();
						break;
					case "Status":
						status = _read.nextInt();
						break;
					case "FieldOrder":
						fieldorder = _read.nextInt();
						break;
					case "Flags":
						flags = _read.nextInt();
						break;
					case "Notes":
						notes = _read.nextString();
						break;
					case "HashKey":
						hashkey = _read.nextLong();
						break;
					default:
						_read.skipValue();
						break;
				}
			}
			_read.endObject();
		} catch (Exception e) { ViewUtils.LogException(e); }
	}

	@Override
	public int describeContents() {	return 0; }

	@Override
	public void writeToParcel(Parcel _write, int _flags) {
		_write.writeInt(id);
		_write.writeLong(location);
		_write.writeString(name);
		_write.writeString(lease);
		_write.writeString(linked);
		_write.writeDouble(height);
		_write.writeDouble(capacity);
		_write.writeDouble(crossover);
		_write.writeInt(function);
		_write.writeInt(status);
		_write.writeInt(fieldorder);
		_write.writeInt(flags);
		_write.writeString(notes);
		_write.writeLong(hashkey);
		_write.writeInt(internalflags);
	}
	/**
	 * Neither ID nor internalflags is written, so a round trip through the JSON constructor gives
	 * id 0.
	 */
	public void writeToJson(JsonWriter _write) {
		try {
			_write.beginObject();
			_write.name("Location").value(location);
			_write.name("Name").value(name);
			_write.name("Lease").value(lease);
			_write.name("Linked").value(linked);
			_write.name("Height").value(height);
			_write.name("Capacity").value(capacity);
			_write.name("Crossover").value(crossover);
			_write.name("Function").value(function);
			_write.name("Status").value(status);
			_write.name("FieldOrder").value(fieldorder);
			_write.name("Flags").value(flags);
			_write.name("Notes").value(notes);
			_write.name("HashKey").value(hashkey);
			_write.endObject();
		} catch (Exception e) { ViewUtils.LogException(e); }
	}

	/**
	 * Reads columns by index in getCursorArray() order, from 0 (ID) to 13 (HashKey). internalflags
	 * is not read and keeps the Java default of 0.
	 */
	public DatabaseTank(Cursor _read) {
		id = _read.getInt(0);
		location = _read.getLong(1);
		name = _read.getString(2);
		lease = _read.getString(3);
		linked = _read.getString(4);
		height = _read.getDouble(5);
		capacity = _read.getDouble(6);
		crossover = _read.getDouble(7);
		function = _read.getInt(8);
		status = _read.getInt(9);
		fieldorder = _read.getInt(10);
		flags = _read.getInt(11);
		notes = _read.getString(12);
		hashkey = _read.getLong(13);
	}
	/**
	 * ID is not put, so insert() never supplies it and update() leaves it unchanged. HashKey is
	 * put, so update() rewrites it with the same value it matched on.
	 */
	public void writeToContent(ContentValues _write) {
		_write.put("Location", location);
		_write.put("Name", name);
		_write.put("Lease", lease);
		_write.put("Linked", linked);
		_write.put("Height", height);
		_write.put("Capacity", capacity);
		_write.put("Crossover", crossover);
		_write.put("Function", function);
		_write.put("Status", status);
		_write.put("FieldOrder", fieldorder);
		_write.put("Flags", flags);
		_write.put("Notes", notes);
		_write.put("HashKey", hashkey);
	}
	public static String[] getCursorArray() {
		return (new String[] {
			"ID", 
			"Location", 
			"Name", 
			"Lease", 
			"Linked", 
			"Height", 
			"Capacity", 
			"Crossover", 
			"Function", 
			"Status", 
			"FieldOrder", 
			"Flags", 
			"Notes", 
			"HashKey"
		});
	}

	@Override
	public String getLabel() { return name; }
	/**
	 * The flag methods treat internalflags as a bit mask. Starting from 0b0110,
	 * delInternalFlags(0b0010) gives 0b0100, then hasInternalFlag(0b0100) is true, and
	 * addInternalFlags(0b0001) gives 0b0101.
	 */
	@Override
	public void delInternalFlags(int flag) { internalflags &= ~flag; }
	@Override
	public boolean hasInternalFlag(int flag) { return (internalflags & flag) != 0; }
	@Override
	public void addInternalFlags(int flag) { internalflags |= flag; }
	@Override
	public void setInternalFlags(int flags) { internalflags = flags; }

	public static final Parcelable.Creator<DatabaseTank> CREATOR = new Parcelable.Creator<DatabaseTank>() {
		public DatabaseTank createFromParcel(Parcel in) {
			return new DatabaseTank(in);
		}

		public DatabaseTank[] newArray(int size) {
			return new DatabaseTank[size];
		}
	};

	/**
	 * Runs one remote call on a background thread, chosen by m_code. Each private constructor
	 * fills only what its code needs, through _setDefaults. doInBackground returns a list only for
	 * GET_OBJ, GET_ARRAY and HAS_ID, and returns null for the other codes. An AsyncTask runs only
	 * once, so each sync* method builds a new Query.
	 */
	public static class Query extends AsyncTask<DatabaseTank, DatabaseTank, ArrayList<DatabaseTank>> {
		/**
		 * doInBackground compares these codes only for equality, so only their distinctness
		 * matters.
		 */
		static final int INSERT_ARRAY = 0;
		static final int INSERT_OBJ = 1;
		static final int UPDATE_OBJ = 3;
		static final int DROP_OBJ = 4;
		static final int GET_OBJ = 7;
		static final int GET_ARRAY = 6;
		static final int HAS_ID = 5;
		/**
		 * errorCheck sets this when a response starts with "Error:", and m_error collects each
		 * such response on its own line.
		 */
		private boolean m_inError;
		private String m_error = "";
		Context m_context;
		int m_code, m_id;
		private ArrayList<DatabaseTank> m_array;
		private ArrayList<DatabaseTank> m_result;
		private DatabaseTank m_object;

		//region INSERT_ARRAY
		private Query(Context ctx, ArrayList<DatabaseTank> array, int code) {
			super();
			_setDefaults(ctx, -1, code, null, array);
			m_inError = false;
		}
		//endregion

		//region INSERT_OBJ, UPDATE_OBJ
		private Query(Context ctx, DatabaseTank object, int code) {
			super();
			_setDefaults(ctx, -1, code, object, null);
			m_inError = false;
		}
		//endregion

		//region DROP_OBJ, GET_OBJ, HAS_ID
		private Query(Context ctx, int id, int code) {
			super();
			_setDefaults(ctx, id, code, null, null);
			m_inError = false;
		}
		//endregion

		//region GET_ARRAY
		private Query(Context ctx, int code) {
			super();
			_setDefaults(ctx, -1, code, null, null);
			m_inError = false;
		}
		//endregion

		private void _setDefaults(Context ctx, int id, int code, DatabaseTank object, ArrayList<DatabaseTank> array) {
			m_id = id;
			m_code = code;
			m_array = array;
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
		protected ArrayList<DatabaseTank> doInBackground(DatabaseTank... params) {
			m_result = null;
			try {
				// Each branch adds a "call" argument that names the server function, plus an "a1"
				// argument holding the JSON tank or the id where one is needed. It then posts to
				// SyncUtils.SERVER + "DatabaseTank.php".
				String data = "";
				if (m_code == INSERT_OBJ) {
					data = SyncUtils.addArg(data, "call", "insertTank", false);
					data = SyncUtils.addArg(data, "a1", JsonTank.writeObject(m_object), true);
					errorCheck(SyncUtils.executeUserURL(new URL(SyncUtils.SERVER + "DatabaseTank.php"), data));
				} else if (m_code == UPDATE_OBJ) {
					data = SyncUtils.addArg(data, "call", "updateTank", false);
					data = SyncUtils.addArg(data, "a1", JsonTank.writeObject(m_object), true);
					errorCheck(SyncUtils.executeUserURL(new URL(SyncUtils.SERVER + "DatabaseTank.php"), data));
				} else if (m_code == DROP_OBJ) {
					data = SyncUtils.addArg(data, "call", "dropTank", false);
					data = SyncUtils.addArg(data, "a1", ViewUtils.format("%d", m_id), true);
					errorCheck(SyncUtils.executeUserURL(new URL(SyncUtils.SERVER + "DatabaseTank.php"), data));
				} else if (m_code == GET_OBJ) {
					data = SyncUtils.addArg(data, "call", "getTank", false);
					data = SyncUtils.addArg(data, "a1", ViewUtils.format("%d", m_id), true);
					String res = SyncUtils.executeUserURL(new URL(SyncUtils.SERVER + "DatabaseTank.php"), data);
					errorCheck(res);
					// An empty body, an "Error:" body or a null parse each return null, which
					// syncGetTank reports as not found.
					if (res.isEmpty() || hasError()) return null;
					DatabaseTank obj = JsonTank.readObject(res);
					if (obj == null) return null;
					m_result = new ArrayList<>();
					m_result.add(obj);
				} else if (m_code == GET_ARRAY) {
					data = SyncUtils.addArg(data, "call", "getTankArray", false);
					String res = SyncUtils.executeUserURL(new URL(SyncUtils.SERVER + "DatabaseTank.php"), data);
					errorCheck(res);
					if (res.isEmpty() || hasError()) return null;
					m_result = JsonTank.readArray(res);
				} else if (m_code == HAS_ID) {
					data = SyncUtils.addArg(data, "call", "hasTank", false);
					data = SyncUtils.addArg(data, "a1", ViewUtils.format("%d", m_id), true);
					String res = SyncUtils.executeUserURL(new URL(SyncUtils.SERVER + "DatabaseTank.php"), data);
					errorCheck(res);
					if (res.isEmpty() || hasError()) return null;
					// An empty list, not null, means the id exists. Any non-empty response that
					// does not start with "Error:" counts, whatever its content.
					m_result = new ArrayList<>();
				}
			} catch (Exception e) {
				ViewUtils.LogException(e);
			}

			return m_result;
		}

		@Override
		protected void onPostExecute(ArrayList<DatabaseTank> result) {
			super.onPostExecute(result);
		}

		/**
		 * Logs every response, error or not. Only a leading "Error:" marks a failure: "Error: not
		 * found" sets m_inError and adds that line to m_error.
		 */
		void errorCheck(String response) {
			if (response.startsWith("Error:")) {
				m_error += response + "\n";
				m_inError = true;
			}
			ViewUtils.LogException(response);
		}

		boolean hasError() {
			return m_inError;
		}
	}

	//region SyncDatabase Methods
	public static void syncInsertTank(Context ctx, DatabaseTank obj) {
		try {
			// execute().get() blocks the calling thread until doInBackground finishes, so called
			// on the main thread it holds the UI for the whole network call. Interruption and
			// execution failures are logged and swallowed.
			Query query = new Query(ctx, obj, Query.INSERT_OBJ); query.execute().get();
		} catch (Exception e) { ViewUtils.LogException(e); }
	}
	public static void syncUpdateTank(Context ctx, DatabaseTank obj) {
		try {
			Query query = new Query(ctx, obj, Query.UPDATE_OBJ); query.execute().get();
		} catch (Exception e) { ViewUtils.LogException(e); }
	}
	public static void syncDropTank(Context ctx, int id) {
		try {
			Query query = new Query(ctx, id, Query.DROP_OBJ); query.execute().get();
		} catch (Exception e) { ViewUtils.LogException(e); }
	}
	public static DatabaseTank syncGetTank(Context ctx, int id) {
		try {
			Query query = new Query(ctx, id, Query.GET_OBJ);
			ArrayList<DatabaseTank> res = query.execute().get();
			// A null or empty result covers a missing, failed or unparsable reply. Otherwise the
			// single element built by GET_OBJ is returned.
			if (res == null || res.isEmpty()) return null;
			return res.get(0);
		} catch (Exception e) { ViewUtils.LogException(e); }
		return null;
	}
	public static ArrayList<DatabaseTank> syncGetTankArray(Context ctx) {
		try {
			Query query = new Query(ctx, Query.GET_ARRAY);
			// Returns the parsed server list, or null on any failure.
			return query.execute().get();
		} catch (Exception e) { ViewUtils.LogException(e); }
		return null;
	}
	public static boolean syncHasTank(Context ctx, int id) {
		try {
			Query query = new Query(ctx, id, Query.HAS_ID);
			ArrayList<DatabaseTank> res = query.execute().get();
			// True whenever HAS_ID produced its empty list, meaning the server gave a non-empty,
			// non-error reply. False on null or any exception.
			return (res != null);
		} catch (Exception e) { ViewUtils.LogException(e); }
		return false;
	}
	//endregion

	public static void insert(Context ctx, ArrayList<DatabaseTank> objects) {
		// Upserts one tank at a time against the local table, keyed on each tank's hashkey. A null
		// element throws when its hashkey is read.
		if (ctx == null || objects == null) return;
		for (DatabaseTank obj : objects) {
			if (!has(ctx, obj.hashkey)) insert(ctx, obj);
			else update(ctx, obj);
		}
	}

	public static void insert(Context ctx, DatabaseTank obj) {
		SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getWritableDatabase();
		if (db != null && obj != null) {
			ContentValues values = new ContentValues();
			obj.writeToContent(values);
			// The return value of db.insert is discarded, so a failed insert goes unreported.
			db.insert("Tank", null, values);
		}
	}

	public static void update(Context ctx, DatabaseTank obj) {
		SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getWritableDatabase();
		if (db != null && obj != null) {
			ContentValues values = new ContentValues();
			obj.writeToContent(values);
			// Overwrites every row whose HashKey matches, and writes nothing when none does.
			db.update("Tank", values, "HashKey="+obj.hashkey, null);
		}
	}

	public static void drop(Context ctx, DatabaseTank obj) {
		SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getWritableDatabase();
		if (db != null && obj != null) db.delete("Tank", "HashKey=" + obj.hashkey, null);
	}

	public static DatabaseTank get(Context ctx, String field, long id) {
		SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getReadableDatabase();
		if (db == null) return null;
		try {
		    // The where clause is joined as text: field "HashKey" with id 42 gives HashKey=42.
		    // Only the first matching row is used.
		    Cursor cursor = db.query(false, "Tank", getCursorArray(), field+"="+id, null, null, null, null, null);
		    cursor.moveToFirst();
		    // A miss and a caught SQLException both end in null.
		    if (cursor.isAfterLast()) { cursor.close(); return null; }
			DatabaseTank tank = new DatabaseTank(cursor);
			cursor.close();
			return tank;
		} catch (SQLException sql) { ViewUtils.LogException(sql); }
		return null;
	}

	public static DatabaseTank get(Context ctx, long id) { return get(ctx, "HashKey", id); }

	public static boolean has(Context ctx, long id) { return has(ctx, "HashKey", id); }

	public static boolean has(Context ctx, String field, long id) {
		SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getReadableDatabase();
		if (db == null) return false;
		// Only ID is fetched. The result is true when at least one row matches.
		String[] getters = { "ID" };
		try {
			Cursor cursor = db.query(false, "Tank", getters, field+"="+id, null, null, null, null, null);
			cursor.moveToFirst();
			boolean has = !cursor.isAfterLast();
			cursor.close();
			return has;
		} catch (SQLException sql) { ViewUtils.LogException(sql); }
		return false;
	}

	public static ArrayList<DatabaseTank> getArray(Context ctx) {
		SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getReadableDatabase();
		if (db == null) return null;
		try {
			// An empty table gives an empty list. null means the database was unavailable or the
			// query threw.
			Cursor cursor = db.query(false, "Tank", getCursorArray(), null, null, null, null, null, null);
			cursor.moveToFirst();
			ArrayList<DatabaseTank> objects = new ArrayList<>();
			while (!cursor.isAfterLast()) {
				DatabaseTank obj = new DatabaseTank(cursor);
				objects.add(obj);
				cursor.moveToNext();
			}
			cursor.close();
			return objects;
		} catch(SQLException sql) { ViewUtils.LogException(sql); }
		return null;
	}
}
