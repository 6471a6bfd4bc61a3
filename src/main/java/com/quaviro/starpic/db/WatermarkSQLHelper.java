/*
 * Owns the single SQLite helper for Watermark.db, built lazily on the application context, and
 * creates the mytemplate(name, type, data) table the first time the database is opened.
 */
package com.quaviro.starpic.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quaviro.starpic.StarpicApp;

public class WatermarkSQLHelper extends SQLiteOpenHelper {

	private final static String DBNAME = "Watermark.db";

	private final static int KSQLHELPER_DBVISION = 1;

	private static WatermarkSQLHelper yYiMarketHelper = null;

	/**
	 * The columns have no declared types and no key, so SQLite accepts any value and repeated
	 * names.
	 */
	private static final String CREATETABLE_MYTEMPLATE = "create table mytemplate(name, type, data)";

	public static final String TABLENAME_MYTEMPLATE = "mytemplate";
	public static final String KMYTEMPLATE_TABLESQL = "mytemplate(name, type, data)";

	public static final String COLUMN_TMP_NAME = "name";
	public static final String COLUMN_TMP_TYPE = "type";
	public static final String COLUMN_TMP_DATA = "data";

	private WatermarkSQLHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Synchronized so only one helper is ever built; the factory argument matters only on that
	 * first call and is ignored afterwards.
	 */
	public static synchronized WatermarkSQLHelper getInstance(
			SQLiteDatabase.CursorFactory factory) {
		if (yYiMarketHelper == null) {

			yYiMarketHelper = new WatermarkSQLHelper(StarpicApp.getInstance(),
					DBNAME, factory, KSQLHELPER_DBVISION);
		}

		return yYiMarketHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATETABLE_MYTEMPLATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
