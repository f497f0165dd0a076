/*
 * Parses and formats Date values with SimpleDateFormat, defaulting to "yyyy-MM-dd HH:mm:ss". It
 * splits the span between two dates into calendar fields and renders that span as short or
 * detailed text, formats second counts as HH:MM:SS, and checks year/month/day values.
 * getDurringDate is the core: it subtracts field by field with borrowing, using MONTH_DAYS plus
 * isRun for the length of February. The two duration-string methods only render its Times result.
 */
package com.renvibex.ken_util.datatype;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** 
* @ClassName: DateProcess 
* @Description: (日期处理类) 
* 
*/
public class DateProcess {
	/**
	 * 默认精准于秒的格式化输出日期格式
	 */
	public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * 平年
	 */
	public static int[] MONTH_DAYS = { 31, 28, 31, 30, 31, 30, 31, 31, 30,
			31, 30, 31 };

	/**
	 * inner static class Times
	 * 
	 */
	static class Times {
		/**
		 * year
		 */
		int year;
		/**
		 * month
		 */
		int month;
		/**
		 * day
		 */
		int day;
		/**
		 * hour
		 */
		int hour;
		/**
		 * minute
		 */
		int minute;
		/**
		 * second
		 */
		int second;
	}

	/**
	 * 
	 *
	 * <br/>说明： <br/>
	 *
	 * @param year 输入的年份
	 * @return 该年份是否是闰年
	 */
	public static boolean isRun(int year) {
		// A year divisible by 4 is leap unless it is divisible by 100, and a year divisible by 400
		// is always leap.
		if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0){
			return true;	
		}else{
			return false;
		}
	}

	/**
	 * 
	 *
	 * <br/>说明：字符串格式化成日期
	 *
	 * @param input 输入的字符串日期
	 * @param format 输入的字符串格式
	 */
	public static Date stringToDate(String input, String format) {
		try {
			// A new formatter per call, using the default locale; a bad pattern or unparseable
			// input returns null.
			SimpleDateFormat fd = new SimpleDateFormat(format);
			return fd.parse(input);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 
	 *
	 * <br/>说明： 精确于秒，<br/>注：若日期存在混乱，请使用stringToDate(String input, String format)方法
	 */
	public static Date stringToDate(String input) {
		return stringToDate(input, DEFAULT_DATE_FORMAT);
	}
	
	/**
	 * 
	 *
	 * <br/>说明：日期格式化成字符串
	 *
	 * @param time
	 *            带格式化的日期
	 * @param format 输出的格式
	 */
	public static String dateToString(Date time, String format) {
		// Null passes straight through, so formDateTimeString yields null when its parse failed.
		if (time == null) {
			return null;
		}
		try {
			SimpleDateFormat fd = new SimpleDateFormat(format);
			return fd.format(time);
		} catch(Exception e){
			e.printStackTrace();
			System.out.println("输出格式不合法，使用标准输出!!");
			// An illegal output pattern falls back to the default format rather than failing.
			SimpleDateFormat fd = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
			return fd.format(time);
		}
		
	}

	public static String dateToString(Date time) {
		return dateToString(time, DEFAULT_DATE_FORMAT);
	}
	/**
	 * 
	 *
	 * <br/>说明：将字符串格式日期格式化，调用方法 stringToDate 与dateToString
	 *
	 * @param input 带格式化字符串日期
	 * @param input_format 带格式化字符串格式
	 * @param output_format 希望输出的格式
	 */
	public static String formDateTimeString(String input, String input_format,
			String output_format) {
		Date d = stringToDate(input, input_format);
		return dateToString(d, output_format);
	}

	/**
	 * 
	 *
	 * <br/>说明：将带格式化日期格式化（默认输入格式为标准格式），调用方法 stringToDate 与
	 * dateToString
	 *
	 * @param input 带格式化字符串日期
	 * @param output_format 希望输出的格式
	 */
	public static String formDateTimeString(String input, String output_format) {
		return formDateTimeString(input, DEFAULT_DATE_FORMAT, output_format);
	}

	/**
	 * 
	 *
	 * <br/>说明：将带格式化日期格式化（默认输入输出格式为标准格式），仅格式化格式混乱，调用方法 stringToDate 与
	 * dateToString
	 */
	public static String formDateTimeString(String input) {
		return formDateTimeString(input, DEFAULT_DATE_FORMAT, DEFAULT_DATE_FORMAT);
	}

	
	/**
	 * 将Data里的年月日字符串用“-”链接起来
	 */
	public static String formDateIntToString(int year, int month, int day){
		return formDateIntToString(year, month, day, "-");
	}


	/**
	 * 将Data里的年月日字符串用自定义的符号链接起来
	 * @param year int
	 * @param month int
	 * @param day int
	 * @param sign 用来连接的符号
	 * @return String
	 */
	public static String formDateIntToString(int year, int month, int day, String sign){
		StringBuilder sb = new StringBuilder();
		sb.append(year);
		sb.append(sign);
		// Month is 0-based, Calendar style, and shifted by one: formDateIntToString(y, 0, 5, "/")
		// gives y + "/01/05"; the year is not padded.
		if(month+1 < 10){
			sb.append(0);
		}
		sb.append(month+1);
		sb.append(sign);
		if(day < 10){
			sb.append(0);
		}
		sb.append(day);
		return sb.toString();
	}
	


	/**
	 * 
	 *
	 * <br/>说明：获取时间差（主要为了计数）
	 *
	 * @param d1
	 *            开始时间
	 * @param d2
	 *            结束时间
	 */
	public static String getDurringDateSimpleString(Date d1, Date d2) {
		// Reports only the largest nonzero unit; 7 or more days become whole weeks, so 10 days
		// gives "1周". Null or reversed dates give "0秒".
		Times times = getDurringDate(d1, d2);
		if(times.year>0){
			return times.year + "年";
		}else if(times.month>0){
			return times.month + "个月";
		}else if(times.day>=7){
			return times.day/7+"周";
		}else if(times.day>0){
			return times.day+"天";
		}else if(times.hour>0){
			return times.hour+"小时";
		}else if(times.minute>0){
			return times.minute+"分钟";
		}else if(times.second>0){
			return times.second+"秒";
		}else{
			return "0秒";
		}

	}
	/**
	 * getDurringDateSimpleString方法的详细模式
     */
	public static String getDurringDateDetailsString(Date d1,Date d2){
		Times times = getDurringDate(d1, d2);
		StringBuilder res = new StringBuilder();
		boolean flag =false;
		
		// Once a unit is nonzero the flag stays set, so smaller units are printed even when zero:
		// 1 year, 0 months, 3 days gives "1年0个月3天".
		if(times.year>0){
			flag = true;
		}
		
		if(flag){
			res.append(times.year);
			res.append("年");
		}
		
		if(times.month>0){
			flag = true;
		}
		
		if(flag){
			res.append(times.month);
			res.append("个月");
		}
		
		if(times.day>0){
			flag = true;
		}
		
		if(flag){
			res.append(times.day);
			res.append("天");
		}
		
		// 有年或月时不再显示时分秒
		if(times.year>0){
			flag = false;
		}else if(times.month>0){
			flag = false;
		}else{
			flag = true;
		}
		
		if(flag){
			res.append(getTwoLength(times.hour));
			res.append(":");
		}
		
		if(flag){
			res.append(getTwoLength(times.minute));
			res.append(":");
		}
		
		if(flag){
			res.append(getTwoLength(times.second));
		}
		
		return res.toString();
	}
	/**
	 * 
	 *
	 * <br/>说明：获取时间差值
	 *
	 * @param d1
	 *            开始时间
	 * @param d2
	 *            结束时间
	 * @return Times 时间的细节值
	 */
	public static Times getDurringDate(Date d1, Date d2) {
		Times times = new Times();
		// Null dates or an end before the start give an all-zero Times.
		if (d1 == null || d2 == null){
			return times;
		}
		long timeInterval = d2.getTime() - d1.getTime();
		if (timeInterval < 0) {
			return times;
		}

		// Both calendars use the default time zone, so field values depend on the device setting.
		Calendar c1 = Calendar.getInstance();
		c1.setTime(d1);

		Calendar c2 = Calendar.getInstance();
		c2.setTime(d2);

		int u_year = c1.get(Calendar.YEAR);
		int u_month = c1.get(Calendar.MONTH);
		int u_day = c1.get(Calendar.DAY_OF_MONTH);
		int u_hour = c1.get(Calendar.HOUR_OF_DAY);
		int u_minute = c1.get(Calendar.MINUTE);
		int u_second = c1.get(Calendar.SECOND);

		int up_year = c2.get(Calendar.YEAR);
		int up_month = c2.get(Calendar.MONTH);
		int up_day = c2.get(Calendar.DAY_OF_MONTH);
		int up_hour = c2.get(Calendar.HOUR_OF_DAY);
		int up_minute = c2.get(Calendar.MINUTE);
		int up_second = c2.get(Calendar.SECOND);

		// Borrowing cascades upward: each smaller field that would go negative gains one unit of
		// its size and takes one from the next larger field.
		if (u_second > up_second) {
			up_second = up_second + 60;
			up_minute = up_minute - 1;
		}
		if (u_minute > up_minute) {
			up_minute = up_minute + 60;
			up_hour = up_hour - 1;
		}
		if (u_hour > up_hour) {
			up_hour = up_hour + 24;
			up_day = up_day - 1;
		}

		if (u_day > up_day) {
			// Borrows the length of the start month: starting on day 25 of a 30-day month and
			// ending on day 5 gives 5+30-25 = 10 days, with one month taken away.
			up_day = up_day + MONTH_DAYS[u_month];
			// Calendar月份从0开始，1为二月
			if (u_month == 1 && isRun(u_year)) {
				up_day += 1;
			}
			up_month = up_month - 1;
		}

		if (u_month > up_month) {
			up_month = up_month + 12;
			up_year = up_year - 1;
		}

		times.year = up_year - u_year;
		times.month = up_month - u_month;
		times.day = up_day - u_day;
		times.hour = up_hour - u_hour;
		times.minute = up_minute - u_minute;
		times.second = up_second - u_second;
		return times;
	}
	
	/*HH:MM:SS*/
	public static String formatLongToTimeStr(Long l) {
		// Milliseconds are truncated to whole seconds; a null Long throws when unboxed.
		int second = (int) (l / 1000);
		return formatSecToTimeStr(second);
	}

	public static String formatSecToTimeStr(int second){
		return formatSecToTimeStr(second,":");
	}

	/**
	 * 秒转时间格式
	 *
	 * @param second
	 *          整型秒数
	 * @param signs
	 *          时分秒的显示间隔，若不传默认为“:”
	 * @return HH:MM:SS类型的字符串
	 */

	public static String formatSecToTimeStr(int second,String signs) {
		int hour = 0;
		int minute = 0;

		// 3725 seconds gives 62 minutes and 5 seconds, then 1 hour 2 minutes, so "01:02:05"; hours
		// are not capped at 24.
		if (second >= 60) {
			minute = second / 60; // 取整
			second = second % 60; // 取余
		}
		if(minute >= 60) {
			hour = minute / 60;
			minute = minute % 60;
		}

        StringBuilder sb = new StringBuilder();

		sb.append(getTwoLength(hour));
		sb.append(signs);
		sb.append(getTwoLength(minute));
		sb.append(signs);
		sb.append(getTwoLength(second));
		return sb.toString();
	}
	/**
	 * 如果小于10，前面加“0”
	 */
    private static String getTwoLength(int data){
    	String res = data+"";
		// Only pads values below 10; three-digit hours are printed as they are.
		if(data<10){
			res = "0"+data;
		}
		return res;
    }
    
    /**
     * 日期是否正确
     */
    public static boolean dateIsCorrect(String year,String month,String day){
   	 try {
			// Non-numeric text throws inside the try and the result is false.
			int y = Integer.valueOf(year);
			int m = Integer.valueOf(month);
			int d = Integer.valueOf(day);
			return dateIsCorrect(y, m, d);
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("日期存在非数字");
		}
		return false;
   }
    
    /**
     * 验证输入的年月日是否合法
     * 
     * @param year
     *            年
     * @param month
     *            月
     * @param day
     *            日
     */
	public static boolean dateIsCorrect(int year, int month, int day) {
	// Month is 1-based here, unlike formDateIntToString; February allows 29 days in leap years and
	// otherwise uses MONTH_DAYS[month - 1].
	if (month < 1 || month > 12) {
	    System.out.println("月份错误");
	    return false;
	}
	if (month == 2 && isRun(year)) {
	    if (day < 1
		    || day > 29) {
		System.out.println("日期错误（闰二月）");
		return false;
	    }
	} else if (day < 1 || day > MONTH_DAYS[month - 1]) {

	    System.out.println("日期错误");
	    return false;
	}
	return true;
    }
    
}
