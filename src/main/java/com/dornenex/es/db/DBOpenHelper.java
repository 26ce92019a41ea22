/*
 * Creates and upgrades the SQLite database that holds email recipients, saved scales, users and
 * measurement records. The column names here must match the strings that the services use to read
 * and write these tables.
 */
package com.dornenex.es.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库：邮件、蓝牙设备、用户、记录
 *
 */
public class DBOpenHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "healthscale.db";
	private static final int VERSION = 1;

	public DBOpenHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists emails(id integer primary key autoincrement, name varchar(50), email varchar(100))");
		// deviceid is unique, so inserting the same scale twice fails instead of adding a second
		// row.
		db.execSQL("create table if not exists bdevices(deviceid varchar(50) unique, devicename varchar(50))");
		db.execSQL("create table if not exists users(id integer primary key autoincrement, ugroup varchar(10), username varchar(50),"
				+ " sex varchar(2), level varchar(2), uniqueid varchar(50), bheigth real, ageyear integer, agemonth integer,"
				+ " scaletype varchar(10), number integer, danwei varchar(10), per_photo varchar(200))");
		// Each reading is stored twice, as text in the s-columns and as a number in the r-columns.
		// RecordService fills both from one Records object.
		db.execSQL("create table if not exists records(id integer primary key autoincrement, useid integer, scaletype varchar(10),"
				+ " ugroup varchar(10), level varchar(2), sex varchar(2), sage varchar(10), sheight varchar(10),"
				+ " sweight varchar(20), sbodyfat varchar(20), sbone varchar(20), smuscle varchar(20), svisceralfat varchar(20),"
				+ " sbodywater varchar(20), sbmr varchar(20), sbmi varchar(20),"
				+ " rweight real, rbmi real, rbodyfat real, rbodywater real, rbone real, rmuscle real,"
				+ " rbmr integer, rvisceralfat integer, bodyage integer,"
				+ " recordtime varchar(30), comparerecord varchar(20), rphoto varchar(200))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Raising VERSION drops all four tables and rebuilds them empty, so every stored row is
		// lost.
		db.execSQL("drop table if exists emails");
		db.execSQL("drop table if exists bdevices");
		db.execSQL("drop table if exists users");
		db.execSQL("drop table if exists records");
		onCreate(db);
	}

}
