/*
 * Maps annotated entity classes to SQLite rows by reflection: the @Table annotation gives the
 * table name, and @Column fields give column names, the id column and sequence columns. Writes
 * turn fields into ContentValues or SQL text, and reads build a new instance per Cursor row and
 * copy each column into the matching field. Callers get the shared instance from getInstance and
 * must call initPersistManager before any database method, because those methods dereference _cr;
 * each init is counted, and exitPersistManager closes the database when the count returns to zero.
 * Almost every query method follows the same path: table name, column list from getColumnNames,
 * query, createPersistable for each row, then closing the cursor in finally. Most failures are
 * logged and swallowed, so callers see null rather than an exception.
 */
package com.dravonex.persist;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.dravonex.API.Persistable;
import com.dravonex.annotations.Column;
import com.dravonex.annotations.Table;
import com.dravonex.dataEntities.AlbumInfo;
import com.dravonex.exceptions.PersistanceException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public class PersistManager {

	/**
	 * Passed as the version argument when initPersistManager constructs the DBCreater.
	 */
	private static final int DB_VERSION = 39; 

	private static final String TAG = PersistManager.class.getName();

	/**
	 * Lazily created singleton; getInstance creates it while holding _lock so that concurrent
	 * first calls cannot each create one.
	 */
	static PersistManager _pm = null;
	static ReentrantLock _lock = new ReentrantLock();

	Context _persistanceContext = null;

	String _fileName = null;

	/**
	 * Keyed by entity class name in persist: when the key is absent the object is inserted, and
	 * when it is present an update statement is run instead.
	 */
	HashMap _mapTables = new HashMap();

	DBCreater _cr = null;

	/**
	 * Incremented by each initPersistManager call and decremented by each exitPersistManager call;
	 * reaching zero closes the database and drops _cr.
	 */
	private AtomicInteger _usersCounter = new AtomicInteger(0);

	private PersistManager() {

	}

	/**
	 * Creates an instance through the no-arg constructor, then copies cursor column i into the
	 * field named by columnNames.get(i), so the cursor's column order must match the list order.
	 * The query methods guarantee this by passing the same list as the projection. If
	 * instantiation fails, the result is null.
	 */
	private Persistable createPersistable(Class clz,HashMap nameToField,List columnNames,Cursor res,int columnCount) {
		Persistable retVal = null;
		int i;
		try {
			retVal = (Persistable) clz.newInstance();
	
			for (i = 0; i < columnCount; ++i) {
				try {
					// When a name has no field, col is null and initField throws
					// NullPointerException; the outer catch ends the loop, leaving the remaining
					// columns unset.
					Field col = (Field)nameToField.get(columnNames.get(i));
					initField(res, retVal, i, col);
				} catch (IllegalArgumentException iae) {
					String exMSG = iae.getMessage();
					Log.e(TAG,String.format("Illegal Argument: %s",exMSG));
				}
			}
		} catch (Exception e) {
			// a failure while filling fields keeps the partly initialized instance
			String exMSG = e.getMessage();
			Log.e(TAG,String.format("General exception 4: %s",exMSG));
		}
		return retVal;
	}
	
	
	private String createPrimeWhereClause(Persistable p, String[] whereArgs) {
		Field[] fields = p.getClass().getDeclaredFields();
		for (Field field : fields) {
			Column col = field.getAnnotation(Column.class);
			if (null != col){
				if (col.id()) {
					String colName = col.name();
					
					whereArgs[0] = field2String(field, p);
					return new StringBuilder(colName).append(" = ?").toString();
				}
			}
		}
		return null;
	}
	
	/**
	 * Primitive branches set res first. For those types, the chain below falls through to the
	 * String cast, which throws ClassCastException before the assignment, so res keeps the
	 * primitive value and the exception is logged. A Boolean or boolean field matches no branch
	 * and gives null.
	 */
	private String field2String(Field field,Object p) {
		String res = null;
		field.setAccessible(true);

		try {
			if (field.getType() == int.class) {
				res = String.valueOf(field.getInt(p));
			} else if (field.getType() == long.class) {
				res = String.valueOf(field.getLong(p));
			} else if (field.getType() == float.class) {
				res = String.valueOf(field.getFloat(p));
			} else if (field.getType() == double.class) {
				res = String.valueOf(field.getDouble(p));
			}

			res = (field.getType() == Integer.class) ? String.valueOf((Integer) field.get(p))
					: (field.getType() == Long.class) ? String
							.valueOf((Long) field.get(p))
							: (field.getType() == Float.class) ? String
									.valueOf((Float) field.get(p))
									: (field.getType() == Double.class) ? String
											.valueOf((Double) field.get(p))
											: (String) field.get(p);

		} catch (Exception e) {
			 Log.d(this.getClass().getName(),e.getMessage());
		}
		return res;
	}
	
	private List getColumnNames(Class clz , HashMap nameToField) {
		List res = null;
		if (null == nameToField) {
			throw new PersistanceException("Map name to field should be instatiated");
		}
		Field[] fields = clz.getDeclaredFields();
		for (Field field : fields) {
			Column col = field.getAnnotation(Column.class);
			if (null != col){
				try {
					if (null == res) {
						res = new ArrayList();
					}
					res.add(col.name());
					nameToField.put(col.name(), field);
				} catch (Exception e) {
					Log.i(this.getClass().getName(),e.getMessage());
				}
				
			}
		}
		return res;
	}
	
	public static PersistManager getInstance() {
		_lock.lock();
		if (null == _pm) {
			_pm = new PersistManager();
		}
		_lock.unlock();
		return _pm;
	}

	
	/**
	 * Scans every declared field and keeps the last id column found, so with several id columns it
	 * can differ from createPrimeWhereClause, which takes the first. Returns null when there is
	 * none, which makes the findFirst and findLast queries unordered.
	 */
	private String getPKColumnName(Class clz) {
		String retVal = null;
		
		Field[] fields = clz.getDeclaredFields();
		
		for (Field field : fields) {
			Column col = field.getAnnotation(Column.class);
			retVal = ((col != null) && col.id()) ? col.name() : retVal;
		}
		return retVal;
	}

	private String getTableName(Class clz) {

		Table t = (Table) clz.getAnnotation(Table.class);
		return (null != t) ? t.name() : null;
	}

	/**
	 * A SQL NULL leaves the field at whatever the constructor set. A Boolean field is TRUE only
	 * for a positive integer: 1 gives TRUE, and 0 or -1 gives FALSE. Types not listed, including
	 * String and primitive boolean, go to the last branch and receive getString; for a primitive
	 * boolean that set throws IllegalArgumentException, which createPersistable logs.
	 */
	private void initField(Cursor res, Persistable retVal, int i, Field col)
			throws IllegalAccessException {
		col.setAccessible(true);
		if (!res.isNull(i)) {

			if (col.getType() == int.class) {
				col.setInt(retVal, res.getInt(i));

			} else if (col.getType() == long.class) {
				col.setLong(retVal, res.getLong(i));

			} else if (col.getType() == Boolean.class) {
				if (0 < res.getInt(i)) {
					col.set(retVal, Boolean.TRUE);
				} else {
					col.set(retVal, Boolean.FALSE);
				}
			} else if (col.getType() == float.class) {
				col.setFloat(retVal, res.getFloat(i));
			} else if (col.getType() == double.class) {
				col.setDouble(retVal, res.getDouble(i));
			} else if (col.getType() == byte[].class) {
				col.set(retVal, res.getBlob(i));
			} else if (col.getType() == Long.class) {
				col.set(retVal, res.getLong(i));
			} else if (col.getType() == Integer.class) {
				col.set(retVal, res.getInt(i));
			} else if (col.getType() == Float.class) {
				col.set(retVal, res.getFloat(i));
			} else if (col.getType() == Double.class) {
				col.set(retVal, res.getDouble(i));
			} else {
				col.set(retVal, res.getString(i));
			}
		}// end not null field check
	}

	private ContentValues persistable2ContentValues(Persistable persistable) {

		ContentValues contentValueMap = new ContentValues();

		Field[] fields = persistable.getClass().getDeclaredFields();
		for (Field field : fields) {
			try {
				Column col = field.getAnnotation(Column.class);

				if (null != col) {
					String name = col.name();
					if (!col.sequence()) {
						setContentValues(persistable, contentValueMap, field, name);
					}
				}
			} catch (IllegalAccessException e) {
				Log.d(this.getClass().getName(),e.getMessage());
			}
		}
		return contentValueMap;
	}

	/**
	 * Tests the field type in order and calls the matching ContentValues.put overload, so numbers
	 * and Booleans keep their types. Any other type is stored as its toString text, or as an
	 * explicit null when the field is null; a primitive boolean true, for example, is stored as
	 * "true".
	 */
	private void setContentValues(Persistable persistable,
			ContentValues contentValueMap, Field field, String name)
			throws IllegalAccessException {
		
		field.setAccessible(true);
		
		if (field.getType() == int.class) {
			contentValueMap.put(name, field.getInt(persistable));

		} else if (field.getType() == long.class) {
			contentValueMap.put(name, field.getLong(persistable));

		} else if (field.getType() == float.class) {
			contentValueMap.put(name, field.getFloat(persistable));

		} else if (field.getType() == double.class) {
			contentValueMap.put(name, field.getDouble(persistable));

		} else if (field.getType() == Integer.class) {
			contentValueMap.put(name, (Integer) field.get(persistable));

		} else if (field.getType() == Long.class) {
			contentValueMap.put(name, (Long) field.get(persistable));

		} else if (field.getType() == Float.class) {
			contentValueMap.put(name, (Float) field.get(persistable));

		} else if (field.getType() == Double.class) {
			contentValueMap.put(name, (Double) field.get(persistable));

		} else if (field.getType() == Boolean.class) {
			contentValueMap.put(name, (Boolean) field.get(persistable));

		} else if (field.getType() == byte[].class){
			contentValueMap.put(name, (byte[]) field.get(persistable));
			
		} else {
			Object f = field.get(persistable);
			if (null == f){
				contentValueMap.putNull(name);
			}else {
			contentValueMap.put(name, f.toString());
			}
		}
	}

	/**
	 * Runs asset "drop.sql" one line at a time: statements are split on CRLF, so the file must
	 * hold one statement per CRLF-terminated line. A statement that fails is logged and the
	 * following ones still run. Requires an initialized _cr.
	 */
	public void cleanDB() {
		
		SQLiteDatabase db = _cr.getWritableDatabase();

		AssetManager mgr = _persistanceContext.getAssets();

		try {
			InputStream is = mgr.open(String.format("%s.%s", "drop", "sql"));

			byte[] buffer = new byte[is.available()];

			if (0 < is.read(buffer)) {
				String allStatements = new String(buffer);
				String[] statements = allStatements.split("\r\n");

				for (String QueryS : statements) {
					try{
					db.execSQL(QueryS);
					}catch (SQLException e) {
						String exMSG = e.getMessage();
						Log.e(TAG,String.format("General exception 2: %s",exMSG));
					}
				}
			}

		} catch (Exception e) {
			String exMSG = e.getMessage();
			Log.e(TAG,String.format("General exception 3: %s",exMSG));
		}

	}

	/**
	 * Runs asset "create.sql" split on ';'. The loop sits inside a single try, so the first
	 * failing piece, possibly the text after the last ';', stops all remaining statements, unlike
	 * cleanDB, which continues past failures.
	 */
	public void createDB() {
		AssetManager mgr = _persistanceContext.getAssets();

		try {
			InputStream is = mgr.open("create.sql");

			byte[] buffer = new byte[is.available()];

			if (0 < is.read(buffer)) {
				String allStatements = new String(buffer);
				String[] statements = allStatements.split(";");

				for (String QueryS : statements) {
					_cr.getWritableDatabase().execSQL(QueryS);
				}
			}

		} catch (Exception e) {
			String exMSG = e.getMessage();
			Log.e(TAG,String.format("General exception 1: %s",exMSG));
		}
	}

	public void deletePersistable(Persistable toDelete) {
		SQLiteDatabase db = _cr.getWritableDatabase();

		String tableName = getTableName(toDelete.getClass());
		
		if (null != tableName) {
			String[] whereArgs = new String[1];
			String whereClause = createPrimeWhereClause(toDelete, whereArgs);
			
			if (null != whereClause) {
				db.delete(tableName, whereClause, whereArgs);
			}
		}
	}
	/**
	 * The clause is raw SQL with no bound arguments. A null clause deletes nothing instead of
	 * emptying the table.
	 */
	public void deletePersistable(Class clz, String whereClause) {
		
		SQLiteDatabase db = _cr.getWritableDatabase();
		
		String tableName = getTableName(clz);
		
		if (null != tableName && null != whereClause) {
			db.delete(tableName, whereClause, null);
		}
	}

	/**
	 * Must be paired with initPersistManager. Once the count reaches zero, _cr is null and later
	 * database calls fail until init runs again. An unmatched extra call makes the count negative,
	 * and the close then happens only when exits bring it back to exactly zero.
	 */
	public void exitPersistManager() {
		
		int currentUsers = _usersCounter.decrementAndGet();
		if (0 == currentUsers) {
			_cr.getWritableDatabase().close();
			_cr = null;
		}
	}

	/**
	 * Orders by the id column ascending and returns the first row, which is the lowest id. Without
	 * an id column, the result is whichever row the query returns first. A null _cr is caught here
	 * and yields null.
	 */
	public Persistable findFirstPersistable(Class clz) {
		Persistable retVal = null;
		Cursor res = null;

		String tableName = getTableName(clz);

		if (null == tableName) {
			throw new PersistanceException(
					"Entity should specify table name");
		} else {
			try {
				HashMap nameToField = new HashMap();
				List columnNames = getColumnNames(clz, nameToField);

				if ((null == columnNames)|| (0 == columnNames.size())) {
					return retVal;
				}
				SQLiteDatabase db = _cr.getWritableDatabase();

				String[] cols = new String[columnNames.size()];

				int i = 0;
				for (Iterator iter = columnNames.iterator(); iter.hasNext();) {

					String element = (String) iter.next();
					cols[i] = element;
					i++;
				}

				// Positional arguments after the projection are selection, selection args, group
				// by, having and order by.
				res = db.query(tableName, cols, null, null,
						null, null, getPKColumnName(clz));

				int columnCount = res.getColumnCount();

				if (res.moveToNext()) {
					retVal = createPersistable(clz, nameToField, columnNames, res,
							columnCount);
				}
			} catch (Exception e) {
				Log.d(this.getClass().getName(),e.getMessage());
			} finally {
				if (null != res) {
					res.close();
				}
			}
		}
		return retVal;

	}


	/**
	 * Same query as findFirstPersistable, but moveToLast picks the row with the highest id.
	 */
	public Persistable findLastPersistable(Class clz) {
		Persistable retVal = null;
		Cursor res = null;

		String tableName = getTableName(clz);

		if (null == tableName) {
			throw new PersistanceException(
					"Entity should specify table name");
		} else {
			try {
				HashMap nameToField = new HashMap();
				List columnNames = getColumnNames(clz, nameToField);

				if ((null == columnNames)|| (0 == columnNames.size())) {
					return retVal;
				}
				SQLiteDatabase db = _cr.getWritableDatabase();

				String[] cols = new String[columnNames.size()];

				int i = 0;
				for (Iterator iter = columnNames.iterator(); iter.hasNext();) {

					String element = (String) iter.next();
					cols[i] = element;
					i++;
				}

				res = db.query(tableName, cols, null, null,
						null, null, getPKColumnName(clz));

				int columnCount = res.getColumnCount();

				if (res.moveToLast()) {
					retVal = createPersistable(clz, nameToField, columnNames, res,
							columnCount);
				}
			} catch (Exception e) {
				Log.d(this.getClass().getName(),e.getMessage());
			} finally {
				if (null != res) {
					res.close();
				}
			}
		}
		return retVal;

	}

	/**
	 * Builds "pk = ?" bound to id; for example, pk "track_id" and id "12" give "track_id = ?" with
	 * {"12"}. When there is no id column or id is null, the where clause is null and the first row
	 * of the whole table is returned. The missing-table exception escapes past the outer finally,
	 * which only closes the cursor.
	 */
	public Persistable findPersistable(Class clz, String id) {
		Persistable retVal = null;
		Cursor res = null;
		try{
			String tableName = getTableName(clz);

			if (null == tableName) {
				throw new PersistanceException(
					"Entity should specify table name");
			} else {
				try {
					HashMap nameToField = new HashMap();
					List columnNames = getColumnNames(clz, nameToField);

					if ((null == columnNames) || (0 == columnNames.size())) {
						return retVal;
					}
					SQLiteDatabase db = _cr.getWritableDatabase();

					String[] cols = new String[columnNames.size()];

					int i = 0;
					for (Iterator iter = columnNames.iterator(); iter
						.hasNext();) {
	
						String element = (String) iter.next();
						cols[i] = element;
						i++;
					}
					String pkColName = getPKColumnName(clz);
					
					
					String where = (null != pkColName && null != id) ? new StringBuilder(pkColName).append(" = ?").toString() : null;
					res = db.query(tableName, cols, where, (null != where) ? new String[] { id } : null, null, null, null);

					int columnCount = res.getColumnCount();

					if (res.moveToNext()) {
						retVal = createPersistable(clz, nameToField, columnNames, res,
								columnCount);
					}
				} catch (Exception e) {
					Log.d(this.getClass().getName(),e.getMessage());
				} 

			}
			}finally{
				if (null != res){
					res.close();
				}
			}	
		return retVal;
	}

	/**
	 * Passes every query clause through unchanged but returns only the first row of the result, or
	 * null when there is none.
	 */
	public Persistable findPersistable(Class clz, String whereClause,
			String[] whereArgs, String groupby, String having, String sortOrder,
			String limit) {
		Persistable retVal = null;

		Cursor res = null;

		String tableName = getTableName(clz);

		if (null == tableName) {
			throw new PersistanceException(
			"Entity should specify table name");
		} else {
			try {
				HashMap nameToField = new HashMap();
				List columnNames = getColumnNames(clz, nameToField);

				if ((null == columnNames) || (0 == columnNames.size())) {
					return retVal;
				}
				SQLiteDatabase db = _cr.getWritableDatabase();

				String[] cols = new String[columnNames.size()];

				int i = 0;
				for (Iterator iter = columnNames.iterator(); iter.hasNext();) {

					String element = (String) iter.next();
					cols[i] = element;
					i++;
				}

				res = db.query(tableName, cols, whereClause, whereArgs,
						groupby, having, sortOrder, limit);

				int columnCount = res.getColumnCount();

				if (res.moveToNext()) {
					retVal = createPersistable(clz, nameToField, columnNames, res,
							columnCount);
				}
			} catch (Exception e) {						
				// Exceptions without a message are logged with their class name.
				Log.d(this.getClass().getName(),e.getMessage() != null ? e.getMessage() : "Failed with  " +e.getClass().getName() );
			} finally {
				if (null != res) {
					res.close();
				}
			}
		}

		return retVal;
	}

	public ContentValues getContentValueMap(Persistable persistableObj) {

		Class clz = persistableObj.getClass();
		Field[] fields = clz.getDeclaredFields();
		ContentValues retVal = new ContentValues();
		Table table = (Table) clz.getAnnotation(Table.class);

		if (null != table) {

			for (Field field : fields) {
				Column col = field.getAnnotation(Column.class);
				if (null != col) {
					String name = col.name();

					if (!col.sequence()) {
						try {
							setContentValues(persistableObj, retVal, field, name);
						} catch (IllegalArgumentException e) {
							Log.i(this.getClass().getName(),"Argument: " + e.getMessage());
						} catch (Exception e) {
							Log.i(this.getClass().getName(),"General: " + e.getMessage());
						}
					}
				}

			}
		} else {
			retVal = null;
		}
		return retVal;
	}

	/**
	 * Null before initPersistManager and after the final exitPersistManager.
	 */
	public DBCreater getDbCreator() {
		return _cr;
	}

	public String getInsertSQL(Persistable persistable) {

		Class clz = persistable.getClass();
		Field[] fields = clz.getDeclaredFields();
		Table table = (Table) clz.getAnnotation(Table.class);

		String retVal = null;
		if (null != table) {
			String tableName = table.name();
			String columnsS = null;
			String valuesS = null;
			for (Field field : fields) {
				Column col = field.getAnnotation(Column.class);
				if (null != col) {

					if (!col.sequence()) {
						try {
							String value = DBCreater.fieldToString(persistable, field);
							if (null != value) {

								if (null != valuesS) {
									valuesS += "," + value;
									columnsS += "," + col.name();
								} else {
									valuesS = value;
									columnsS = col.name();
								}
							}

						} catch (IllegalArgumentException e) {
							Log.i(this.getClass().getName(),"Argument: " + e.getMessage());
						} catch (Exception e) {
							Log.i(this.getClass().getName(),"General: " + e.getMessage());
						}
					}
				}
			}
			if (null != valuesS) {
				valuesS = "values( " + valuesS + " )";

				columnsS = " ( " + columnsS + " )";
				retVal = "insert into " + tableName + columnsS + valuesS + ";";
			} else {
				retVal = null;
			}
		}
		return retVal;
	}

	public Long getSize(Class clz) {
		Long retVal = null;

		Cursor res = null;
		String tableName = getTableName(clz);

		if (null != tableName) {

			SQLiteDatabase db = _cr.getWritableDatabase();
			try {
				StringBuilder sb = new StringBuilder(" select count(*) from  ")
						.append(tableName);

				res = db.rawQuery(sb.toString(), null);
				// count(*) without grouping yields one row, so the 0L branch only covers an empty
				// cursor.
				if (res.moveToNext()) {
					retVal = res.getLong(0);
				} else {
					retVal = 0L;
				}

			} catch (Exception e) {
				String exMSG = e.getMessage();
				Log.e(TAG,String.format("General exception 5: %s",exMSG));
			} finally {
				if (null != res) {
					res.close();
				}
			}
		}

		return retVal;

	}

	/**
	 * The clause is appended verbatim after WHERE, and whereArgs bind its placeholders; for
	 * example, ("played = ?", {"1"}) runs "select count(*) from  t WHERE played = ?". Returns null
	 * when _cr is not set.
	 */
	public Long getSize(Class clz, String whereClause, String[] whereArgs) {
		Long retVal = null;

		Cursor res = null;
		String tableName = getTableName(clz);

		if ((null != tableName) && (null != _cr)) {
			SQLiteDatabase db = _cr.getWritableDatabase();
			try {
				StringBuilder sb = null;
				if (whereClause != null) {
					sb = new StringBuilder("select count(*) from  ").append(
							tableName).append(" WHERE ").append(whereClause);

					res = db.rawQuery(sb.toString(), whereArgs);
				} else {
					sb = new StringBuilder("select count(*) from  ").append(
							tableName);

					res = db.rawQuery(sb.toString(), null);
				}

				if (res.moveToNext()) {
					retVal = res.getLong(0);
				} else {
					retVal = 0L;
				}

			} catch (Exception e) {
				String exMSG = e.getMessage();
				Log.e(TAG,String.format("General exception 6: %s",exMSG));
			} finally {
				if (null != res) {
					res.close();
				}
			}
		}
		return retVal;

	}

	String getUpdateSQL(Persistable persistable) {

		Class clz = persistable.getClass();
		Field[] fields = clz.getDeclaredFields();
		Table table = (Table) clz.getAnnotation(Table.class);

		String retVal = "";

		if (null != table) {
			String tableName = table.name();
			StringBuilder sb = new StringBuilder("update ").append(tableName).append(" set ");

			String columnsS = "";
			String whereS = null;
			for (Field field : fields) {
				Column col = field.getAnnotation(Column.class);
				if (null != col) {
					columnsS = "";
					try {
						// The raw value: fieldToString quotes strings, and they are escaped below.
						String value = (null != DBCreater.fieldToString(persistable, field)) ? String.valueOf(field.get(persistable)) : null;
						if (null != value) {
							if (!col.sequence()) {
								if (col.id()) {
									columnsS = " where " + col.name() + "="
											+ whereLiteral(value);
									whereS = columnsS;
								} else {
									columnsS = col.name() + "="
											+ DatabaseUtils.sqlEscapeString(value);
									retVal += columnsS + ",";
								}
							} else {
								columnsS = " where " + col.name() + "="
										+ whereLiteral(value);
								whereS = columnsS;
							}
						}

					} catch (IllegalArgumentException e) {
						Log.i(this.getClass().getName(),"Argument: " + e.getMessage());
					} catch (Exception e) {
						Log.i(this.getClass().getName(),"General: " + e.getMessage());
					}
				}
			}
		
			// A statement with no set columns is not produced, even if a where clause was found.
			if (retVal.length() == 0) {
				retVal = null;
			} else {
				if (retVal.endsWith(","))
					retVal = retVal.substring(0, retVal.length() - 1);
				
				if (whereS == null){
					whereS = "";
				}
				retVal = new StringBuilder(sb.toString()).append(retVal)
						.append(whereS).append(";").toString();

			}
		}
		return retVal;

	}

	/**
	 * Text that Double.parseDouble accepts is written bare, and anything else is quoted and
	 * escaped: "42" stays 42, while "abc" becomes 'abc'.
	 */
	private static String whereLiteral(String value) {
		try {
			Double.parseDouble(value);
			return value;
		} catch (NumberFormatException e) {
			return DatabaseUtils.sqlEscapeString(value);
		}
	}

	public Context get_persistanceContext() {
		return _persistanceContext;
	}

	/**
	 * The first call, or the first after the final exit, stores the context and file name, creates
	 * the DBCreater and opens the writable database at once. Later calls ignore both arguments and
	 * only add to the user count.
	 */
	public void initPersistManager(Context persistanceContext, String fileName) {
		if (null == _cr) {
			_persistanceContext = persistanceContext;
			_fileName = fileName;

			_cr = new DBCreater(_persistanceContext, _fileName, null,
					DB_VERSION);

			if (null == _cr) {
				throw new PersistanceException("Failed to create DBCreater");
			}
			_cr.getWritableDatabase();

		}
		_usersCounter.getAndIncrement();
	}
	
	/**
	 * For AlbumInfo objects, first appends a record to albumLog.txt in external storage: the time,
	 * the object's toString and the calling thread's stack frames, ending with a "<===" line. Then
	 * the object is either inserted or, when its class name is a key of _mapTables, updated
	 * through getUpdateSQL. When _cr is null, nothing is written to the database.
	 */
	public void persist(Persistable toPersist) {
		if (toPersist.getClass() == AlbumInfo.class) {
			String filePath;
			File logFile;
			// Looks up the current thread in the map of all stack traces to get the caller's
			// frames.
			StackTraceElement[] steArr = Thread.getAllStackTraces().get(
					Thread.currentThread());
			filePath = Environment.getExternalStorageDirectory() + "/"
					+ "albumLog.txt";
			logFile = new File(filePath);
			if (!logFile.exists()) {
				try {
					logFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				if (logFile.exists()) {
					FileWriter f = new FileWriter(logFile, true);
					f.append("===> "
							+ Calendar.getInstance().getTime().toGMTString()
							+ ": " + toPersist.toString()+"\r\n");
					for (StackTraceElement ste : steArr)
						f.append(ste.toString() + "\r\n");
					f.append("<===\r\n");
					f.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (null != _cr) {

			if (!_mapTables.containsKey(toPersist.getClass().getName())) {
				try {
					SQLiteDatabase db = _cr.getWritableDatabase();

					ContentValues initialValues = getContentValueMap(toPersist);
					String tableName = getTableName(toPersist.getClass());

					// Sequence columns are absent from the values, leaving their values to the
					// database.
					db.insert(tableName, null, initialValues);

				} catch (Exception e) {
					String exMSG = e.getMessage();
					Log.e(TAG,String.format("General exception 7: %s",exMSG));
				}
			} else {
				try {
					SQLiteDatabase db = _cr.getWritableDatabase();

					String update = getUpdateSQL(toPersist);

					// getUpdateSQL gives an empty string when there is no @Table and null when
					// there are no set columns; both skip execution.
					if (null != update && 0 != update.length()) {
						db.execSQL(update);
					}

				} catch (Exception e) {
					String exMSG = e.getMessage();
					Log.e(TAG,String.format("General exception 8: %s",exMSG));
				}
			}
		}
	}

	/**
	 * Returns null rather than an empty list when there are no rows, no columns or an error. The
	 * list is sized from the cursor's count when the first row arrives, and rows whose instance
	 * could not be created are skipped.
	 */
	public List retrieveAll(Class clz) {
		ArrayList persistables = null;
		Cursor res = null;
		String tableName = getTableName(clz);

		if (null == tableName) {
			throw new PersistanceException(
					"Entity should specify table name");
		} else {
			try {
				HashMap nameToField = new HashMap();
				List columnNames = getColumnNames(clz, nameToField);

				if ((null == columnNames) || (0 == columnNames.size())) {
					return persistables;
				}
				SQLiteDatabase db = _cr.getWritableDatabase();

				String[] cols = new String[columnNames.size()];

				int i = 0;
				for (Iterator iter = columnNames.iterator(); iter.hasNext();) {

					String element = (String) iter.next();
					cols[i] = element;
					i++;
				}

				res = db.query(tableName, cols, null, null,
						null, null, null);

				int columnCount = res.getColumnCount();

				while (res.moveToNext()) {
					if (null == persistables) {
						persistables = new ArrayList(res.getCount());
					}
					Persistable retVal = createPersistable(clz, nameToField, columnNames, res,
							columnCount);
					if (null != retVal){
						persistables.add(retVal);
					}
				}
			} catch (Exception e) {
				
				// An exception with a null or empty message gets a fixed log text instead.
				if ((null != e.getMessage())&&(0 < e.getMessage().length())){
					Log.d(this.getClass().getName(), e.getMessage());
				}else {
					Log.d(this.getClass().getName(), "Crashed in retrieveAll");
				}
			} finally {
				if (null != res) {
					res.close();
				}
			}
		}
		return persistables;
	}

	/**
	 * sortOrder and limit are passed unchanged to the query; for example, "title" and "5" give the
	 * first five rows by title.
	 */
	public List retrieveAllWithLimit(Class clz, String sortOrder, String limit) {
		ArrayList retVal = null;

		Cursor res = null;

		String tableName = getTableName(clz);

		if (null == tableName) {
			throw new PersistanceException(
					"Entity should specify table name");
		} else {
			try {
				HashMap nameToField = new HashMap();
				List columnNames = getColumnNames(clz, nameToField);

				if ((null == columnNames) || (0 == columnNames.size())) {
					return retVal;
				}
				SQLiteDatabase db = _cr.getWritableDatabase();

				String[] cols = new String[columnNames.size()];

				int i = 0;
				for (Iterator iter = columnNames.iterator(); iter.hasNext();) {

					String element = (String) iter.next();
					cols[i] = element;
					i++;
				}

				res = db.query(tableName, cols, null, null,
						null, null, sortOrder, limit);

				int columnCount = res.getColumnCount();

				while (res.moveToNext()) {
					if (null == retVal) {
						retVal = new ArrayList(res.getCount());
					}
					Persistable toAdd = createPersistable(clz, nameToField, columnNames, res,
							columnCount);
					
					if (null != toAdd){
						retVal.add(toAdd);
					}
				}
			} catch (Exception e) {
				Log.d(this.getClass().getName(),e.getMessage());
			} finally {
				if (null != res) {
					res.close();
				}
			}
		}

		return retVal;
	}

	/**
	 * Same pipeline as the full findPersistable overload, but it collects every row, returning
	 * null when none match.
	 */
	public List retrieveAllWithQuery(Class clz, String whereClause,
			String[] whereArgs, String groupby, String having, String sortOrder,
			String limit) {

		ArrayList retVal = null;

		Cursor res = null;

		String tableName = getTableName(clz);

		if (null == tableName) {
			throw new PersistanceException(
					"Entity should specify table name");
		} else {
			try {
				HashMap nameToField = new HashMap();
				List columnNames = getColumnNames(clz, nameToField);

				if ((null == columnNames) || (0 == columnNames.size())) {
					return retVal;
				}
				SQLiteDatabase db = _cr.getWritableDatabase();

				String[] cols = new String[columnNames.size()];

				int i = 0;
				for (Iterator iter = columnNames.iterator(); iter.hasNext();) {

					String element = (String) iter.next();
					cols[i] = element;
					i++;
				}

				res = db.query(tableName, cols, whereClause, whereArgs,
						groupby, having, sortOrder, limit);

				int columnCount = res.getColumnCount();

				while (res.moveToNext()) {
					if (null == retVal) {
						retVal = new ArrayList(res.getCount());
					}
					Persistable pers = createPersistable(clz, nameToField, columnNames, res,
							columnCount);
					if (null != pers){
						retVal.add(pers);
					}
				}
			} catch (Exception e) {
				
				Log.d(this.getClass().getName(),e.getMessage());
				
			} finally {
				if (null != res) {
					res.close();
				}
			}
		}

		return retVal;
	}


	public List retrieveAllWithRawQuery(Class clz, String sql, String[] selectionArgs) {
		ArrayList retVal = null;
		Cursor res = null;

		String tableName = getTableName(clz);

		if (null == tableName) {
			throw new PersistanceException(
						"Entity should specify table name");
		} else {
			try {
				HashMap nameToField = new HashMap();
				List columnNames = getColumnNames(clz, nameToField);

				if ((null == columnNames) || (0 == columnNames.size())) {
					return retVal;
				}
				SQLiteDatabase db = _cr.getWritableDatabase();

				String[] cols = new String[columnNames.size()];

				int i = 0;
				for (Iterator iter = columnNames.iterator(); iter.hasNext();) {

					String element = (String) iter.next();
					cols[i] = element;
					i++;
				}

				res = db.rawQuery(sql, selectionArgs);

				int columnCount = res.getColumnCount();

				while (res.moveToNext()) {
					if (null == retVal) {
						retVal = new ArrayList(res.getCount());
					}
					Persistable pers = createPersistable(clz, nameToField, columnNames, res,
							columnCount);
					if (null != pers){
						retVal.add(pers);
					}
				}
			} catch (Exception e) {
				Log.d(this.getClass().getName(),e.getMessage());
			} finally {
				if (null != res) {
					res.close();
				}
			}
		}

		return retVal;
	}


	/**
	 * Changes the context used for the asset reads in cleanDB and createDB; a DBCreater that
	 * already exists keeps the context it was built with.
	 */
	public void set_persistanceContext(Context _persistanceContext) {
		this._persistanceContext = _persistanceContext;
	}

	/**
	 * Sets every non-sequence column, the id included, on the row whose id column matches. Without
	 * an id column the where clause is null and every row is updated. _cr is used outside any try,
	 * so failures reach the caller.
	 */
	public void updatePersistable(Persistable toUpdate) {
		SQLiteDatabase db = _cr.getWritableDatabase();

		String tableName = getTableName(toUpdate.getClass());

		if (null != tableName) {
			ContentValues cv = persistable2ContentValues(toUpdate);

			if (null != cv) {
				String[] whereArgs = new String[1];
				String whereClause = createPrimeWhereClause(toUpdate, whereArgs);
				
				db.update(tableName, cv, whereClause, (null != whereClause) ? whereArgs : null);
			}
			
		}
	}
}
