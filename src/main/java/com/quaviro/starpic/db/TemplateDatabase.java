/*
 * Persists watermark templates as fastjson strings in the mytemplate table and turns rows back
 * into WMTemplate objects. Reads run on the calling thread and return their result, while each
 * add, update and delete is posted to AsynchronousHandler's user thread and returns at once. Every
 * operation locks the WatermarkSQLHelper singleton, opens the database, works, and closes it
 * before unlocking, so operations in this class never overlap. Rows are matched by name, but the
 * plain insert path does not stop duplicate names.
 */
package com.quaviro.starpic.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.quaviro.starpic.editpic.entity.TemplateData;
import com.quaviro.starpic.editpic.entity.WMTemplate;
import com.quaviro.starpic.utils.AsynchronousHandler;

import java.util.ArrayList;

public class TemplateDatabase {

	// name, type and data are bound as arguments
	private static String KTMPLSQL_INSERT = "insert into %s"
			+ "values(?,?,?)";
	private static final String KSQL_DELETE_WHERE = "%s=?";
	private static final String KSQL_UPDATE_WHERE = "%s = ?";

	/**
	 * Builds the template through TemplateData.parseTemplateFile instead of JSON binding, then
	 * sets its name from the cursor's first column.
	 */
	private WMTemplate constructTemplateFromDB(Cursor aCursor) {

		String jSonData = aCursor.getString(5);

		WMTemplate tmp = TemplateData.parseTemplateFile(jSonData);

		tmp.setName(aCursor.getString(0));

		return tmp;
	}

	/**
	 * Any fastjson exception is swallowed and gives null, which initTemplate drops but
	 * getWMTemplate can hand back.
	 */
	private WMTemplate constructMyTemplateFromDB(Cursor aCursor) {

		String jSonData = aCursor.getString(5);

		WMTemplate tmp = null;

		try {
			tmp = JSON.parseObject(jSonData, WMTemplate.class);
		} catch (Exception e) {

		}

		return tmp;
	}

	public ArrayList<WMTemplate> initMyTemplateList(int order) {

		return initTemplate(order, WatermarkSQLHelper.TABLENAME_MYTEMPLATE);
	}

	private ArrayList<WMTemplate> initTemplate(int order, String aTableName) {

		ArrayList<WMTemplate> templateList = new ArrayList<WMTemplate>();

		WatermarkSQLHelper wSQLHelper = WatermarkSQLHelper.getInstance(null);

		// Held for the whole read so that a posted write cannot open or close the helper's
		// database while the cursor is in use.
		synchronized (wSQLHelper) {
			SQLiteDatabase dataBase = wSQLHelper.getReadableDatabase();

			String sentence;

			if (order == 0) {

				sentence = "select * from " + aTableName;
			} else {
				sentence = "select * from " + aTableName;
			}

			WMTemplate tmp;

			Cursor cursor = dataBase.rawQuery(sentence, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				tmp = constructMyTemplateFromDB(cursor);
				if (tmp != null) {
					// Adding at index 0 reverses cursor order: rows A, B, C become C, B, A, so if
					// rows come back in insertion order the newest template is first.
					templateList.add(0, tmp);
				}

				cursor.moveToNext();
			}

			cursor.close();

			dataBase.close();

			return templateList;
		}
	}

	/**
	 * Queues a plain insert with no name check, so two calls with the same name leave two rows;
	 * addTemplate updates an existing row instead.
	 */
	public void addMyTemplate(WMTemplate tmpl) {

		add(tmpl, WatermarkSQLHelper.KMYTEMPLATE_TABLESQL);
	}

	private void add(final WMTemplate tmpl, final String tableSQL) {
		AsynchronousHandler.handlerUserThread().post(new Runnable() {

			@Override
			public void run() {
				insertRow(tmpl, tableSQL);
			}
		});

	}

	private void insertRow(WMTemplate tmpl, String tableSQL) {
		WatermarkSQLHelper wSQLHelper = WatermarkSQLHelper
				.getInstance(null);

		synchronized (wSQLHelper) {
			SQLiteDatabase dataBase = wSQLHelper.getWritableDatabase();

			String tmpJSonData = "";

			try {
				tmpJSonData = JSON.toJSONString(tmpl);
			} catch (Exception e) {

			}

			// With KMYTEMPLATE_TABLESQL this becomes insert into mytemplate(name, type,
			// data)values(?,?,?), bound to the name, the state and the JSON, which is empty if
			// serialization threw.
			dataBase.execSQL(String.format(TemplateDatabase.KTMPLSQL_INSERT,
					tableSQL), new Object[] { tmpl.getName(), tmpl.getState(), tmpJSonData });

			dataBase.close();
		}
	}

	/**
	 * Runs on the calling thread. With several rows of that name the loop keeps overwriting tmp,
	 * so the last one returned wins. Null means no match or a failed parse of that last row.
	 */
	public WMTemplate getWMTemplate(String aName) {

		WatermarkSQLHelper wSQLHelper = WatermarkSQLHelper.getInstance(null);

		synchronized (wSQLHelper) {
			SQLiteDatabase dataBase = wSQLHelper.getReadableDatabase();

			String sentence = "select * from mytemplate";
			sentence = sentence + " where name=?";

			WMTemplate tmp = null;

			// String.valueOf turns a null name into the text null, so the query then looks for a
			// template literally named that.
			Cursor cursor = dataBase.rawQuery(sentence, new String[] { String.valueOf(aName) });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				tmp = constructMyTemplateFromDB(cursor);

				cursor.moveToNext();
			}

			cursor.close();

			dataBase.close();

			return tmp;
		}
	}

	public void addTemplate(final WMTemplate tmpl) {

		// The existence check and the update or insert both run later on the user thread, in one
		// task.
		AsynchronousHandler.handlerUserThread().post(new Runnable() {

			@Override
			public void run() {
				if (isWMTemplateIn(tmpl.getName())) {
					updateRow(tmpl, WatermarkSQLHelper.TABLENAME_MYTEMPLATE);
				} else {
					insertRow(tmpl, WatermarkSQLHelper.KMYTEMPLATE_TABLESQL);
				}
			}
		});
	}

	/**
	 * True if any row has the name. It takes the lock on its own and releases it before
	 * addTemplate's task writes, so the check and the write are two separate locked steps.
	 */
	private boolean isWMTemplateIn(String aName) {

		WatermarkSQLHelper wSQLHelper = WatermarkSQLHelper.getInstance(null);

		synchronized (wSQLHelper) {
			SQLiteDatabase dataBase = wSQLHelper.getReadableDatabase();

			String sentence = "select * from mytemplate";
			sentence = sentence + " where name=?";
			boolean tmp = false;

			Cursor cursor = dataBase.rawQuery(sentence, new String[] { String.valueOf(aName) });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				tmp = true;

				cursor.moveToNext();
			}

			cursor.close();

			dataBase.close();

			return tmp;
		}
	}

	public void updateMyTemplate(WMTemplate tmpl) {

		update(tmpl, WatermarkSQLHelper.TABLENAME_MYTEMPLATE);
	}

	private void update(final WMTemplate tmpl, final String tableName) {
		AsynchronousHandler.handlerUserThread().post(new Runnable() {

			@Override
			public void run() {
				updateRow(tmpl, tableName);
			}
		});

	}

	/**
	 * Rewrites type and data on every row with the template's name; if none match, nothing is
	 * inserted.
	 */
	private void updateRow(WMTemplate tmpl, String tableName) {
		WatermarkSQLHelper wSQLHelper = WatermarkSQLHelper
				.getInstance(null);

		synchronized (wSQLHelper) {
			SQLiteDatabase dataBase = wSQLHelper.getWritableDatabase();

			ContentValues values = new ContentValues();

			values.put(WatermarkSQLHelper.COLUMN_TMP_TYPE, tmpl.getTag());

			String data = "";

			try {
				data = JSON.toJSONString(tmpl);
			} catch (Exception e) {

			}

			values.put(WatermarkSQLHelper.COLUMN_TMP_DATA, data);

			dataBase.update(tableName, values, String.format(
					KSQL_UPDATE_WHERE, WatermarkSQLHelper.COLUMN_TMP_NAME),
					new String[] { String.valueOf(tmpl.getName()) });

			dataBase.close();
		}
	}

	public void deleteMyTemplate(WMTemplate tmpl) {

		delete(tmpl, WatermarkSQLHelper.TABLENAME_MYTEMPLATE);
	}

	/**
	 * Removes every row with the template's name, duplicates included.
	 */
	private void delete(final WMTemplate tmpl, final String tableName) {
		AsynchronousHandler.handlerUserThread().post(new Runnable() {

			@Override
			public void run() {
				WatermarkSQLHelper wSQLHelper = WatermarkSQLHelper
						.getInstance(null);

				synchronized (wSQLHelper) {
					SQLiteDatabase dataBase = wSQLHelper.getWritableDatabase();

					dataBase.delete(tableName, String.format(KSQL_DELETE_WHERE,
							WatermarkSQLHelper.COLUMN_TMP_NAME),
							new String[] { tmpl.getName() });

					dataBase.close();
				}
			}

		});

	}

	public void deleteAllFromMyTemplate() {

		deleteAll(WatermarkSQLHelper.TABLENAME_MYTEMPLATE);
	}

	/**
	 * Empties the named table. The statement is built from that string, and the call returns
	 * before the rows are gone.
	 */
	public void deleteAll(final String talbeName) {
		AsynchronousHandler.handlerUserThread().post(new Runnable() {

			@Override
			public void run() {
				WatermarkSQLHelper wSQLHelper = WatermarkSQLHelper
						.getInstance(null);

				synchronized (wSQLHelper) {
					SQLiteDatabase dataBase = wSQLHelper.getWritableDatabase();

					dataBase.execSQL("delete from " + talbeName);

					dataBase.close();
				}
			}

		});

	}
}
