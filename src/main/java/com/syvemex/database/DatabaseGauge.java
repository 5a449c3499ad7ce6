/*
 * Carries one tank gauge record between an Android Parcel, JSON, SQLite cursor rows and
 * ContentValues, and gives it two storage paths. The static local methods read and write the
 * "Gauge" table through the DatabaseQueries singleton, matching rows on HashKey. The sync* methods
 * instead run a Query AsyncTask that posts a named call to the server's gauge script and block
 * until it returns. JSON and ContentValues output leave ID out, while the Parcel and cursor paths
 * carry all twelve fields. The cursor constructor depends on the column order returned by
 * getCursorArray.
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

public class DatabaseGauge implements Parcelable
{
	/**
	 * Required by Parcelable; it rebuilds instances through the private Parcel constructor, so its
	 * read order must match writeToParcel.
	 */
	public static final Creator<DatabaseGauge> CREATOR = new Creator<DatabaseGauge>()
			{
				public DatabaseGauge createFromParcel(Parcel in) { return new DatabaseGauge(in); }
				public DatabaseGauge[] newArray(int size) { return new DatabaseGauge[size]; }
			};

	public int id;				// unique ID
	public long location;		// Location#
	public long tank;			// Tank#
	public String datetime;		// date and time of gauge
	public double top;			// top of tank
	public double cut;			// cut point of tank
	public double bottom;		// bottom of tank
	public int status;
	public int sortorder;		// Sort order for overriding default sort order
	public int flags;
	public String notes;		// notes for gauge
	/**
	 * update, drop, get(ctx, id) and has(ctx, id) all match rows on this value rather than on id.
	 */
	public long hashkey;		// key used to match stored records

	public DatabaseGauge()
	{
		_defaultValues(); 
	}
	
	/**
	 * Strings are shared between the two objects; since they are immutable, changing one copy's
	 * text field cannot affect the other.
	 */
	public DatabaseGauge(DatabaseGauge rhs)
	{
		id = rhs.id;
		location = rhs.location;
		tank = rhs.tank;
		datetime = rhs.datetime;
		top = rhs.top;
		cut = rhs.cut;
		bottom = rhs.bottom;
		status = rhs.status;
		sortorder = rhs.sortorder;
		flags = rhs.flags;
		notes = rhs.notes;
		hashkey = rhs.hashkey;
	}
	
	/**
	 * Strings start as "" rather than null, so a JSON object missing "DateTime" or "Notes" still
	 * leaves non-null text.
	 */
	private void _defaultValues()
	{
		this.id = 0;
		this.location = 0;
		this.tank = 0;
		this.datetime = "";
		this.top = 0;
		this.cut = 0;
		this.bottom = 0;
		this.status = 0;
		this.sortorder = 0;
		this.flags = 0;
		this.notes = "";
		this.hashkey = 0; 
	}

	/**
	 * Fields are read in exactly the order writeToParcel writes them; reordering either side alone
	 * would shift every later value.
	 */
	private DatabaseGauge(Parcel in)
	{
		this.id = in.readInt();
		this.location = in.readLong();
		this.tank = in.readLong();
		this.datetime = in.readString();
		this.top = in.readDouble();
		this.cut = in.readDouble();
		this.bottom = in.readDouble();
		this.status = in.readInt();
		this.sortorder = in.readInt();
		this.flags = in.readInt();
		this.notes = in.readString();
		this.hashkey = in.readLong();
	}

	/**
	 * Keys are matched case-sensitively and can come in any order; absent keys keep their
	 * defaults.
	 */
	public DatabaseGauge(JsonReader read)
	{
		_defaultValues();

		try {
			read.beginObject();

			while (read.hasNext()) {
				String name = read.nextName();
				switch (name) {
					case "ID":
						this.id = read.nextInt();
						break;
					case "Location":
						this.location = read.nextLong();
						break;
					case "Tank":
						this.tank = read.nextLong();
						break;
					case "DateTime":
						this.datetime = read.nextString();
						break;
					case "Top":
						this.top = read.nextDouble();
						break;
					case "Cut":
						this.cut = read.nextDouble();
						break;
					case "Bottom":
						this.bottom = read.nextDouble();
						break;
					case "Status":
						this.status = read.nextInt();
						break;
					case "SortOrder":
						this.sortorder = read.nextInt();
						break;
					case "Flags":
						this.flags = read.nextInt();
						break;
					case "Notes":
						this.notes = read.nextString();
						break;
					case "HashKey":
						this.hashkey = read.nextLong();
						break;
					default:
						// Unknown keys are skipped, so extra server fields do not stop parsing.
						read.skipValue();
						break;
				}
			}

			read.endObject();

		} catch (Exception e) {
			// On a malformed value the fields already read are kept, and the object is returned
			// partly filled rather than failing.
			ViewUtils.LogException(e);
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(this.id);
		dest.writeLong(this.location);
		dest.writeLong(this.tank);
		dest.writeString(this.datetime);
		dest.writeDouble(this.top);
		dest.writeDouble(this.cut);
		dest.writeDouble(this.bottom);
		dest.writeInt(this.status);
		dest.writeInt(this.sortorder);
		dest.writeInt(this.flags);
		dest.writeString(this.notes);
		dest.writeLong(this.hashkey);
	}
	
	/**
	 * ID is not written, so a round trip through this method and the JsonReader constructor leaves
	 * id at 0.
	 */
	public void writeToJson(JsonWriter write)
	{
		try {
			write.beginObject();
			write.name("Location").value(this.location);
			write.name("Tank").value(this.tank);
			write.name("DateTime").value(this.datetime);
			write.name("Top").value(this.top);
			write.name("Cut").value(this.cut);
			write.name("Bottom").value(this.bottom);
			write.name("Status").value(this.status);
			write.name("SortOrder").value(this.sortorder);
			write.name("Flags").value(this.flags);
			write.name("Notes").value(this.notes);
			write.name("HashKey").value(this.hashkey);
			write.endObject();
		}
		catch (Exception e) { ViewUtils.LogException(e); }
	}

	/**
	 * Reads by column index, so the cursor must have been queried with getCursorArray: index 0 is
	 * ID and index 11 is HashKey.
	 */
	public DatabaseGauge(Cursor in)
	{
		this.id = in.getInt(0);
		this.location = in.getLong(1);
		this.tank = in.getLong(2);
		this.datetime = in.getString(3);
		this.top = in.getDouble(4);
		this.cut = in.getDouble(5);
		this.bottom = in.getDouble(6);
		this.status = in.getInt(7);
		this.sortorder = in.getInt(8);
		this.flags = in.getInt(9);
		this.notes = in.getString(10);
		this.hashkey = in.getLong(11);
	}
	
	/**
	 * ID is not put, so insert and update never set that column from the object.
	 */
	public void writeToContent(ContentValues write)
	{
		write.put("Location", this.location);
		write.put("Tank", this.tank);
		write.put("DateTime", this.datetime);
		write.put("Top", this.top);
		write.put("Cut", this.cut);
		write.put("Bottom", this.bottom);
		write.put("Status", this.status);
		write.put("SortOrder", this.sortorder);
		write.put("Flags", this.flags);
		write.put("Notes", this.notes);
		write.put("HashKey", this.hashkey);
	}

	static public String[] getCursorArray()
	{
		return new String[] {
			"ID", "Location", "Tank", "DateTime", "Top", "Cut", "Bottom", "Status", "SortOrder",
			"Flags", "Notes", "HashKey"
		};
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	static public void syncInsertGauge(Context ctx, DatabaseGauge obj)
	{
		// get() blocks the calling thread until doInBackground finishes; any failure, including
		// the server's error reply, is only logged.
		try {
			(new Query(ctx, obj, Query.INSERT_OBJ)).execute().get(); }
		catch (Exception e) { ViewUtils.LogException(e); }
	}

	static public void syncUpdateGauge(Context ctx, DatabaseGauge obj)
	{
		try {
			(new Query(ctx, obj, Query.UPDATE_OBJ)).execute().get(); }
		catch (Exception e) { ViewUtils.LogException(e); }
	}

	static public void syncDropGauge(Context ctx, int id)
	{
		try {
			(new Query(ctx, id, Query.DROP_OBJ)).execute().get(); }
		catch (Exception e) { ViewUtils.LogException(e); }
	}

	/**
	 * Returns null when the request fails, the reply is empty or an error, or it cannot be parsed
	 * into a gauge.
	 */
	static public DatabaseGauge syncGetGauge(Context ctx, int id)
	{
		try {
			ArrayList<DatabaseGauge> res = (new Query(ctx, id, Query.GET_OBJ)).execute().get();
			if (res != null && !res.isEmpty()) return res.get(0);
		}
		catch (Exception e) { ViewUtils.LogException(e); }
		return null;
	}

	static public ArrayList<DatabaseGauge> syncGetGaugeArray(Context ctx)
	{
		ArrayList<DatabaseGauge> res = null;
		try {
			// Stays null on any failure, so callers must tell null apart from an empty list.
			res = (new Query(ctx, Query.GET_ARRAY)).execute().get(); }
		catch (Exception e) { ViewUtils.LogException(e); }
		return res;
	}

	static public boolean syncHasGauge(Context ctx, int id)
	{
		boolean ret = false;
		try {
			ArrayList<DatabaseGauge> res = (new Query(ctx, id, Query.HAS_ID)).execute().get(); 
			// A non-null result exists only when the server gave a non-empty, non-error reply, so
			// any such reply counts as present.
			ret = (res != null);
		}
		catch (Exception e) { ViewUtils.LogException(e); }
		return ret;
	}

	/**
	 * Upserts by hashkey: a gauge whose key is not yet stored is inserted, otherwise that row is
	 * updated. For example, two gauges sharing key 42 in a table without 42 give one insert and
	 * then one update that overwrites it.
	 */
	static public void insert(Context ctx, ArrayList<DatabaseGauge> objects)
	{
		if (ctx == null || objects == null) return;
	
		for (DatabaseGauge obj : objects) {
			// Each element costs one query plus one write, and elements are processed in list
			// order.
			if (!DatabaseGauge.has(ctx, obj.hashkey)) DatabaseGauge.insert(ctx, obj);
			else DatabaseGauge.update(ctx, obj);
		}
	}
	
	static public void insert(Context ctx, DatabaseGauge obj)
	{
		SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getWritableDatabase();
		if (db == null || obj == null) return;
		ContentValues values = new ContentValues();
		obj.writeToContent(values);
		db.insert("Gauge", null, values);
	}
	
	static public void update(Context ctx, DatabaseGauge obj)
	{
		SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getWritableDatabase();
		if (db == null || obj == null) return;
		ContentValues values = new ContentValues();
		obj.writeToContent(values);
		// Updates every row with this HashKey; if none match, nothing is written and no row is
		// added.
		db.update("Gauge", values, "HashKey=" + obj.hashkey, null);
	}
	
	static public void drop(Context ctx, DatabaseGauge obj)
	{
		SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getWritableDatabase();
		if (db == null || obj == null) return;
		db.delete("Gauge", "HashKey=" + obj.hashkey, null);
	}
	
	/**
	 * Builds the where clause as column=id, so column must name a numeric column; with several
	 * matches only the first row is returned.
	 */
	static public DatabaseGauge get(Context ctx, String column, long id)
	{
		SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getReadableDatabase();
		if (db == null) return null;
		DatabaseGauge obj = null;

		try {	
			Cursor cursor = db.query(false, "Gauge", getCursorArray(), column + "=" + id, null, null, null, null, null);
			cursor.moveToFirst();
			// An empty result leaves the cursor after the last row, so obj stays null.
			if (!cursor.isAfterLast()) {
				obj = new DatabaseGauge(cursor);
			}
			cursor.close();
		} catch (SQLException e) { ViewUtils.LogException(e); }
		
		return obj;
	}

	static public DatabaseGauge get(Context ctx, long id)
	{
		return get(ctx, "HashKey", id);
	}
	
	static public boolean has(Context ctx, long id)
	{
		return has(ctx, "HashKey", id);
	}
	
	/**
	 * Only the ID column is fetched, since the check needs just whether a row exists.
	 */
	static public boolean has(Context ctx, String column, long id)
	{
		SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getReadableDatabase();
		if (db == null) return false;
		boolean ret = false;
		String[] getters = new String[] { "ID" };

		try {
			Cursor cursor = db.query(false, "Gauge", getters, column + "=" + id, null, null, null, null, null);
			cursor.moveToFirst();
			ret = !cursor.isAfterLast();
			cursor.close();
		} catch (SQLException e) { ViewUtils.LogException(e); }
		
		return ret;
	}

	/**
	 * Returns an empty list when the table has no rows, and null if the database is unavailable or
	 * the query throws.
	 */
	static public ArrayList<DatabaseGauge> getArray(Context ctx)
	{
		SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getReadableDatabase();
		if (db == null) return null;
		ArrayList<DatabaseGauge> objects = null;
	
		try {
			Cursor cursor = db.query(false, "Gauge", getCursorArray(), null, null, null, null, null, null);
			cursor.moveToFirst();
			objects = new ArrayList<DatabaseGauge>();
			
			while (!cursor.isAfterLast()) {
				DatabaseGauge obj = new DatabaseGauge(cursor);
				objects.add(obj);
				cursor.moveToNext();
			}
			
			cursor.close();
		} catch (SQLException e) {
			ViewUtils.LogException(e);
			objects = null;
		}
		
		return objects;
	}

	/**
	 * Runs one server request chosen by m_code on a background thread, and hands back a list whose
	 * meaning depends on that code.
	 */
	static public class Query extends AsyncTask<DatabaseGauge, DatabaseGauge, ArrayList<DatabaseGauge>>
	{
		final static int INSERT_ARRAY = 0;
		final static int INSERT_OBJ = 1;		
		final static int UPDATE_OBJ = 3;
		final static int DROP_OBJ = 4;
		final static int HAS_ID = 5;
		final static int GET_ARRAY = 6;
		final static int GET_OBJ = 7;

		Context m_context;
		private ArrayList<DatabaseGauge> m_result;	
		private ArrayList<DatabaseGauge> m_array;
		private DatabaseGauge m_object;
		/**
		 * -1 is stored when the request carries no numeric id.
		 */
		int m_id;
		int m_code;
		private boolean m_inError;
		private String m_error = "";

		private Query(Context ctx, ArrayList<DatabaseGauge> objects, int code)
		{
			this._setDefaults(ctx, -1, code, null, objects);
			m_inError = false;
		}

		private Query(Context ctx, DatabaseGauge object, int code)
		{
			this._setDefaults(ctx, -1, code, object, null);
			m_inError = false;
		}

		private Query(Context ctx, int id, int code)
		{
			this._setDefaults(ctx, id, code, null, null);
			m_inError = false;
		}
		
		private Query(Context ctx, int code)
		{
			this._setDefaults(ctx, -1, code, null, null);
			m_inError = false;
		}

		private void _setDefaults(Context ctx, int id, int code, DatabaseGauge object, ArrayList<DatabaseGauge> objects)
		{
			m_id = id;
			m_code = code;
			m_array = objects;
			m_object = object;
			m_context = ctx;
			m_result = null;
			m_inError = false;
		}
		
		protected void onPreExecute() { super.onPreExecute(); }
	
		/**
		 * Each branch builds form data with a call name and, where needed, an a1 argument, posts
		 * it, and runs errorCheck on the reply before using it.
		 */
		protected ArrayList<DatabaseGauge> doInBackground(DatabaseGauge... args)
		{			
			m_result = null;
		
			try {
				String data = "";
				
				if (m_code == INSERT_OBJ) {
					data = SyncUtils.addArg (data, "call", "insertGauge", false);
					data = SyncUtils.addArg (data, "a1", JsonGauge.writeObject(m_object), true);
					errorCheck (SyncUtils.executeUserURL(new URL(SyncUtils.SERVER + "DatabaseGauge.php"), data)); 
				}
				else if (m_code == UPDATE_OBJ) {
					data = SyncUtils.addArg (data, "call", "updateGauge", false);
					data = SyncUtils.addArg (data, "a1", JsonGauge.writeObject(m_object), true);
					errorCheck (SyncUtils.executeUserURL(new URL(SyncUtils.SERVER + "DatabaseGauge.php"), data)); 
				}	
				else if (m_code == DROP_OBJ) {				
					data = SyncUtils.addArg (data, "call", "dropGauge", false);
					// The id is sent as plain decimal text.
					data = SyncUtils.addArg (data, "a1", ViewUtils.format("%d", m_id), true);
					errorCheck (SyncUtils.executeUserURL(new URL(SyncUtils.SERVER + "DatabaseGauge.php"), data)); 
				}	
				else if (m_code == GET_OBJ) {				
					data = SyncUtils.addArg (data, "call", "getGauge", false);
					data = SyncUtils.addArg (data, "a1", ViewUtils.format("%d", m_id), true);
					String res = SyncUtils.executeUserURL(new URL(SyncUtils.SERVER + "DatabaseGauge.php"), data);
					errorCheck (res);
					// Only a non-empty reply without an "Error:" prefix is parsed; m_result
					// otherwise stays null.
					if (!res.isEmpty() && !this.hasError()) {
						DatabaseGauge obj = JsonGauge.readObject(res);
						if (obj != null) {
							m_result = new ArrayList<DatabaseGauge>();
							m_result.add (obj);
						}
					}
				}	
				else if (m_code == GET_ARRAY) {				
					data = SyncUtils.addArg (data, "call", "getGaugeArray", false);
					String res = SyncUtils.executeUserURL(new URL(SyncUtils.SERVER + "DatabaseGauge.php"), data); 
					errorCheck (res);
					if(!res.isEmpty() && !this.hasError()) m_result = JsonGauge.readArray(res); 
				}
				else if (m_code == HAS_ID) {				
					data = SyncUtils.addArg (data, "call", "hasGauge", false);
					data = SyncUtils.addArg (data, "a1", ViewUtils.format("%d", m_id), true);
					String res = SyncUtils.executeUserURL(new URL(SyncUtils.SERVER + "DatabaseGauge.php"), data);
					errorCheck (res);
					// An empty list here means the id exists, while null means it does not or the
					// request failed.
					if (!res.isEmpty() && !this.hasError()) m_result = new ArrayList<DatabaseGauge>();
				}
			} 
			catch (Exception e) { ViewUtils.LogException(e); }
			
			// A caught exception also ends here with m_result null, which callers read as failure.
			return m_result;
		}

		/**
		 * Callers take the result from get() on the task, so nothing else happens here.
		 */
		protected void onPostExecute(ArrayList<DatabaseGauge> result) 
		{
			super.onPostExecute(result);
		}
		
		/**
		 * Any reply beginning with "Error:" flags the task and is appended to m_error.
		 */
		void errorCheck(String str)
		{
			if (str.startsWith("Error:")) { m_error += str + "\n"; m_inError = true; }
			// Every reply, error or not, is passed to the logger.
			ViewUtils.LogException(str);
		}
		
		boolean hasError()
		{
			return m_inError;
		}
	}
}
