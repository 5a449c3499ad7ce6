/*
 * Holds one pad record and moves it between four forms: an Android Parcel, JSON, rows of the local
 * SQLite table Pad, and a remote server reached over HTTP. Each sync* method builds a Query task
 * for one operation code, starts it, and blocks on get() while doInBackground posts the call to
 * the server and parses any reply through JsonPad. The insert, update, drop, get, has and getArray
 * methods work directly on the database from DatabaseQueries, matching rows by HashKey unless
 * another column is named. The column order of getCursorArray must match the index reads in the
 * Cursor constructor.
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
 * The fields are public and are read and written directly by the serializers below.
 */
public class DatabasePad
	implements Selectable
{
	public int id;
	public String name;
	public String fullname;
	public int company;
	public int type;
	public int flags;
	/**
	 * HashKey is the column that the local update, drop, get and has methods match rows on.
	 */
	public long hashkey;

	/**
	 * A bit set carried only by the copy constructor and the Parcel form, never by JSON or the
	 * database.
	 */
	public int internalflags;

	public DatabasePad()
	{
		_defaultValues();
	}

	/**
	 * Copies field by field; the two strings share references, which is harmless because String is
	 * immutable.
	 */
	public DatabasePad(DatabasePad rhs)
	{
		id = rhs.id;
		name = rhs.name;
		fullname = rhs.fullname;
		company = rhs.company;
		type = rhs.type;
		flags = rhs.flags;
		hashkey = rhs.hashkey;
		internalflags = rhs.internalflags;
	}

	private void _defaultValues()
	{
		id = 0;
		name = "";
		fullname = "";
		company = 0;
		type = 0;
		flags = 0;
		hashkey = 0;
		internalflags = 0;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one without the other
	 * misaligns every later field.
	 */
	private DatabasePad(Parcel in) {
		id = in.readInt();
		name = in.readString();
		fullname = in.readString();
		company = in.readInt();
		type = in.readInt();
		flags = in.readInt();
		hashkey = in.readLong();
		internalflags = in.readInt();
	}

	/**
	 * Starts from the defaults, so keys absent from the object leave fields at 0 or empty. Unknown
	 * keys are skipped with skipValue so the reader stays on the next name. If reading throws, the
	 * exception is logged and the fields read so far are kept.
	 */
	public DatabasePad(JsonReader read) {
		_defaultValues();
		try {
			read.beginObject();
			while (read.hasNext()) {
				String jName = read.nextName();
				switch (jName) {
					case "ID":
						id = read.nextInt();
						break;
					case "Name":
						name = read.nextString();
						break;
					case "FullName":
						fullname = read.nextString();
						break;
					case "Company":
						company = read.nextInt();
						break;
					case "Type":
						type = read.nextInt();
						break;
					case "Flags":
						flags = read.nextInt();
						break;
					case "HashKey":
						hashkey = read.nextLong();
						break;
					default:
						read.skipValue();
				}
			}
			read.endObject();
		}
		catch(Exception e) {
			ViewUtils.LogException(e);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The flags parameter shadows the field, hence this.flags for the field's value.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(fullname);
		dest.writeInt(company);
		dest.writeInt(type);
		dest.writeInt(this.flags);
		dest.writeLong(hashkey);
		dest.writeInt(internalflags);
	}

	public static final Parcelable.Creator<DatabasePad> CREATOR = new Parcelable.Creator<DatabasePad>() {
		public DatabasePad createFromParcel(Parcel in) {
			return new DatabasePad(in);
		}

		public DatabasePad[] newArray(int size) {
			return new DatabasePad[size];
		}
	};

	/**
	 * Writes every persisted field except ID, so an object read back from this JSON has id 0.
	 * Errors are logged, not thrown.
	 */
	public void writeToJson(JsonWriter write) {
		try {
			write.beginObject();
			write.name("Name").value(name);
			write.name("FullName").value(fullname);
			write.name("Company").value(company);
			write.name("Type").value(type);
			write.name("Flags").value(flags);
			write.name("HashKey").value(hashkey);
			write.endObject();
		}
		catch(Exception e) {
			ViewUtils.LogException(e);
		}
	}

	/**
	 * Reads by position, so the cursor must have been queried with getCursorArray's columns in
	 * that order; internalflags is not read and keeps its Java default of 0.
	 */
	public DatabasePad(Cursor in) {
		id = in.getInt(0);
		name = in.getString(1);
		fullname = in.getString(2);
		company = in.getInt(3);
		type = in.getInt(4);
		flags = in.getInt(5);
		hashkey = in.getLong(6);
	}

	/**
	 * ID is not put, so inserts and updates through these values never set the ID column.
	 */
	public void writeToContent(ContentValues write) {
		write.put("Name", name);
		write.put("FullName", fullname);
		write.put("Company", company);
		write.put("Type", type);
		write.put("Flags", flags);
		write.put("HashKey", hashkey);
	}

	public static String[] getCursorArray() {
		return new String[]{
			"ID", "Name", "FullName", "Company", "Type",
			"Flags", "HashKey"
		};
	}

	@Override
	public String getLabel() {
		return name;
	}

	@Override
	public void delInternalFlags(int flag) {
		// Clears only the given bits: internalflags 0b0111 with flag 0b0010 becomes 0b0101.
		internalflags &= ~flag;
	}

	/**
	 * True when any bit of flag is set: with internalflags 0b0100, flag 0b0110 gives true and flag
	 * 0b0010 gives false; flag 0 always gives false.
	 */
	@Override
	public boolean hasInternalFlag(int flag) {
		if ((internalflags & flag) == 0) {
			return false;
		}
		return true;
	}

	@Override
	public void addInternalFlags(int flag) {
		internalflags |= flag;
	}

	@Override
	public void setInternalFlags(int flag) {
		// Replaces the whole bit set, unlike addInternalFlags, which ORs bits in.
		internalflags = flag;
	}

	public static void syncInsertPad(Context ctx, DatabasePad obj) {
		try {
			// execute() starts the task and get() blocks the caller until doInBackground finishes;
			// failures are logged and the method returns normally.
			new DatabasePad.Query(ctx, obj, DatabasePad.Query.INSERT_OBJ).execute().get();
		}
		catch(Exception e) {
			ViewUtils.LogException(e);
		}
	}

	public static void syncUpdatePad(Context ctx, DatabasePad obj) {
		try {
			new DatabasePad.Query(ctx, obj, DatabasePad.Query.UPDATE_OBJ).execute().get();
		}
		catch(Exception e) {
			ViewUtils.LogException(e);
		}
	}

	public static void syncDropPad(Context ctx, int id) {
		try {
			new DatabasePad.Query(ctx, id, DatabasePad.Query.DROP_OBJ).execute().get();
		}
		catch(Exception e) {
			ViewUtils.LogException(e);
		}
	}

	/**
	 * Returns the single pad parsed from the server reply, or null when the task produced no list
	 * or an empty list, or threw.
	 */
	public static DatabasePad syncGetPad(Context ctx, int id) {
		try {
			ArrayList<DatabasePad> res = new Query(ctx, id, Query.GET_OBJ).execute().get();
			if (res!=null && !res.isEmpty()) {
				return res.get(0);
			}
		}
		catch(Exception e) {
			ViewUtils.LogException(e);
		}
		return null;
	}

	public static ArrayList<DatabasePad> syncGetPadArray(Context ctx) {
		ArrayList<DatabasePad> result=null;
		try {
			result = new Query(ctx, Query.GET_ARRAY).execute().get();
		}
		catch(Exception e) {
			ViewUtils.LogException(e);
		}
		return result;
	}

	/**
	 * The HAS_ID task returns a non-null list only when the reply is non-empty and does not start
	 * with "Error:", so that is what true means; any other outcome gives false.
	 */
	public static boolean syncHasPad(Context ctx, int id) {
		try {
			ArrayList<DatabasePad> res = new Query(ctx, id, Query.HAS_ID).execute().get();
			if (res!=null) {
				return true;
			}
		}
		catch(Exception e) {
			ViewUtils.LogException(e);
		}
		return false;
	}

	/**
	 * Each task performs one remote operation: the constructor fixes the operation code and its
	 * argument, doInBackground sends it, and the returned list is what the sync* callers receive
	 * from get().
	 */
	public static class Query
		extends AsyncTask<DatabasePad, DatabasePad, ArrayList<DatabasePad>>
	{
		static final int INSERT_ARRAY	=0;
		static final int INSERT_OBJ		=1;
		static final int UPDATE_OBJ		=3;
		static final int DROP_OBJ		=4;
		static final int HAS_ID			=5;
		static final int GET_ARRAY		=6;
		static final int GET_OBJ		=7;

		Context	m_context;

		int		m_id;
		int		m_code;
		/**
		 * m_error collects every "Error:" reply, each followed by a newline; m_inError records
		 * that at least one was seen.
		 */
		private String m_error = "";
		private boolean m_inError;
		private DatabasePad m_object;
		private ArrayList<DatabasePad> m_array;
		private ArrayList<DatabasePad> m_result;

		private Query(Context ctx, ArrayList<DatabasePad> objects, int code) {
			_setDefaults(ctx, -1, code, null, objects);
			m_inError=false;
		}

		private Query(Context ctx, DatabasePad object, int code) {
			_setDefaults(ctx,-1,code,object,null);
			m_inError=false;
		}

		/**
		 * Used for the calls that take only a pad ID as their argument: drop, get and has.
		 */
		private Query(Context ctx, int id, int code) {
			_setDefaults(ctx,id,code,null,null);
			m_inError=false;
		}

		private Query(Context ctx, int code) {
			_setDefaults(ctx,-1,code,null,null);
			m_inError=false;
		}

		private void _setDefaults(Context ctx, int id, int code, DatabasePad object, ArrayList<DatabasePad> objects) {
			m_id = id;
			m_code = code;
			m_array = objects;
			m_object = object;
			m_context = ctx;
			m_result = null;
			m_inError=false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<DatabasePad> doInBackground(DatabasePad... args) {
			m_result=null;

			try {
				// data accumulates the request arguments: "call" names the server function and
				// "a1" carries its single argument, either the pad as JSON or the ID formatted as
				// a decimal.
				String data="";
				if (m_code == INSERT_OBJ) {
					data = SyncUtils.addArg(data, "call", "insertPad", false);
					data = SyncUtils.addArg(data, "a1", JsonPad.writeObject(m_object), true);
					errorCheck(SyncUtils.executeUserURL(new URL(SyncUtils.SERVER+"DatabasePad.php"), data));
				}
				else if (m_code == UPDATE_OBJ) {
					data = SyncUtils.addArg(data, "call", "updatePad", false);
					data = SyncUtils.addArg(data, "a1", JsonPad.writeObject(m_object), true);
					errorCheck(SyncUtils.executeUserURL(new URL(SyncUtils.SERVER + "DatabasePad.php"), data));
				}
				else if (m_code == DROP_OBJ) {
					data = SyncUtils.addArg(data, "call", "dropPad", false);
					data = SyncUtils.addArg(data, "a1", ViewUtils.format("%d", m_id), true);
					errorCheck(SyncUtils.executeUserURL(new URL(SyncUtils.SERVER + "DatabasePad.php"), data));
				}
				else if (m_code == GET_OBJ) {
					data = SyncUtils.addArg(data, "call", "getPad", false);
					data = SyncUtils.addArg(data, "a1", ViewUtils.format("%d", m_id), true);
					String res = SyncUtils.executeUserURL(new URL(SyncUtils.SERVER + "DatabasePad.php"), data);
					errorCheck(res);
					// Only a reply that is non-empty and not an error is parsed; a null parse
					// leaves m_result null.
					if (!res.isEmpty() && !hasError()) {
						DatabasePad ret = JsonPad.readObject(res);
						if (ret != null) {
							m_result = new ArrayList<>();
							m_result.add(ret);
						}
					}
				}
				else if (m_code == GET_ARRAY) {
					data = SyncUtils.addArg(data, "call", "getPadArray", false);
					String res = SyncUtils.executeUserURL(new URL(SyncUtils.SERVER + "DatabasePad.php"), data);
					errorCheck(res);
					if (!res.isEmpty() && !hasError()) {
						m_result = JsonPad.readArray(res);
					}
				}
				else if (m_code == HAS_ID) {
					data = SyncUtils.addArg(data, "call", "hasPad", false);
					data = SyncUtils.addArg(data, "a1", ViewUtils.format("%d", m_id), true);
					String res = SyncUtils.executeUserURL(new URL(SyncUtils.SERVER + "DatabasePad.php"), data);
					errorCheck(res);
					if (!res.isEmpty() && !hasError()) {
						// An empty list marks success; its contents are not used.
						m_result = new ArrayList<>();
					}
				}
			}
			catch(Exception e) {
				ViewUtils.LogException(e);
			}

			return m_result;
		}

		@Override
		protected void onPostExecute(ArrayList<DatabasePad> result) {
			super.onPostExecute(result);
		}

		/**
		 * Marks the task as in error when the reply starts with "Error:", and passes every reply
		 * to the logger, error or not.
		 */
		void errorCheck(String result) {
			if (result.startsWith("Error:")) {
				m_error+=result+"\n";
				m_inError=true;
			}
			ViewUtils.LogException(result);
		}

		boolean hasError() {
			return m_inError;
		}
	}

	/**
	 * Upserts by hashkey: each object is updated if a local row with its HashKey exists, otherwise
	 * inserted. Does nothing if either argument is null.
	 */
	public static void insert(Context ctx, ArrayList<DatabasePad> objects) {
		if (ctx!=null && objects!=null) {
			for (DatabasePad obj : objects) {
				if (!DatabasePad.has(ctx, obj.hashkey)) {
					DatabasePad.insert(ctx, obj);
				}
				else {
					DatabasePad.update(ctx, obj);
				}
			}
		}
	}

	public static void insert(Context ctx, DatabasePad obj) {
		SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getWritableDatabase();
		if (db!=null && obj!=null) {
			ContentValues values = new ContentValues();
			obj.writeToContent(values);
			db.insert("Pad", null, values);
		}
	}

	public static void update(Context ctx, DatabasePad obj) {
		SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getWritableDatabase();
		if (db!=null && obj!=null) {
			ContentValues values = new ContentValues();
			obj.writeToContent(values);
			// The where clause is built from the number, so hashkey 42 gives "HashKey=42", and
			// every row with that key is updated.
			db.update("Pad", values, "HashKey="+obj.hashkey,null);
		}
	}

	public static void drop(Context ctx, DatabasePad obj) {
		SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getWritableDatabase();
		if (db!=null && obj!=null) {
			db.delete("Pad", "HashKey="+obj.hashkey, null);
		}
	}

	/**
	 * tag names the column to match and id gives its value, so tag "ID" with id 7 queries "ID=7".
	 * Returns the first matching row, or null if none match, the database is unavailable, or the
	 * query throws SQLException.
	 */
	public static DatabasePad get(Context ctx,String tag, long id) {
		DatabasePad ret;
		SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getReadableDatabase();
		if (db == null) {
			ret = null;
		}
		else {
			try {
				Cursor cursor = db.query(false, "Pad", getCursorArray(), tag+"="+id, null, null, null, null, null);
				// On an empty result moveToFirst leaves the cursor after the last row, which
				// isAfterLast detects.
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					ret = new DatabasePad(cursor);
					cursor.close();
				}
				else {
					ret = null;
					cursor.close();
				}
			}
			catch (SQLException e) {
				ret=null;
				ViewUtils.LogException(e);
			}
		}
		return ret;
	}

	public static DatabasePad get(Context ctx, long id) {
		return DatabasePad.get(ctx, "HashKey", id);
	}

	public static boolean has(Context ctx, long id) {
		return DatabasePad.has(ctx, "HashKey", id);
	}

	/**
	 * Uses the same query shape as get but fetches only the ID column, because only the existence
	 * of a row matters.
	 */
	public static boolean has(Context ctx, String tag, long id) {
		boolean ret;
		SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getReadableDatabase();
		if (db == null) {
			ret = false;
		}
		else {
			String[] columns = new String[]{"ID"};
			try {
				Cursor cursor = db.query(false, "Pad", columns, tag+"="+id, null, null, null, null, null);
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					ret=true;
				}
				else {
					ret=false;
				}
				cursor.close();
			}
			catch (SQLException e) {
				ret=false;
				ViewUtils.LogException(e);
			}
		}
		return ret;
	}

	/**
	 * Returns all rows of Pad in cursor order, an empty list when the table has none, and null
	 * when the database is unavailable or the query fails.
	 */
	public static ArrayList<DatabasePad> getArray(Context ctx) {
		ArrayList<DatabasePad> pads;
		SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getReadableDatabase();
		if (db == null) {
			pads = null;
		}
		else {
			try {
				Cursor cursor = db.query(false, "Pad", getCursorArray(), null, null, null, null, null, null);
				cursor.moveToFirst();
				pads = new ArrayList<>();
				while (!cursor.isAfterLast()) {
					DatabasePad pad = new DatabasePad(cursor);
					pads.add(pad);
					cursor.moveToNext();
				}
				cursor.close();
			}
			catch (SQLException e) {
				pads = null;
				ViewUtils.LogException(e);
			}
		}
		return pads;
	}
}
