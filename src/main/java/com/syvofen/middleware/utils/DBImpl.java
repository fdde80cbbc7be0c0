/*
 * Stores and reads UserInfo rows in the user table through DBHelper, opening and closing a fresh
 * database for each call. upDateUserInfo writes all eight properties as one row with
 * replace-on-conflict. getUserInfos maps every row back, column by column, into a new list.
 */
package com.syvofen.middleware.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBImpl implements DBInterface {

    @Override
    public void upDateUserInfo(Context context, UserInfo info) {
        // A new helper and connection on each call, closed before the method returns.
        SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("openid", info.getOpenId());
        values.put("username", info.getUserName());
        values.put("userid", info.getUserId());
        values.put("serverid", info.getServerId());
        values.put("usertype", info.getUserType());
        values.put("level", info.getLevel());
        values.put("logintype", info.getLoginType());
        values.put("custom", info.getCustom());
        // UNIQUE(openid,userid) turns the insert into a replace for a known user
        db.insertWithOnConflict("user", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    @Override
    public List<UserInfo> getUserInfos(Context context) {
        SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
        // Reads all columns of all rows in the table's own order; an empty table gives an empty
        // list.
        Cursor c = db.query("user", null, null, null, null, null, null);
        List<UserInfo> list = new ArrayList<UserInfo>();
        while (c.moveToNext()) {
            UserInfo info = new UserInfo();
            // getColumnIndexOrThrow throws if a column is missing, rather than reading index -1.
            info.setOpenId(c.getString(c.getColumnIndexOrThrow("openid")));
            info.setUserName(c.getString(c.getColumnIndexOrThrow("username")));
            info.setUserId(c.getString(c.getColumnIndexOrThrow("userid")));
            info.setServerId(c.getString(c.getColumnIndexOrThrow("serverid")));
            info.setUserType(c.getString(c.getColumnIndexOrThrow("usertype")));
            info.setLevel(c.getString(c.getColumnIndexOrThrow("level")));
            info.setLoginType(c.getString(c.getColumnIndexOrThrow("logintype")));
            info.setCustom(c.getString(c.getColumnIndexOrThrow("custom")));
            list.add(info);
        }
        c.close();
        db.close();
        return list;
    }
}
