/*
 * Creates and resets the app's local SQLite database: a SQLiteOpenHelper subclass plus public
 * table-name and column-name constants that other code can use to build queries. Both lifecycle
 * callbacks run create, which issues CREATE TABLE IF NOT EXISTS for sixteen tables. onUpgrade
 * first goes through clear, which drops those same sixteen tables and then calls create, so an
 * upgrade leaves the schema current but every table empty. The table lists in create and clear
 * must be kept in step.
 */
package com.syvemex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper
{
	/**
	 * File name that SQLiteOpenHelper opens or creates in the app's database directory; changing
	 * it starts a new, empty database rather than upgrading the old one.
	 */
	private static final String DATABASECODES_NAME = "DatabaseCodes";
	
	/**
	 * Stored in the database file; when an installed file has a lower version, onUpgrade runs and
	 * wipes all tables (e.g. 24 to 25). A lower number than the stored one makes SQLiteOpenHelper
	 * call onDowngrade, which this class does not override.
	 */
	private static final int DATABASECODES_VERSION = 25;
	
	// Table Names
	public static final String DATABASE_TABLE_PUMPCHECK = "PumpCheck";
	/**
	 * Each table-name constant is used in both create and clear, so a table added to one method
	 * also has to be added to the other or it will survive, or be missing after, an upgrade.
	 */
	public static final String DATABASE_TABLE_PUMPLOG = "PumpLog";
	public static final String DATABASE_TABLE_GAUGE = "Gauge";
	public static final String DATABASE_TABLE_TANKGAUGES = "TankGauges";
	public static final String DATABASE_TABLE_TANK = "Tank";
	public static final String DATABASE_TABLE_PAD = "Pad";
	public static final String DATABASE_TABLE_TANKOWNERS = "TankOwners";
	public static final String DATABASE_TABLE_USERRIGHTS = "UserRights";
	public static final String DATABASE_TABLE_USER = "User";
	public static final String DATABASE_TABLE_MODIFICATION = "Modification";
	public static final String DATABASE_TABLE_NOTES = "Notes";
	public static final String DATABASE_TABLE_LOG = "Log";
	public static final String DATABASE_TABLE_INJECTION = "Injection";
	public static final String DATABASE_TABLE_COMPANY = "Company";
	public static final String DATABASE_TABLE_BARRELS = "Barrels";
	public static final String DATABASE_TABLE_SYNCDOWNLOADCACHE = "SyncDownloadCache";


	// Column names
	public static final String DATABASE_ID = "ID";

	public static final String DATABASE_CHECKTIME  = "CheckTime";
	public static final String DATABASE_DISCHARGE  = "Discharge";
	public static final String DATABASE_RPM = "RPM";
	public static final String DATABASE_TEMPATURE = "Tempature";
	public static final String DATABASE_OILPRESURE = "OilPresure";
	public static final String DATABASE_PUMPSTART  = "PumpStart";
	public static final String DATABASE_PUMPSTOP  = "PumpStop";
	public static final String DATABASE_TANKID = "TankID";
	public static final String DATABASE_SEALOFF  = "SealOff";
	public static final String DATABASE_SEALON  = "SealOn";
	/**
	 * DateTime is declared VCHAR, so SQLite stores it as text; ordering or comparing these values
	 * works on the string, not on a date type.
	 */
	public static final String DATABASE_DATETIME  = "DateTime";
	/**
	 * The same text as the User table name, but as a column it is declared INTEGER in PumpLog.
	 */
	public static final String DATABASE_USER  = "User";
	public static final String DATABASE_LOCATION  = "Location";
	public static final String DATABASE_TANK  = "Tank";
	public static final String DATABASE_TANKS  = "Tanks";
	public static final String DATABASE_TOP  = "Top";
	public static final String DATABASE_CUT  = "Cut";
	public static final String DATABASE_BOTTOM  = "Bottom";
	public static final String DATABASE_STATUS  = "Status";
	public static final String DATABASE_SORTORDER  = "SortOrder";
	public static final String DATABASE_FIELDORDER  = "FieldOrder";
	public static final String DATABASE_FLAGS  = "Flags";
	public static final String DATABASE_NOTES  = "Notes";
	/**
	 * HashKey appears in every table; it is an ordinary BIGINT everywhere except
	 * SyncDownloadCache, where it is the primary key.
	 */
	public static final String DATABASE_HASHKEY  = "HashKey";
	public static final String DATABASE_STRAPID  = "StrapID";
	public static final String DATABASE_NAME  = "Name";
	public static final String DATABASE_LEASE  = "Lease";
	public static final String DATABASE_LINKED  = "Linked";
	public static final String DATABASE_HEIGHT  = "Height";
	public static final String DATABASE_CAPACITY  = "Capacity";
	public static final String DATABASE_CROSSOVER  = "Crossover";
	public static final String DATABASE_FUNCTION  = "Function";
	public static final String DATABASE_FULLNAME  = "FullName";
	public static final String DATABASE_COMPANY  = "Company";
	public static final String DATABASE_TYPE  = "Type";
	/**
	 * InternalFlags is created with no declared type, so SQLite gives it no type affinity and
	 * keeps whatever storage class is inserted.
	 */
	public static final String DATABASE_INTERNALFLAGS  = "InternalFlags";
	public static final String DATABASE_USERID  = "UserID";
	public static final String DATABASE_PASSWORD  = "Password";
	public static final String DATABASE_EMAIL  = "Email";
	public static final String DATABASE_TRUCK  = "Truck";
	public static final String DATABASE_PUMP  = "Pump";
	public static final String DATABASE_PRIVILEGES  = "Privileges";
	public static final String DATABASE_GROUPID  = "GroupId";
	public static final String DATABASE_SERIAL  = "Serial";
	public static final String DATABASE_UUID  = "UUID";
	public static final String DATABASE_POINTER  = "Pointer";
	public static final String DATABASE_TIMESTAMP  = "Timestamp";
	public static final String DATABASE_MESSAGE  = "Message";
	public static final String DATABASE_MINQUOTA  = "MinQuota";
	public static final String DATABASE_MAXQUOTA  = "MaxQuota";
	public static final String DATABASE_CURRENT  = "Current";
	public static final String DATABASE_RATE  = "Rate";
	public static final String DATABASE_LEVEL  = "Level";
	public static final String DATABASE_ENDING  = "Ending";
	public static final String DATABASE_MAXLEVEL  = "MaxLevel";
	public static final String DATABASE_TOTALVOLUME  = "TotalVolume";
	public static final String DATABASE_TEMPVAR0  = "TempVar0";
	public static final String DATABASE_TEMPVAR1  = "TempVar1";
	public static final String DATABASE_DESCRIPTION  = "Description";
	public static final String DATABASE_BARRELS  = "Barrels";

	
	/**
	 * A null CursorFactory selects the default cursor; the file is only opened, and onCreate or
	 * onUpgrade only run, when getReadableDatabase or getWritableDatabase is first called.
	 */
	public DatabaseHelper(Context ctx)
	{
		super(ctx, DATABASECODES_NAME, null, DATABASECODES_VERSION);
	}

	/**
	 * IF NOT EXISTS lets this run on a database that already has some tables without failing, but
	 * an existing table keeps its old columns, so schema changes only take effect after clear
	 * drops it. VCHAR and BIGINT are not native SQLite types: names containing CHAR get TEXT
	 * affinity and names containing INT get INTEGER affinity, and the length in VCHAR (n) is not
	 * enforced.
	 */
	void create(SQLiteDatabase db)
	{
		// Each table except SyncDownloadCache uses ID as INTEGER PRIMARY KEY AUTOINCREMENT, an
		// alias for the rowid whose values are never reused after deletion.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_PUMPCHECK +
				"(" + 
				DATABASE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
				DATABASE_CHECKTIME + " VCHAR (64)," +
				DATABASE_DISCHARGE + " INTEGER," +
				DATABASE_RPM + " INTEGER," +
				DATABASE_TEMPATURE + " INTEGER," +
				DATABASE_OILPRESURE + " INTEGER," +
				DATABASE_HASHKEY + " BIGINT);");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_PUMPLOG +
				"(" + 
				DATABASE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
				DATABASE_PUMPSTART + " INTEGER," +
				DATABASE_PUMPSTOP + " INTEGER," +
				DATABASE_TANKID + " INTEGER," +
				DATABASE_SEALOFF + " INTEGER," +
				DATABASE_SEALON + " INTEGER," +
				DATABASE_DATETIME + " VCHAR (32)," +
				DATABASE_USER + " INTEGER," +
				DATABASE_HASHKEY + " BIGINT);");
		
		// Location and Tank are BIGINT here but Location is INTEGER in Barrels and
		// SyncDownloadCache; both map to INTEGER affinity, so the stored values behave the same.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_GAUGE +
				"(" + 
				DATABASE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
				DATABASE_LOCATION + " BIGINT," +
				DATABASE_TANK + " BIGINT," +
				DATABASE_DATETIME + " VCHAR (32)," +
				DATABASE_TOP + " REAL," +
				DATABASE_CUT + " REAL," +
				DATABASE_BOTTOM + " REAL," +
				DATABASE_STATUS + " INTEGER," +
				DATABASE_SORTORDER + " INTEGER," +
				DATABASE_FLAGS + " INTEGER," +
				DATABASE_NOTES + " TEXT," +
				DATABASE_HASHKEY + " BIGINT);");

		db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_TANKGAUGES +
				"(" + 
				DATABASE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
				DATABASE_STRAPID + " INTEGER," +
				DATABASE_TANKID + " INTEGER," +
				DATABASE_USERID + " INTEGER," +
				DATABASE_HASHKEY + " BIGINT);");

		// The column list ends with InternalFlags and no type, so the closing parenthesis follows
		// the name directly.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_TANK +
				"(" + 
				DATABASE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
				DATABASE_LOCATION + " BIGINT," +
				DATABASE_NAME + " VCHAR (32)," +
				DATABASE_LEASE + " VCHAR (32)," +
				DATABASE_LINKED + " VCHAR (32)," +
				DATABASE_HEIGHT + " REAL," +
				DATABASE_CAPACITY + " REAL," +
				DATABASE_CROSSOVER + " REAL," +
				DATABASE_FUNCTION + " INTEGER," +
				DATABASE_STATUS + " INTEGER," +
				DATABASE_FIELDORDER + " INTEGER," +
				DATABASE_FLAGS + " INTEGER," +
				DATABASE_NOTES + " TEXT," +
				DATABASE_HASHKEY + " BIGINT," +
				DATABASE_INTERNALFLAGS + " );");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_PAD +
				"(" + 
				DATABASE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
				DATABASE_NAME + " VCHAR (64)," +
				DATABASE_FULLNAME + " VCHAR (128)," +
				DATABASE_COMPANY + " INTEGER," +
				DATABASE_TYPE + " INTEGER," +
				DATABASE_FLAGS + " INTEGER," +
				DATABASE_HASHKEY + " BIGINT," +
				DATABASE_INTERNALFLAGS + " );");
				
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_TANKOWNERS +
				"(" + 
				DATABASE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
				DATABASE_TANKID + " INTEGER," +
				DATABASE_USERID + " INTEGER," +
				DATABASE_HASHKEY + " BIGINT);");

		// Password and Serial are plain VCHAR (64) columns; nothing in the schema limits or
		// transforms their contents.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_USER +
				"(" + 
				DATABASE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
				DATABASE_NAME + " VCHAR (64)," +
				DATABASE_PASSWORD + " VCHAR (64)," +
				DATABASE_EMAIL + " VCHAR (64)," +
				DATABASE_TYPE + " INTEGER," +
				DATABASE_TRUCK + " INTEGER," +
				DATABASE_PUMP + " INTEGER," +
				DATABASE_FLAGS + " INTEGER," +
				DATABASE_PRIVILEGES + " INTEGER," +
				DATABASE_GROUPID + " INTEGER," +
				DATABASE_SERIAL + " VCHAR (64)," +
				DATABASE_HASHKEY + " BIGINT," +
				DATABASE_INTERNALFLAGS + " );");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_USERRIGHTS +
				"(" + 
				DATABASE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
				DATABASE_TANKID + " INTEGER," +
				DATABASE_USERID + " INTEGER," +
				DATABASE_FLAGS + " INTEGER," +
				DATABASE_HASHKEY + " BIGINT);");

		// Modification rows pair a HashKey with a Pointer and a UUID text of up to 128 characters
		// by declaration.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_MODIFICATION +
				"(" + 
				DATABASE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
				DATABASE_HASHKEY + " BIGINT," +
				DATABASE_POINTER + " INTEGER," +
				DATABASE_UUID + " VCHAR (128));");

		db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_NOTES +
				"(" + 
				DATABASE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
				DATABASE_HASHKEY + " BIGINT," +
				DATABASE_TYPE + " INTEGER," +
				DATABASE_POINTER + " INTEGER);");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_LOG +
				"(" + 
				DATABASE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
				DATABASE_TIMESTAMP + " VCHAR (32)," +
				DATABASE_MESSAGE + " TEXT," +
				DATABASE_HASHKEY + " BIGINT);");

		// Height, Capacity and the quota columns are INTEGER here, while Tank declares Height and
		// Capacity as REAL, so the same column names carry different affinities depending on the
		// table.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_INJECTION +
				"(" + 
				DATABASE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
				DATABASE_NAME + " VCHAR (64)," +
				DATABASE_TANKS + " INTEGER," +
				DATABASE_HEIGHT + " INTEGER," +
				DATABASE_CAPACITY + " INTEGER," +
				DATABASE_MINQUOTA + " INTEGER," +
				DATABASE_MAXQUOTA + " INTEGER," +
				DATABASE_CURRENT + " REAL," +
				DATABASE_RATE + " REAL," +
				DATABASE_LEVEL + " REAL," +
				DATABASE_ENDING + " REAL," +
				DATABASE_MAXLEVEL + " REAL," +
				DATABASE_TOTALVOLUME + " REAL," +
				DATABASE_TEMPVAR0 + " REAL," +
				DATABASE_TEMPVAR1 + " REAL," +
				DATABASE_HASHKEY + " BIGINT," +
				DATABASE_INTERNALFLAGS + " );");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_COMPANY +
				"(" + 
				DATABASE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
				DATABASE_NAME + " VCHAR (32)," +
				DATABASE_DESCRIPTION + " VCHAR (128)," +
				DATABASE_HASHKEY + " BIGINT," +
				DATABASE_INTERNALFLAGS + " );");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_BARRELS +
				"(" + 
				DATABASE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
				DATABASE_LOCATION + " INTEGER," +
				DATABASE_COMPANY + " INTEGER," +
				DATABASE_BARRELS + " REAL," +
				DATABASE_NOTES + " TEXT," +
				DATABASE_HASHKEY + " BIGINT);");
		
		// HashKey is the INTEGER PRIMARY KEY AUTOINCREMENT here, so it becomes the rowid and is
		// assigned automatically when an insert omits it, while ID is an ordinary INTEGER column
		// that may repeat.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_SYNCDOWNLOADCACHE +
				"(" + 
				DATABASE_HASHKEY + " INTEGER PRIMARY KEY AUTOINCREMENT," +
				DATABASE_LOCATION + " INTEGER," +
				DATABASE_FLAGS + " INTEGER," +
				DATABASE_ID + " INTEGER);");
	}
	
	/**
	 * Drops every table, discarding all rows, then rebuilds the empty schema. When called outside
	 * onUpgrade, the statements run one by one with no transaction here, so a failure part-way can
	 * leave some tables dropped and not recreated.
	 */
	public void clear(SQLiteDatabase db)
	{
		db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.DATABASE_TABLE_PUMPCHECK);
		db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.DATABASE_TABLE_PUMPLOG);
		db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.DATABASE_TABLE_GAUGE);
		db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.DATABASE_TABLE_TANKGAUGES);
		db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.DATABASE_TABLE_TANK);
		db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.DATABASE_TABLE_PAD);
		db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.DATABASE_TABLE_TANKOWNERS);
		db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.DATABASE_TABLE_USER);
		db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.DATABASE_TABLE_USERRIGHTS);
		db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.DATABASE_TABLE_MODIFICATION);
		db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.DATABASE_TABLE_NOTES);
		db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.DATABASE_TABLE_LOG);
		db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.DATABASE_TABLE_INJECTION);
		db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.DATABASE_TABLE_COMPANY);
		db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.DATABASE_TABLE_BARRELS);
		db.execSQL("DROP TABLE IF EXISTS " + DatabaseHelper.DATABASE_TABLE_SYNCDOWNLOADCACHE);
		
		// Recreating right after the drops matters because onCreate will not run again for this
		// file once its version is recorded; without this call the tables would stay missing.
		create(db);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// SQLiteOpenHelper calls this only when the database file has no version yet, inside a
		// transaction, so a failing statement rolls back the whole creation.
		create(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// oldVersion and newVersion are not read; any upgrade, whatever the gap, ends in the same
		// full drop and recreate, e.g. 3 to 25 and 24 to 25 both leave every table empty.
		clear(db);
	}

}
