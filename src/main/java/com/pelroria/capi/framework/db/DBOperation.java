/*
 * Wraps one SQLite database behind a process-wide singleton whose file name is read from
 * SurveyApplication at construction, so the name stays fixed until initInstance drops and closes
 * the instance. Every public data method is synchronized on the instance and gets the writable
 * database lazily through SQLiteOpenHelper. Creation and upgrade both run the statements from
 * CreateTableSQL. Reads come back as lists of string-valued maps, and writes report success as
 * booleans.
 */
package com.pelroria.capi.framework.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQuery;
import android.util.Log;

import com.pelroria.capi.Configuration;
import com.pelroria.capi.SurveyApplication;
import com.pelroria.capi.dbAction.CreateTableSQL;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 数据库操作类：每个访问员一个数据库文件（SurveyApplication.getDBName()），全进程共用一个实例
 */
public class DBOperation extends SQLiteOpenHelper {
	private static final String TAG = "DBOperation";
	private static DBOperation instance = null;

	private DBOperation(Context context) {
		// The application context keeps the static instance from holding an Activity. The database
		// name is read only here, so switching to another user's database needs initInstance
		// first.
		super(context.getApplicationContext(), SurveyApplication.getInstance().getDBName(), null, Configuration.DB_VERSION);
	}

	/**
	 * This is synchronized on the class, the same lock initInstance takes when clearing the field,
	 * so creating and clearing the instance cannot interleave.
	 */
	public static synchronized DBOperation getInstance(Context context) {
		if (instance == null) {
			instance = new DBOperation(context);
		}
		return instance;
	}

	/**
	 * 关闭数据库并释放实例，下次登录重新打开（可能是另一个访问员的数据库）
	 */
	public synchronized void initInstance() {
		// The class lock guards the static field. The identity check keeps an old instance from
		// clearing a newer one that has already replaced it.
		synchronized (DBOperation.class) {
			if (instance == this) {
				instance = null;
			}
		}
		// Because the field is cleared before closing, the next getInstance builds a fresh helper
		// instead of returning this closed one.
		close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db, CreateTableSQL.load());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrade reruns the same create statements rather than migrating, so what happens to
		// existing tables depends entirely on those statements.
		onCreate(db);
	}

	private static void createTables(SQLiteDatabase db, HashMap<String, String> tableMap) {
		// Statements run in HashMap iteration order, which is unspecified, so no statement may
		// rely on another having run first.
		for (String sql : tableMap.values()) {
			db.execSQL(sql);
		}
	}

	/**
	 * 执行建表语句（均为 if not exists）
	 */
	public synchronized void createLocalTable(HashMap<String, String> tableMap) {
		createTables(getWritableDatabase(), tableMap);
	}

	public synchronized boolean checkColumnExist(String table, String column) {
		Cursor cursor = getWritableDatabase().rawQuery("PRAGMA table_info(" + table + ")", null);
		try {
			while (cursor.moveToNext()) {
				if (column.equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("name")))) {
					return true;
				}
			}
			return false;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 查询：每行一个 HashMap，键为列名或别名，值为文本（或 null）；同名列保留第一个。args 中可有 null
	 */
	public synchronized ArrayList<HashMap<String, Object>> selectRow(String sql, final String[] args) {
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		// The custom cursor factory binds the arguments itself, so null entries become SQL NULL
		// via bindNull instead of being rejected by bindString. Parameter indexes start at 1.
		Cursor cursor = getWritableDatabase().rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
			@Override
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
				for (int i = 0; args != null && i < args.length; i++) {
					if (args[i] == null) {
						query.bindNull(i + 1);
					} else {
						query.bindString(i + 1, args[i]);
					}
				}
				return new SQLiteCursor(driver, editTable, query);
			}
		}, sql, null, null);
		try {
			while (cursor.moveToNext()) {
				HashMap<String, Object> row = new HashMap<String, Object>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// Duplicate column names, such as two id columns from a join, keep the first
					// column's value; later ones are skipped.
					if (!row.containsKey(cursor.getColumnName(i))) {
						// getString returns every value as text, so an integer 5 becomes "5", and
						// SQL NULL becomes null.
						row.put(cursor.getColumnName(i), cursor.getString(i));
					}
				}
				rows.add(row);
			}
		} finally {
			cursor.close();
		}
		return rows;
	}

	public synchronized boolean insertTableData(String table, ContentValues values) {
		// SQLiteDatabase.insert returns the new row id, or -1 on a failure, which it handles
		// internally rather than throwing.
		return getWritableDatabase().insert(table, null, values) != -1;
	}

	/**
	 * 更新：没有匹配的行时返回 false（调用方随后插入）
	 */
	public synchronized boolean updateTableData(String table, String where, String[] whereArgs, ContentValues values) {
		try {
			// A count of 0 means no row matched the where clause. A SQLException is logged
			// instead. Both cases return false.
			return update(table, values, where, whereArgs) > 0;
		} catch (SQLException e) {
			Log.e(TAG, "updateTableData " + table, e);
			return false;
		}
	}

	public synchronized boolean deleteTableData(String table, String where, String[] whereArgs) {
		try {
			// The deleted row count is ignored, so deleting zero rows still returns true.
			getWritableDatabase().delete(table, where, whereArgs);
			return true;
		} catch (SQLException e) {
			Log.e(TAG, "deleteTableData " + table, e);
			return false;
		}
	}

	public synchronized int update(String table, ContentValues values, String where, String[] whereArgs) {
		// Unlike updateTableData, this returns the raw row count and lets SQLException propagate.
		return getWritableDatabase().update(table, values, where, whereArgs);
	}
}
