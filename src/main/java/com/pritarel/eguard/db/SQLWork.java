/*
 * Holds the create, read, update and delete code for the user, area, location and temperature
 * tables that SQLHelper creates. A caller gets a database from getConnection and passes it into
 * each other method. None of these methods open or close the database themselves, but they close
 * every cursor they open. Temperature rows store their time as a twelve-digit yyyyMMddHHmm string.
 * Every temperature read fetches all rows for one device address ordered by time, then filters and
 * buckets them in Java by parsing that string as a long.
 */
package com.pritarel.eguard.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pritarel.eguard.bean.DndAreaInfo;
import com.pritarel.eguard.bean.LocationInfo;
import com.pritarel.eguard.bean.TempInfo;
import com.pritarel.eguard.bean.UserInfo;
import com.pritarel.eguard.utils.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表格的增、删、改、查都放到这个类
 * */
public class SQLWork {
	public static final String USER_INFO_TABLE="user_info_table";
	public static final String DND_AREA_TABLE="dnd_area_table";
	//温度及时间
	public static  String TIME_TEMP_VALUE_TABLE="time_temperature_value_table ";
	public static  String DND_DIS_LOCATION_TABLE="dnd_dis_location_table";
	private static SQLWork sqlWork=null;
	/**
	 * The field is static, so every constructor call replaces the context that getConnection uses
	 * on all instances.
	 */
	private static Context context;
	
	public SQLWork(Context c){
		context = c;
	}
	
	/**
	 * Only the first call creates the shared instance, and later calls return it and ignore their
	 * context argument.
	 */
	public static SQLWork getInstance(Context context){
		if(sqlWork==null){
		    sqlWork = new SQLWork(context);
		}
		return sqlWork;
	}
	
	public SQLiteDatabase getConnection(){
		// Each call builds a new SQLHelper, which creates the tables on first use, and returns its
		// writable database.
		SQLHelper sqlHelper=new SQLHelper(context);
		return sqlHelper.getWritableDatabase();
	}
	
	//增
	public void insertUserInfo(UserInfo userInfo , SQLiteDatabase db){
		// Any exception is printed and swallowed, so the caller gets no result either way.
		try{
			ContentValues values=new ContentValues();
			values.put("user_name", userInfo.getName());
			values.put("user_img_url", userInfo.getImgUrl());
			// The user_address column is filled from getAddress(). All lookups by address match
			// against this value.
			values.put("user_address", userInfo.getAddress());//additional info
			db.insert(USER_INFO_TABLE,null,values);
			Log.i("Smart", "插入数据库成功");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	//查询所有
	public List<UserInfo> queryAllUserInfos(SQLiteDatabase db){
		List<UserInfo> list = new ArrayList<UserInfo>();
		String sql="select * from "+USER_INFO_TABLE;
		// Rows come back in table order, and a null cursor gives a null list rather than an empty
		// one.
		Cursor c=db.rawQuery(sql, null);
		if(c==null){
			list=null;
		}
		else{
			while(c.moveToNext()){
				UserInfo userInfo=new UserInfo();
				userInfo.setId(c.getInt(c.getColumnIndex("id")));
				userInfo.setName(c.getString(c.getColumnIndex("user_name")));
				userInfo.setImgUrl(c.getString(c.getColumnIndex("user_img_url")));
				userInfo.setAddress(c.getString(c.getColumnIndex("user_address")));
				list.add(userInfo);
			}
			c.close();
		}
		
		return list;
	}
	
	//根据地址查询
	public UserInfo queryUserInfoByAddress(String address ,SQLiteDatabase db){
		UserInfo userInfo;
		// If several rows share the address, only the first one returned is used, and no match
		// gives null.
		Cursor c=db.query(USER_INFO_TABLE,null,"user_address=?",new String[]{address},null,null,null);
		if(c!=null && c.getCount()>0){
			c.moveToNext();
			userInfo = new UserInfo();
			userInfo.setId(c.getInt(c.getColumnIndex("id")));
			userInfo.setName(c.getString(c.getColumnIndex("user_name")));
			userInfo.setImgUrl(c.getString(c.getColumnIndex("user_img_url")));
			userInfo.setAddress(c.getString(c.getColumnIndex("user_address")));
		}else{
			userInfo = null;
		}
		if(c != null){
			c.close();
		}
		return userInfo;
	}

	/**
	 * Same lookup as queryUserInfoByAddress but returns only user_name, or null when no row
	 * matches.
	 */
	public String queryUserInByAddress(String add ,SQLiteDatabase db){
		String name;
		Cursor c = db.query(USER_INFO_TABLE,null,"user_address=?",new String[]{add},null,null,null);
		if(c != null && c.getCount()>0){
			c.moveToNext();
			name = c.getString(c.getColumnIndex("user_name"));
		}else{
			name = null;
		}
		if(c != null){
			c.close();
		}
		return name;
	}

	//修改
	public void updateUserInfo(UserInfo userInfo,SQLiteDatabase db){
		ContentValues cv=new ContentValues();
		cv.put("user_name", userInfo.getName());
		cv.put("user_img_url", userInfo.getImgUrl());
		cv.put("user_address", userInfo.getAddress());
		// Rows are found by the address they already carry, so this rewrites name and image URL
		// for every row with that address but can never change the address itself. String.valueOf
		// turns a null address into the text null.
		db.update(USER_INFO_TABLE, cv, "user_address = ?", new String[]{String.valueOf(userInfo.getAddress())});
	}
	
	//删除
	public void deleteUserInfo(UserInfo userInfo, SQLiteDatabase db) {
		// Deletes by primary key, so only the id of the passed object matters.
		db.delete(USER_INFO_TABLE, "id = ?", new String[]{String.valueOf(userInfo.getId())});
	}
	
	//增加预留区域
	public void insertDndAreaInfo(DndAreaInfo dndAreaInfo , SQLiteDatabase db){
		try{
			ContentValues values=new ContentValues();
			values.put("dnd_area_name", dndAreaInfo.getName());
			values.put("dnd_area_range", dndAreaInfo.getRange());
			// The column name dnd_area_lantitude must match the spelling in SQLHelper's create
			// statement.
			values.put("dnd_area_lantitude", dndAreaInfo.getLantitude());//additional info
			values.put("dnd_area_longitude", dndAreaInfo.getLongitude());//additional info
			db.insert(DND_AREA_TABLE,null,values);
			Log.i("Smart", "插入数据库成功");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	


	public void insertLocationInfo(LocationInfo locationInfo , SQLiteDatabase db){
		try{
			ContentValues values=new ContentValues();
			values.put("time_info", locationInfo.getTime_info());
			values.put("location_info", locationInfo.getLocation_info());
			values.put("location_info_latitude", locationInfo.getLatitude());//additional info
			values.put("location_info_longitude", locationInfo.getLongitude());//additional info
			// The device address stored here is what queryAllDisLocationInfos and
			// deleteAllLocationInfo filter on.
			values.put("location_info_dev_address", locationInfo.getDevAddress());//additional info
			db.insert(DND_DIS_LOCATION_TABLE,null,values);
			Log.i("Smart", "插入数据库成功");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void deleteLocationInfo(LocationInfo locationInfo, SQLiteDatabase db) {
		// Matches on time_info alone, so rows from other devices with the same time string are
		// removed too.
		db.delete(DND_DIS_LOCATION_TABLE, "time_info = ?", new String[]{String.valueOf(locationInfo.getTime_info())});
	}

	public void deleteAllLocationInfo(String address , SQLiteDatabase db){
		// Removes every location row recorded for one device address.
		db.delete(DND_DIS_LOCATION_TABLE, "location_info_dev_address=?", new String[]{address});
	}
	
	
	public List<DndAreaInfo> queryAllDndAreaInfos(SQLiteDatabase db){
		List<DndAreaInfo> list = new ArrayList<DndAreaInfo>();
		String sql="select * from "+DND_AREA_TABLE;
		// Unlike the location and temperature queries, this returns every area with no filter, and
		// a null cursor yields null.
		Cursor c=db.rawQuery(sql, null);
		if(c==null){
			list=null;
		}
		else{
			while(c.moveToNext()){
				DndAreaInfo dndAreaInfo=new DndAreaInfo();
				dndAreaInfo.setId(c.getInt(c.getColumnIndex("id")));
				dndAreaInfo.setName(c.getString(c.getColumnIndex("dnd_area_name")));
				dndAreaInfo.setRange(c.getString(c.getColumnIndex("dnd_area_range")));
				dndAreaInfo.setLantitude(c.getString(c.getColumnIndex("dnd_area_lantitude")));
				dndAreaInfo.setLongitude(c.getString(c.getColumnIndex("dnd_area_longitude")));
				list.add(dndAreaInfo);
			}
			c.close();
		}
		
		return list;
	}

	public List<LocationInfo> queryAllDisLocationInfos(String address , SQLiteDatabase db){
		List<LocationInfo> list = new ArrayList<LocationInfo>();
		Cursor c = null;
		if(address != null && !address.equals("")){
			// Results are ordered by time_info compared as text.
			c = db.query(DND_DIS_LOCATION_TABLE,null,"location_info_dev_address=?",new String[]{address},null,null,"time_info");
		}
		// A null or empty address gives an empty list. The device address is
		// not read back into the results.
		if (c != null){
			while(c.moveToNext()){
				LocationInfo locationInfo=new LocationInfo();
				locationInfo.setTime_info(c.getString(c.getColumnIndex("time_info")));
				locationInfo.setLocation_info(c.getString(c.getColumnIndex("location_info")));
				locationInfo.setLatitude(c.getString(c.getColumnIndex("location_info_latitude")));
				locationInfo.setLongitude(c.getString(c.getColumnIndex("location_info_longitude")));
				list.add(locationInfo);
			}
			c.close();
		}

		return list;
	}
	
	
	//根据id查询
	public DndAreaInfo queryDndAreaInfoById(int id,SQLiteDatabase db){
		// The id is an int, so concatenating it into the SQL cannot add other clauses. No matching
		// row gives null.
		String sql="select * from "+DND_AREA_TABLE+" where id = "+id;
		DndAreaInfo dndAreaInfo;
		Cursor c=db.rawQuery(sql, null);
		if(c!=null && c.getCount()>0){
			c.moveToNext();
			dndAreaInfo = new DndAreaInfo();
			dndAreaInfo.setId(c.getInt(c.getColumnIndex("id")));
			dndAreaInfo.setName(c.getString(c.getColumnIndex("dnd_area_name")));
			dndAreaInfo.setRange(c.getString(c.getColumnIndex("dnd_area_range")));
			dndAreaInfo.setLantitude(c.getString(c.getColumnIndex("dnd_area_lantitude")));
			dndAreaInfo.setLongitude(c.getString(c.getColumnIndex("dnd_area_longitude")));
		}else{
			dndAreaInfo = null;
		}
		if(c != null){
			c.close();
		}
		return dndAreaInfo;
	}
	
	//修改
	public void updateDndAreaInfo(DndAreaInfo dndAreaInfo,SQLiteDatabase db){
		ContentValues cv=new ContentValues();
		cv.put("dnd_area_name", dndAreaInfo.getName());
		cv.put("dnd_area_range", dndAreaInfo.getRange());
		cv.put("dnd_area_lantitude", dndAreaInfo.getLantitude());//additional info
		cv.put("dnd_area_longitude", dndAreaInfo.getLongitude());//additional info
		// The row with the matching id has all four columns overwritten, and a null field in the
		// object is stored as NULL.
		db.update(DND_AREA_TABLE, cv, "id = ?", new String[]{String.valueOf(dndAreaInfo.getId())});
	}
	
	//删除
	public void deleteDndAreaInfo(DndAreaInfo dndAreaInfo, SQLiteDatabase db) {
		db.delete(DND_AREA_TABLE, "id = ?", new String[]{String.valueOf(dndAreaInfo.getId())});
	}
	
	
	/**
	 * 将一条时间温度变化插入时间温度表
	 * @param tempInfo
	 * @param db
	 */
	public void insertOneTempInfo(TempInfo tempInfo,SQLiteDatabase db){
			// Exceptions are printed and swallowed.
			try {
				ContentValues values = new ContentValues();
				values.put("time", tempInfo.getTime());
				values.put("temp", tempInfo.getTemp());
				values.put("temp_add", tempInfo.getAddress());
				db.insert(TIME_TEMP_VALUE_TABLE, null, values);
			} catch (Exception e) {
				e.printStackTrace();
			}

		
	}
	
	/**
	 * 批量插入时间温度变化信息
	 * @param tempInfos
	 * @param db
	 */
	public void insertTempInfos(List<TempInfo> tempInfos , SQLiteDatabase db){

			try{
				// The try wraps the whole loop, so an exception stops the remaining inserts. Rows
				// already inserted stay, as no transaction groups them.
				for(int i = 0 ; i < tempInfos.size() ; i++){
					TempInfo tempInfo = tempInfos.get(i);
					ContentValues values = new ContentValues();
					values.put("time", tempInfo.getTime());
					values.put("temp", tempInfo.getTemp());
					values.put("temp_add", tempInfo.getAddress());
					db.insert(TIME_TEMP_VALUE_TABLE, null, values);

				}
			}catch (Exception e){
				e.printStackTrace();
			}

	}
	
	
	public List<TempInfo> getAllTempInfos(String address ,SQLiteDatabase db){
		List<TempInfo> list = new ArrayList<TempInfo>();
		Cursor cursor = null;
		if(address != null && !address.equals("")){
			// time is a text column, so the sort is by string. For equal-length yyyyMMddHHmm
			// values that matches numeric order.
			cursor = db.query(TIME_TEMP_VALUE_TABLE,null,"temp_add=?",new String[]{address},null,null,"time");
		}
		if(cursor != null){
			// moveToFirst on an empty cursor leaves isAfterLast true, so the loop body never runs.
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				String time = cursor.getString(cursor.getColumnIndex("time"));
				// temp is a REAL column read with getString, so SQLite hands back its text form,
				// for example 36.5.
				String temp = cursor.getString(cursor.getColumnIndex("temp"));
				list.add(new TempInfo(time, temp,address));
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}
	
	//获取一天的按分钟的历史数据
	public List<TempInfo> getOneDayTempInfosByMin(String address ,SQLiteDatabase db){
		List<TempInfo> list = new ArrayList<TempInfo>();
		Cursor cursor = null;
		if(address != null && !address.equals("")){
			cursor = db.query(TIME_TEMP_VALUE_TABLE,null,"temp_add=?",new String[]{address},null,null,"time");
		}
		// Rows are kept only when their parsed time is strictly greater than the value from
		// Util.todayPreMill(). A time string that is not digits makes parseLong throw
		// NumberFormatException.
		long todayBegin =  Util.todayPreMill();
		if(cursor != null){
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				String time = cursor.getString(cursor.getColumnIndex("time"));
				long readingTime = Long.parseLong(time);
				if(readingTime > todayBegin){
					String temp = cursor.getString(cursor.getColumnIndex("temp"));
					list.add(new TempInfo(time, temp,address));
				}
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}
	
	//查询一个月的历史记录
	public Map<Integer,List<TempInfo>> queryOneMonthAllTempRecord(String address , String monthString ,SQLiteDatabase db ){
		
		Calendar calendar = Calendar.getInstance();
		DateFormat formatter = new SimpleDateFormat("yyyy-MM");
		int dayCount = 0;
		try {
			// If the month string cannot be parsed, dayCount stays 0 and no day keys are created.
			dayCount = Util.getDaysByYearMonth(monthString);
		} catch (Exception e) {
			System.out.println("RecordFragment Month  ------exception"+e.toString());
		}
		//key是一个月中的第几天（从0开始）
		//list是一天的历史数据
		Map<Integer,List<TempInfo>> map = new HashMap<Integer, List<TempInfo>>();
		
		//初始化整个map，保证全部天数都有一个对应的空list
		for(int i = 0 ; i < dayCount ; i++){
			map.put(i, new ArrayList<TempInfo>());
		}
	
		// A monthString that is not all digits once the dash is removed makes parseLong throw
		// here, even though a failure computing the day count above was caught.
		long month = Long.parseLong(monthString.replace("-", ""));
		// Month "2018-11" becomes 201811; the window runs from 201811010000 to 201811302359 for a
		// 30-day month, and both ends are inclusive.
		long monthBeginTime = Long.parseLong(month+"010000"); //xxxx年xx月01日 00:00
		long monthEndTime = Long.parseLong(month+""+dayCount+"2359"); //xxxx年xx月最后一天 23:59
		
		Cursor cursor = null;
		if(address != null && !address.equals("")){
			cursor = db.query(TIME_TEMP_VALUE_TABLE,null,"temp_add=?",new String[]{address},null,null,"time");
		}
		if(cursor != null){
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				long time = Long.parseLong(cursor.getString(cursor.getColumnIndex("time")));
				// Rows outside the month window are skipped, and the rest are bucketed by day.
				if(time >= monthBeginTime && time <= monthEndTime){
					// (time/10000)%100 takes the day digits: 201811111530 / 10000 = 20181111, %
					// 100 = 11, and subtracting 1 gives key 10.
					int day = (int)(((time/10000)%100))-1; //array index 11.11-->10
					// temp is read with getDouble and turned back into text, so a stored 36 is
					// reported as 36.0.
					String temp = String.valueOf(cursor.getDouble(cursor.getColumnIndex("temp")));
					(map.get(day)).add(new TempInfo(String.valueOf(time), temp,address)) ;
				}
				cursor.moveToNext();
			}
			cursor.close();
		}
		return map ;
	}
	
	//查询某一天的历史记录
	public Map<Integer,List<TempInfo>> queryOneDayAllTempRecords(String address , String day ,SQLiteDatabase db){
		//key=小时 value就是这个小时的温度记录
		Map<Integer,List<TempInfo>> map = new HashMap<Integer, List<TempInfo>>();
		
		//初始化整个map，保证一天的24小时都有一个对应的空list
		for(int i = 0 ; i < 24 ; i++){
			map.put(i, new ArrayList<TempInfo>());
		}
		
		// day is expected as yyyyMMdd. For example, 20181111 gives the window 201811110000 to
		// 201811112359, with both ends inclusive.
		long dayBegin =  Long.parseLong(day+"0000");
		long dayEnd = Long.parseLong(day+"2359");
		Cursor cursor = null;
		if(address != null && !address.equals("")){
			cursor = db.query(TIME_TEMP_VALUE_TABLE,null,"temp_add=?",new String[]{address},null,null,"time");
		}
		if(cursor != null){
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				long time = Long.parseLong(cursor.getString(cursor.getColumnIndex("time")));
				if(time >= dayBegin && time <= dayEnd){
					// (time/100)%100 takes the hour digits: 201811111530 / 100 = 2018111115, % 100
					// = 15, the key for readings from 15:00 to 15:59.
					int hour = (int)((time/100)%100);
					String temp = String.valueOf(cursor.getDouble(cursor.getColumnIndex("temp")));
					(map.get(hour)).add(new TempInfo(String.valueOf(time), temp,address)) ;
				}
				cursor.moveToNext();
			}
			cursor.close();
		}
		return map ;
	}

	/**
	 * 仅仅查询两小时内的记录
	 * @param address
	 * @param dayHour 24小时制
	 * @param db
	 * @return
	 */
	public List<TempInfo> queryTwoHourAgoRecordByTime(String address , String dayHour ,SQLiteDatabase db){
		List<TempInfo> list = new ArrayList<TempInfo>();
		// dayHour is parsed as the upper bound in the same yyyyMMddHHmm form as stored times. The
		// lower bound comes from Util.getTwoHourAgoTimeByDateTime, and both ends are inclusive.
		long nowTime = Long.parseLong(dayHour);
		long twoHourAgo = Util.getTwoHourAgoTimeByDateTime(dayHour);
		Cursor cursor = null;
       	if(address != null && !address.equals("")){
       		cursor = db.query(TIME_TEMP_VALUE_TABLE,null,"temp_add=?",new String[]{address},null,null,"time");
       	}

		if(cursor != null){
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				long time = Long.parseLong(cursor.getString(cursor.getColumnIndex("time")));
				if(time >= twoHourAgo && time <= nowTime){
					String temp = String.valueOf(cursor.getDouble(cursor.getColumnIndex("temp")));
					list.add(new TempInfo(String.valueOf(time), temp,address)) ;
				}
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;

	}


	//查询某一天从零点到给定时间的历史记录
	public List<TempInfo> queryOneDayRecordByTime(String address , String dayHour ,SQLiteDatabase db){
		List<TempInfo> list = new ArrayList<TempInfo>();
		long nowTime = Long.parseLong(dayHour);
		// The first eight characters are the date, so 201811111530 gives a window from
		// 201811110000 up to 201811111530 inclusive. A dayHour shorter than eight characters makes
		// substring throw.
		long dayBegin = Long.parseLong(dayHour.substring(0,8)+"0000");
		Cursor cursor = null;
		if(address != null && !address.equals("")){
			cursor = db.query(TIME_TEMP_VALUE_TABLE,null,"temp_add=?",new String[]{address},null,null,"time");
		}

		if(cursor != null){
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				long time = Long.parseLong(cursor.getString(cursor.getColumnIndex("time")));
				if(time >= dayBegin && time <= nowTime){
					String temp = String.valueOf(cursor.getDouble(cursor.getColumnIndex("temp")));
					list.add(new TempInfo(String.valueOf(time), temp,address)) ;
				}
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * 仅仅查询最后一条记录
	 * @param address
	 * @param db
	 * @return
	 */
	public TempInfo queryOneDayLastRecordByTime(String address , SQLiteDatabase db){
		TempInfo tempInfo = null;
		Cursor cursor = null;
		if(address != null && !address.equals("")){
			// Ascending order by time means the last row is the newest. The query is not limited
			// to one day, so this is the newest row across all stored days.
			cursor = db.query(TIME_TEMP_VALUE_TABLE,null,"temp_add=?",new String[]{address},null,null,"time");
		}
		// A null or empty address, or no rows, leaves the result null.
		if(cursor != null && cursor.getCount() > 0 ){
			cursor.moveToLast();
			long time = Long.parseLong(cursor.getString(cursor.getColumnIndex("time")));
			String temp = String.valueOf(cursor.getDouble(cursor.getColumnIndex("temp")));
			tempInfo = new TempInfo(String.valueOf(time),temp,address);
		}
		if(cursor != null){
			cursor.close();
		}

		return tempInfo;
	}
	
	
}
