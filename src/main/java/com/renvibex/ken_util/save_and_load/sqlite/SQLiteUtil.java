/*
 * Gives the app one shared wrapper around the MySQLite helper, created lazily, with one call for
 * statements that return nothing and two for queries. Each call opens the database, runs the SQL
 * with bound arguments and closes it before returning, so no handle is kept between calls. Query
 * rows come back as maps from column name to value read as text.
 */
package com.renvibex.ken_util.save_and_load.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SQLiteUtil {
	
	//===================================================================================================
	// 单例模式
	private static SQLiteUtil sqLiteUtil = null;
	
	private SQLiteUtil(Context context){
		// Keeping the application context means the shared helper does not hold the activity or
		// other context that made the first call.
		mySQLite = new MySQLite(context.getApplicationContext());
	}
	
	public static SQLiteUtil getInstance(Context context){
		// Only the first call builds the instance; the context passed on later calls is ignored.
		if(sqLiteUtil == null){
			sqLiteUtil = new SQLiteUtil(context);
		}
		return sqLiteUtil;
	}
	
	//===================================================================================================
	
	
	
	//SQLiteOpenHelper对象，用于打开数据库以及创建数据库和表。
	private MySQLite mySQLite;
	
	/**
	 * 执行非查询SQL语句
	 * @param sql
	 * @param param
	 * @return
	 */
	public boolean execSQL(String sql, Object[] param) {
		//SQLiteDatabase对象，用于操作数据库。android已经把常用SQL语句的执行进行了简单的封装，通过SQLiteDatabase可以对数据库进行增、删、改、查操作。
		SQLiteDatabase sqLiteDatabase = null;
		boolean result = false;
		try {

			sqLiteDatabase = mySQLite.getWritableDatabase();
			sqLiteDatabase.execSQL(sql, param);

			// Reached only if execSQL did not throw; an SQLException is printed and leaves the
			// result false.
			result = true;
			
		} catch (SQLException e) {
			e.printStackTrace();
		} finally{
			closeDataBase(sqLiteDatabase);
		}
		return result;
	}
	
	/**
	 * 查询指定SQL语句的一行
	 * @param sql
	 * @param param
	 * @return
	 */
	public Map<String, Object> queryOneRow(String sql , String[] param){
		Map<String, Object> map = new HashMap<String, Object>();
		//得到一个只读的数据库
		SQLiteDatabase sqLiteDatabase = mySQLite.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery(sql, param); // 执行一个有结果集的sql语句，返回一个cursor对象
		int columnCount = cursor.getColumnCount();   //查询数据库获取列数
		// Only the first row is read; an empty result gives an empty map, not null.
		if (cursor.moveToNext())    //向下移一行
		{
			for (int i = 0; i < columnCount; i++)
			{
				String key = cursor.getColumnName(i);     //获取字段名
				// getString returns every column as text, so an integer 5 comes back as the string
				// "5", and a NULL column as null.
				Object value = cursor.getString(i);       //获取字段值
				map.put(key , value);
			}
		}
		cursor.close();
		closeDataBase(sqLiteDatabase);
		return map;
	}
	
	/**
	 * 查询指定SQL语句的多行
	 * @param sql
	 * @param param
	 * @return
	 */
	public List<Map<String, Object>> queryMany(String sql , String[] param){
		List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
		SQLiteDatabase sqLiteDatabase = mySQLite.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery(sql, param); // 执行一个有结果集的sql语句，返回一个cursor对象
		int columnCount = cursor.getColumnCount();
		while (cursor.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();
			for (int i = 0; i < columnCount; i++) {
				String key = cursor.getColumnName(i);
				Object value = cursor.getString(i);
				map.put(key, value);
			}
			list.add(map);
		}
		cursor.close();
		closeDataBase(sqLiteDatabase);
		return list;
	}
	
	//关闭一个SQLiteDatabase
	private void closeDataBase(SQLiteDatabase sqLiteDatabase){
		if(sqLiteDatabase != null){
			sqLiteDatabase.close();
		}
	}
	
}
