/*
 * Stores a user's id, name and photo in the SQLite table "user" behind one shared instance. It
 * turns a stored row back into a messaging-library UserInfo whose photo becomes a Uri. insert
 * writes a row and then looks it up again. getUserInfo returns the first row matching the uid, or
 * null when there is none.
 */
package com.qualatia.tips.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import io.rong.imlib.model.UserInfo;

public class UserInfoHelp {

    private final String DB_NAME = "userinfo.db";
    private final int DB_VERSION = 1;

    private static UserInfoHelp userInfoHelp = null;
    private SQLiteDatabase db = null;

    private UserInfoHelp(Context context) {
        final UserInfoDB df = new UserInfoDB(context, DB_NAME, null, DB_VERSION);
        db = df.getReadableDatabase();
    }

    public static synchronized UserInfoHelp getInstance(Context context) {
        if (userInfoHelp == null) {
            userInfoHelp = new UserInfoHelp(context);
        }
        return userInfoHelp;
    }

    /**
     * 插入一个user对象
     *
     * @param uid
     * @param uname
     * @param photo
     */
    public void insert(long uid, String uname, String photo) {

        final ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("uname", uname);
        values.put("photo", photo);
        db.insert("user", null, values);
        // The UserInfo returned by this lookup is not used here.
        getUserInfo(uid);

    }

    /**
     * 根据uid查询相关的用户信息
     *
     * @param uid
     * @return
     */
    public UserInfo getUserInfo(long uid) {
        UserInfo userInfo = null;
        // uid is a long, so concatenation produces a quoted literal such as uid = '42'.
        String selected = "select * from user where uid = '" + uid + "'";
        final Cursor c = db.rawQuery(selected, null);
        // Only the first matching row is read; any further rows for the same uid are ignored.
        if (c.moveToNext()) {
            long uid1 = c.getLong(c.getColumnIndex("uid"));
            String uname = c.getString(c.getColumnIndex("uname"));
            String photo = c.getString(c.getColumnIndex("photo"));
            Uri uri = null;
            // A null or empty photo leaves the Uri null rather than parsing an empty string.
            if (!TextUtils.isEmpty(photo)) {
                uri = Uri.parse(photo);
            }
            userInfo = new UserInfo(String.valueOf(uid1), uname, uri);
        }
        c.close();

        return userInfo;
    }

}
