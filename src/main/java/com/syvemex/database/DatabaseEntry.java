/*
 * Holds one entry record: location, tank and lease names, measured levels, a date and time, and
 * two flag sets, the public flags and the private internal. Entries are built empty, copied from
 * another entry, filled from a DatabaseLocation, or rebuilt from a Parcel whose read order mirrors
 * writeToParcel. The difference methods turn the date and time into a Calendar instant and report
 * a gap in days. The nested comparators sort entries by that instant, by joined name, or by either
 * order field.
 */
package com.syvemex.database;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.syvemex.utilities.Date;
import com.syvemex.utilities.Time;

import java.util.Calendar;

public class DatabaseEntry implements Parcelable
{
	public int id, locId, height, capacity, top, crossover, cut, bottom, sortOrder, status, refId, flags,
		fieldOrder, functionIndex;
	public String label, linked, location, tank, lease;
	/**
	 * Private bit set reached only through the InternalFlags methods; it is copied and parcelled
	 * but not set from a location.
	 */
	private int internal;
	public Date date;
	public Time time;
	public String notes;

	public static final Creator<DatabaseEntry> CREATOR = new Creator<DatabaseEntry>()
	{
		@Override
		public DatabaseEntry createFromParcel(Parcel in)
		{
			return new DatabaseEntry(in);
		}

		@Override
		public DatabaseEntry[] newArray(int size)
		{
			return new DatabaseEntry[size];
		}
	};

	///////////////////////////////////////////////////////////////////////////////////////////////////////////

	public DatabaseEntry()
	{
		_defaultValues();
	}

	/**
	 * Shallow copy: date and time are shared with rhs, so changing one entry's Date or Time object
	 * in place changes the other's.
	 */
	public DatabaseEntry(DatabaseEntry rhs)
	{
		this.id = rhs.id;
		this.locId = rhs.locId;
		this.location = rhs.location;
		this.tank = rhs.tank;
		this.lease = rhs.lease;
		this.height = rhs.height;
		this.capacity = rhs.capacity;
		this.crossover = rhs.crossover;
		this.top = rhs.top;
		this.cut = rhs.cut;
		this.bottom = rhs.bottom;
		this.date = rhs.date;
		this.time = rhs.time;
		this.label = rhs.label;
		this.flags = rhs.flags;
		this.functionIndex = rhs.functionIndex;
		this.fieldOrder = rhs.fieldOrder;
		this.sortOrder = rhs.sortOrder;
		this.linked = rhs.linked;
		this.status = rhs.status;
		this.refId = rhs.refId;
		this.notes = rhs.notes;
		this.internal = rhs.internal;
	}

	public DatabaseEntry(DatabaseLocation rhs)
	{
		// Passing true resets every field first, so fields a location does not carry, such as top,
		// cut, bottom, date and time, get their defaults.
		fromLocation(rhs, true);
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////

	private DatabaseEntry(Parcel in)
	{
		// Read order must match writeToParcel exactly, with date and time last.
		id = in.readInt();
		locId = in.readInt();
		location = in.readString();
		tank = in.readString();
		lease = in.readString();
		linked = in.readString();
		label = in.readString();
		height = in.readInt();
		capacity = in.readInt();
		top = in.readInt();
		cut = in.readInt();
		bottom = in.readInt();
		crossover = in.readInt();
		flags = in.readInt();
		functionIndex = in.readInt();
		fieldOrder = in.readInt();
		sortOrder = in.readInt();
		status = in.readInt();
		refId = in.readInt();
		internal = in.readInt();
		notes = in.readString();

		// The class loaders let Parcel find the Date and Time classes to rebuild them.
		date = in.readParcelable(Date.class.getClassLoader());
		time = in.readParcelable(Time.class.getClassLoader());
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////

	public DatabaseLocation toLocation()
	{
		return new DatabaseLocation(this);
	}

	public void fromLocation(DatabaseLocation loc, boolean defaultValues)
	{
		// With false, every field not copied below keeps its current value.
		if (defaultValues)
		{
			_defaultValues();
		}

		id = loc.id;
		locId = loc.locId;
		location = loc.location;
		tank = loc.tank;
		linked = loc.linked;
		lease = loc.lease;
		// The casts narrow the location's values to int.
		height = (int)loc.height;
		capacity = (int)loc.capacity;
		crossover = (int)loc.crossover;
		flags = loc.flags;
		fieldOrder = loc.fieldOrder;
		sortOrder = loc.sortOrder;
		status = loc.status;
		// refId is reset to -1 rather than copied, so an entry built from a location carries no
		// reference.
		refId = -1;
		notes = loc.notes;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////

	private void _defaultValues()
	{
		// notes is not assigned here, so an entry made by the no-argument constructor has null
		// notes until set.
		id = 0;
		locId = -1;
		location = "";
		tank = "";
		lease = "";
		height = 0;
		capacity = 0;
		top = 0;
		bottom = 0;
		cut = 0;
		crossover = 0;
		// Fresh objects, so each new entry owns its own Date and Time.
		date = new Date();
		time = new Time();
		label = "";
		// flags starts at 2, not 0, so hasFlag(2) is true on a new entry.
		flags = 2;
		functionIndex = 0;
		fieldOrder = 0;
		sortOrder = 0;
		linked = "";
		status = 0;
		refId = -1;
		internal = 0;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int parcelFlags)
	{
		dest.writeInt(id);
		dest.writeInt(locId);
		dest.writeString(location);
		dest.writeString(tank);
		dest.writeString(lease);
		dest.writeString(linked);
		dest.writeString(label);
		dest.writeInt(height);
		dest.writeInt(capacity);
		dest.writeInt(top);
		dest.writeInt(cut);
		dest.writeInt(bottom);
		dest.writeInt(crossover);
		dest.writeInt(flags);
		dest.writeInt(functionIndex);
		dest.writeInt(fieldOrder);
		dest.writeInt(sortOrder);
		dest.writeInt(status);
		dest.writeInt(refId);
		dest.writeInt(internal);
		dest.writeString(notes);

		dest.writeParcelable(date, 0);
		dest.writeParcelable(time, 0);
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////

	public String getLocation()
	{
		return location;
	}

	public void setLocation(String location)
	{
		this.location = location;
	}

	public String getTank()
	{
		return tank;
	}

	public void setTank(String tank)
	{
		this.tank = tank;
	}

	public String getLinked()
	{
		return linked;
	}

	public void setLinked(String v)
	{
		// null is stored as the empty string.
		linked = (v == null) ? "" : v;
	}

	public String getLease()
	{
		// An empty lease comes back as a single space, not as "".
		return lease.isEmpty() ? " ": lease;
	}

	public void setLease(String lease)
	{
		this.lease = lease;
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public int getHeightInches()
	{
		// Multiplies by 12, e.g. height 5 gives 60.
		return height * 12;
	}

	public int getCapacity()
	{
		return capacity;
	}

	public void setCapacity(int capacity)
	{
		this.capacity = capacity;
	}

	public Date getDate()
	{
		return date;
	}

	public void setDate(Date date)
	{
		this.date = date;
	}

	public Time getTime()
	{
		return time;
	}

	public void setTime(Time time)
	{
		this.time = time;
	}

	public int getTop()
	{
		return top;
	}

	public void setTop(int top)
	{
		this.top = top;
	}

	public int getCut()
	{
		return cut;
	}

	public void setCut(int cut)
	{
		this.cut = cut;
	}

	public int getBottom()
	{
		return bottom;
	}

	public void setBottom(int bottom)
	{
		this.bottom = bottom;
	}

	public int getCrossover()
	{
		return (crossover);
	}

	public void setCrossover(int v)
	{
		crossover = v;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public int getFunctionIndex()
	{
		return functionIndex;
	}

	public void setFunctionIndex(int v)
	{
		functionIndex = v;
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int v)
	{
		status = v;
	}

	public String getStatusString()
	{
		// Maps status 8, 2 and 4 to a word; any other value gives the empty string.
		return (status == 8) ? "Modified" : (status == 2) ? "New" : (status == 4) ? "Deleted" : "";
	}

	public boolean isSales()
	{
		return hasFlag(32);
	}

	public boolean hasBottom()
	{
		return bottom != 0;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////

	public void delInternalFlags(int flags)
	{
		internal &= ~flags;
	}

	public boolean hasInternalFlag(int f)
	{
		return (internal & f) != 0;
	}

	public void addInternalFlags(int flags)
	{
		internal |= flags;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////

	public void delFlags(int flags)
	{
		this.flags &= ~flags;
	}

	public boolean hasFlag(int f)
	{
		return (flags & f) != 0;
	}

	public int getFlags()
	{
		return this.flags;
	}

	public void setFlags(int flags)
	{
		this.flags = flags;
	}

	public void addFlags(int flags)
	{
		this.flags |= flags;
	}

	public double difference(DatabaseEntry e1)
	{
		Calendar c0 = Calendar.getInstance();
		// Seconds are set to 0, so only the date, hour and minute feed the result.
		c0.set(getDate().year, getDate().month, getDate().day, getTime().getHours(), getTime().getMinutes(), 0);

		Calendar c1 = Calendar.getInstance();
		c1.set(e1.getDate().year, e1.getDate().month, e1.getDate().day, e1.getTime().getHours(), e1.getTime().getMinutes(), 0);

		long t0 = c0.getTimeInMillis();
		long t1 = c1.getTimeInMillis();

		// The absolute gap in milliseconds is scaled to seconds, then to hours by about 1/3600,
		// then to days; e.g. 36 hours, 129,600,000 ms, gives 129,600 s, about 36.00003 h, about
		// 1.5 days.
		return ((double)(Math.max(t0, t1) - Math.min(t0, t1)) * 0.001 * 0.000277778) / 24.0;
	}

	public double differenceMill(long mill)
	{
		Calendar c0 = Calendar.getInstance();
		c0.set(getDate().year, getDate().month, getDate().day, getTime().getHours(), getTime().getMinutes(), 0);

		long t0 = c0.getTimeInMillis();
		// mill is epoch time in milliseconds, the same scale getTimeInMillis returns.
		long t1 = mill;

		return ((double)(Math.max(t0, t1) - Math.min(t0, t1)) * 0.001 * 0.000277778) / 24.0;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////

	public class Less implements java.util.Comparator<DatabaseEntry>
	{
		@Override
		public int compare(DatabaseEntry e0, DatabaseEntry e1)
		{
			// Ascending by date and time; as a non-static inner class it is created through an
			// existing entry, e.g. entry.new Less().
			return e0.compareTo(e1);
		}
	}

	public class Greater implements java.util.Comparator<DatabaseEntry>
	{
		@Override
		public int compare(DatabaseEntry e0, DatabaseEntry e1)
		{
			// Negates the ascending order, so later entries sort first.
			return -e0.compareTo(e1);
		}
	}

	private int compare(DatabaseEntry e0, DatabaseEntry e1)
	{
		Calendar c0 = Calendar.getInstance();
		c0.set(e0.getDate().year, e0.getDate().month, e0.getDate().day, e0.getTime().getHours(), e0.getTime().getMinutes(), 0);

		// Cloning c0 gives c1 the same milliseconds and time zone, so only the fields set below
		// differ between the two.
		Calendar c1 = (Calendar)c0.clone();
		c1.set(e1.getDate().year, e1.getDate().month, e1.getDate().day, e1.getTime().getHours(), e1.getTime().getMinutes(), 0);

		return c0.compareTo(c1);
	}

	private int compareTo(@NonNull DatabaseEntry e1)
	{
		return compare(this, e1);
	}

	private String getFullName()
	{
		// Joined with no separator, so location "AB" with tank "C" and location "A" with tank "BC"
		// sort as equal names.
		return location + lease + tank;
	}

	public class Alpha implements java.util.Comparator<DatabaseEntry>
	{
		@Override
		public int compare(DatabaseEntry e0, DatabaseEntry e1)
		{
			return e0.getFullName().compareToIgnoreCase(e1.getFullName());
		}
	}

	public class FieldOrder implements java.util.Comparator<DatabaseEntry>
	{
		@Override
		public int compare(DatabaseEntry e0, DatabaseEntry e1)
		{
			// Three-way comparison with no subtraction, so values far apart cannot overflow the
			// result.
			return (e0.fieldOrder > e1.fieldOrder ? 1 : (e0.fieldOrder == e1.fieldOrder ? 0 : -1));
		}
	}

	public class SortOrder implements java.util.Comparator<DatabaseEntry>
	{
		@Override
		public int compare(DatabaseEntry e0, DatabaseEntry e1)
		{
			// Ascending by sortOrder, with the same three-way pattern as FieldOrder.
			return (e0.sortOrder > e1.sortOrder ? 1 : (e0.sortOrder == e1.sortOrder ? 0 : -1));
		}
	}
}
