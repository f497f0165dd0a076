/*
 * Creates the local database file at schema version 1 with a user table and an address table whose
 * uid column references a user id. onConfigure runs before onCreate and switches foreign keys on,
 * so deleting or renumbering a user cascades to that user's addresses. Both tables are made in one
 * transaction, so if either statement fails the rollback leaves neither.
 */
package com.renvibex.ken_util.save_and_load.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 描述：SQLite帮助器
 */
public class MySQLite extends SQLiteOpenHelper {
	
	public MySQLite(Context context) {
		// A null cursor factory means queries use the default cursors.
		super(context, "user_manager.db" , null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i("------------>", "");
		db.beginTransaction();    //手动设置开始事务
        //使用try...catch...finally语句
        try{
        	db.execSQL("create table user ( id integer primary key autoincrement , name varchar(64) not null, password varchar(64) not null)");
            db.execSQL("create table address ( id integer primary key autoincrement , uid integer not null, image integer not null, " +
            "name varchar(64) not null, phone varchar(64) not null, foreign key (uid) references user(id) on delete cascade on update cascade)");
            db.setTransactionSuccessful();  //设置事务处理成功，不设置会自动回滚不提交
        }catch (Exception e){
        	System.out.println("创建表异常");
        }finally {
        	db.endTransaction();  //处理完成
        }
	}

	/**
	 * SQLite enforces foreign keys, and so the cascades above, only when they are switched on.
	 */
	@Override
	public void onConfigure(SQLiteDatabase db) {
		db.setForeignKeyConstraintsEnabled(true);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
}
