/*
 * Stores device names keyed by a device id in the bdevices table of the app's SQLite database.
 * Writers open a writable handle lazily and keep it in dbs for reuse; getAllDatas opens a readable
 * one, closes it and clears dbs, so the next writer reopens.
 */
package com.dornenex.es.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dornenex.es.db.DBOpenHelper;
import com.dornenex.es.entity.BlueDevice;

import java.util.ArrayList;
import java.util.List;

public class BlueDeviceService {
	private DBOpenHelper dbHelper;
	private SQLiteDatabase dbs;

	public BlueDeviceService(Context context) {
		dbHelper = new DBOpenHelper(context);
	}

	/**
	 * 保存设备（deviceid, devicename），出错时忽略
	 */
	public void save(BlueDevice device) throws Exception {
		// Any failure, including a null device, is swallowed here, so callers never see an
		// exception from save.
		try {
			if (dbs == null) {
				dbs = dbHelper.getWritableDatabase();
			}
			dbs.execSQL("insert into bdevices(deviceid,devicename) values(?,?)", new Object[] { device.getUuid(), device.getDeviceName() });
		} catch (Exception e) {}

	}

	public void delete(BlueDevice device) throws Exception {
		if (dbs == null) {
			dbs = dbHelper.getWritableDatabase();
		}

		// Removes every row whose deviceid matches, so repeated saves of one id are all deleted.
		dbs.execSQL("delete from bdevices where deviceid=?", new Object[] { device.getUuid() });

	}

	public void update(BlueDevice device) throws Exception {
		if (dbs == null) {
			dbs = dbHelper.getWritableDatabase();
		}
		// If execSQL throws, setTransactionSuccessful is skipped and endTransaction rolls the
		// change back.
		dbs.beginTransaction();
		try {
			dbs.execSQL("update  bdevices set devicename=? where deviceid=? ",
					new Object[] {device.getDeviceName(), device.getUuid() });
			dbs.setTransactionSuccessful();
		} finally {
			dbs.endTransaction();
		}
	}

	public List<BlueDevice> getAllDatas() throws Exception {
		// Reassigns dbs unconditionally, replacing any writable handle kept from earlier writes.
		dbs = dbHelper.getReadableDatabase();
		String sql = "select * from bdevices ";

		Cursor cursor = dbs.rawQuery(sql, null);
		List<BlueDevice> devices = new ArrayList<BlueDevice>();

		while (cursor.moveToNext()) {
			String uuid = cursor.getString(cursor.getColumnIndex("deviceid"));
			String name= cursor.getString(cursor.getColumnIndex("devicename"));
			
			devices.add(new BlueDevice(uuid, name));
		}
		cursor.close();
		// Closing and nulling dbs makes the next save, delete or update open a fresh writable
		// database.
		dbs.close();
		dbs = null;
		return devices;

	}

}
