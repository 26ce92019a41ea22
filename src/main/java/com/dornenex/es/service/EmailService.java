/*
 * Saves, lists and deletes name and address pairs in the emails table. save and getAll each open
 * and close their own handle; delete opens a writable one and leaves it open in dbs.
 */
package com.dornenex.es.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dornenex.es.db.DBOpenHelper;
import com.dornenex.es.entity.Email;

import java.util.ArrayList;

public class EmailService {
	private DBOpenHelper dbHelper;
	private SQLiteDatabase dbs;

	public EmailService(Context context) {
		dbHelper = new DBOpenHelper(context);
	}

	public void save(Email email) throws Exception {

		// Entries with no address are skipped silently rather than inserted.
		if (email != null && email.getEmail() != null) {
			dbs = dbHelper.getWritableDatabase();

			dbs.execSQL("insert into emails(name,email) values(?,?)", new Object[] { email.getName(), email.getEmail() });
			dbs.close();
		}

	}

	public ArrayList<Email> getAll() {
		dbs = dbHelper.getReadableDatabase();
		// Ordered by id descending, so higher ids come first.
		String sql = "select * from emails order by id desc";
		Cursor cursor = dbs.rawQuery(sql, null);

		ArrayList<Email> list = new ArrayList<Email>();

		while (cursor.moveToNext()) {

			int id = cursor.getInt(cursor.getColumnIndex("id"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String email = cursor.getString(cursor.getColumnIndex("email"));

			list.add(new Email(id, name, email));
		}
		cursor.close();
		dbs.close();

		return list;

	}

	/**
	 * Removes the row with this id; an unknown id changes nothing.
	 */
	public void delete(int eID) throws Exception {
		dbs = dbHelper.getWritableDatabase();

		dbs.execSQL("delete from emails where id=?", new Object[] { eID });

	}

}
