/*
 * Holds one injection record and moves it between several forms: an Android Parcel, a JSON object,
 * a SQLite row read through a Cursor or written through ContentValues, and requests to a server.
 * The local table methods work on the "Injection" table on the caller's thread and find rows by
 * HashKey. The sync* methods hand an id or object to the nested AsyncTask, which posts a named
 * call to a server script; they then block on get() for the result. The internal flag bits back
 * the Selectable methods and travel only through the Parcel and the copy constructor, never
 * through JSON or the database.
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

public class DatabaseInjection implements Selectable {

	/**
	 * id is read from Cursor column 0 and from the "ID" JSON key, but writeToContent and
	 * writeToJson never write it back.
	 */
	public int id;
	public String name;
	public int tanks;
	public int height;
	public int capacity;
	public int minquota;
	public int maxquota;
	public double current;
	public double rate;
	public double level;
	public double ending;
	public double maxlevel;
	public double totalvolume;
	public double tempvar0;
	public double tempvar1;
	/**
	 * The local update, drop, has and get methods match rows on hashkey, not id.
	 */
	public long hashkey;

	/**
	 * These selection bits are not JSON keys or table columns, so an object loaded from JSON or a
	 * Cursor starts with them at 0.
	 */
	public int internalflags;

	/**
	 * Starting name as a non-null empty string means getLabel never returns null for a default
	 * object.
	 */
	public DatabaseInjection ( ) { _defaultValues(); }

	/**
	 * The copy takes every field, including internalflags; name refers to the same immutable
	 * String.
	 */
	public DatabaseInjection ( DatabaseInjection rhs )
	{
		id = rhs.id;
		name = rhs.name;
		tanks = rhs.tanks;
		height = rhs.height;
		capacity = rhs.capacity;
		minquota = rhs.minquota;
		maxquota = rhs.maxquota;
		current = rhs.current;
		rate = rhs.rate;
		level = rhs.level;
		ending = rhs.ending;
		maxlevel = rhs.maxlevel;
		totalvolume = rhs.totalvolume;
		tempvar0 = rhs.tempvar0;
		tempvar1 = rhs.tempvar1;
	    hashkey = rhs.hashkey;
		internalflags = rhs.internalflags;
	}

	private void _defaultValues ( )
	{
		id = 0; 
		name = "";
		tanks = 0;
		height = 0;
		capacity = 0;
		minquota = 0;
		maxquota = 0;
		current = 0;
		rate = 0;
		level = 0;
		ending = 0;
		maxlevel = 0;
		totalvolume = 0;
		tempvar0 = 0;
		tempvar1 = 0;
		hashkey = 0;
		internalflags = 0;
	}

    /**
     * Fields are read in exactly the order writeToParcel writes them. Adding or reordering a field
     * in one method but not the other shifts every later value.
     */
    private DatabaseInjection ( Parcel in ) 
    {
		id = in.readInt();
		name = in.readString();
		tanks = in.readInt();
		height = in.readInt();
		capacity = in.readInt();
		minquota = in.readInt();
		maxquota = in.readInt();
		current = in.readDouble();
		rate = in.readDouble();
		level = in.readDouble();
		ending = in.readDouble();
		maxlevel = in.readDouble();
		totalvolume = in.readDouble();
		tempvar0 = in.readDouble();
		tempvar1 = in.readDouble();
		hashkey = in.readLong();
		internalflags = in.readInt();
    }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel ( Parcel dest, int _flags ) 
    {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeInt(tanks);
		dest.writeInt(height);
		dest.writeInt(capacity);
		dest.writeInt(minquota);
		dest.writeInt(maxquota);
		dest.writeDouble (current);
		dest.writeDouble (rate);
		dest.writeDouble (level);
		dest.writeDouble (ending);
		dest.writeDouble (maxlevel);
		dest.writeDouble (totalvolume);
		dest.writeDouble (tempvar0);
		dest.writeDouble (tempvar1);
		dest.writeLong (hashkey);
		dest.writeInt (internalflags);
    }

	/**
	 * Android uses this to rebuild instances from a Parcel through the private Parcel constructor.
	 */
	public static final Parcelable.Creator<DatabaseInjection> CREATOR = new Parcelable.Creator<DatabaseInjection>() {
        @Override public DatabaseInjection createFromParcel(Parcel in) { return new DatabaseInjection(in); }
        @Override public DatabaseInjection[] newArray(int size) { return new DatabaseInjection [size]; }
    };

    /**
     * The object starts from defaults and fills only the keys that are present. Unknown keys are
     * skipped, so JSON with extra fields still parses. No internal flags key is read, so the flags
     * stay 0. If the JSON is malformed, the exception is logged and the object keeps whatever was
     * parsed before the failure.
     */
    public DatabaseInjection ( JsonReader in )
    {
		_defaultValues();
		try
		{
			in.beginObject();
			String key;
			while ( in.hasNext() )
			{
				key = in.nextName();
				switch ( key )
				{
					case "ID": id = in.nextInt(); break;
					case "Name": name = in.nextString(); break;
					case "Tanks": tanks = in.nextInt(); break;
					case "Height": height = in.nextInt(); break;
					case "Capacity": capacity = in.nextInt(); break;
					case "MinQuota": minquota = in.nextInt(); break;
					case "MaxQuota": maxquota = in.nextInt(); break;
					case "Current": current = in.nextDouble(); break;
					case "Rate": rate = in.nextDouble(); break;
					case "Level": level = in.nextDouble(); break;
					case "Ending": ending = in.nextDouble(); break;
					case "MaxLevel": maxlevel = in.nextDouble(); break;
					case "TotalVolume": totalvolume = in.nextDouble(); break;
					case "TempVar0": tempvar0 = in.nextDouble(); break;
					case "TempVar1": tempvar1 = in.nextDouble(); break;
					case "HashKey": hashkey = in.nextLong(); break;
					default: in.skipValue();
				}
			}
			in.endObject();
		}
		catch (Exception e)
		{
			ViewUtils.LogException(e);
		}
    }

	/**
	 * Every persisted field is written except ID and internalflags, so an object read back from
	 * this JSON has id 0. A write error is logged, which can leave the writer partway through the
	 * object.
	 */
	public void writeToJson ( JsonWriter out )
    {
		try
		{
			out.beginObject();
			out.name ("Name").value (name);
			out.name ("Tanks").value (tanks);
			out.name ("Height").value (height);
			out.name ("Capacity").value (capacity);
			out.name ("MinQuota").value (minquota);
			out.name ("MaxQuota").value (maxquota);
			out.name ("Current").value (current);
			out.name ("Rate").value (rate);
			out.name ("Level").value (level);
			out.name ("Ending").value (ending);
			out.name ("MaxLevel").value (maxlevel);
			out.name ("TotalVolume").value (totalvolume);
			out.name ("TempVar0").value (tempvar0);
			out.name ("TempVar1").value (tempvar1);
			out.name ("HashKey").value (hashkey);
			out.endObject();
		}
		catch (Exception e)
		{
			ViewUtils.LogException(e);
		}
	}

	/**
	 * Columns are read by position, so the cursor must have been queried with getCursorArray() as
	 * its projection: index 0 is ID and index 15 is HashKey. internalflags is not assigned and
	 * keeps Java's default of 0.
	 */
	public DatabaseInjection ( Cursor in )
	{
		id = in.getInt(0);
		name = in.getString(1);
		tanks = in.getInt(2);
		height = in.getInt(3);
		capacity = in.getInt(4);
		minquota = in.getInt(5);
		maxquota = in.getInt(6);
		current = in.getDouble(7);
		rate = in.getDouble (8);
		level = in.getDouble (9);
		ending = in.getDouble (10);
		maxlevel = in.getDouble (11);
		totalvolume = in.getDouble (12);
		tempvar0 = in.getDouble (13);
		tempvar1 = in.getDouble (14);
		hashkey = in.getLong (15);
	}

	/**
	 * Every column except ID is put, so inserts and updates built from these values never set the
	 * ID column. The keys match the names in getCursorArray.
	 */
	public void writeToContent ( ContentValues write )
	{
		write.put ("Name", name);
		write.put ("Tanks", tanks);
		write.put ("Height", height);
		write.put ("Capacity", capacity);
		write.put ("MinQuota", minquota);
		write.put ("MaxQuota", maxquota);
		write.put ("Current", current);
		write.put ("Rate", rate);
		write.put ("Level", level);
		write.put ("Ending", ending);
		write.put ("MaxLevel", maxlevel);
		write.put ("TotalVolume", totalvolume);
		write.put ("TempVar0", tempvar0);
		write.put ("TempVar1", tempvar1);
		write.put ("HashKey", hashkey);
	}

	/**
	 * The order of this array fixes the indexes that the Cursor constructor reads, so the two must
	 * change together.
	 */
	public static String[] getCursorArray ( )
	{
		return new String[] {
			"ID", "Name", "Tanks", "Height",
			 "Capacity", "MinQuota", "MaxQuota", "Current",
			 "Rate", "Level", "Ending", "MaxLevel",
			 "TotalVolume", "TempVar0", "TempVar1", "HashKey"
		};
	}

	//
	// Selectable interface
	
	@Override public String getLabel() { return name; }

	/**
	 * Clears every bit set in flag. For example, internalflags 0b0110 with flag 0b0010 leaves
	 * 0b0100.
	 */
	@Override public void delInternalFlags ( int flag ) { internalflags &= ~flag; }

	/**
	 * Returns true when any bit of flag is set, not only when all are. With internalflags 0b0100,
	 * hasInternalFlag(0b0110) is true.
	 */
	@Override public boolean hasInternalFlag ( int flag ) { return (internalflags & flag) != 0; }

	@Override public void addInternalFlags ( int flag ) { internalflags |= flag; }

	@Override public void setInternalFlags ( int flags ) { internalflags = flags; }

	//
	// Synchronous queries. Uses a background AsyncTask to execute

	public static void syncInsertInjection ( Context context, DatabaseInjection obj )
	{
		// execute().get() blocks the calling thread until doInBackground finishes. An interruption
		// or failure inside get is logged and swallowed, so the caller gets no return value
		// showing whether the request worked.
		try { new Query(context, obj, Query.INSERT_OBJ).execute().get(); }
		catch (Exception e) { ViewUtils.LogException(e); }
	}

	public static void syncUpdateInjection ( Context context, DatabaseInjection obj )
	{
		try { new Query(context, obj, Query.UPDATE_OBJ).execute().get(); }
		catch (Exception e) { ViewUtils.LogException(e); }
	}

	public static void syncDropInjection ( Context context, int id )
	{
		// The int id goes to the server as the a1 argument; no local row is touched.
		try { new Query(context, id, Query.DROP_OBJ).execute().get(); }
		catch (Exception e) { ViewUtils.LogException(e); }
	}

	public static DatabaseInjection syncGetInjection ( Context context, int id )
	{
		DatabaseInjection res = null;
		try
		{
			ArrayList<DatabaseInjection> data = new Query (context, id, Query.GET_OBJ).execute().get();
			// The result stays null when the server request failed, returned nothing, or could not
			// be parsed into an object.
			if ( data != null && ! data.isEmpty() ) res = data.get (0);
		}
		catch (Exception e) { ViewUtils.LogException(e); }
		return res;
	}

	public static ArrayList<DatabaseInjection> syncGetInjectionArray ( Context context )
	{
		ArrayList<DatabaseInjection> res = null;
		// The result is null unless the GET_ARRAY branch produced a list; an exception from get
		// also leaves it null.
		try { res = new Query(context, Query.GET_ARRAY).execute().get(); }
		catch (Exception e) { ViewUtils.LogException(e); }
		return res;
	}

	public static boolean syncHasInjection ( Context context, int id )
	{
		boolean res = false;
		try 
		{
			ArrayList<DatabaseInjection> temp = new Query(context, id, Query.HAS_ID).execute().get();
			// HAS_ID yields an empty but non-null list for any non-empty response that does not
			// start with "Error:", so presence is signalled by a non-null list, not by its
			// contents.
			if (temp != null) res = true;
		}
		catch (Exception e) { ViewUtils.LogException(e); }
		return res;
	}

	//
	// Local database access
 
 	public static void insert ( Context context, ArrayList<DatabaseInjection> array )
	{
		// A null context or array makes the call do nothing.
		if (context == null || array == null) return;
		for (DatabaseInjection obj : array) 
		{
			// Existence is tested by hashkey, not by id: has(context, long) queries the HashKey
			// column, and update matches on it too.
			if ( ! has (context, obj.hashkey ) ) insert(context, obj);
			else update ( context, obj );
		}
	}

	public static void insert ( Context context, DatabaseInjection obj )
	{
		// Runs on the caller's thread through the shared DatabaseQueries helper, unlike the sync*
		// methods.
		SQLiteDatabase db = DatabaseQueries.getSingleton(context).getWritableDatabase();
		if ( db == null || obj == null ) return;
		ContentValues values = new ContentValues();
		obj.writeToContent ( values );
		db.insert ( "Injection", null, values );
	}

	public static void update ( Context context, DatabaseInjection obj )
	{
		SQLiteDatabase db = DatabaseQueries.getSingleton(context).getWritableDatabase();
		if ( db == null || obj == null ) return;
		ContentValues values = new ContentValues();
		obj.writeToContent ( values );
		// Changes every row with this HashKey. If no row matches, nothing is written, which is why
		// insert(array) checks has() first.
		db.update ( "Injection", values, "HashKey="+ obj.hashkey, null );
	}

	public static void drop ( Context context, DatabaseInjection obj )
	{
		SQLiteDatabase db = DatabaseQueries.getSingleton(context).getWritableDatabase();
		if ( db == null || obj == null ) return;
		// Deletes every row that shares obj's HashKey.
		db.delete ( "Injection", "HashKey="+ obj.hashkey, null );
	}

	public static DatabaseInjection get ( Context context, String field, long value )
	{
		SQLiteDatabase db = DatabaseQueries.getSingleton(context).getReadableDatabase();
		if ( db == null ) return null;
		try
		{
			// field is inserted into the clause unquoted, so it must be a column name such as
			// "HashKey"; value is appended as a number. Only the first matching row is returned.
			Cursor cursor = db.query (false, "Injection", getCursorArray (), field+"="+ value, null, null, null, null, null);
			cursor.moveToFirst();
			// On an empty result, moveToFirst leaves the cursor after the last row, so this test
			// also covers the no-match case.
			if (! cursor.isAfterLast() )
			{
				DatabaseInjection res = new DatabaseInjection (cursor);
				cursor.close();
				return res;
			}
			cursor.close();
		}
		catch (SQLException e) { ViewUtils.LogException(e); }
		return null;
	}

	/**
	 * Despite the parameter name, id is matched against the HashKey column.
	 */
	public static DatabaseInjection get ( Context context, long id )
	{
		return get (context, "HashKey", id);
	}

	public static boolean has ( Context context, long id ) { return has (context, "HashKey", id); }

	public static boolean has ( Context context, String field, long value )
	{
		SQLiteDatabase db = DatabaseQueries.getSingleton(context).getReadableDatabase();
		if ( db == null ) return false;
		// Only ID is projected, because the caller needs to know whether a row exists, not what it
		// holds.
		String arr[] = { "ID" };
		try
		{
			Cursor cursor = db.query (false, "Injection", arr, field+"="+ value, null, null, null, null, null);
			cursor.moveToFirst();
			if ( cursor.isAfterLast() ) { cursor.close(); return false; }
			cursor.close();
		}
		catch (SQLException e) { ViewUtils.LogException(e); return false; }
		// This line is reached only when at least one row matched.
		return true;
	}

	public static ArrayList<DatabaseInjection> getArray ( Context context )
	{
		SQLiteDatabase db = DatabaseQueries.getSingleton(context).getReadableDatabase();
		if ( db == null ) return null;
		try
		{
			// With no selection, the whole table is loaded in whatever order SQLite returns it.
			Cursor cursor = db.query (false, "Injection", getCursorArray(), null, null, null, null, null, null);
			cursor.moveToFirst();
			// An empty table yields an empty list. Null means either no database or an
			// SQLException.
			ArrayList<DatabaseInjection> res = new ArrayList<DatabaseInjection>();
			while ( ! cursor.isAfterLast() )
			{
				DatabaseInjection obj = new DatabaseInjection (cursor);
				res.add (obj);
				cursor.moveToNext();
			}
			cursor.close();
			return res;
		}
		catch (SQLException e) { ViewUtils.LogException(e); return null; }
	}
	
	//
	// AsyncTask for performing injection queries against the server on a separate thread

	public static class Query extends AsyncTask<DatabaseInjection, DatabaseInjection, ArrayList<DatabaseInjection>>
	{
		/**
		 * Request codes chosen by the sync* methods and dispatched on in doInBackground.
		 */
		static final int INSERT_ARRAY = 0;
		static final int INSERT_OBJ = 1;
		static final int UPDATE_OBJ = 3;
		static final int DROP_OBJ = 4;
		static final int HAS_ID = 5;
		static final int GET_ARRAY = 6;
		static final int GET_OBJ = 7;

		/**
		 * Set only by the GET_OBJ, GET_ARRAY and HAS_ID branches. It stays null for insert, update
		 * and drop, and for any failed request.
		 */
		private ArrayList<DatabaseInjection> m_result;
		private DatabaseInjection m_object;
		private ArrayList<DatabaseInjection> m_array;
		/**
		 * errorCheck sets this flag, and only construction resets it, so one error response marks
		 * the whole task; m_error collects every error response, one per line.
		 */
		private boolean m_inError;
		private String m_error = "";
		Context m_context;
		int m_code;
		int m_id;

		/**
		 * Each constructor goes through _setDefaults; an id of -1 marks a request that carries no
		 * id.
		 */
		private Query ( Context context, ArrayList<DatabaseInjection> array, int type )
		{
			_setDefaults ( context, -1, type, null, array );
			m_inError = false;
		}

		private Query ( Context context, DatabaseInjection obj, int type )
		{
			_setDefaults ( context, -1, type, obj, null );
			m_inError = false;
		}

		private Query ( Context context, int id, int type )
		{			
			_setDefaults ( context, id, type, null, null );
			m_inError = false;
		}

		private Query ( Context context, int type )
		{
			_setDefaults ( context, -1, type, null, null);
			m_inError = false;
		}

		private void _setDefaults ( Context context, int id, int type, DatabaseInjection object, ArrayList<DatabaseInjection> array )
		{
			m_id = id;
			m_code = type;
			m_array = array;
			m_object = object;
			m_context = context;
			m_result = null;
			m_inError = false;
		}
	
		@Override
		protected void onPreExecute() { super.onPreExecute(); }

		/**
		 * The varargs params are unused; the inputs come from the fields set at construction.
		 * Every branch posts to the same DatabaseInjection.php script under SyncUtils.SERVER,
		 * naming the action in "call" and passing any argument in "a1".
		 */
		@Override
		protected ArrayList<DatabaseInjection> doInBackground(DatabaseInjection... params) 
		{
			m_result = null;
			try
			{
				String data = "";
				if ( m_code == Query.INSERT_OBJ ) 
				{
					data = SyncUtils.addArg ( data, "call", "insertInjection", false );
					// The object is sent as the JSON that JsonInjection produces, not the JSON
					// from writeToJson.
					data = SyncUtils.addArg ( data, "a1", JsonInjection.writeObject (m_object), true );
					errorCheck ( SyncUtils.executeUserURL (new URL( SyncUtils.SERVER +"DatabaseInjection.php"), data) );
				}
				else if ( m_code == Query.UPDATE_OBJ )
				{
					data = SyncUtils.addArg ( data, "call", "updateInjection", false );
					data = SyncUtils.addArg ( data, "a1", JsonInjection.writeObject (m_object), true );
					errorCheck ( SyncUtils.executeUserURL (new URL( SyncUtils.SERVER +"DatabaseInjection.php"), data) );
				}
				else if ( m_code == Query.DROP_OBJ )
				{
					data = SyncUtils.addArg ( data, "call", "dropInjection", false );
					// The id is sent as a decimal integer string.
					data = SyncUtils.addArg ( data, "a1", ViewUtils.format("%d", m_id), true );
					errorCheck ( SyncUtils.executeUserURL (new URL( SyncUtils.SERVER +"DatabaseInjection.php"), data) );
				}
				else if ( m_code == Query.GET_OBJ )
				{
					data = SyncUtils.addArg ( data, "call", "getInjection", false );
					data = SyncUtils.addArg ( data, "a1", ViewUtils.format("%d", m_id), true );
					String res = SyncUtils.executeUserURL (new URL( SyncUtils.SERVER +"DatabaseInjection.php"), data);
					errorCheck ( res );
					// The object is parsed only when the response is non-empty and did not begin
					// with "Error:".
					if ( ! res.isEmpty() && ! hasError() )
					{
						DatabaseInjection obj = JsonInjection.readObject (res);
						// If JsonInjection cannot turn the response into an object, the result
						// stays null.
						if ( obj != null )
						{
							m_result = new ArrayList<DatabaseInjection>();
							m_result.add (obj);
						}
					}
				}
				else if ( m_code == Query.GET_ARRAY )
				{
					data = SyncUtils.addArg ( data, "call", "getInjectionArray", false );
					String res = SyncUtils.executeUserURL (new URL( SyncUtils.SERVER +"DatabaseInjection.php"), data);
					errorCheck ( res );
					if ( ! res.isEmpty() && ! hasError() ) m_result = JsonInjection.readArray (res);
				}
				else if ( m_code == Query.HAS_ID )
				{
					data = SyncUtils.addArg ( data, "call", "hasInjection", false );
					data = SyncUtils.addArg ( data, "a1", ViewUtils.format("%d", m_id), true );
					String res = SyncUtils.executeUserURL (new URL( SyncUtils.SERVER +"DatabaseInjection.php"), data);
					errorCheck ( res );
					// Presence is reported as an empty list; the reply text is checked only for
					// emptiness and the error prefix.
					if ( ! res.isEmpty() && ! hasError() ) m_result = new ArrayList<DatabaseInjection>();
				}				
			}
			catch (Exception e) { ViewUtils.LogException(e); }
			// Any exception, such as a URL or network failure, is logged and leaves m_result as it
			// was set so far, which is null unless a branch had already stored a list.
			return m_result;
		}

		@Override
		protected void onPostExecute( ArrayList<DatabaseInjection> result ) { super.onPostExecute(result); }

		/**
		 * Every response is passed to the logger, not only errors. Only a response beginning with
		 * "Error:" is added to m_error and sets m_inError.
		 */
		void errorCheck ( String response )
		{
			if ( response.startsWith("Error:") ) { m_error += response +"\n"; m_inError = true; }
			ViewUtils.LogException(response);
		}

		boolean hasError ( ) { return m_inError; }
	}
}
