/*
 * Every method but countShimmers opens the database file by name and closes it before returning,
 * so no handle is kept between calls. countShimmers works on a handle the caller owns and leaves
 * it open. The Shimmer table exists only after createTables has run on this file, so reading
 * before that fails with a no such table error.
 */
package com.aldatix.apps.photoLab.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.aldatix.apps.photoLab.model.ShimmerRecord;

import java.util.ArrayList;

/**
 * The theme catalogue that DownloadService fills: Shimmer themes, and the AppMaster and
 * TodayTrandingMaster rows of the AMID data.
 */
public class ShimmerDatabase {
    public static final String databaseName = "ShimmerDatabase.db";

    private final Context context;

    public ShimmerDatabase(Context context) {
        this.context = context;
    }

    /**
     * MODE_PRIVATE keeps the file in the app's own storage, and the first call creates it.
     */
    private SQLiteDatabase open() {
        return context.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
    }

    /**
     * IF NOT EXISTS lets this run again without error; an existing table keeps its columns and
     * rows even when the statement lists other columns.
     */
    public void createTables() {
        SQLiteDatabase database = open();
        try {
            database.execSQL("CREATE TABLE IF NOT EXISTS Shimmer(DirName TEXT, ZipName TEXT, Smallpreview TEXT)");
            database.execSQL("CREATE TABLE IF NOT EXISTS AppMaster(AMID TEXT, DAID TEXT, PackageName TEXT, AppName TEXT, "
                    + "IconPath TEXT, FullScreenPath TEXT, Category TEXT, Status TEXT)");
            database.execSQL("CREATE TABLE IF NOT EXISTS TodayTrandingMaster(TTID TEXT, AMID TEXT)");
        } finally {
            database.close();
        }
    }

    /**
     * In the order they were stored.
     */
    public ArrayList<ShimmerRecord> getAllShimmers() {
        ArrayList<ShimmerRecord> shimmers = new ArrayList<ShimmerRecord>();
        SQLiteDatabase database = open();
        // Rows come back ordered by their row ids. Try-with-resources closes the cursor first, and
        // then the finally block closes the database.
        try (Cursor cursor = database.rawQuery("SELECT DirName, ZipName, Smallpreview FROM Shimmer ORDER BY rowid", null)) {
            while (cursor.moveToNext()) {
                shimmers.add(new ShimmerRecord(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            database.close();
        }
        return shimmers;
    }

    /**
     * Counted through the caller's handle, so rows of its open transaction count too.
     */
    public int countShimmers(String dirName, SQLiteDatabase database) {
        // The handle is not closed here, because the caller owns it and may still be inside its
        // transaction.
        try (Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM Shimmer WHERE DirName = ?", new String[]{dirName})) {
            // COUNT(*) always yields one row, so a dirName with no rows gives 0 from the query
            // itself; the 0 fallback covers only a cursor that cannot move.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }
}
