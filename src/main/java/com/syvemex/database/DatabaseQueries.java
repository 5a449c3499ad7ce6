/*
 * Holds the shared database helper and a few cross-table queries: tanks per pad, gauges per tank,
 * a pad-name existence check, and the log table. getSingleton creates one DatabaseHelper on first
 * use and returns that same one on every later call, so all the table classes share it. TankSort
 * builds a pad, lease and name key for each tank through DatabasePad lookups and caches it while
 * sorting.
 */
package com.syvemex.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;

import com.syvemex.utilities.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;

public class DatabaseQueries {
    /**
     * Created from the first context passed in; once it exists, later contexts are ignored.
     */
    private static DatabaseHelper gs_helper = null;
    public static DatabaseHelper getSingleton(Context context) {
        if(gs_helper == null)
            gs_helper = new DatabaseHelper(context);
        return gs_helper;
    }

    /**
     * Inner, non-static class, so creating one needs an enclosing DatabaseQueries instance; it
     * orders pads by name, ignoring case.
     */
    public class LocationSort implements Comparator<DatabasePad> {
        public int compare (DatabasePad o1, DatabasePad o2){
            return o1.name.compareToIgnoreCase(o2.name);
        }
    }

    public class TankSort implements Comparator<DatabaseTank> {
        Context m_ctx;
        /**
         * Caches each tank's full name by its hashkey cast to int, so a sort looks up each pad
         * once per tank instead of on every comparison.
         */
        HashMap<Integer, String> m_map;
        public TankSort(Context ctx) {
            m_ctx = ctx;
            m_map = new HashMap<>();
        }

        /**
         * The full name is the pad name (empty when the pad is not found), then the lease, then
         * the tank name; for example, pad North, lease A1 and tank T3 give NorthA1T3.
         */
        String getFullName(DatabaseTank tank) {
            String ret;
            if(m_map.containsKey((int)tank.hashkey)) {
                ret = m_map.get((int) tank.hashkey);
            }
            else {
                DatabasePad loc = DatabasePad.get(m_ctx, (int) tank.location);
                ret = "";
                if (loc != null)
                    ret = loc.name;
                ret += tank.lease;
                ret += tank.name;
                m_map.put((int) tank.hashkey, ret);
            }
            return ret;
        }

        public int compare (DatabaseTank o1, DatabaseTank o2){
            String full1 = getFullName(o1);
            String full2 = getFullName(o2);
            return full1.compareToIgnoreCase(full2);
        }
    }

    /**
     * Returns every tank whose Location equals the pad's hashkey; on an SQLException, the rows
     * already read are returned, so the list may be empty but is not null.
     */
    public static @Nullable
    ArrayList<DatabaseTank> getTanksPerLocation(Context context, DatabasePad location) {
        SQLiteDatabase db = getSingleton(context).getReadableDatabase();
        ArrayList<DatabaseTank> tanks = new ArrayList<>();
        try {
            Cursor cursor = db.query(false, "Tank", DatabaseTank.getCursorArray(),"Location=" + location.hashkey, null, null, null, null, null);
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                DatabaseTank obj = new DatabaseTank(cursor);
                tanks.add(obj);
                cursor.moveToNext();
            }
            cursor.close();
        }
        catch(SQLException exception) {
            ViewUtils.LogException(exception);
        }
        return tanks;
    }

    public static ArrayList<DatabaseGauge> getGaugesPerTank(Context context, DatabaseTank tank) {
        SQLiteDatabase db = getSingleton(context).getReadableDatabase();
        ArrayList<DatabaseGauge> gauges = new ArrayList<>();
        try {
            Cursor cursor = db.query(false, "Gauge", DatabaseGauge.getCursorArray(),"Tank=" + tank.hashkey, null, null, null, null, null);
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                DatabaseGauge obj = new DatabaseGauge(cursor);
                gauges.add(obj);
                cursor.moveToNext();
            }
            cursor.close();
        }
        catch(SQLException exception) {
            ViewUtils.LogException(exception);
        }

        return gauges;
    }

    public static boolean hasLocation(Context context, DatabasePad location) {
        SQLiteDatabase db = getSingleton(context).getReadableDatabase();
        try {
            // Matches by name through a bound argument, so names containing quotes need no
            // escaping.
            Cursor cursor = db.query(false, "Pad", DatabasePad.getCursorArray(),"Name=?", new String[]{String.valueOf(location.name)}, null, null, null, null);
            cursor.moveToFirst();
            boolean exists = !cursor.isAfterLast();
            cursor.close();
            return exists;
        }
        catch(SQLException exception) {
            ViewUtils.LogException(exception);
        }
        return false;
    }

    //------------------------------------------------------------------------------------------------
    // Logging wrapper methods
    public static void LogMessage(Context context, String message) {
        // The timestamp is milliseconds since the epoch, stored as a decimal string.
        long curTime = Calendar.getInstance().getTimeInMillis();
        DatabaseLog log = new DatabaseLog();
        log.message = message;
        log.timestamp = ViewUtils.format("%d", curTime);
        DatabaseLog.insert(context, log);
    }

    public static ArrayList<DatabaseLog> getLogMessages(Context context) {
        SQLiteDatabase db = getSingleton(context).getReadableDatabase();
        ArrayList<DatabaseLog> logs = new ArrayList<>();
        try {
            // Reads all log rows in cursor order; on an error, the list keeps the rows read so
            // far.
            Cursor cursor = db.query(false, "Log", DatabaseLog.getCursorArray(), null, null, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                DatabaseLog obj = new DatabaseLog(cursor);
                logs.add(obj);
                cursor.moveToNext();
            }
            cursor.close();
        }
        catch(SQLException exception) {
            ViewUtils.LogException(exception);
        }

        return logs;
    }

}
