// Replacement for the maker's unpublished library: the saved locations, in a SQLite table.
package com.rustybrick.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rustybrick.location.LocationInfo;

public class LocationTable {
    private final String tableName;

    public LocationTable(String tableName) {
        this.tableName = tableName;
    }

    private SQLiteDatabase open(Context context) {
        return new SQLiteOpenHelper(context.getApplicationContext(), "siddurlib.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                        + " time_zone TEXT, latitude REAL, longitude REAL, elevation REAL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    /** Saves the location; the same name saved again updates its row. Returns the row id. */
    public long save(Context context, LocationInfo info) {
        ContentValues v = new ContentValues();
        v.put("name", info.name);
        v.put("time_zone", info.timeZone);
        v.put("latitude", info.latitude);
        v.put("longitude", info.longitude);
        v.put("elevation", info.elevation);
        try (SQLiteDatabase db = open(context);
             Cursor c = db.query(tableName, new String[]{"_id"}, "name = ?", new String[]{String.valueOf(info.name)}, null, null, null)) {
            if (c.moveToFirst()) {
                info.id = c.getLong(0);
                db.update(tableName, v, "_id = ?", new String[]{String.valueOf(info.id)});
            } else {
                info.id = db.insert(tableName, null, v);
            }
        }
        return info.id;
    }

    public LocationInfo load(Context context, long id) {
        try (SQLiteDatabase db = open(context);
             Cursor c = db.query(tableName, null, "_id = ?", new String[]{String.valueOf(id)}, null, null, null)) {
            if (!c.moveToFirst())
                return null;
            LocationInfo info = new LocationInfo();
            info.id = id;
            info.name = c.getString(c.getColumnIndexOrThrow("name"));
            info.timeZone = c.getString(c.getColumnIndexOrThrow("time_zone"));
            info.latitude = c.getDouble(c.getColumnIndexOrThrow("latitude"));
            info.longitude = c.getDouble(c.getColumnIndexOrThrow("longitude"));
            info.elevation = c.getDouble(c.getColumnIndexOrThrow("elevation"));
            return info;
        }
    }
}
