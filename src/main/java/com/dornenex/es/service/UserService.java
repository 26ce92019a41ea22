/*
 * Stores scale users in the users table of DBOpenHelper's database and answers lookups by id, by
 * group and by scale type. Every read goes through query, which builds UserModel objects in
 * ascending id order. Every write goes through toValues, which leaves id out, so the database
 * assigns it on insert and update keeps it. Groups are the letter P plus a number; getMaxGroup and
 * getAddUserGroup parse them with groupNumber to find the highest slot in use and the first free
 * one for a scale.
 */
package com.dornenex.es.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dornenex.es.constant.UtilConstants;
import com.dornenex.es.db.DBOpenHelper;
import com.dornenex.es.entity.UserModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户的增删改查
 *
 */
public class UserService {
	private DBOpenHelper dbHelper;

	public UserService(Context context) {
		dbHelper = new DBOpenHelper(context);
	}

	public void save(UserModel user) throws Exception {
		SQLiteDatabase dbs = dbHelper.getWritableDatabase();
		long id = dbs.insertOrThrow("users", null, toValues(user));
		// The row id from insertOrThrow is written back into the model so later update, delete or
		// find calls can address the row; insertOrThrow throws on failure rather than returning
		// -1.
		user.setId((int) id);
	}

	public void update(UserModel user) throws Exception {
		SQLiteDatabase dbs = dbHelper.getWritableDatabase();
		// Only the row whose id equals the model's id is changed; every column in toValues is
		// overwritten.
		dbs.update("users", toValues(user), "id=?", new String[] { "" + user.getId() });
	}

	public void delete(int id) throws Exception {
		SQLiteDatabase dbs = dbHelper.getWritableDatabase();
		dbs.execSQL("delete from users where id=?", new Object[] { id });
	}

	public UserModel find(int id) throws Exception {
		List<UserModel> list = query("id=?", new String[] { "" + id });
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 按组号和秤型找用户，没有时返回 null
	 */
	public UserModel findUserByGroupAndScale(String group, String scale) throws Exception {
		List<UserModel> list = query("ugroup=? and scaletype=?", new String[] { group, scale });
		// If several users share the group and scale, the one with the lowest id is returned.
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 该秤的全部用户，按添加先后
	 */
	public List<UserModel> getAllUserByScaleType(String scale) throws Exception {
		return query("scaletype=?", new String[] { scale });
	}

	public List<UserModel> getAllDataByScaleType(String scale) throws Exception {
		return getAllUserByScaleType(scale);
	}

	/**
	 * 该秤已用的最大组号（P1..P9 为 1..9，P0 排在第十记为 10），没有用户时为 0。
	 * 小于 MAX_GROUP 时还能新增用户。
	 */
	public int getMaxGroup(String scale) throws Exception {
		int max = 0;
		for (UserModel user : getAllUserByScaleType(scale)) {
			int n = groupNumber(user.getGroup());
			// Example: groups P2 and P0 give ranks 2 and MAX_GROUP, so the result is MAX_GROUP; a
			// malformed group gives -1 and is skipped by the n >= 0 test.
			int rank = n == 0 ? UtilConstants.MAX_GROUP : n;
			if (n >= 0 && rank > max) {
				max = rank;
			}
		}
		return max;
	}

	/**
	 * 新用户的组号：P1..P9、P0 中第一个未被占用的，都占用时为 ""
	 */
	public String getAddUserGroup(String scale) throws Exception {
		List<Integer> used = new ArrayList<Integer>();
		for (UserModel user : getAllUserByScaleType(scale)) {
			// Malformed groups add -1, which no candidate from 0 to 9 equals, so they never block
			// a slot.
			used.add(groupNumber(user.getGroup()));
		}
		for (int i = 1; i <= UtilConstants.MAX_GROUP; i++) {
			// i % 10 keeps 1..9 and turns 10 into 0, giving the order P1..P9 then P0. Example:
			// used {1, 2} returns "P3".
			int n = i % 10;
			if (!used.contains(n)) {
				return "P" + n;
			}
		}
		return "";
	}

	private List<UserModel> query(String where, String[] args) {
		SQLiteDatabase dbs = dbHelper.getReadableDatabase();
		// A null column list fetches every column, which the getColumnIndex calls below rely on.
		Cursor cursor = dbs.query("users", null, where, args, null, null, "id asc");
		List<UserModel> list = new ArrayList<UserModel>();
		while (cursor.moveToNext()) {
			UserModel user = new UserModel();
			user.setId(cursor.getInt(cursor.getColumnIndex("id")));
			user.setGroup(cursor.getString(cursor.getColumnIndex("ugroup")));
			user.setUserName(cursor.getString(cursor.getColumnIndex("username")));
			user.setSex(cursor.getString(cursor.getColumnIndex("sex")));
			user.setLevel(cursor.getString(cursor.getColumnIndex("level")));
			user.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueid")));
			user.setBheigth(cursor.getFloat(cursor.getColumnIndex("bheigth")));
			user.setAgeYear(cursor.getInt(cursor.getColumnIndex("ageyear")));
			user.setAgeMonth(cursor.getInt(cursor.getColumnIndex("agemonth")));
			user.setScaleType(cursor.getString(cursor.getColumnIndex("scaletype")));
			user.setNumber(cursor.getInt(cursor.getColumnIndex("number")));
			// The stored unit string goes through UtilConstants.unit, the same call
			// LoadingActivity applies to the saved unit.
			user.setDanwei(UtilConstants.unit(cursor.getString(cursor.getColumnIndex("danwei"))));
			user.setPer_photo(cursor.getString(cursor.getColumnIndex("per_photo")));
			list.add(user);
		}
		cursor.close();
		return list;
	}

	private ContentValues toValues(UserModel user) {
		ContentValues values = new ContentValues();
		values.put("ugroup", user.getGroup());
		values.put("username", user.getUserName());
		values.put("sex", user.getSex());
		values.put("level", user.getLevel());
		values.put("uniqueid", user.getUniqueID());
		values.put("bheigth", user.getBheigth());
		values.put("ageyear", user.getAgeYear());
		values.put("agemonth", user.getAgeMonth());
		values.put("scaletype", user.getScaleType());
		values.put("number", user.getNumber());
		// A user without a unit is stored with the unit chosen at that moment.
		values.put("danwei", user.getDanwei() != null ? user.getDanwei() : UtilConstants.CHOICE_KG);
		values.put("per_photo", user.getPer_photo());
		return values;
	}

	/** "P3" -> 3，不是组号时 -1 */
	private static int groupNumber(String group) {
		// Example: "P3" gives 3 and "P0" gives 0; null, "P" or "Px" give -1; any number after P
		// that parses, such as "P12", is returned as is.
		if (group != null && group.length() > 1 && group.charAt(0) == 'P') {
			try {
				return Integer.parseInt(group.substring(1));
			} catch (NumberFormatException e) {
			}
		}
		return -1;
	}

}
