/*
 * Keeps drafts in the SQLite table "Draft" through one shared instance. getInstance opens the
 * database once. insert stamps each draft with the current time and stores its picture list as a
 * JSON array string. getAllData rebuilds a Draft from every row, and delete removes rows by that
 * time stamp. A draft passed to delete must therefore carry the time insert gave it: either the
 * object passed to insert, which is updated in place, or one read back by getAllData.
 */
package com.qualatia.tips.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.qualatia.tips.entity.Draft;
import com.qualatia.tips.utils.L;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DraftHelp {
	private SQLiteDatabase db = null;
	private static DraftHelp draftHelp = null;
	private final String DB_NAME = "draft.db";
	private final int DB_VERSION = 1;
	
	private DraftHelp(Context context){
		DraftDB df = new DraftDB(context, DB_NAME, null, DB_VERSION);
		db = df.getReadableDatabase();
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance. Once the instance
	 * exists, the context passed by later calls is ignored.
	 */
	public static synchronized DraftHelp getInstance(Context context){
		if(draftHelp == null){
			draftHelp = new DraftHelp(context);
		}
		return draftHelp;
	}
	/**
	 * 直接插入一个草稿对象
	 * @param draft
	 */
	public void insert(Draft draft) {
		// Overwrites any earlier time on the passed object. This millisecond value is the only key
		// delete matches on, so drafts stored with the same time are all removed by one delete.
		draft.setTime(String.valueOf(System.currentTimeMillis()));
		ContentValues values = new ContentValues();
		values.put("time", draft.getTime());
		values.put("type", draft.getType());
		values.put("id", draft.getId());
		values.put("score", draft.getScore());
		values.put("text", draft.getText());
		values.put("topicId", draft.getTopicId());
		List<String> pics = draft.getPics();
		JSONArray mArray = new JSONArray();
		// A null or empty list still stores "[]", so getAllData reads it back as an empty list.
		// For example, pics a and b are stored as ["a","b"].
		if(pics != null && !pics.isEmpty()){
			for(String pic:pics){
				mArray.put(pic);
			}
		}
		values.put("picUris", mArray.toString());
		db.insert("Draft", null, values);
		L.e("tag","已经插入");
	}
	
	/**
	 * @return ArrayList<Draft> 返回数据库中所有草稿对象
	 */
	public ArrayList<Draft> getAllData() {
		final ArrayList<Draft> mList = new ArrayList<Draft>();
		String select = "select * from Draft";
		Cursor c = db.rawQuery(select, null);
		while (c.moveToNext()) {
			Draft draft = new Draft();
			String time = c.getString(c.getColumnIndex("time"));
			int type = c.getInt(c.getColumnIndex("type"));
			String id = c.getString(c.getColumnIndex("id"));
			int score = c.getInt(c.getColumnIndex("score"));
			String text = c.getString(c.getColumnIndex("text"));
			String picUris = c.getString(c.getColumnIndex("picUris"));
			final ArrayList<String> picList = new ArrayList<String>();
			
			  // A null or empty column gives an empty list. A string that does not parse as a JSON
			  // array is logged and also leaves the list empty.
			  if (!TextUtils.isEmpty(picUris)) {
				try {
					JSONArray mArray = new JSONArray(picUris);
					for (int i = 0; i < mArray.length(); i++) {
						String pic = mArray.getString(i);
						picList.add(pic);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			  }
			draft.setId(id);
			draft.setTime(time);
			draft.setScore(score);
			draft.setText(text);
			draft.setType(type);
			draft.setTopicId(c.getString(c.getColumnIndex("topicId")));
			draft.setPics(picList);
			mList.add(draft);
		}
		c.close();
		return mList;
	}
	
	/**
	 * @param draft 删除该草稿对象
	 */
	public void delete(Draft draft){
		String time = draft.getTime();
		// Removes every row whose time equals this draft's time, and does nothing if none match.
		String delete = "delete from Draft where time = ?";
		db.execSQL(delete, new Object[]{time});
	}
}
