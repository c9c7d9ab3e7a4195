/*
 * SQLite helper for the user table, which maps a uid to a name and a photo.
 */
package com.qualatia.tips.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 聊天用户信息数据库：表 user，记录 uid 对应的昵称和头像
 */
public class UserInfoDB extends SQLiteOpenHelper {

	public UserInfoDB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// uid is not unique, so the same uid can have several rows.
		db.execSQL("create table if not exists user(uid INTEGER, uname TEXT, photo TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops the table together with every cached row.
		db.execSQL("drop table if exists user");
		onCreate(db);
	}
}
