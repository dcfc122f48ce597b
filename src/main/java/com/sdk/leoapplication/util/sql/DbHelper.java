/*
 * Keeps the login history in a SQLite table with one row per username, newest first. saveUser uses
 * REPLACE on the UNIQUE username column, so SQLite deletes the old row and inserts a new one. With
 * AUTOINCREMENT the new row always gets a larger _id than any earlier one, so getAllUser, ordered
 * by _id DESC, returns the account just saved first. getInstance builds the single helper from the
 * SDK's Application, so the SDK must hold its application before the first call.
 */
package com.sdk.leoapplication.util.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sdk.leoapplication.SDK;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录历史数据库，最近登录的账号在前
 */
public class DbHelper extends SQLiteOpenHelper {
    private static final String TABLE = "users";
    /**
     * One shared helper for the process; tests set it back to null by reflection between runs.
     */
    private static DbHelper instance;

    private DbHelper(Context context) {
        super(context, "leo_users.db", null, 1);
    }

    /**
     * Synchronized so two threads calling at once cannot each build a helper.
     */
    public static synchronized DbHelper getInstance() {
        if (instance == null) {
            instance = new DbHelper(SDK.getInstance().getApplication());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " username TEXT UNIQUE, password TEXT, token TEXT, uid TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** 保存账号；已有的账号替换后排到最前 */
    public void saveUser(String username, String password, String token, String uid) {
        // If the username is already present, the old row with its password, token and uid is
        // replaced whole, not merged.
        ContentValues values = new ContentValues();
        values.put("username", username);
        values.put("password", password);
        values.put("token", token);
        values.put("uid", uid);
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<UserData> getAllUser() {
        List<UserData> users = new ArrayList<>();
        // Column indexes 0 to 3 below follow the order of this projection; an empty table yields
        // an empty list.
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"username", "password", "token", "uid"},
                null, null, null, null, "_id DESC")) {
            while (cursor.moveToNext()) {
                UserData user = new UserData();
                user.username = cursor.getString(0);
                user.password = cursor.getString(1);
                user.token = cursor.getString(2);
                user.uid = cursor.getString(3);
                users.add(user);
            }
        }
        return users;
    }

    public void removeUser(UserData user) {
        // Matches on username alone, the column kept unique, so the other fields of the passed
        // object are ignored.
        getWritableDatabase().delete(TABLE, "username = ?", new String[]{user.username});
    }
}
