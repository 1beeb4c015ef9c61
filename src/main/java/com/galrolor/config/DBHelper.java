/*
 * Opens one SQLite database and builds it on first use by running a SQL file from assets line by
 * line. Every query and statement goes through getWritableDatabase.
 */
package com.galrolor.config;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * One database of the app. It is created on first open from a plain SQL file in assets, one
 * statement per line.
 */
public class DBHelper extends SQLiteOpenHelper {
	private final Context context;
	private final String sqlFile;

	public DBHelper(Context c, String name, String sqlFile) {
		super(c, name, null, 1);
		// Holds the application context, so the helper does not keep an activity alive.
		this.context = c.getApplicationContext();
		this.sqlFile = sqlFile;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(sqlFile), "UTF-8"));
			String line;
			// Each non-blank line must be one whole statement, because a statement split over
			// lines fails in execSQL.
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() > 0)
					db.execSQL(line);
			}
			reader.close();
		} catch (IOException e) {
			// If the asset can't be read, onCreate aborts, the schema version stays unset, and the
			// next open runs onCreate again.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The caller must close the returned cursor.
	 */
	public Cursor Query(String sql) {
		return getWritableDatabase().rawQuery(sql, null);
	}

	public void ExcSQL(String sql) {
		getWritableDatabase().execSQL(sql);
	}

	// 第一行第一列，没有时为0
	public int getNumber(String sql) {
		Cursor cur = Query(sql);
		try {
			return cur.moveToFirst() ? cur.getInt(0) : 0;
		} finally {
			cur.close();
		}
	}

	// 第一行第一列，没有时为空
	public String getData2(String sql) {
		Cursor cur = Query(sql);
		try {
			return cur.moveToFirst() ? cur.getString(0) : "";
		} finally {
			cur.close();
		}
	}
}
