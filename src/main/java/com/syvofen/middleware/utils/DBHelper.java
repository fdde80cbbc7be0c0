/*
 * Opens SQLite database "i9133.db" at version 1 and, when the database is first created, adds a
 * user table of eight varchar columns in which each openid and userid pair is unique. onUpgrade is
 * empty, so raising DBVERSION does not change the schema.
 */
package com.syvofen.middleware.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    private static final String DBNAME = "i9133.db";
    private static final int DBVERSION = 1;

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                    int version) {
        super(context, name, factory, version);

    }

    public DBHelper(Context context) {
        this(context, DBNAME, null, DBVERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // "if not exists" makes this statement a no-op when the table is already there.
        db.execSQL("create table if not exists user(openid varchar,username varchar,userid varchar,serverid varchar,usertype varchar,level varchar,logintype varchar,custom varchar,UNIQUE(openid,userid))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
