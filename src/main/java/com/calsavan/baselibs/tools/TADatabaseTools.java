/*
 * Maps plain Java classes onto SQLite tables by reflection, building each SQL statement as a text
 * string. Declared fields, in the order TDeclaredFields gives, become columns: integer types map
 * to int, floating types to float, and strings, chars and arrays to varchar(128). Other object
 * fields are flattened into their own fields' columns. A field's TDBAnno can drop it from the
 * table or mark it as part of the primary key, and key fields form the WHERE clause of the delete,
 * update and single-row lookups. Every write goes through execSQL in its own transaction, while
 * reads fill new objects through their set methods.
 */
package com.calsavan.baselibs.tools;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.calsavan.baselibs.anno.TDBAnno;
import com.calsavan.baselibs.proto.utils.TByteUtil;
import com.calsavan.baselibs.proto.utils.TDeclaredFields;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 数据库操作工具类
 */
@SuppressLint("DefaultLocale")
public class TADatabaseTools {
	private String def_db_name;				// 数据库名称
	private String def_db_path;				// 数据库路径
	/**
	 * Opened by the one-argument constructor; the no-argument constructor leaves it null, so every
	 * method that touches it needs it assigned first.
	 */
	protected SQLiteDatabase db;
	
	// 多个字段分隔符
	final String SPRILT_FLAG = ",";
	
	public TADatabaseTools(){
		
	}
	
	public TADatabaseTools(String dbName){
		this.def_db_name = dbName;
		// The name is joined straight onto CONF_PATH, so a name of "app.db" opens the file
		// CONF_PATH + "app.db", created if absent.
		def_db_path = TSysGlobalData.CONF_PATH + this.def_db_name;	
		db = SQLiteDatabase.openOrCreateDatabase(def_db_path, null);
	}
	
	public SQLiteDatabase getDB(){
		return db;
	}
	
	/**
	 * 创建表, table, 表名
	 * @param tableName
	 * @param columnDescription
	 * @return
	 */
	public boolean createTable(String tableName , String columnDescription){
		// columnDescription is inserted verbatim, e.g. ("T_A", "id int, name text") gives create
		// table if not exists T_A ( id int, name text ).
		String sql = String.format("create table if not exists %s ( %s )", tableName, columnDescription);
		
		return execSQL(sql);
	}
	
	@SuppressLint("NewApi")
	public boolean execSQL(String sql){
		boolean res = false;
		try {
			// Each statement gets its own non-exclusive transaction, committed only when
			// execSQLNoTrans reports success; otherwise the transaction ends unmarked and SQLite
			// rolls it back.
			db.beginTransactionNonExclusive();
			res = execSQLNoTrans(sql);
			if(res)
				db.setTransactionSuccessful();		
			db.endTransaction();
		} catch (SQLiteException e) {
			TTools.javaErr("ERR : " + sql);
			TTools.javaErr(e);
		} catch (java.lang.IllegalStateException e) {
			TTools.javaErr(sql);
			TTools.javaErr(e);
		}
		return res;
	}
	
	// 执行sql不是事务
	public boolean execSQLNoTrans(String sql){
		boolean res = false;
		try {
			// SQLite and illegal-state errors are logged with the failing SQL and turned into a
			// false result, so the caller decides whether to commit.
			db.execSQL(sql);
			res = true;
		} catch (SQLiteException e) {
			TTools.javaErr("ERR : " + sql);
			TTools.javaErr(e);
		} catch (java.lang.IllegalStateException e) {
			TTools.javaErr(sql);
			TTools.javaErr(e);
		}
		return res;
	};
	
	/**
	 * 判断是否为 整形
	 * @param type
	 * @return
	 */
	private boolean isIntClass(Class<?> type){
		boolean res = false;
		if(type == null){
			
		}else{
			// Decides the int/integer column type in generCreateBody and is part of the
			// scalar-field filter in insData and updData; a null type counts as not an integer.
			res = type.equals(byte.class) || type.equals(Byte.class)
				 || type.equals(short.class) || type.equals(Short.class)
				 || type.equals(int.class) || type.equals(Integer.class)
				 || type.equals(long.class) || type.equals(Long.class)
				;
		}
		return res;
	}
	
	/**
	 * 判断是否为 浮点型
	 * @param type
	 * @return
	 */
	private boolean isFloatClass(Class<?> type){
		boolean res = false;
		if(type == null){
			
		}else{
			res = type.equals(float.class) || type.equals(Float.class)
				 || type.equals(double.class) || type.equals(Double.class)
				;
		}
		return res;
	}
	
	/**
	 * 判断是否为 字符串
	 * @param type
	 * @return
	 */
	private boolean isStringClass(Class<?> type){
		boolean res = false;
		if(type == null){
			
		}else{
			// char and Character are treated as text columns here alongside String.
			res = type.equals(char.class) || type.equals(Character.class)
				 || type.equals(String.class)
				;
		}
		return res;
	}
	
	/**
	 * 判断是否为 数组
	 * @param type
	 * @return
	 */
	private boolean isArrayClass(Class<?> type){
		boolean res = false;
		if(type == null){
			
		}else{
			// Any array type qualifies; getValueItem hex-encodes byte arrays and selData decodes
			// only byte[].
			res = type.isArray();
		}
		return res;
	}
	
	/**
	 * 生成建表语句的 具体结构
	 * @param cls
	 * @return
	 */
	private String generCreateBody(Class<?> cls){
		String sql = "";
		if(cls != null){
			// Builds the part between the parentheses of CREATE TABLE. Each column is prefixed
			// with ", " and the leading comma is cut at the end, while key names gather in sPk and
			// become one table-level constraint. Example: fields int id (key) and String name give
			// " id integer , name varchar(128) , Primary Key(id) ".
			Field[] fields = TDeclaredFields.getDeclaredFieldsOrder(cls);		
			if(fields != null){			
				String sPk = "";
				for(Field field : fields){
					Class<?> type = field.getType();
					TDBAnno anno = field.getAnnotation(TDBAnno.class);
					if(anno == null || anno.isDBField()){
						if(isIntClass(type)){
							// A lone key column typed exactly integer becomes SQLite's rowid
							// alias, which lets insData leave it out when isPKNeed2Ins is false
							// and have the database assign it.
							if(anno != null && anno.isPK()){
								sql = sql + ", " + field.getName() + " integer ";
							}else{
								sql = sql + ", " + field.getName() + " int ";
							}
						}else if(isFloatClass(type)){
							sql = sql + ", " + field.getName() + " float ";
						}else if(isStringClass(type)){
							sql = sql + ", " + field.getName() + " varchar(128) ";
						}else if(isArrayClass(type)){
							sql = sql + ", " + field.getName() + " varchar(128) ";
						}else if(Object.class.isAssignableFrom(type) && !type.equals(Boolean.class)){
							// Every reference type that is not a string, an array or the wrapper
							// Boolean lands here, and its own fields are added as columns. Boolean
							// (whose static fields are Booleans again) and primitive boolean fall
							// through to the empty branch and get no column.
							String body = generCreateBody(type);
							// The nested body already carries the nested class's own key
							// constraint, and its columns use the nested fields' bare names, so a
							// name shared with an outer field makes the CREATE statement fail.
							if(body.length() > 0)
								sql = sql + "," + body;
						}else{
							
						}
						
						if(anno != null && anno.isPK()){
							sPk = sPk + SPRILT_FLAG + field.getName();
						}
					}else{
						continue;
					}
				}
				// Cuts only the first character, the comma of the first column; an empty result
				// stays empty.
				if(sql.length() > 1){
					sql = sql.substring(1);
				}
				if(sPk.length() > 0){
					sPk = sPk.substring(1);
					sPk = ", Primary Key(" + sPk + ") ";
				}
				sql = sql + sPk;
			}	
		}
		return sql;
	}
	
	/**
	 *  表名
	 * @param cls
	 * @return
	 */
	public String getTableName(Class<?> cls){
		// e.g. class User maps to table T_User; only the simple name is used, so same-named
		// classes in different packages share a table.
		return "T_" + cls.getSimpleName();
	}
	
	/**
	 * 创建表
	 * @param cls
	 * @return
	 */
	public boolean createTable(Class<?> cls){
		boolean res = false;
		if(cls == null){
			
		}else{
			// A class that yields no columns gives "CREATE TABLE if not exists T_X();", which
			// SQLite rejects, so execSQL returns false.
			String createSql = "CREATE TABLE  if not exists " + getTableName(cls) + "(";
			createSql = createSql + generCreateBody(cls);	
			
			createSql = createSql + ");";			
			res = execSQL(createSql);
		}
		return res;
	}
	
	/**
	 * 获取每一个字段的值, 单引号已转义, 用于 '...' 中
	 * @param obj
	 * @param field
	 * @return
	 */
	private String getValueItem(Object obj, Field field){
		String res = "";
		try {
			// Reads private fields too. A null value and a reflection failure both give "", so
			// null is stored as an empty string rather than SQL NULL.
			field.setAccessible(true);
			Object value = field.get(obj); 
			if(value == null){
				res = "";
			}else if(value instanceof byte[]){
				res = TByteUtil.hex2String((byte[])value);
			}else{
				res = value + "";
			}
			
		} catch (IllegalArgumentException e) {
			TTools.javaErr(e);
		} catch (IllegalAccessException e) {
			TTools.javaErr(e);
		}
		if(res != null){
			// Doubling single quotes keeps the value inside its '...' literal: O'Brien becomes
			// O''Brien.
			res = res.replace("'", "''");
		}
		return res;
	}
	
	/**
	 * 插入真实数据
	 * @param obj
	 * @return
	 */
	public boolean insData(Object obj){
		boolean res = false;
		if(obj == null){
			
		}else{
			Class<?> cls = obj.getClass();		
			
			String items = "" , sValues = "";
			
			Field[] fields = TDeclaredFields.getDeclaredFieldsOrder(cls);
			for(Field field : fields){
				TDBAnno anno = field.getAnnotation(TDBAnno.class);
				// A key with isPKNeed2Ins false is left out so the database can assign it.
				if(anno != null && true == anno.isPK() && !anno.isPKNeed2Ins()){
					continue;
				}
				
				// Only fields that createTable gave a column of their own name are written: boolean
				// has none, and an object field has its own fields' columns, left empty.
				Class<?> type = field.getType();
				if((anno == null || anno.isDBField())
						&& (isIntClass(type) || isFloatClass(type) || isStringClass(type) || isArrayClass(type))){
					items = items +  SPRILT_FLAG + field.getName();
					// Every value, numbers included, is written as a quoted literal; SQLite's
					// column affinity turns '42' into an integer in an int column. Example: name
					// "a" and age 3 give items ",name,age" and values ", 'a', '3'", trimmed below
					// to "name,age" and " 'a', '3'".
					sValues = sValues + ", '" + getValueItem(obj, field) + "'";
				}
			}
			if(items.length() <= 0){
				// Nothing with a column to write, only keys the database assigns: a row of defaults.
				return execSQL("insert into " + getTableName(cls) + " default values;");
			}
			items = items.substring(1);
			sValues = sValues.substring(1);
			
			String insSql = "insert into " + getTableName(cls) + " ( ";
			insSql = insSql + items;
			insSql = insSql + " ) values ( ";
			insSql = insSql + sValues;
			insSql = insSql + " );";
			
			res = execSQL(insSql);
		}
		
		return res;
	}
	
	
	/**
	 * 删除表数据，危险，谨慎使用
	 * @param cls
	 * @return
	 */
	public boolean delTable(Class<?> cls){
		boolean res = false;
		if(cls == null){
			
		}else{
			// Removes every row but keeps the table.
			String delSql = "delete from " + getTableName(cls) + " where 1 = 1 ";			
			res = execSQL(delSql);
		}
		
		return res;
	}
	
	/**
	 * 删除 数据,对应obj
	 * @param obj
	 * @return
	 */
	public boolean delData(Object obj){
		boolean res = false;
		if(obj == null){
			
		}else{
			Field[] fields = TDeclaredFields.getDeclaredFieldsOrder(obj.getClass());
			if(fields == null){
				
			}else{
				// Matches rows on the key fields' values only; a class without a TDBAnno key
				// leaves just 1 = 1, which removes every row of the table.
				String delSql = "delete from " + getTableName(obj.getClass()) + " where 1 = 1 ";	
				for(Field field : fields){
					TDBAnno anno = field.getAnnotation(TDBAnno.class);
					if(anno != null && anno.isPK()){
						delSql = delSql +  " and " + field.getName() + " = '" + getValueItem(obj, field) + "'";	
					}else{
						continue;
					}
				}
				res = execSQL(delSql);
			}
		}
		return res;
	}
	
	/**
	 * 更新数据
	 * @param obj
	 * @return
	 */
	public boolean updData(Object obj){
		boolean res = false;
		if(obj == null){
			
		}else{
			Field[] fields = TDeclaredFields.getDeclaredFieldsOrder(obj.getClass());
			if(fields == null){
				
			}else{
				String updSql = "update " + getTableName(obj.getClass()) + " set ";
				String updItem = "" , whereItem = "";
				for(Field field : fields){
					String fieldName = field.getName();
					TDBAnno anno = field.getAnnotation(TDBAnno.class);
					Class<?> type = field.getType();
					// Skips fields excluded by TDBAnno and fields whose type has no column of the
					// field's own name. Key fields go to the WHERE clause and the rest to SET;
					// with no key field every row is updated.
					if(anno != null && !anno.isDBField()
							|| !(isIntClass(type) || isFloatClass(type) || isStringClass(type) || isArrayClass(type))){
						continue;
					}
					if(anno != null && anno.isPK()){
						whereItem = whereItem + " and " + fieldName + " = '" + getValueItem(obj, field) + "'";
					}else{
						updItem = updItem  + ", " + fieldName + " ='" +  getValueItem(obj, field) + "'";
					}
				}
				
				if(updItem.length() > 0){
					// substring(1) drops the comma before the first assignment.
					updSql = updSql + updItem.substring(1) + " where 1 = 1" + whereItem;
					
					res = execSQL(updSql);
				}else{
					// Only key fields: there is nothing to set.
					res = true;
				}
			}
			
		}
		
		return res;
	}
	
	/**
	 * 查询数据
	 * @param sql  完整的查询语句
	 * @param cls
	 * @return
	 */
	public <T> ArrayList<T> selData(String sql, Class<?> cls){
		ArrayList<T> objs = new ArrayList<T>();
		if(cls == null){		

		}else{
			Field[] fields = TDeclaredFields.getDeclaredFieldsOrder(cls);
			if(fields == null){

			}else{
				Cursor cursor = null;
				String fieldName = null;
				try {
					cursor = db.rawQuery(sql, null);
					while(cursor != null && cursor.moveToNext()){
						// cls.newInstance needs an accessible no-argument constructor; a new
						// object is built per row.
						T obj = (T) cls.newInstance(); 
						
						for(Field field : fields){
							fieldName = field.getName();
							TDBAnno anno = field.getAnnotation(TDBAnno.class);
							if(anno == null || anno.isDBField()){
								//do nothing
							}else{
								continue;
							}
							
							// Each stored field needs a set method declared on the class itself
							// with the field's exact type, e.g. a long field count needs
							// setCount(long); a missing one throws and ends the read.
							String setMethodName = "set" + fieldName.substring(0, 1).toUpperCase() 
													+ fieldName.substring(1);
							
							Class<?> fieldType = field.getType();
							
							
							Method setMethod = obj.getClass().getDeclaredMethod(setMethodName, fieldType);
							setMethod.setAccessible(true);
							
							if(fieldType.equals(byte.class) || fieldType.equals(Byte.class)){
								// Columns are looked up by the field's name. Byte and short values
								// are read as int and narrowed, so an out-of-range value wraps,
								// e.g. 300 becomes byte 44.
								Integer value = cursor.getInt(cursor.getColumnIndex(fieldName));
								setMethod.invoke(obj, value.byteValue());	
							}else if(fieldType.equals(short.class) || fieldType.equals(Short.class)){
								Integer value = cursor.getInt(cursor.getColumnIndex(fieldName));
								setMethod.invoke(obj, value.shortValue());	
							}else if(fieldType.equals(int.class) || fieldType.equals(Integer.class)){
								Integer value = cursor.getInt(cursor.getColumnIndex(fieldName));
								setMethod.invoke(obj, value.intValue());	
							}else if(fieldType.equals(long.class) || fieldType.equals(Long.class)){
								Long value = cursor.getLong(cursor.getColumnIndex(fieldName));
								setMethod.invoke(obj, value.longValue());	
							}else if(fieldType.equals(float.class) || fieldType.equals(Float.class)){
								Float value = cursor.getFloat(cursor.getColumnIndex(fieldName));
								setMethod.invoke(obj, value.floatValue());	
							}else if(fieldType.equals(double.class) || fieldType.equals(Double.class)){
								Double value = cursor.getDouble(cursor.getColumnIndex(fieldName));
								setMethod.invoke(obj, value.doubleValue());	
							}else if(isStringClass(fieldType)){
								String value = cursor.getString(cursor.getColumnIndex(fieldName));
								setMethod.invoke(obj, value);	
							}else if(isArrayClass(fieldType)){
								String value = cursor.getString(cursor.getColumnIndex(fieldName));
								if(fieldType.equals(byte[].class)){
									// Reverses the hex encoding done by getValueItem; other array
									// types are left unset.
									setMethod.invoke(obj, TByteUtil.hexStringToByte(value));
								}else{
									
								}
								
							}else{
								
							}
							
							
						}
						
						objs.add(obj);
					}
				} catch (Exception e) {
					// Any failure stops reading; rows already built stay in the returned list, and
					// fieldName names the field being set when it failed.
					TTools.javaErr("filed Name : " + fieldName);
					TTools.javaErr(e);
				}finally{
					if(cursor != null){
						// Closed whether or not reading finished.
						cursor.close();
					}
				}	
			}	
		}
		return objs;
	}
	
	public <T> ArrayList<T> selData(Class<?> cls){
		// Reads every row of the class's table, with no ORDER BY.
		String sql = "select * from " + getTableName(cls);
		return selData(sql, cls);
	}
	
	/**
	 * 查询数据
	 * @param sql  完整的查询语句
	 * @param cls
	 * @return
	 */
	public Object getSingle(String sql, Class<?> cls){
		Object obj = null;
		if(sql == null || sql.length() <= 0){
			
		}else{
			// All matching rows are built and the first one returned; an empty or null sql, or no
			// rows, gives null.
			ArrayList<?> res = selData(sql, cls);
			if(res == null || res.size() <= 0){
				
			}else{
				obj = res.get(0);
			}
		}
		return obj;
	}
	
	/**
	 *  获取单条数据, 根据主键
	 * @param obj
	 * @return
	 */
	public Object getSingle(Object obj){
		Object res = null;
		if(obj == null){
			
		}else{
			Field[] fields = TDeclaredFields.getDeclaredFieldsOrder(obj.getClass());
			if(fields == null){
				
			}else{
				// Looks the row up by obj's key field values; with no key field the condition is
				// just 1 = 1 and the first row of the table is returned.
				String getSingleSql = "select * from  " + getTableName(obj.getClass()) + " where 1 = 1  ";
				String whereItem = "";
				for(Field field : fields){
					String fieldName = field.getName();
					TDBAnno anno = field.getAnnotation(TDBAnno.class);
					if(anno != null && !anno.isDBField()){
						continue;
					}
					if(anno != null && anno.isPK()){
						whereItem = whereItem + " and " + fieldName + " = '" + getValueItem(obj, field) + "'";
					}else{
						continue;
					}
				}
				
				getSingleSql = getSingleSql + whereItem;
				
				res = getSingle(getSingleSql, obj.getClass());
				
			}
		}
		return res;
	}
	
	/**
	 *  更新或插入表中的一条数据
	 * @param obj
	 * @return
	 */
	public boolean updOrIns(Object obj){
		boolean res = false;
		
		// Checks for the row first, then inserts or updates; the check and the write run as
		// separate statements, not one transaction.
		Object objSel = getSingle(obj);
		if(objSel == null){
			res = insData(obj);
		}else{
			res = updData(obj);
		}		
		return res;
	}
	
	/**
	 *  如果 表中没有值，则插入，否则什么都不做 
	 * @param obj
	 * @return
	 */
	public boolean insIfNotExist(Object obj){
		boolean res = false;
		
		// Returns false both when the row already exists and when the insert fails.
		Object objSel = getSingle(obj);
		if(objSel == null){
			res = insData(obj);
		}
		
		return res;
	}
	
	/**
	 * 获取最大的ID
	 * @param cls
	 * @return
	 */
	public int getMaxId(Class<?> cls){
		int res = 0;
		
		if(cls == null){
			
		}else{
			// Expects a column named id in the table; res stays 0 when the cursor yields no row.
			String sql = "select max(id) mid from " + getTableName(cls);
			Cursor cursor = db.rawQuery(sql, null);	
			try {
				while(cursor.moveToNext()){
					res = cursor.getInt(cursor.getColumnIndex("mid"));
				}
			}catch (SQLiteException e) {
				TTools.javaErr(e);
			}catch (java.lang.IllegalStateException e) {
				TTools.javaErr(e);
			} finally {
				if(cursor != null){
					cursor.close();
				}
			}
		}
		return res;
	}
	
	public String getDBPath(){
		// Null when the no-argument constructor was used.
		return def_db_path;
	}
}
