/*
 * Holds one tank location record, which can be copied from a DatabaseEntry or passed between
 * components as an Android Parcel. It also has a comparator that orders locations by their
 * concatenated names.
 */
package com.syvemex.database;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public class DatabaseLocation implements Parcelable {

	public int id;
	public int locId;
	public String location;
	public String tank;
	public String linked;
	public String lease;
	public float height;
	public float capacity;
	public float crossover;
	public int flags;
	public int functionIdx;
	public int fieldOrder;
	public int sortOrder;
	public int status;
	public String notes;

	/**
	 * Defaults give empty strings and a locId of -1; every other number starts at 0.
	 */
	public DatabaseLocation ( ) { _defaultValues(); }

	/**
	 * The entry's functionIndex maps to functionIdx here; every other field copies across under
	 * the same name.
	 */
	public DatabaseLocation ( DatabaseEntry rhs )
	{
		_defaultValues();
		id = rhs.id;
		location = rhs.location;
		locId = rhs.locId;
		tank = rhs.tank;
		linked = rhs.linked;
		lease = rhs.lease;
		height = rhs.height;
		capacity = rhs.capacity;
		crossover = rhs.crossover;
		flags = rhs.flags;
		functionIdx = rhs.functionIndex;
		fieldOrder = rhs.fieldOrder;
		sortOrder = rhs.sortOrder;
		status = rhs.status;
		notes = rhs.notes;
	}

	/**
	 * The read order must mirror writeToParcel exactly. locId comes last in both methods, not in
	 * its declared position, and moving it in only one method would misalign every later value.
	 */
	protected DatabaseLocation ( Parcel in )
	{
		id = in.readInt();
		location = in.readString();
		tank = in.readString();
		linked = in.readString();
		lease = in.readString();
		height = in.readFloat();
		capacity = in.readFloat();
		crossover = in.readFloat();
		flags = in.readInt();
		functionIdx = in.readInt();
		fieldOrder = in.readInt();
		sortOrder = in.readInt();
		status = in.readInt();
		notes = in.readString();
		locId = in.readInt();
	}

	public static final Creator<DatabaseLocation> CREATOR = new Creator<DatabaseLocation> ()
	{
		@Override public DatabaseLocation createFromParcel ( Parcel in ) { return new DatabaseLocation ( in ); }
		@Override public DatabaseLocation[] newArray ( int size ) { return new DatabaseLocation [ size ]; }
	};

	private void _defaultValues ( )
	{
		id = 0;
		location = "";
		tank = "";
		linked = "";
		lease = "";
		notes = "";
		height = 0;
		capacity = 0;
		crossover = 0;
		flags = 0;
		functionIdx = 0;
		fieldOrder = 0;
		sortOrder = 0;
		status = 0;
		locId = -1;
	}

	/**
	 * The parts are joined with no separator. So location "A1", lease "" and tank "B" gives the
	 * same key "A1B" as location "A", lease "1" and tank "B", and the two compare equal.
	 */
	private String getFullName ( ) { return location + lease + tank; }

	@Override public void  writeToParcel ( Parcel dest, int parcelFlags )
	{
		dest.writeInt(id);
		dest.writeString(location);
		dest.writeString(tank);
		dest.writeString(linked);
		dest.writeString(lease);
		dest.writeFloat(height);
		dest.writeFloat(capacity);
		dest.writeFloat(crossover);
		dest.writeInt(flags);
		dest.writeInt(functionIdx);
		dest.writeInt(fieldOrder);
		dest.writeInt(sortOrder);
		dest.writeInt(status);
		dest.writeString(notes);
		dest.writeInt(locId);
	}

	@Override public int describeContents ( ) { return 0; }

	/**
	 * Alpha is an inner, non-static class, so it is created through an existing instance, e.g.
	 * loc.new Alpha(). It compares getFullName values without regard to case.
	 */
	public class Alpha implements Comparator<DatabaseLocation>
	{
		@Override public int compare ( DatabaseLocation one, DatabaseLocation other )
		{
			return one.getFullName().compareToIgnoreCase (other.getFullName());
		}
	}
}
