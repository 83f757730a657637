/*
 * Static helpers that each open their own DBAdapter, run one SQLite read or write, and close it in
 * a finally block, turning cursors into String maps and lists. Writes store every map value as its
 * string form, with null becoming an empty string. Most writes go through saveOrUpdate, which
 * updates a row when a known id column matches and inserts otherwise. Reads that take a Map filter
 * pass through parseParameters, which builds an AND-joined whereClause with positional args, and
 * result keys come from getResultCols. The cache methods keep JSON or raw content in
 * tf_data_cache, keyed by datestring and classname, and most methods print their exceptions so
 * failures show up only as empty, null, zero or false results.
 */
package org.brisarex.android.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brisarex.android.db.DBAdapter;

/**
 * <p>Description: DataBase Operation Utils</p>
 *
 */
public class DBUtil{
	
	/**
	 * column pattern string
	 */
	private static final String colPatStr = "\\s*(\\w+)$";
	
	/**
	 * column pattern
	 */
	private static Pattern colPat;
	
	static {
		try {
			colPat = Pattern.compile(colPatStr);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * get the column names from the sql statement
	 * @param sqlCols sql statement after select
	 * @return column names
	 */
	public static String[] getResultCols(String[] sqlCols) {
		// Returns one key per select expression in the same order: the trailing word of each
		// expression. So "name" gives name, "t.name" gives name because the dot is not a word
		// character, and "count(*) as total" gives total. An expression ending in a non-word
		// character, such as "count(0)", has no match and leaves null at that index.
		String[] result = new String[sqlCols.length];
		
		Matcher cm;
		for(int i=sqlCols.length - 1; i>=0; i--) {
			cm = colPat.matcher(sqlCols[i]);
			
			if(cm.find()) result[i] = cm.group(1);
		}
		
		return result;
	}
	
	/**
	 * Runs one ALTER TABLE ... ADD per map entry and picks the SQLite type from the entry's value.
	 * Integer, Long and Short give INTEGER, Float and Double give REAL, and byte[] gives BLOB.
	 * Anything else, Boolean and null included, gives TEXT, and keys go straight into the SQL
	 * text.
	 */
	@SuppressWarnings("rawtypes")
	public boolean addColumn(DBAdapter adapter,String tableName,Map mapColumns)throws Exception{
		Iterator iter=mapColumns.keySet().iterator();
		Object key=null;
		Object value=null;
		StringBuilder sb=new StringBuilder();
		while (iter.hasNext()) {
			key=iter.next();
			value=mapColumns.get(key);
			//SQLite 的 alter table 每次只能添加一列
			sb.setLength(0);
			// setLength(0) just above clears the previous statement, so each execSQL receives
			// exactly one column.
			sb.append("alter table "+tableName+" add ");
			if(value instanceof Integer){
				sb.append(key+" INTEGER,");
			}else if(value instanceof String){
				sb.append(key+" TEXT,");
			}else if(value instanceof byte[]){
				sb.append(key+" BLOB,");
			}else if(value instanceof Long){
				sb.append(key+" INTEGER,");
			}else if(value instanceof Short){
				sb.append(key+" INTEGER,");
			}else if(value instanceof Float){
				sb.append(key+" REAL,");
			}else if(value instanceof Double){
				sb.append(key+" REAL,");
			}else if(value instanceof Boolean){
				sb.append(key+" TEXT,");
			}else{
				sb.append(key+" TEXT,");
			}
			// Each branch leaves a trailing comma that is cut here, so key age with an Integer
			// value yields "alter table t add age INTEGER".
			sb.setLength(sb.length()-1);//去掉末尾的逗号
			// If execSQL throws, the exception leaves the loop and the method, so later entries
			// are not added while earlier ones stay applied.
			adapter.execSQL(sb.toString());
		}
		// Reached only when every statement ran without throwing.
		return true;
	}
	
	/**
	 *
	 * saveOrUpdate.
	 * @param mDBAdapter
	 * @param tableName
	 * @param values
	 */
	private static void saveOrUpdate(DBAdapter mDBAdapter,String tableName,ContentValues values){
		// Upserts one row, matching on the first id column present in the fixed order noticeid,
		// newsid, userid, mid, msgid, taskid, id, jid.
		Cursor c=null;
		try{
			String key=null;
			// Values holding both userid and id, for example, match on userid only, since the
			// earlier branch wins.
			if(values.get("noticeid")!=null){
				key="noticeid";
			}else if(values.get("newsid")!=null){
				key="newsid";
			}else if(values.get("userid")!=null){
				key="userid";
			}else if(values.get("mid")!=null){
				key="mid";
			}else if(values.get("msgid")!=null){
				key="msgid";
			}else if(values.get("taskid")!=null){
				key="taskid";
			}else if(values.get("id")!=null){
				key="id";
			}else if(values.get("jid")!=null){
				key="jid";
			}
			if(key!=null){
				// Every caller in this class stores values as strings, so the id is compared as
				// text.
				String id=values.get(key).toString();
				String[] cols={key};
				c = mDBAdapter.list(tableName, cols,key+"=?",new String[]{id}, null);
				// Any returned row means the id exists, so all columns in values overwrite every
				// row sharing that id; otherwise a new row is inserted.
				if(c.moveToFirst()){
					mDBAdapter.update(tableName, values, key+"=?", new String[]{id});
				}else{
					mDBAdapter.insert(tableName,values);
				}
			}else{
				// With none of the id columns present the row is always inserted, so repeated
				// calls add further rows.
				mDBAdapter.insert(tableName,values);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Only the cursor is closed here, because the adapter is owned by the caller and may
			// be reused for more rows.
			if(c!=null){
				c.close();
			}
		}
	}
	
	/**
	 *保存或修改Map
	 * @param mContext
	 * @param tableName
	 * @param map
	 * @param extendMap
	 */
	@SuppressWarnings({ "unused", "rawtypes" })
	public static void putForMap(Context mContext,String tableName,Map map,Map extendMap){
		// A null map writes nothing.
		if(map!=null){
			DBAdapter mDBAdapter=null;
			try{
				if(extendMap!=null){
					// extendMap entries are copied into the caller's own map and replace its
					// values on equal keys, so the caller sees the merged map afterwards.
					map.putAll(extendMap);
				}
				mDBAdapter=new DBAdapter(mContext).open();
				ContentValues values=new ContentValues();
				Iterator keys=map.keySet().iterator();
				String key=null;
				Object value=null;
				while (keys.hasNext()) {
					// Keys are cast to String; a non-String key throws ClassCastException, which
					// the empty catch below drops along with any other failure.
					key=(String)keys.next();
					value=map.get(key);
					// null is stored as an empty string rather than SQL NULL; other values are
					// stored as their toString() text.
					values.put(key, value==null?"":value.toString());
				}
				saveOrUpdate(mDBAdapter,tableName,values);
			}catch(Exception e){
			}finally{
				if(mDBAdapter!=null){
					mDBAdapter.close();
				}
			}
		}
	}
	
	/**
	 * 保存或修改List
	 * @param mContext
	 * @param tableName
	 * @param list
	 * @param extendMap
	 */
	@SuppressWarnings("rawtypes")
	public static void putForMapList(Context mContext,String tableName,List list,Map extendMap){
		// Does nothing for a null or empty list, or when the first element is not a Map; every
		// element is then cast to Map.
		if(list!=null&&list.size()!=0){
			if(list.get(0)instanceof Map){
				DBAdapter mDBAdapter=null;
				try{
					Map theMap=(Map)list.get(0);
					if(extendMap!=null){
						// Only the first element's map is changed in place; the extendMap values
						// reach every row through cv_global below.
						theMap.putAll(extendMap);
					}
					mDBAdapter=new DBAdapter(mContext).open();
					Set<String> keys=null;
					if(extendMap!=null){
						keys=extendMap.keySet();
					}
					// cv_global holds extendMap as strings and is copied into each row first, so a
					// key present in both the row map and extendMap ends with the row's value.
					ContentValues cv_global=new ContentValues();
					Object value=null;
					if(keys!=null){
						for (String key : keys) {
							value=extendMap.get(key);
							cv_global.put(key, value==null?"":value.toString());
						}
					}
					for (int i=0; i < list.size(); i++) {
						ContentValues cv_item=new ContentValues();
						cv_item.putAll(cv_global);
						Map map=(Map)list.get(i);
						keys=map.keySet();
						// The raw key set is read as Strings; a non-String key throws
						// ClassCastException and ends the whole batch, because the try encloses
						// the loop.
						for (String key : keys) {
							value=map.get(key);
							cv_item.put(key, value==null?"":value.toString());
						}
						// All rows share one open adapter, so the database is opened and closed
						// once per batch, and rows saved before a failure stay saved.
						saveOrUpdate(mDBAdapter, tableName, cv_item);
					}//for
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					if(mDBAdapter!=null){
						mDBAdapter.close();
					}
				}
			}else{
				return;
			}
		}
	}
	
	/**
	 * 保存或修改List
	 * @param mContext
	 * @param tableName
	 * @param list
	 * @param extendMap
	 */
	@SuppressWarnings("rawtypes")
	public static void putForListList(Context mContext,String tableName,List list,Map extendMap){
		// Expects a table shape: element 0 is the list of column names and each later element is a
		// list of values in the same order, so at least one data row (size > 1) is needed.
		if(list!=null&&list.size()>1){
			if(list.get(0)instanceof List){
				DBAdapter mDBAdapter=null;
				try{
					List keyL=(List)list.get(0);
					List valueL=(List)list.get(1);
					Map theMap=new HashMap();
					if(extendMap!=null){
						theMap.putAll(extendMap);
					}
					for(int i=0;i<keyL.size();i++){
						theMap.put(keyL.get(i).toString(),valueL.get(i));
					}
					mDBAdapter=new DBAdapter(mContext).open();
					Set<String> keys=null;
					if(extendMap!=null){
						keys=extendMap.keySet();
					}
					ContentValues cv_global=new ContentValues();
					Object value=null;
					if(keys!=null){
						for (String key : keys) {
							value=extendMap.get(key);
							cv_global.put(key, value==null?"":value.toString());
						}
					}
					// Starts at 1 to skip the header row. For example, [[userid, city], [7, x]]
					// saves one row with userid "7" and city "x", matched on userid.
					for (int i=1; i < list.size(); i++) {
						ContentValues cv_item=new ContentValues();
						cv_item.putAll(cv_global);
						List vlist=(List)list.get(i);
						for(int j=0;j<keyL.size();j++){
							String theKey=keyL.get(j).toString();
							// A value row shorter than the header throws IndexOutOfBoundsException
							// and ends the batch; extra values in a longer row are ignored.
							value=vlist.get(j);
							cv_item.put(theKey, value==null?"":value.toString());
						}
						saveOrUpdate(mDBAdapter, tableName, cv_item);
					}//for
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					if(mDBAdapter!=null){
						mDBAdapter.close();
					}
				}
			}else{
				return;
			}
		}
	}
	
	/**
	 * 返回当前数据表的记录个数
	 * @param mContext
	 * @param tableName
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	public static int getForCount(Context mContext, String tableName,
			String whereClause,String[]whereArgs) {
		DBAdapter mDBAdapter=null;
		Cursor c=null;
		try {
			// count(0) makes the query return a single row holding the number of matching rows.
			String[] cols = {"count(0)"};
			mDBAdapter=new DBAdapter(mContext).open();
			c = mDBAdapter.list(tableName, cols, whereClause,
					whereArgs, null);
			if(c.moveToFirst()){
				return c.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(c!=null){
				c.close();
			}
			if(mDBAdapter!=null){
				mDBAdapter.close();
			}
		}
		// Zero is returned both when no row comes back and on any failure.
		return 0;
	}
	
	/**
	 * Writes the map values as strings, with null as empty text, into every row matching
	 * whereClause; a null map does nothing.
	 */
	@SuppressWarnings("rawtypes")
	public static void updateForMap(Context mContext,String tableNama,Map maps,String whereClause,String[]whereArgs){
		if(maps==null){
			return;
		}
		DBAdapter mDBAdapter=null;
		try{ 	
			mDBAdapter=new DBAdapter(mContext).open();
			ContentValues values=new ContentValues();
			Iterator keys=maps.keySet().iterator();
			String key=null;
			Object value=null;
			while (keys.hasNext()) {
				key=(String)keys.next();
				value=maps.get(key);
				values.put(key, value==null?"":value.toString());
			}
			mDBAdapter.update(tableNama, values, whereClause, whereArgs);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(mDBAdapter!=null){
				mDBAdapter.close();
			}
		}
	}
	
	/**
	 * from local database to get the key-value pairs
	 *
	 * @param mContext
	 * @param tableName
	 * @param cols
	 * @param whereClause
	 * @param whereArgs
	 * @param orderBy
	 * @return Map<String,String>
	 */
	public static Map<String,String> getForMap(Context mContext, String tableName,
			String cols[], String whereClause, String whereArgs[],String orderBy) {
		// Reads only the first row of the result. Keys come from getResultCols, so an expression
		// with no trailing word is stored under a null key.
		DBAdapter adapter=null;
		Cursor c=null;
		try {
			adapter = new DBAdapter(mContext).open();
			
			c = adapter.list(tableName, cols, whereClause,
					whereArgs, orderBy);
			if(c.moveToFirst()){
				Map<String,String> map=new HashMap<String,String>();
				String[] resultCols=getResultCols(cols);
				for (int i = 0; i < cols.length; i++) {
					map.put(resultCols[i],c.getString(i));
				}
				return map;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(c!=null){
				c.close();
			}
			if(adapter!=null){
				adapter.close();
			}
		}
		// null means either that no row matched or that the query failed; callers cannot tell
		// which.
		return null;
	}
	
	/**
	 * from local database to get the key-value pairs
	 *
	 * @param mContext
	 * @param tableName
	 * @param cols
	 * @param whereClause
	 * @param whereArgs
	 * @param orderBy
	 * @param limit
	 * @return
	 */
	public static Map<String,String> getForMap(Context mContext, String tableName,
			String cols[], String whereClause, String whereArgs[], String orderBy,String limit) {
		// Same as the overload above, with limit passed on to the adapter's list call.
		DBAdapter adapter=null;
		Cursor c=null;
		
		try {
			adapter = new DBAdapter(mContext).open();
			
			c = adapter.list(tableName, cols, whereClause,
					whereArgs, orderBy, limit);
			if(c.moveToFirst()){
				Map<String,String> map=new HashMap<String,String>();
				String[] resultCols = getResultCols(cols);
				for (int i = 0; i < cols.length; i++) {
					map.put(resultCols[i], c.getString(i));
				}
				return map;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(c!=null){
				c.close();
			}
			if(adapter!=null){
				adapter.close();
			}
		}
		return null;
	}
	
	public static List<String> getForStringList(Context mContext, String tableName,String col,
			String whereClause, String whereArgs[],String orderBy) {
		// Collects the single column from every matching row in cursor order; the list is empty,
		// never null, when nothing matches or the query fails.
		List<String> result=new ArrayList<String>();
		DBAdapter adapter=null;
		Cursor c=null;
		try {
			adapter = new DBAdapter(mContext).open();
			c = adapter.list(tableName, new String[]{col}, whereClause,
					whereArgs, orderBy);
			if(c.moveToFirst()){
				do{
					result.add(c.getString(0));
				}while(c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(c!=null){
				c.close();
			}
			if(adapter!=null){
				adapter.close();
			}
		}
		return result;
	}
	
	public static String getForString(Context mContext,String tableName,String col,String whereClause, String whereArgs[]){
		DBAdapter adapter=null;
		Cursor c=null;
		String resultStr=null;
		try {
			adapter = new DBAdapter(mContext).open();
			c=adapter.list(tableName, new String[]{col},  whereClause, whereArgs, null);
			// The loop overwrites resultStr on every row, so the last matching row's value is
			// returned. With orderBy null, which row that is follows whatever order SQLite
			// returns.
			if(c.moveToFirst()){
				do{
					resultStr=c.getString(0);
				}while(c.moveToNext());
				return resultStr;
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c!=null){
				c.close();
			}
			if(adapter!=null){
				adapter.close();
			}
		}
		// on failure, the last value read before the error is returned
		return resultStr;
	}
	
	/**
	 * 从本地数据库获得Map<br>
	 * 仅适用于单表，多表关联查询较为复杂，没列出
	 * @param mContext
	 * @param tableName
	 * @param cols
	 * @param whereClause
	 * @param whereArgs
	 * @param orderBy
	 * @return List<Map<String,String>>
	 */
	public static List<Map<String,String>> getForMapList(Context mContext, String tableName,
			String cols[], String whereClause, String whereArgs[],String orderBy) {
		// Builds one map per row, all keyed by the array computed once from cols; the list is
		// empty rather than null on no rows or failure.
		List<Map<String,String>> result=new ArrayList<Map<String,String>>();
		DBAdapter adapter=null;
		Cursor c=null;
		try {
			adapter = new DBAdapter(mContext).open();
			
			c = adapter.list(tableName, cols, whereClause,
					whereArgs, orderBy);
			if(c.moveToFirst()){
				Map<String,String> map=null;
				String[] resultCols = getResultCols(cols);
				do {
					map=new HashMap<String,String>();
					for (int i = 0; i < cols.length; i++) {
						map.put(resultCols[i], c.getString(i));
					}
					result.add(map);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(c!=null){
				c.close();
			}
			if(adapter!=null){
				adapter.close();
			}
		}
		return result;
	}
	
	/**
	 * 从本地数据库里边获得List<Map<String,String>><br>
	 * 仅用于单表查询，联表查询较为复杂，没有列出<br>
	 * 
	 * @param mContext
	 * @param tableName
	 * @param cols
	 * @param whereClause
	 * @param whereArgs
	 * @param orderBy 
	 * @param limit
	 * @return
	 */
	public static List<Map<String,String>> getForMapList(Context mContext, String tableName,
			String[] cols, String whereClause, String[] whereArgs, String orderBy, String limit) {
		// Same as the overload above, with limit passed on to the adapter's list call.
		List<Map<String,String>> result=new ArrayList<Map<String,String>>();
		DBAdapter adapter=null;
		Cursor c=null;
		try {
			adapter = new DBAdapter(mContext).open();
			
			c = adapter.list(tableName, cols, whereClause,
					whereArgs, orderBy, limit);
			if(c.moveToFirst()){
				Map<String,String> map=null;
				String[] resultCols = getResultCols(cols);
				do {
					map=new HashMap<String,String>();
					for (int i = 0; i < cols.length; i++) {
						map.put(resultCols[i], c.getString(i));
					}
					result.add(map);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(c!=null){
				c.close();
			}
			if(adapter!=null){
				adapter.close();
			}
		}
		return result;
	}
	
	/**
	 * 从本地数据库获得Map<br>
	 * 仅适用于单表，多表关联查询较为复杂，没列出
	 * @param mContext
	 * @param tableName
	 * @param cols
	 * @param where
	 * @param orderBy
	 * @return Map<String,String>
	 */
	public static Map<String,String> getForMap(Context mContext, String tableName,
			String cols[], Map where,String orderBy) {
		// A null or empty where map becomes a null clause and null args, so the delegate receives
		// no filter.
		Object[] o=parseParameters(where);
		return getForMap(mContext,tableName,cols,(String)o[0],(String[])o[1],orderBy);
	}
	
	public static List<String> getForStringList(Context mContext, String tableName,String col,
			Map where,String orderBy) {
		Object[] o=parseParameters(where);
		return getForStringList(mContext,tableName,col,(String)o[0],(String[])o[1],orderBy);
	}
	
	/**
	 * 从本地数据库获得Map<br>
	 * 仅适用于单表，多表关联查询较为复杂，没列出
	 * @param mContext
	 * @param tableName
	 * @param cols
	 * @param where
	 * @param orderBy
	 * @return List<Map<String,String>>
	 */
	public static List<Map<String,String>> getForMapList(Context mContext, String tableName,
			String cols[], Map where,String orderBy) {
		Object[] o=parseParameters(where);
		return getForMapList(mContext,tableName,cols,(String)o[0],(String[])o[1],orderBy);
	}
	@SuppressWarnings("rawtypes")
	private static Object[] parseParameters(Map where){
		// Returns a two-element array: the AND-joined whereClause at index 0 and its args at index
		// 1. For example, {userid=7, type=null} gives a clause such as "userid=? and type=?" with
		// args ["7", ""], ordered by the map's iteration order.
		Object[] result = new Object[2];
		if(where == null || where.isEmpty()){
			result[0] = null;
			result[1] = null;
			return result;
		}
		Iterator iter = where.keySet().iterator();
		StringBuffer sb = new StringBuffer("");
		String[] args = new String[where.size()];
		String k = null;
		Object v = null;
		if(iter.hasNext()){
			k = (String)iter.next();
			v = where.get(k);
			sb.append(k).append("=?");
			args[0] = v == null ? "":v.toString();
			// The first pair is written before the loop so only later pairs get the " and "
			// prefix; the loop runs size-1 more times, filling the rest of args.
			for(int i=1, j=where.size();i<j;i++){
				k = (String)iter.next();
				v = where.get(k);
				sb.append(" and ").append(k).append("=?");
				args[i] = v == null ? "":v.toString();
			}
		}
		result[0] = sb.toString();//whereClause
		result[1] = args;//whereArgs
		return result;
	}
	/**
	 * 从本地数据库里边获得List<Map<String,String>><br>
	 * 仅用于单表查询，联表查询较为复杂，没有列出<br>
	 * 
	 * @param mContext
	 * @param tableName
	 * @param cols
	 * @param whereClause
	 * @param whereArgs
	 * @param orderBy
	 * @return
	 */
	public static List<Map<String,String>> getForDisplay(Context mContext, String tableName,
			String[] cols, String whereClause, String[] whereArgs, String orderBy) {
		List<Map<String,String>> result=new ArrayList<Map<String,String>>();
		DBAdapter adapter=null;
		Cursor c=null;
		try {
			adapter = new DBAdapter(mContext).open();
			
			c = adapter.list(tableName, cols, whereClause,
					whereArgs, orderBy);
			if(c.moveToFirst()){
				Map<String,String> map=null;
				String[] resultCols = getResultCols(cols);
				// ROWNUM numbers rows from 1 in cursor order as an extra key; a selected column
				// whose key is also ROWNUM overwrites it, since columns are put afterwards.
				int j=1;
				do {
					map=new HashMap<String,String>();
					map.put("ROWNUM", String.valueOf(j++));
					for (int i = 0; i < cols.length; i++) {
						map.put(resultCols[i], c.getString(i));
					}
					result.add(map);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(c!=null){
				c.close();
			}
			if(adapter!=null){
				adapter.close();
			}
		}
		return result;
	}
	
	public static boolean deleteRow(Context mContext, String table,String whereKey,String[] whereValue) {
		// Returns what the adapter's delete reports, or false when opening or deleting throws.
		boolean isSuccess=false;
		DBAdapter adapter=null;
		try {
			adapter = new DBAdapter(mContext).open();
			isSuccess=adapter.delete(table,whereKey,whereValue);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(adapter!=null){
				adapter.close();
			}
		}
		return isSuccess;
	}
	/**
	 * 清空表
	 * @param mContext
	 * @param table
	 */
	public static void clearTable(Context mContext,String table){
		// Uses the adapter's one-argument delete for the whole table; failures are only printed.
		DBAdapter mDBAdapter=null;
		try{
			mDBAdapter=new DBAdapter(mContext).open();
			mDBAdapter.delete(table);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(mDBAdapter!=null){
				mDBAdapter.close();
			}
		}
	}
	
	/**
	 * 保存缓存
	 * 
	 * @param mContext
	 * @param dateString
	 * @param jsondata
	 * @param className
	 * @param action
	 */
	public static void putCache(Context mContext,String dateString,String jsondata,String className,String action){
		DBAdapter mDBAdapter=null;
		Cursor c=null;
		try{
			mDBAdapter=new DBAdapter(mContext).open();
			// Upserts one cache row matched on datestring and classname only. action is stored in
			// modifytime but not matched, so a later call with a different action replaces the
			// same row.
			c=mDBAdapter.list("tf_data_cache", new String[]{"datestring"}, "datestring=? AND classname=?", new String[]{dateString,className}, null);
			ContentValues v=new ContentValues();
			v.put("datestring", dateString);
			v.put("content", jsondata);
			v.put("classname", className);
			v.put("modifytime", action);
			if(c.moveToFirst()){
				mDBAdapter.update("tf_data_cache", v, "datestring=? AND classname=?", new String[]{dateString,className});
			}else{
				mDBAdapter.insert("tf_data_cache", v);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c!=null){
				c.close();
			}
			if(mDBAdapter!=null){
				mDBAdapter.close();
			}
		}
	}
	
	/**
	 *请求队列 插入请求
	 * @param mContext
	 * @param uniqueId
	 * @param action
	 * @param requestType
	 * @param method
	 * @param wsid
	 * @param encryptMode
	 * @param maporlist
	 */
	public static void pushQueue(Context mContext,String uniqueId,String action,String requestType,String method,String wsid,String encryptMode,String maporlist){
		// Always inserts and never updates, so two calls with the same uniqueId store two rows in
		// tf_data_cache.
		DBAdapter mDBAdapter=null;
		try{
			mDBAdapter=new DBAdapter(mContext).open();
			ContentValues v=new ContentValues();
			v.put("uuid", uniqueId);
			v.put("action", action);
			v.put("request_type", requestType);
			v.put("method", method);
			v.put("wsid",wsid);
			v.put("encrypt_mode", encryptMode);
			v.put("maporlist", maporlist);
			mDBAdapter.insert("tf_data_cache", v);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(mDBAdapter!=null){
				mDBAdapter.close();
			}
		}
	}
	
	/**
	 * 读取缓存
	 * 
	 * @param mContext
	 * @param catalog
	 * @param className
	 * @param action
	 * @return
	 */
	public static String getCache(Context mContext, String catalog,String className,String action){
		DBAdapter mDBAdapter=null;
		Cursor c=null;
		try{
			mDBAdapter=new DBAdapter(mContext).open();
			// A null action matches any modifytime; otherwise the stored modifytime must equal
			// action.
			if(action == null){
				c=mDBAdapter.list("tf_data_cache", new String[]{"content"}, "datestring=? and classname=?", new String[]{catalog,className}, null);
			}else{
				c=mDBAdapter.list("tf_data_cache", new String[]{"content"}, "datestring=? and classname=? and modifytime=?", new String[]{catalog,className,action}, null);
			}
			// Only the first matching row's content is returned; null means no match or a failed
			// query.
			if(c.moveToFirst()){
				return c.getString(0);
			}else{
				return null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c!=null){
				c.close();
			}
			if(mDBAdapter!=null){
				mDBAdapter.close();
			}
		}
		return null;
	}
	
	/**
	 * 缓存数据
	 * @param mContext
	 * @param param
	 * @param ns
	 * @param action
	 */
	@SuppressWarnings("unchecked")
	public static void putCache(Context mContext,Map<String,String> param,String ns,String action){
		DBAdapter mDBAdapter=null;
		Cursor c=null;
		try{
			// These checks throw into the catch below, so invalid arguments are only printed and
			// nothing is written.
			if(ns==null){
				throw new Exception("Argument[type] of method[putCache] cann't be null.");
			}else{
				ns=ns.trim();
				if(ns.equals(""))
					throw new Exception("Argument[type] of method[putCache] cann't be empty.");
			}
			if(param==null){
				throw new Exception("Argument[data] of method[putCache] cann't be null.");
			}else{
				String _id=param.get("datestring");
				if(_id==null||_id.trim().equals("")){
					throw new Exception("Argument[data._id] of method[putCache] cann't be empty.");
				}
				_id=_id.trim();
				// The trimmed datestring is written back into the caller's map, and that trimmed
				// value is what gets serialized into content.
				param.put("datestring",_id);
			}
			mDBAdapter=new DBAdapter(mContext).open();
			// Unlike the string overload, the match includes modifytime, so each distinct
			// datestring, classname and action combination keeps its own row.
			c=mDBAdapter.list("tf_data_cache", new String[]{"datestring"}, "datestring=? AND classname=? AND modifytime=?", new String[]{param.get("datestring"),ns,action}, null);
			ContentValues v=new ContentValues();
			v.put("datestring", param.get("datestring"));
			// content holds the whole param map as JSON from JSONUtil.map2json, datestring
			// included.
			v.put("content", JSONUtil.map2json(param));
			v.put("classname", ns);
			v.put("modifytime", action);
			if(c.moveToFirst()){
				mDBAdapter.update("tf_data_cache", v, "datestring=? AND classname=? AND modifytime=?", new String[]{param.get("datestring"),ns,action});
			}else{
				mDBAdapter.insert("tf_data_cache", v);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c!=null){
				c.close();
			}
			if(mDBAdapter!=null){
				mDBAdapter.close();
			}
		}
	}
	
	/**
	 * 获取缓存数据
	 * @param mContext
	 * @param ns
	 * @param action
	 */
	public static List<Map<String,String>> getCache(Context mContext,String ns,String action){
		DBAdapter mDBAdapter=null;
		Cursor c=null;
		List<Map<String,String>> result=new ArrayList<Map<String,String>>();
		try{
			if(ns==null){
				throw new Exception("Argument[type] of method[getCache] cann't be null.");
			}else{
				ns=ns.trim();
				if(ns.equals(""))
					throw new Exception("Argument[type] of method[getCache] cann't be empty.");
			}
			mDBAdapter=new DBAdapter(mContext).open();
			// Reads every cached entry of the class ordered by datestring, parsing each content
			// back from JSON and adding a 1-based ROWNUM.
			c=mDBAdapter.list("tf_data_cache", new String[]{"content"}, "classname=?", new String[]{ns}, "datestring");
			int rn=1;
			if(c.moveToFirst()){
				do{
					Map<String,String> m=JSONUtil.json2map(c.getString(0));
					m.put("ROWNUM", String.valueOf(rn++));
					result.add(m);
				}while(c.moveToNext());
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c!=null){
				c.close();
			}
			if(mDBAdapter!=null){
				mDBAdapter.close();
			}
		}
		return result;
	}
	/**
	 * 移除缓存数据
	 * @param mContext
	 * @param _id
	 * @param ns
	 */
	public static void removeCache(Context mContext,String _id,String ns){
		DBAdapter mDBAdapter=null;
		try{
			if(ns==null){
				throw new Exception("Argument[type] of method[putCache] cann't be null.");
			}else{
				ns=ns.trim();
				if(ns.equals(""))
					throw new Exception("Argument[type] of method[putCache] cann't be empty.");
			}
			// Deletes the rows for one trimmed datestring and classname; null or blank arguments
			// are printed as errors and nothing is deleted.
			if(_id==null||_id.trim().equals("")){
				throw new Exception("Argument[data._id] of method[putCache] cann't be empty.");
			}
			_id=_id.trim();
			mDBAdapter=new DBAdapter(mContext).open();
			mDBAdapter.delete("tf_data_cache", "datestring=? and classname=?", new String[]{_id,ns});
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(mDBAdapter!=null){
				mDBAdapter.close();
			}
		}
	}
	/**
	 * 清空缓存表
	 * @param mContext
	 * @param action
	 * @param ns
	 */
	public static void clearCache(Context mContext,String action,String ns){
		DBAdapter mDBAdapter=null;
		try{
			if(ns==null){
				throw new Exception("Argument[type] of method[clearCache] cann't be null.");
			}else{
				ns=ns.trim();
				if(ns.equals(""))
					throw new Exception("Argument[type] of method[clearCache] cann't be empty.");
			}
			mDBAdapter=new DBAdapter(mContext).open();
			// The action argument is matched against the datestring column here; ns is trimmed,
			// action is passed as given.
			mDBAdapter.delete("tf_data_cache", "classname=? and datestring=?", new String[]{ns,action});
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(mDBAdapter!=null){
				mDBAdapter.close();
			}
		}
	}
	
	
	/**
	 * Runs one raw statement on its own short-lived connection; errors are printed and not
	 * rethrown.
	 */
	public static void execSQL(Context ctx,String sql){
		DBAdapter adapter=null;
		try {
			adapter = new DBAdapter(ctx).open();
			adapter.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(adapter!=null){
				adapter.close();
			}
		}
	}
	
	public static void dropTableStartWith(Context ctx,String startWith){
		DBAdapter adapter=null;
		Cursor c=null;
		try {
			adapter = new DBAdapter(ctx).open();
			// LIKE with startWith plus % matches every sqlite_master name beginning with the
			// prefix, and any % or _ inside startWith also act as wildcards. No type filter is
			// applied, so every matching name is passed to drop.
			c=adapter.list("SQLITE_MASTER", new String[]{"NAME"}, "NAME LIKE ?", new String[]{startWith+"%"}, null);
			String tableName=null;
			// The cursor starts before the first row, so moveToNext alone visits every row.
			while(c.moveToNext()){
				tableName=c.getString(0);
				adapter.drop(tableName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(c!=null){
				c.close();
			}
			if(adapter!=null){
				adapter.close();
			}
		}
	}
	
	/**
	 * Uses a caller-owned adapter and leaves it open; only the cursor is closed. Null or empty
	 * names return false, and the name is trimmed before lookup.
	 */
	public static boolean isTableExist(DBAdapter adapter,String tableName){
		boolean rb = false;
		if (tableName == null || "".equals(tableName)) {
			return false;
		}
		String sql = "select count(1) from sqlite_master where type ='table' and name =?";
		Cursor cur = null;
		int ri = 0;
		try {
			cur = adapter.rawQuery(sql, new String[]{tableName.trim()});
			if (cur.moveToNext()) {
				ri = cur.getInt(0);
			}
			// Table names are unique in sqlite_master, so the count is 0 or 1 here.
			if (ri > 0) {
				rb=true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return rb;
	}
	
	public static boolean isTableDataExist(Context ctx,String idKey,String idValue,String date,String username){
		boolean rb = false;
		// The adapter is opened outside the try, so a failure to open reaches the caller instead
		// of returning false.
		DBAdapter adapter=new DBAdapter(ctx).open();
		Cursor cur = null;
		int ri = 0;
		try {
			// idKey is placed into the SQL text as a column name while the values are bound. date
			// must be in the year-month-day form strftime('%Y-%m-%d') gives for createtime, and a
			// null idValue or username throws inside the try and yields false.
			String sql = "select count(*) from tf_encounter_meet where "+idKey+" =? and loginname =?  and strftime('%Y-%m-%d',createtime)  = ?";
			cur = adapter.rawQuery(sql, new String[]{idValue.trim(), username.trim(), date});
			if (cur.moveToNext()) {
				ri = cur.getInt(0);
			}
			if (ri > 0) {
				rb=true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			adapter.close();
		}
		return rb;
	}
	
	/**
	 * Checks by text search on the table's CREATE statement in sqlite_master, so any substring
	 * match counts: "id" matches a table whose only such column is userid. Any exception,
	 * including a null columnName, silently gives false.
	 */
	public static boolean isColumnExist(DBAdapter adapter,String tableName,String columnName){
		boolean rb = false;
		if (tableName == null) {
			return false;
		}
		String sql = "select count(1) as c from sqlite_master where type ='table' and name =? and sql like ?";
		Cursor cur = null;
		int ri = 0;
		try {
			cur = adapter.rawQuery(sql, new String[]{tableName.trim(), "%"+columnName.trim()+"%"});
			if (cur.moveToNext()) {
				ri = cur.getInt(0);
			}
			if (ri > 0) {
				rb=true;
			}
		} catch (Exception e) {
			
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return rb;
	}
	
	public static void exportDB(Context ctx){
		// Source is the app's private databases folder, built as /data/data/<package>/databases.
		String sf=File.separator+"data"+File.separator+"data"+File.separator+ctx.getPackageName()+File.separator+"databases";
		// Destination is Android/data/<package>/databases under the root FileUtil.getSDPath()
		// returns; it is created before copying.
		String df=FileUtil.getSDPath()+File.separator+"Android"+File.separator+"data"+File.separator+ctx.getPackageName()+File.separator+"databases";
		File f=new File(df);
		if(!f.exists()){
			f.mkdirs();
		}
		FileUtil.copyFolder(sf, df);
	}
}
