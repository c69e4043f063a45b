/*
 * Creates the app's SQLite database file and its four tables at schema version 1, for SQLWork to
 * read and write. Two of the table names come from SQLWork's constants. The column names used
 * there must stay in step with the create statements here.
 */
package com.pritarel.eguard.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLHelper extends SQLiteOpenHelper {
	private static final String DB_NAME="eGuard.db";
	private static final int DB_VERSION=1;
	
	
	public SQLHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate runs only when the database file does not yet exist, and the if not exists
		// guards keep a repeated run harmless.
		db.execSQL("create table if not exists user_info_table(id integer primary key autoincrement,user_name varchar(30),user_img_url varchar(30),user_address varchar(30))");
		db.execSQL("create table if not exists dnd_area_table(id integer primary key autoincrement,dnd_area_name varchar(30),dnd_area_range varchar(30),dnd_area_lantitude varchar(30),dnd_area_longitude varchar(30))");
		db.execSQL("create table if not exists "+SQLWork.DND_DIS_LOCATION_TABLE+"(id integer primary key autoincrement,time_info varchar(30),location_info varchar(30),location_info_latitude varchar(30),location_info_longitude varchar(30),location_info_dev_address varchar(30))");
		db.execSQL("create table if not exists "+SQLWork.TIME_TEMP_VALUE_TABLE+"(id integer primary key autoincrement,temp_add varchar(30),time varchar(30),temp real)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
