/*
 * Wraps one SQLite database file for the app, with a cache table created on first use and generic
 * helpers for creating, querying, changing and dropping other tables. The SQLiteOpenHelper is
 * static, so every adapter shares it, while each adapter keeps its own SQLiteDatabase reference.
 * open() must run before any other data method, because they all call db directly and db stays
 * null until then. close() releases nothing, so the connection stays open once obtained. The data
 * methods are synchronized, but only on the adapter instance they are called on.
 */
package org.brisarex.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Database Object Interaction
 * 
 * This class functions to insert and update the database.
 */
public final class DBAdapter {

  public static final String TABLE_DATA_CACHE = "tf_data_cache";
  /**
   * Schema for the cache table; createtime fills in the local time when an insert omits it. It
   * runs only from onCreate, that is, when the database file is first created.
   */
  private static final String CREATE_DATA_CACHE = "create table if not exists " + TABLE_DATA_CACHE
      + " (uuid varchar(32), action varchar(100),request_type varchar(10), method varchar(30), wsid varchar(30),encrypt_mode varchar(30), maporlist text, createtime TimeStamp NOT NULL DEFAULT (datetime('now','localtime')));";

  private static final String DATABASE_NAME = "myqueue.db3";
  /**
   * Passed to the helper; onUpgrade is empty, so raising this number runs no migration and the
   * existing tables keep their old schema.
   */
  private static int DATABASE_VERSION = 1;

  private SQLiteDatabase db = null;
  /**
   * Shared by every adapter and bound to the context given to the first constructor; later
   * contexts are never passed to it.
   */
  private static DatabaseHelper dbHelper = null;
  private Context context = null;

  private static class DatabaseHelper extends SQLiteOpenHelper {
    private DatabaseHelper(final Context _context) {
      super(_context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
      db.execSQL(CREATE_DATA_CACHE);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {

    }
  }

  /**
   * @param _context 应用上下文。
   */
  public DBAdapter(final Context _context) {
    this.context = _context;
    // Only the first construction creates the helper; the contexts of later adapters are stored
    // but not used to open the database.
    if (dbHelper == null) {
      dbHelper = new DatabaseHelper(this.context);
    }
  }

  public synchronized DBAdapter open() throws SQLException {
    // Calling open again on the same adapter reuses the cached handle instead of asking the helper
    // a second time.
    if (db == null) {
      // 获取一个可写的数据库。
      db = dbHelper.getWritableDatabase();
    }
    return this;
  }

  // 连接保持打开，此处不释放。
  public synchronized void close() {
  }

  /**
   * @param table 在数据库里的表名字。
   * @param fields {key:value}字段集合。
   */
  public synchronized void create(String table, Map fields) {
    StringBuilder bs = new StringBuilder();
    // Builds the column list with an id primary key first and EXTRADATA last. For example,
    // {name:"a", age:3} gives "CREATE TABLE IF NOT EXISTS t (id integer primary key, name TEXT,age
    // INTEGER,EXTRADATA TEXT)". Column order follows the map's iteration order, and an empty map
    // yields only id and EXTRADATA.
    bs.append("CREATE TABLE IF NOT EXISTS " + table + " (id integer primary key, ");
    Set keys = fields.keySet();
    for (Iterator i = keys.iterator(); i.hasNext();) {
      String field = (String) i.next();
      Object value = fields.get(field);
      // The value only chooses the column type and is never inserted: Integer, Long and Short map
      // to INTEGER; Float and Double to REAL; byte[] to BLOB; Boolean and any other type to TEXT.
      if (value instanceof Integer)
        bs.append(field + " INTEGER,");
      else if (value instanceof String)
        bs.append(field + " TEXT,");
      else if (value instanceof byte[])
        bs.append(field + " BLOB,");
      else if (value instanceof Long)
        bs.append(field + " INTEGER,");
      else if (value instanceof Short)
        bs.append(field + " INTEGER,");
      else if (value instanceof Float)
        bs.append(field + " REAL,");
      else if (value instanceof Double)
        bs.append(field + " REAL,");
      else if (value instanceof Boolean)
        bs.append(field + " TEXT,");
      else
        bs.append(field + " TEXT,");
    }
    bs.append("EXTRADATA TEXT)");
    db.execSQL(bs.toString());
  }

  public synchronized void execSQL(String sql) {
    db.execSQL(sql);
  }

  public synchronized long insert(String table, ContentValues values) {
    return db.insert(table, null, values);
  }

  public synchronized Cursor rawQuery(String sql, String[] selectionArgs) {
    return db.rawQuery(sql, selectionArgs);
  }

  public synchronized Cursor list(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
    // distinct is true, so duplicate result rows are collapsed; there is no limit in this
    // overload.
    return db.query(true, table, columns, selection, selectionArgs, null, null, orderBy, null);
  }

  public synchronized Cursor list(String table, String[] columns, String selection, String[] selectionArgs, String orderBy,
      String limit) {
    return db.query(true, table, columns, selection, selectionArgs, null, null, orderBy, limit);
  }

  /**
   * Update the table data.
   * 
   * @param table String
   * @param cv ContentValues
   * @param whereClause String
   * @param whereArgs String[]
   * @return boolean int
   */
  public synchronized boolean update(String table, ContentValues cv, String whereClause, String[] whereArgs) {
    // True when at least one row was changed; zero matching rows gives false.
    return db.update(table, cv, whereClause, whereArgs) > 0;
  }

  /**
   * Delete the table data.
   * 
   * @param table String
   * @param whereClause String
   * @param whereArgs String[]
   * @return boolean int
   */
  public synchronized boolean delete(String table, String whereClause, String[] whereArgs) {
    return db.delete(table, whereClause, whereArgs) > 0;
  }

  public synchronized void delete(String table) {
    // A null where clause removes every row but keeps the table.
    db.delete(table, null, null);
  }

  public synchronized void drop(String table) {
    // The table name is concatenated straight into the statement text.
    db.execSQL("DROP TABLE IF EXISTS " + table);
  }
}
