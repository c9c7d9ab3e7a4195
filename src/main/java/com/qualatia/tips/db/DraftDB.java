/*
 * SQLite helper for the Draft table of posts that failed to send, with columns for time, type, id,
 * score, text, picture URIs and topic id.
 */
package com.qualatia.tips.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 草稿数据库：表 Draft，每行一篇发布失败的旅图/攻略，picUris 为图片路径的 json 数组
 */
public class DraftDB extends SQLiteOpenHelper {

	public DraftDB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The table has no primary key, so identical rows can exist side by side.
		db.execSQL("create table if not exists Draft(time TEXT, type INTEGER, id TEXT, score INTEGER, "
				+ "text TEXT, picUris TEXT, topicId TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table, so all saved drafts are lost on upgrade.
		db.execSQL("drop table if exists Draft");
		onCreate(db);
	}
}
