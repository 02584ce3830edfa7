/*
 * Creates the SQLite User table the first time a database file is opened. Each row is one day's
 * record keyed by its date text, with integer columns such as weight, sport, goal and pass.
 */
package com.example.likang;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Because date is the primary key, a second insert with the same date text fails.
     */
    public static final String CREATE_TABLE = "create table User ("
            + "date text primary key,"
            + "bmi text,"
            + "weight integer,"
            + "cup integer,"
            + "sport integer,"
            + "goal integer,"
            + "pass integer,"
            + "score integer)";

    public MyDatabaseHelper(Context context, String name,
                            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
