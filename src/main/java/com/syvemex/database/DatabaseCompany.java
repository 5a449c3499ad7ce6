/*
 * Models a company record and moves it between four forms: an Android Parcel, a JSON object, a row
 * of the local SQLite table Company, and a remote server script reached through SyncUtils. The
 * nested Query task makes one remote call per instance on a background thread, and its code picks
 * which call. The static sync methods start that task and block on get() until it returns. The
 * local insert, update, drop, get and has helpers match rows on HashKey. The Cursor constructor
 * reads columns by position in the order getCursorArray lists them, so those two must stay in
 * step.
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

public class DatabaseCompany implements Selectable
{
	public int id;
	public String name;
	public String description;
	/**
	 * Key that the local helpers and the upsert in insert(ctx, list) match rows on; id plays no
	 * part in that matching.
	 */
	public long hashkey;
	/**
	 * Bit set handled by the Selectable flag methods; it travels through the Parcel but not
	 * through JSON, ContentValues or the Cursor constructor.
	 */
	public int internalflags;

	/**
	 * Parcelable needs this so the platform can rebuild instances through the private Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<DatabaseCompany> CREATOR = new Parcelable.Creator<DatabaseCompany>()
	{
		@Override
		public DatabaseCompany createFromParcel(Parcel in)
		{
			return new DatabaseCompany(in);
		}

		@Override
		public DatabaseCompany[] newArray(int size)
		{
			return new DatabaseCompany[size];
		}
	};

	///////////////////////////////////////////////////////////////////////////////////////////////////////////

	public DatabaseCompany()
	{
		_defaultValues();
	}

	/**
	 * Field-by-field copy; the strings are shared references, which is harmless because String is
	 * immutable.
	 */
	public DatabaseCompany(DatabaseCompany rhs)
	{
		this.id = rhs.id;
		this.name = rhs.name;
		this.description = rhs.description;
		this.hashkey = rhs.hashkey;
		this.internalflags = rhs.internalflags;
	}

	private void _defaultValues()
	{
		id = 0;
		name = "";
		description = "";
		hashkey = 0;
		internalflags = 0;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////

	private DatabaseCompany(Parcel in)
	{
		// Reads fields in exactly the order writeToParcel writes them: int, string, string, long,
		// int. Reordering one side alone makes the other misread every later field.
		id = in.readInt();
		name = in.readString();
		description = in.readString();
		hashkey = in.readLong();
		internalflags = in.readInt();
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////

	public DatabaseCompany(JsonReader read)
	{
		// Defaults come first so keys missing from the JSON, and internalflags, which JSON never
		// carries, start from known values.
		_defaultValues();

		try
		{
			read.beginObject();

			while( read.hasNext() )
			{
				// This local shadows the name field, which is why the cases below write this.name
				// and this.description explicitly.
				String name = read.nextName();
				switch( name )
				{
					case "ID":
						id = read.nextInt();
						break;
					case "Name":
						this.name = read.nextString();
						break;
					case "Description":
						this.description = read.nextString();
						break;
					case "HashKey":
						this.hashkey = read.nextLong();
						break;
					// Unknown keys have their values skipped so the reader lands on the next name;
					// without this, the next nextName call would fail.
					default:
						read.skipValue();
				}
			}

			read.endObject();
		}
		catch(Exception e)
		{
			// On a parse failure the object keeps the fields read before the error plus defaults
			// for the rest; the exception is only logged.
			ViewUtils.LogException(e);
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public int describeContents()
	{
		return 0;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeLong(hashkey);
		dest.writeInt(internalflags);
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////

	public void writeToJson(JsonWriter write)
	{
		try
		{
			// Writes only Name, Description and HashKey, so a JSON round trip brings back id and
			// internalflags at their defaults.
			write.beginObject();
			write.name("Name").value(name);
			write.name("Description").value(description);
			write.name("HashKey").value(hashkey);
			write.endObject();
		}
		catch( Exception e)
		{
			ViewUtils.LogException(e);
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////

	public DatabaseCompany(Cursor in)
	{
		// Reads by column index, so the cursor must project columns in getCursorArray order: 0 ID,
		// 1 Name, 2 Description, 3 HashKey. internalflags is not set here and keeps Java's default
		// of 0.
		id = in.getInt(0);
		name = in.getString(1);
		description = in.getString(2);
		hashkey = in.getLong(3);
	}

	public void writeToContent(ContentValues write)
	{
		// ID is not put, so inserts and updates never set the ID column from this object.
		write.put("Name", name);
		write.put("Description", description);
		write.put("HashKey", hashkey);
	}

	public static String[] getCursorArray()
	{
		return new String[] { "ID", "Name", "Description", "HashKey" };
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public String getLabel()
	{
		return name;
	}

	@Override
	public void delInternalFlags(int flags)
	{
		// Clears only the given bits, e.g. internalflags 0b0110 with argument 0b0010 leaves
		// 0b0100.
		internalflags &= ~flags;
	}

	@Override
	public boolean hasInternalFlag(int flags)
	{
		// True if any one of the given bits is set, not only when all of them are.
		return (internalflags & flags) != 0;
	}

	@Override
	public void addInternalFlags(int flags)
	{
		internalflags |= flags;
	}

	@Override
	public void setInternalFlags(int flags)
	{
		internalflags = flags;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static class Query extends AsyncTask<DatabaseCompany, DatabaseCompany, ArrayList<DatabaseCompany>>
	{
		/**
		 * Operation codes stored in m_code that pick the branch in doInBackground; the comments
		 * above the constructors pair each constructor with its codes.
		 */
		static final int INSERT_ARRAY = 0;
		static final int INSERT_OBJ = 1;
		static final int UPDATE_OBJ = 3;
		static final int DROP_OBJ = 4;
		static final int HAS_ID = 5;
		static final int GET_ARRAY = 6;
		static final int GET_OBJ = 7;

		int m_code;
		Context m_context;
		private DatabaseCompany m_object;
		private ArrayList<DatabaseCompany> m_array;
		/**
		 * Null means failure or no data; for HAS_ID an empty list means the server replied without
		 * an error.
		 */
		private ArrayList<DatabaseCompany> m_result;

		private boolean m_inError;
		/**
		 * Collects every error reply, one per line, across errorCheck calls on this task.
		 */
		private String m_error = "";

		// 0

		private Query(Context ctx, ArrayList<DatabaseCompany> objects, int code)
		{
			// -1 marks that no id applies to this operation.
			_setDefaults(ctx, -1, code, null, objects);
			m_inError = false;
		}

		// 1, 3

		private Query(Context ctx, DatabaseCompany object, int code)
		{
			_setDefaults(ctx, -1, code, object, null);
			m_inError = false;
		}

		// 4, 5, 7

		private Query(Context ctx, int id, int code)
		{
			_setDefaults(ctx, id, code, null, null);
			m_inError = false;
		}

		// 6

		private Query(Context ctx, int code)
		{
			_setDefaults(ctx, -1, code, null, null);
			m_inError = false;
		}

		///////////////////////////////////////////////////////////////////////////////////////////////////////////

		int m_id;

		private void _setDefaults(Context ctx, int id, int code, DatabaseCompany object, ArrayList<DatabaseCompany> objects)
		{
			m_id = id;
			m_code = code;
			m_array = objects;
			m_object = object;
			m_context = ctx;
			m_result = null;

			m_inError = false;
		}

		///////////////////////////////////////////////////////////////////////////////////////////////////////////

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected ArrayList<DatabaseCompany> doInBackground(DatabaseCompany... args)
		{
			// Cleared at the start so a failure before any branch sets it returns null.
			m_result = null;
			try
			{
				// Each branch builds data from a call name plus, for most codes, one a1 argument,
				// then posts it to DatabaseCompany.php under SyncUtils.SERVER.
				String data = "";

				if (m_code == INSERT_OBJ)
				{
					data = SyncUtils.addArg(data, "call", "insertCompany", false);
					data = SyncUtils.addArg(data, "a1", JsonCompany.writeObject(m_object), true);

					// Only the error prefix is checked; m_result stays null for insert, update and
					// drop, so their callers learn nothing from the return value.
					errorCheck(SyncUtils.executeUserURL(new URL(SyncUtils.SERVER + "DatabaseCompany.php"), data));
				}
				else if (m_code == UPDATE_OBJ)
				{
					data = SyncUtils.addArg(data, "call", "updateCompany", false);
					data = SyncUtils.addArg(data, "a1", JsonCompany.writeObject(m_object), true);

					errorCheck(SyncUtils.executeUserURL(new URL(SyncUtils.SERVER + "DatabaseCompany.php"), data));
				}
				else if (m_code == DROP_OBJ)
				{
					data = SyncUtils.addArg(data, "call", "dropCompany", false);
					data = SyncUtils.addArg(data, "a1", ViewUtils.format("%d", m_id), true);

					errorCheck(SyncUtils.executeUserURL(new URL(SyncUtils.SERVER + "DatabaseCompany.php"), data));
				}
				else if(m_code == GET_OBJ)
				{
					data = SyncUtils.addArg(data, "call", "getCompany", false);
					data = SyncUtils.addArg(data, "a1", ViewUtils.format("%d",m_id), true);

					String res = SyncUtils.executeUserURL(new URL(SyncUtils.SERVER + "DatabaseCompany.php"), data);

					errorCheck(res);
					// An empty reply or one marked as an error leaves m_result null, which
					// syncGetCompany turns into a null return.
					if (!res.isEmpty())
					{
						if (!hasError())
						{
							DatabaseCompany obj = JsonCompany.readObject(res);
							if (obj != null)
							{
								m_result = new ArrayList<>();
								m_result.add( obj );
							}
						}
					}
				}
				else if(m_code == GET_ARRAY)
				{
					data = SyncUtils.addArg(data, "call", "getCompanyArray", false);

					String res = SyncUtils.executeUserURL(new URL(SyncUtils.SERVER + "DatabaseCompany.php"), data);

					errorCheck(res);
					if (!res.isEmpty())
					{
						if(!hasError())
						{
							m_result = JsonCompany.readArray(res);
						}
					}
				}
				else if (m_code == HAS_ID)
				{
					data = SyncUtils.addArg(data, "call", "hasCompany", false);
					data = SyncUtils.addArg(data, "a1", ViewUtils.format("%d", m_id), true);

					String res = SyncUtils.executeUserURL(new URL(SyncUtils.SERVER + "DatabaseCompany.php"), data);

					errorCheck(res);
					if (!res.isEmpty())
					{
						if (!hasError())
						{
							// The reply's content is not read; an empty list is the found signal
							// that syncHasCompany checks.
							m_result = new ArrayList<>();
						}
					}
				}
			}
			catch (Exception e)
			{
				// Network, URL and parse exceptions are logged, and the task returns m_result as
				// it stood, null unless a branch had already filled it.
				ViewUtils.LogException(e);
			}

			return m_result;
		}

		@Override
		protected void onPostExecute(ArrayList<DatabaseCompany> result)
		{
			super.onPostExecute(result);
		}

		/**
		 * Marks the task failed when the reply starts with "Error:" and appends that reply to
		 * m_error; every reply, failing or not, goes to the logger.
		 */
		void errorCheck(String str)
		{
			if (str.startsWith("Error:"))
			{
				m_error += str + "\n";
				m_inError = true;
			}

			ViewUtils.LogException(str);
		}

		boolean hasError()
		{
			return m_inError;
		}
	};

	///////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static void syncInsertCompany(Context ctx, DatabaseCompany obj)
	{
		try
		{
			Query task = new Query(ctx, obj, Query.INSERT_OBJ);
			// execute starts the background work and get blocks this thread until doInBackground
			// finishes, so the method is synchronous despite using AsyncTask.
			task.execute().get();
		}
		catch (Exception e)
		{
			ViewUtils.LogException(e);
		}
	}

	public static void syncUpdateCompany(Context ctx, DatabaseCompany obj)
	{
		try
		{
			Query task = new Query(ctx, obj, Query.UPDATE_OBJ);
			task.execute().get();
		}
		catch(Exception e)
		{
			ViewUtils.LogException(e);
		}
	}

	public static void syncDropCompany(Context ctx, int id)
	{
		try
		{
			Query task = new Query(ctx, id, Query.DROP_OBJ);
			task.execute().get();
		}
		catch(Exception e)
		{
			ViewUtils.LogException(e);
		}
	}

	public static DatabaseCompany syncGetCompany(Context ctx, int id)
	{
		try
		{
			Query task = new Query(ctx, id, Query.GET_OBJ);
			ArrayList<DatabaseCompany> res = task.execute().get();
			// A null or empty list covers not found, an error reply and an exception alike, and
			// all of them return null.
			if ((res != null) && !res.isEmpty())
			{
				return res.get(0);
			}
		}
		catch(Exception e)
		{
			ViewUtils.LogException(e);
		}

		return null;
	}

	public static ArrayList<DatabaseCompany> syncGetCompanyArray(Context ctx)
	{
		ArrayList<DatabaseCompany> list = null;

		try
		{
			Query task = new Query(ctx, Query.GET_ARRAY);
			// Stays null on an exception; otherwise holds whatever the task returned, which is
			// null on an error reply.
			list = task.execute().get();
		}
		catch(Exception e)
		{
			ViewUtils.LogException(e);
		}

		return list;
	}

	public static boolean syncHasCompany(Context ctx, int id)
	{
		boolean found = false;

		try
		{
			Query task = new Query(ctx, id, Query.HAS_ID);
			ArrayList<DatabaseCompany> result = task.execute().get();
			// Any non-null result, even an empty list, counts as found; see the HAS_ID branch.
			if (result != null)
			{
				found = true;
			}
		}
		catch(Exception e)
		{
			ViewUtils.LogException(e);
		}

		return found;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static void insert(Context ctx, ArrayList<DatabaseCompany> objects)
	{
		// Upserts by hashkey: an object whose HashKey already has a row is updated, any other is
		// inserted. A null context or list does nothing.
		if ((ctx != null) && (objects != null))
		{
			for (DatabaseCompany obj : objects)
			{
				if (!has(ctx, obj.hashkey))
				{
					insert(ctx, obj);
				}
				else
				{
					update(ctx, obj);
				}
			}
		}
	}

	public static void insert(Context ctx, DatabaseCompany obj)
	{
		// The database comes from the DatabaseQueries singleton; a null obj does nothing.
		SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getWritableDatabase();
		if ((db != null) && (obj != null))
		{
			ContentValues values = new ContentValues();
			obj.writeToContent(values);

			db.insert("Company", null, values);
		}
	}

	public static void update(Context ctx, DatabaseCompany obj)
	{
		SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getWritableDatabase();
		if ((db != null) && (obj != null))
		{
			ContentValues values = new ContentValues();
			obj.writeToContent(values);

			// Updates every row with this HashKey, e.g. hashkey 42 gives the clause HashKey=42; a
			// key with no row changes nothing.
			String where = "HashKey=" + obj.hashkey;

			db.update("Company", values, where, null);
		}
	}

	public static void drop(Context ctx, DatabaseCompany obj)
	{
		SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getWritableDatabase();
		if ((db != null) && (obj != null))
		{
			// Deletes by HashKey, not by ID, so every row sharing the key goes.
			db.delete("Company", "HashKey=" + obj.hashkey, null);
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static DatabaseCompany get(Context ctx, String column, long id)
	{
		DatabaseCompany obj = null;

		SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getReadableDatabase();
		if (db != null)
		{
			try
			{
				// column and id are joined into the selection text, so column must name a real
				// column; only the first matching row is used.
				Cursor cursor = db.query(false, "Company", getCursorArray(), column + "=" + id, null, null, null, null, null);

				cursor.moveToFirst();
				// Right after moveToFirst, isAfterLast is true only when the result is empty.
				if (!cursor.isAfterLast())
				{
					obj = new DatabaseCompany(cursor);
				}
				cursor.close();
			}
			catch (SQLException e)
			{
				ViewUtils.LogException(e);
				// An SQLException yields null, the same as no match.
				obj = null;
			}
		}

		return obj;
	}

	public static DatabaseCompany get(Context ctx, long hashkey)
	{
		return get(ctx, "HashKey", hashkey);
	}

	public static boolean has(Context ctx, long hashkey)
	{
		return has(ctx, "HashKey", hashkey);
	}

	public static boolean has(Context ctx, String column, long id)
	{
		boolean has = false;

		SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getReadableDatabase();
		if (db != null)
		{
			// Only ID is projected because existence is all that is checked.
			String[] getters = { "ID" };
			try
			{
				Cursor cursor = db.query(false, "Company", getters, column + "=" + id, null, null, null, null, null);

				cursor.moveToFirst();
				has = !cursor.isAfterLast();
				cursor.close();
			}
			catch (SQLException e)
			{
				ViewUtils.LogException(e);
				has = false;
			}
		}

		return has;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static ArrayList<DatabaseCompany> getArray(Context ctx)
	{
		ArrayList<DatabaseCompany> objects = null;

		SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getReadableDatabase();
		if (db != null)
		{
			try
			{
				Cursor cursor = db.query(false, "Company", getCursorArray(), null, null, null, null, null, null);

				cursor.moveToFirst();

				// Created only after the query succeeds, so an empty table gives an empty list
				// while an SQL error or a missing database gives null.
				objects = new ArrayList<>();

				while (!cursor.isAfterLast())
				{
					DatabaseCompany obj = new DatabaseCompany(cursor);
					objects.add(obj);

					cursor.moveToNext();
				}

				cursor.close();
			} catch (SQLException e)
			{
				ViewUtils.LogException(e);
				objects = null;
			}
		}

		return objects;
	}
}
