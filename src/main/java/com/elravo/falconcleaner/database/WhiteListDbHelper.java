/*
 * Keeps the package names of white-listed apps in one SQLite table, WhiteList, inside the database
 * Clean, with an autoincrement id for each row. Callers insert and delete by package name and look
 * names up by exact match; isIn is built on searchAppInWhiteList. Only the id is unique, so the
 * same name can be stored more than once, and deleteApp then removes every copy.
 */
package com.elravo.falconcleaner.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.elravo.falconcleaner.Object.WhiteListApp;

import java.util.ArrayList;
import java.util.List;

public class WhiteListDbHelper extends SQLiteOpenHelper {

    //Database
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "Clean";
    private static final String TABLE_WHITE_LIST = "WhiteList";
    /**
     * Column 0 of each row. The readers below fetch columns by index, so CREATE TABLE must keep
     * the id first and the package name second.
     */
    private static final String ID = "App_Id";
    private static final String PACKAGE_NAME = "App_Package_Name";

    public WhiteListDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("SQLite", "MyDatabaseHelper.onCreate ... ");
        // Create table SQL query.
        String CREATE_WHITE_LIST_TABLE = "CREATE TABLE " + TABLE_WHITE_LIST + "(" + ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + PACKAGE_NAME
                + " TEXT NOT NULL"+ ")";
        // Runs once, when the database file is first created.
        db.execSQL(CREATE_WHITE_LIST_TABLE);
    }


    /**
     * Any version bump drops the table and builds it again, so every white-listed entry is lost on
     * upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("SQLite", "MyDatabaseHelper.onUpgrade ... " );
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WHITE_LIST);

        // Create tables again
        onCreate(db);
    }

    /**
     * Matches on the package name and not on the id, so the app passed in only needs its package
     * name set.
     */
    public void deleteApp(WhiteListApp app) {
        Log.i("SQLite", "MyDatabaseHelper.deleteApp ... "
                + app.getPackageName());

        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_WHITE_LIST, PACKAGE_NAME + " = ?",
                new String[] { String.valueOf(app.getPackageName()) });

        db.close();
    }

    /**
     * Returns rows whose package name equals the given name.
     */
    public List<WhiteListApp> searchAppInWhiteList(String name) {

        // The name is passed as a bound argument, so quotes or other SQL characters in it are
        // matched literally.
        Log.i("SQLite", "MyDatabaseHelper.searchTasks ... " );

        List<WhiteListApp> appList = new ArrayList<WhiteListApp>();

        // Search query, the name is passed as a bound argument
        String selectQuery = "SELECT  * FROM " + TABLE_WHITE_LIST +" WHERE "
                + PACKAGE_NAME + " = ?";

        // The cursor opened here is closed once read; the database stays open after this returns.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { name });

        // Move to first row
        cursor.moveToFirst();
        // An empty result leaves the cursor after the last row straight away, so the loop is
        // skipped and an empty list is returned.
        while (cursor.isAfterLast() == false) {
            WhiteListApp app = new WhiteListApp();
            // The id is read as text and parsed back to an int.
            app.setId(Integer.parseInt(cursor.getString(0)));
            app.setPackageName(cursor.getString(1));

            // Adding app to list
            appList.add(app);
            // Move to next row
            cursor.moveToNext();
        }
        cursor.close();
        return appList;
    }

    /**
     * True when a stored name equals packageName exactly.
     */
    public boolean isIn(String packageName){
        // Any matching row, duplicates included, gives true.
        List<WhiteListApp> list;
        list = searchAppInWhiteList(packageName);
        if (list.size()==0)
            return false;
        return true;
    }

    /**
     * Only the package name is written. SQLite assigns a new id, and any id already set on the app
     * is ignored.
     */
    public void insertApp(WhiteListApp app)
    {
        Log.i("SQLite", "MyDatabaseHelper.addWhiteList ... "
                + app.getPackageName());

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(PACKAGE_NAME, app.getPackageName());

        db.insert(TABLE_WHITE_LIST, null, values);

        // Closing database connection
        db.close();
    }


    /**
     * Returns every stored row. The do/while is guarded by moveToFirst, so an empty table yields
     * an empty list.
     */
    public List<WhiteListApp> getAllWhiteListApps() {
        Log.i("SQLite", "MyDatabaseHelper.getAllTasks ... " );

        List<WhiteListApp> appList = new ArrayList<WhiteListApp>();
        String selectQuery = "SELECT  * FROM " + TABLE_WHITE_LIST;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // move to first row
        if (cursor.moveToFirst()) {
            do {
                WhiteListApp app = new WhiteListApp();
                app.setId(Integer.parseInt(cursor.getString(0)));
                app.setPackageName(cursor.getString(1));

                appList.add(app);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return appList;
    }


}
