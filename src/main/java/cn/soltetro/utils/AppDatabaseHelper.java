/*
 * Opens one shared SQLite database with three tables (user_raise, thirdpart and collection) and
 * brings the collection table's columns up to schema version 4. getInstance builds the helper once
 * per process, bound to the application context, and opens the database right away so that any
 * creation or upgrade runs inside that first call. onCreate builds the full current schema for a
 * new install, and onUpgrade adds the collection columns an older file lacks.
 */
package cn.soltetro.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "DatabaseHelper";
    private static final String DB_NAME = "soltetro.db";
    private static final int DB_VERSION = 4;

    /**
     * Process-wide helper, created lazily under the class lock in getInstance and returned to
     * every later caller.
     */
    private static AppDatabaseHelper instance;

    private AppDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized AppDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept instead of the caller's, so this long-lived instance
            // does not keep the caller's own context alive.
            instance = new AppDatabaseHelper(context.getApplicationContext());
            // Opening the database here makes SQLiteOpenHelper run onCreate or onUpgrade on the
            // first caller's thread, and the version the open file reports is then logged.
            int version = instance.getReadableDatabase().getVersion();
            AppLog.info("dbVersion " + version);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A new install gets every version-4 column at once, including myindex and the three
        // newest_chap columns, so it needs no upgrade steps.
        db.execSQL("create table user_raise(_id integer primary key autoincrement ,user_name varchar,team_id varchar,schedule_id varchar,"
                + "team_name varchar,schedule_name varchar)");
        db.execSQL("create table thirdpart(_id integer primary key autoincrement ,userid varchar,token varchar,expires_in varchar,platform_name varchar,meta varchar)");
        db.execSQL("create table collection(_id integer primary key autoincrement," 
                + "id varchar,rtp varchar,rid varchar,rne varchar,rul varchar,curact varchar,sn varchar,lstact varchar,act varchar,logo varchar, name varchar,"
                + "ename varchar, author varchar, url varchar, updatetime varchar, meta varchar,autodownload varchar,myindex integer,newest_chap_name varchar,newest_chap_time varchar,newest_chap_id varchar)");
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        
        // 4 version 
        if(newVersion == 4)
        {
            AppLog.info("db onUpgrade v 4 ");
            
            db.execSQL("alter table collection add column newest_chap_name varchar");
            db.execSQL("alter table collection add column newest_chap_time varchar");
            db.execSQL("alter table collection add column newest_chap_id varchar");
        }
        
        // 2 version 
        // Version 2 adds only myindex here. The version-3 schema is assumed to have it already.
        if(oldVersion == 2)
        {
            db.execSQL("alter table collection add column myindex integer");
        }
        
        // A version-1 database gets these three columns and myindex, which the version-2 branch
        // above adds only for oldVersion 2.
        if(oldVersion == 1)
        {
            db.execSQL("alter table collection add column rne varchar");
            db.execSQL("alter table collection add column rul varchar");
            db.execSQL("alter table collection add column autodownload varchar");
            db.execSQL("alter table collection add column myindex integer");
        }
    }

}
