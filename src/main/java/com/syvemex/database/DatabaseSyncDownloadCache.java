/*
 * Holds one row of the SyncDownloadCache table as four integers and copies it between Parcel,
 * JSON, database Cursor and ContentValues forms. The static methods reach SQLite through the
 * DatabaseQueries singleton. Updates, deletes and the default lookups all match on the HashKey
 * column. insert(list) pairs has() with insert() or update() to upsert each element. Every
 * Cursor-reading path queries with getCursorArray(), so the constructor's fixed column indices
 * line up with the projection.
 */
package com.syvemex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonWriter;

import com.syvemex.utilities.ViewUtils;

import java.util.ArrayList;

public class DatabaseSyncDownloadCache implements Parcelable {
	public int hashkey, location, flags, id;

	/**
	 * _defaultValues sets every field to zero, the same values Java gives them, so the JSON
	 * constructor starts from a known state before it fills only the keys it finds.
	 */
	public DatabaseSyncDownloadCache() { _defaultValues(); }
	public DatabaseSyncDownloadCache(DatabaseSyncDownloadCache rhs) {
		hashkey = rhs.hashkey;
		location = rhs.location;
		flags = rhs.flags;
		id = rhs.id;
	}

	private void _defaultValues() {
		hashkey = 0;
		location = 0;
		flags = 0;
		id = 0;
	}

	/**
	 * Reads the ints in the exact order writeToParcel writes them: hashkey, location, flags, id.
	 * Reordering one side without the other would swap values between fields.
	 */
	private DatabaseSyncDownloadCache(Parcel _read) {
		hashkey = _read.readInt();
		location = _read.readInt();
		flags = _read.readInt();
		id = _read.readInt();
	}
	/**
	 * Unknown keys are skipped, and keys missing from the object keep their zero defaults. A read
	 * error is logged, not thrown. For example, {"HashKey":5,"Flags":"x"} leaves hashkey at 5 and
	 * flags at 0.
	 */
	public DatabaseSyncDownloadCache(JsonReader _read) {
		_defaultValues();
		try {
			_read.beginObject();
			while (_read.hasNext()) {
				String name = _read.nextName();
				switch (name) {
					case "HashKey":
						hashkey = _read.nextInt();
						break;
					case "Location":
						location = _read.nextInt();
						break;
					case "Flags":
						flags = _read.nextInt();
						break;
					case "ID":
						id = _read.nextInt();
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
		_write.writeInt(hashkey);
		_write.writeInt(location);
		_write.writeInt(flags);
		_write.writeInt(id);
	}
	/**
	 * Writes only Location, Flags and ID, so reading this output back through the JSON constructor
	 * leaves hashkey at 0.
	 */
	public void writeToJson(JsonWriter _write) {
		try {
			_write.beginObject();
			_write.name("Location").value(location);
			_write.name("Flags").value(flags);
			_write.name("ID").value(id);
			_write.endObject();
		} catch (Exception e) { ViewUtils.LogException(e); }
	}

	/**
	 * Reads by position, so the cursor must come from a query that uses getCursorArray() and must
	 * already sit on a row. Index 0 is HashKey and index 3 is ID.
	 */
	public DatabaseSyncDownloadCache(Cursor _read) {
		hashkey = _read.getInt(0);
		location = _read.getInt(1);
		flags = _read.getInt(2);
		id = _read.getInt(3);
	}
	/**
	 * Puts Location, Flags and ID but not HashKey, so update() never changes a row's HashKey.
	 */
	public void writeToContent(ContentValues _write) {
		_write.put("Location", location);
		_write.put("Flags", flags);
		_write.put("ID", id);
	}
	/**
	 * The order of these columns sets the indices that the Cursor constructor reads, so change
	 * both together.
	 */
	public static String[] getCursorArray() {
		return (new String[] {
			"HashKey", 
			"Location", 
			"Flags", 
			"ID"
		});
	}

	/**
	 * Android rebuilds instances from a Parcel through this static CREATOR, which calls the
	 * private Parcel constructor.
	 */
	public static final Parcelable.Creator<DatabaseSyncDownloadCache> CREATOR = new Parcelable.Creator<DatabaseSyncDownloadCache>() {
		public DatabaseSyncDownloadCache createFromParcel(Parcel in) {
			return new DatabaseSyncDownloadCache(in);
		}

		public DatabaseSyncDownloadCache[] newArray(int size) {
			return new DatabaseSyncDownloadCache[size];
		}
	};

	/**
	 * has() looks up HashKey using obj.hashkey, so a row stored under that key is updated and any
	 * other is inserted. A null ctx or list does nothing, and a null element inside the list throws.
	 */
	public static void insert(Context ctx, ArrayList<DatabaseSyncDownloadCache> objects) {
		if (ctx == null || objects == null) return;
		for (DatabaseSyncDownloadCache obj : objects) {
			if (!has(ctx, obj.hashkey)) insert(ctx, obj);
			else update(ctx, obj);
		}
	}

	public static void insert(Context ctx, DatabaseSyncDownloadCache obj) {
		// A null db or obj makes this do nothing. The row id or -1 that db.insert returns is
		// discarded, so a failed insert goes unreported.
		SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getWritableDatabase();
		if (db != null && obj != null) {
			ContentValues values = new ContentValues();
			obj.writeToContent(values);
			db.insert("SyncDownloadCache", null, values);
		}
	}

	public static void update(Context ctx, DatabaseSyncDownloadCache obj) {
		SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getWritableDatabase();
		if (db != null && obj != null) {
			ContentValues values = new ContentValues();
			obj.writeToContent(values);
			// Overwrites every row whose HashKey equals obj.hashkey. If no row matches, nothing is
			// written.
			db.update("SyncDownloadCache", values, "HashKey="+obj.hashkey, null);
		}
	}

	public static void drop(Context ctx, DatabaseSyncDownloadCache obj) {
		SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getWritableDatabase();
		// Deletes by HashKey, so every row that shares the key is removed.
		if (db != null && obj != null) db.delete("SyncDownloadCache", "HashKey=" + obj.hashkey, null);
	}

	public static DatabaseSyncDownloadCache get(Context ctx, String field, long id) {
		SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getReadableDatabase();
		if (db == null) return null;
		try {
		    // The where clause is joined as text: field "HashKey" with id 42 gives HashKey=42.
		    // Only the first matching row is turned into an object.
		    Cursor cursor = db.query(false, "SyncDownloadCache", getCursorArray(), field+"="+id, null, null, null, null, null);
		    cursor.moveToFirst();
		    // A miss closes the cursor and returns null. A caught SQLException also ends in null.
		    if (cursor.isAfterLast()) { cursor.close(); return null; }
			DatabaseSyncDownloadCache cache = new DatabaseSyncDownloadCache(cursor);
			cursor.close();
			return cache;
		} catch (SQLException sql) { ViewUtils.LogException(sql); }
		return null;
	}

	public static DatabaseSyncDownloadCache get(Context ctx, long id) { return get(ctx, "HashKey", id); }

	public static boolean has(Context ctx, long id) { return has(ctx, "HashKey", id); }

	public static boolean has(Context ctx, String field, long id) {
		SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getReadableDatabase();
		if (db == null) return false;
		// Only the ID column is fetched, because existence needs nothing else. The result is true
		// when at least one row matches.
		String[] getters = { "ID" };
		try {
			Cursor cursor = db.query(false, "SyncDownloadCache", getters, field+"="+id, null, null, null, null, null);
			cursor.moveToFirst();
			boolean has = !cursor.isAfterLast();
			cursor.close();
			return has;
		} catch (SQLException sql) { ViewUtils.LogException(sql); }
		return false;
	}

	public static ArrayList<DatabaseSyncDownloadCache> getArray(Context ctx) {
		SQLiteDatabase db = DatabaseQueries.getSingleton(ctx).getReadableDatabase();
		if (db == null) return null;
		try {
			// An empty table gives an empty list. The result is null only when the database is
			// unavailable or the query throws.
			Cursor cursor = db.query(false, "SyncDownloadCache", getCursorArray(), null, null, null, null, null, null);
			cursor.moveToFirst();
			ArrayList<DatabaseSyncDownloadCache> objects = new ArrayList<>();
			while (!cursor.isAfterLast()) {
				DatabaseSyncDownloadCache obj = new DatabaseSyncDownloadCache(cursor);
				objects.add(obj);
				cursor.moveToNext();
			}
			cursor.close();
			return objects;
		} catch(SQLException sql) { ViewUtils.LogException(sql); }
		return null;
	}
}
