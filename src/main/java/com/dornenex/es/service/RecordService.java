/*
 * Reads and writes measurement records in the records table through DBOpenHelper. Saving stamps
 * the current time and copies the new row id back into the Records object. Every lookup filters by
 * scale code and group, orders by record time with id breaking ties, and may cap the row count.
 * Readers given a height above 0 replace each record's BMI with one computed from that height, on
 * the returned objects only.
 */
package com.dornenex.es.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dornenex.es.db.DBOpenHelper;
import com.dornenex.es.entity.Records;
import com.dornenex.es.util.UtilTooth;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 测量记录的增删改查
 *
 */
public class RecordService {
	/**
	 * Placeholders are filled by position, so query args must give the scale first, then the
	 * group.
	 */
	private static final String BY_SCALE_GROUP = "scaletype=? and ugroup=?";
	/**
	 * recordtime is text, so rows sort by string comparison. id settles ties between records saved
	 * with the same time string, since later inserts get larger ids.
	 */
	private static final String OLDEST_FIRST = "recordtime asc, id asc";
	private static final String NEWEST_FIRST = "recordtime desc, id desc";

	private DBOpenHelper dbHelper;

	public RecordService(Context context) {
		dbHelper = new DBOpenHelper(context);
	}

	/**
	 * 保存记录，记录时间为现在
	 */
	public void save(Records record) throws Exception {
		// Any time already set on the passed record is overwritten.
		record.setRecordTime(UtilTooth.timeToString(new Date()));
		SQLiteDatabase dbs = dbHelper.getWritableDatabase();
		// insertOrThrow raises an SQLException on failure instead of returning -1. The returned
		// row id is narrowed to int for the Records field.
		long id = dbs.insertOrThrow("records", null, toValues(record));
		record.setId((int) id);
	}

	public void delete(Records record) throws Exception {
		SQLiteDatabase dbs = dbHelper.getWritableDatabase();
		// Only the id is used; a record never saved has id 0, which matches no autoincrement row.
		dbs.execSQL("delete from records where id=?", new Object[] { record.getId() });
	}

	/**
	 * 删除该秤该组的全部记录
	 */
	public void deleteByUserAndScale(String group, String scale) throws Exception {
		SQLiteDatabase dbs = dbHelper.getWritableDatabase();
		// The argument order here is group then scale, matching this statement's placeholders
		// rather than BY_SCALE_GROUP.
		dbs.execSQL("delete from records where ugroup=? and scaletype=?", new Object[] { group, scale });
	}

	public void updatePhoto(int id, String path) {
		SQLiteDatabase dbs = dbHelper.getWritableDatabase();
		dbs.execSQL("update records set rphoto=? where id=?", new Object[] { path, id });
	}

	/**
	 * 该秤该组最新的一条，没有时返回 null
	 */
	public Records findLastRecordsByScaleType(String scale, String group) throws Exception {
		// Sorting newest first with a limit of "1" leaves only the latest row.
		List<Records> list = query(new String[] { scale, group }, NEWEST_FIRST, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 该秤该组最新的两条，按时间先后
	 */
	public List<Records> findLastTowRecordsByScaleType(String scale, String group) throws Exception {
		List<Records> list = query(new String[] { scale, group }, NEWEST_FIRST, "2");
		// The two newest rows arrive newest first, so reversing them gives older then newer. With
		// one or no record, the list has one or zero entries.
		Collections.reverse(list);
		return list;
	}

	/**
	 * 该秤该组的全部记录，按时间先后；height（cm）大于 0 时用它算 BMI
	 */
	public List<Records> getAllDatasByScaleAndGroup(String scale, String group, float height) throws Exception {
		return withBmi(query(new String[] { scale, group }, OLDEST_FIRST, null), height);
	}

	/**
	 * 同上，最新的在前
	 */
	public List<Records> getAllDatasByScaleAndGroupDesc(String scale, String group, float height) throws Exception {
		return withBmi(query(new String[] { scale, group }, NEWEST_FIRST, null), height);
	}

	private List<Records> withBmi(List<Records> list, float height) {
		// height is in centimetres and is divided by 100 to get metres; for example, 175 becomes
		// 1.75. countBMI2 then gives the number for rbmi and countBMI the text for sbmi. A height
		// of 0 or below keeps the stored BMI.
		if (height > 0) {
			for (Records r : list) {
				r.setRbmi(UtilTooth.countBMI2(r.getRweight(), height / 100f));
				r.setSbmi(UtilTooth.countBMI(r.getRweight(), height / 100f));
			}
		}
		return list;
	}

	private List<Records> query(String[] args, String order, String limit) {
		SQLiteDatabase dbs = dbHelper.getReadableDatabase();
		Cursor c = dbs.query("records", null, BY_SCALE_GROUP, args, null, null, order, limit);
		List<Records> list = new ArrayList<Records>();
		// Each row becomes a new Records filled column by column by name, so the order of the
		// table's columns does not matter.
		while (c.moveToNext()) {
			Records r = new Records();
			r.setId(c.getInt(c.getColumnIndex("id")));
			r.setUseId(c.getInt(c.getColumnIndex("useid")));
			r.setScaleType(c.getString(c.getColumnIndex("scaletype")));
			r.setUgroup(c.getString(c.getColumnIndex("ugroup")));
			r.setLevel(c.getString(c.getColumnIndex("level")));
			r.setSex(c.getString(c.getColumnIndex("sex")));
			r.setsAge(c.getString(c.getColumnIndex("sage")));
			r.setsHeight(c.getString(c.getColumnIndex("sheight")));
			r.setSweight(c.getString(c.getColumnIndex("sweight")));
			r.setSbodyfat(c.getString(c.getColumnIndex("sbodyfat")));
			r.setSbone(c.getString(c.getColumnIndex("sbone")));
			r.setSmuscle(c.getString(c.getColumnIndex("smuscle")));
			r.setSvisceralfat(c.getString(c.getColumnIndex("svisceralfat")));
			r.setSbodywater(c.getString(c.getColumnIndex("sbodywater")));
			r.setSbmr(c.getString(c.getColumnIndex("sbmr")));
			r.setSbmi(c.getString(c.getColumnIndex("sbmi")));
			r.setRweight(c.getFloat(c.getColumnIndex("rweight")));
			r.setRbmi(c.getFloat(c.getColumnIndex("rbmi")));
			r.setRbodyfat(c.getFloat(c.getColumnIndex("rbodyfat")));
			r.setRbodywater(c.getFloat(c.getColumnIndex("rbodywater")));
			r.setRbone(c.getFloat(c.getColumnIndex("rbone")));
			r.setRmuscle(c.getFloat(c.getColumnIndex("rmuscle")));
			r.setRbmr(c.getInt(c.getColumnIndex("rbmr")));
			r.setRvisceralfat(c.getInt(c.getColumnIndex("rvisceralfat")));
			r.setBodyAge(c.getInt(c.getColumnIndex("bodyage")));
			r.setRecordTime(c.getString(c.getColumnIndex("recordtime")));
			r.setCompareRecord(c.getString(c.getColumnIndex("comparerecord")));
			r.setRphoto(c.getString(c.getColumnIndex("rphoto")));
			list.add(r);
		}
		c.close();
		return list;
	}

	private ContentValues toValues(Records r) {
		// id is left out so SQLite assigns the next autoincrement value; every other column is
		// copied from the record.
		ContentValues v = new ContentValues();
		v.put("useid", r.getUseId());
		v.put("scaletype", r.getScaleType());
		v.put("ugroup", r.getUgroup());
		v.put("level", r.getLevel());
		v.put("sex", r.getSex());
		v.put("sage", r.getsAge());
		v.put("sheight", r.getsHeight());
		v.put("sweight", r.getSweight());
		v.put("sbodyfat", r.getSbodyfat());
		v.put("sbone", r.getSbone());
		v.put("smuscle", r.getSmuscle());
		v.put("svisceralfat", r.getSvisceralfat());
		v.put("sbodywater", r.getSbodywater());
		v.put("sbmr", r.getSbmr());
		v.put("sbmi", r.getSbmi());
		v.put("rweight", r.getRweight());
		v.put("rbmi", r.getRbmi());
		v.put("rbodyfat", r.getRbodyfat());
		v.put("rbodywater", r.getRbodywater());
		v.put("rbone", r.getRbone());
		v.put("rmuscle", r.getRmuscle());
		v.put("rbmr", r.getRbmr());
		v.put("rvisceralfat", r.getRvisceralfat());
		v.put("bodyage", r.getBodyAge());
		v.put("recordtime", r.getRecordTime());
		v.put("comparerecord", r.getCompareRecord());
		v.put("rphoto", r.getRphoto());
		return v;
	}

}
