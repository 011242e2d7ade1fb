/*
 * Holds a date and time as seven public integer fields, with the month counted from 1. The fields
 * are filled from a Calendar or from a date, time or millisecond string, and rendered in many
 * fixed text layouts through the two-digit padder formatDate. toDate and toCalendar convert back
 * by taking the current moment and overwriting every field. Static helpers work on the system
 * clock or on strings directly: relative display labels, month-day conversion, second differences,
 * a three-month range and a day comparison. Zero in every field marks an instance that nothing was
 * parsed into, which is what isNull tests.
 */
package com.pelroria.capi.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtil {
	/**
	 * The fields start at zero, so an instance from the no-argument constructor, or one whose
	 * string was not recognized, reads as isNull. month holds 1 to 12, not Calendar's zero-based
	 * value.
	 */
	public int year = 0;
	public int month = 0;
	public int day = 0;
	public int hour = 0;
	public int minute = 0;
	public int second = 0;
	public int millisecond = 0;

	public DateUtil() {

	}

	/**
	 * Accepts the forms that parseDate handles, and text it does not recognize leaves the fields
	 * at zero. A long non-numeric string without an inner space reaches Long.parseLong, and its
	 * NumberFormatException propagates out of this constructor.
	 */
	public DateUtil(String dateStr) {
		parseDate(dateStr);
	}

	public DateUtil(Calendar c) {
		year = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so one is added here; toDate and toCalendar subtract it
		// again.
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		second = c.get(Calendar.SECOND);
		millisecond = c.get(Calendar.MILLISECOND);
	}

	/**
	 * Gives the same output as toMonthDayHourMinuteString. For example, month 3, day 7, hour 9 and
	 * minute 5 give "03-07 09:05".
	 */
	public String toMonthDayHourMinuteStr() {
		return formatDate(month) + "-" + formatDate(day) + " "
				+ formatDate(hour) + ":" + formatDate(minute);
	}

	public String toMonthDayString() {
		return formatDate(month) + "-" + formatDate(day);
	}

	public String toDayString() {
		return year + "-" + formatDate(month) + "-" + formatDate(day);
	}

	public String toHourMinuteString() {
		return formatDate(hour) + ":" + formatDate(minute);
	}

	public String toChineseDayHouMinuteString() {
		return formatDate(day) + "日" + formatDate(hour) + "点"
				+ formatDate(minute) + "分";
	}

	/**
	 * True only when all seven fields are zero. This is the state left by the no-argument
	 * constructor or by a null, empty or unrecognized string, and also by parsing the time
	 * "00:00".
	 */
	public boolean isNull() {
		return year == 0 && month == 0 && day == 0 && hour == 0 && minute == 0
				&& second == 0 && millisecond == 0;
	}
	
	public String toChineseHouMinuteString() {
		return formatDate(hour) + "点"
				+ formatDate(minute) + "分";
	}

	public String toMonthDayHourMinuteString() {
		return formatDate(month) + "-" + formatDate(day) + " "
				+ formatDate(hour) + ":" + formatDate(minute);
	}

	@Override
	public String toString() {
		return year + "-" + formatDate(month) + "-" + formatDate(day) + " "
				+ formatDate(hour) + ":" + formatDate(minute);
	}

	public String toFullString() {
		return year + "-" + formatDate(month) + "-" + formatDate(day) + " "
				+ formatDate(hour) + ":" + formatDate(minute) + ":"
				+ formatDate(second);
	}

	public String toChineseString() {
		return year + "Year" + formatDate(month) + "Month" + formatDate(day)
				+ "Day";
	}

	/**
	 * The year is an int, but adding the String from formatDate makes this string concatenation
	 * rather than arithmetic. The result is digits with no separators: for example, month 3 and
	 * day 7 append "0307" to the year digits.
	 */
	public String toDayNumberString() {
		return year + formatDate(month) + formatDate(day);
	}

	public String toYearMonthChineseString() {
		return year + "年" + formatDate(month) + "月";
	}

	public String toMonthDayChineseString() {
		return formatDate(month) + "月" + formatDate(day) + "日";
	}

	public String toMonthDayHourMinuteChineseString() {
		return formatDate(month) + "月" + formatDate(day) + "日 "
				+ formatDate(hour) + "点" + formatDate(minute) + "分";
	}

	public String toYearMonthDayChineseString() {
		return year + "年" + formatDate(month) + "月" + formatDate(day) + "日";
	}

	/**
	 * Only the month rolls over, and month 1 becomes "-12-" of the previous year. The day is
	 * copied unchanged and not checked against the target month's length, so day 31 stays 31.
	 */
	public String toLastMonthString() {
		if (month == 1) {
			return (year - 1) + "-12-" + formatDate(day);
		} else {
			return year + "-" + formatDate(month - 1) + "-" + formatDate(day);
		}
	}

	/**
	 * Month 12 wraps to "01" of the next year; otherwise the month goes up by one. The day is
	 * again copied as it is.
	 */
	public String toNextMonthString() {
		if (month == 12) {
			return (year + 1) + "-01-" + formatDate(day);
		} else {
			return year + "-" + formatDate(month + 1) + "-" + formatDate(day);
		}
	}

	/**
	 * Puts one leading zero before values below 10, so 7 gives "07" and 12 gives "12"; larger
	 * values print in full.
	 */
	private static String formatDate(int date) {
		return date < 10 ? "0" + date : "" + date;
	}

	public Date toDate() {
		// Starts from the current moment and overwrites all seven fields, so no part of now
		// survives. Calendar's default lenient mode then rolls out-of-range values over, so day 0
		// becomes the last day of the previous month.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month - 1);
		c.set(Calendar.DAY_OF_MONTH, day);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, second);
		c.set(Calendar.MILLISECOND, millisecond);
		return c.getTime();
	}

	public Calendar toCalendar() {
		// Builds the Calendar the same way as toDate but returns the Calendar itself rather than
		// its Date.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month - 1);
		c.set(Calendar.DAY_OF_MONTH, day);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, second);
		c.set(Calendar.MILLISECOND, millisecond);
		return c;
	}

	/**
	 * Copies each field into a new instance without using Object.clone, so the class needs no
	 * Cloneable.
	 */
	public DateUtil clone() {
		DateUtil cloneInstance = new DateUtil();
		cloneInstance.year = year;
		cloneInstance.month = month;
		cloneInstance.day = day;
		cloneInstance.hour = hour;
		cloneInstance.minute = minute;
		cloneInstance.second = second;
		cloneInstance.millisecond = millisecond;
		return cloneInstance;
	}

	/**
	 * Goes through the Calendar constructor so that the current time gets a one-based month before
	 * toFullString formats it with seconds.
	 */
	public static String getCurrentFullString() {
		Date date = new Date();
		date.setTime(System.currentTimeMillis());

		Calendar c = Calendar.getInstance();
		c.setTime(date);
		DateUtil du = new DateUtil(c);

		return du.toFullString();
	}

	public static String getCurrentDayString() {
		Date date = new Date();
		date.setTime(System.currentTimeMillis());

		Calendar c = Calendar.getInstance();
		c.setTime(date);
		DateUtil du = new DateUtil(c);

		return du.toDayString();
	}
	/**
	 * 格式化日期
	 * @param time yyyy-MM-dd HH:mm:ss
	 */
	public static String getDateString(String time) {
		// The input must match this pattern at its start; SimpleDateFormat.parse ignores any text
		// after the matched part.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		int year = cal.get(Calendar.YEAR);
		// month stays zero-based here, which is why the labels below print month+1. It and
		// monthNow are compared on the same zero-based scale.
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minutes = cal.get(Calendar.MINUTE);
		
		Date datenow = new Date();
		datenow.setTime(System.currentTimeMillis());
		Calendar calNow = new GregorianCalendar();
		calNow.setTime(datenow);
		
		int yearNow = calNow.get(Calendar.YEAR);
		int monthNow = calNow.get(Calendar.MONTH);
		int dayNow = calNow.get(Calendar.DAY_OF_MONTH);
		
        // Compares the year, then the month, then the day against now. An earlier year shows year
        // and month. An earlier month, or an earlier day of the same month, shows month and day,
        // with and without spaces respectively. The same day shows 上午 before 12:00, 下午 from 12:00
        // to 17:59 and 晚上 from 18:00, so hour 14 and minute 5 give "下午 14:05". A stamp later than
        // now at any level falls through to "刚刚".
        if(yearNow>year){
            return ""+year+" 年"+(month+1)+" 月";
        }else if(yearNow==year){
            if(monthNow>month){
                return (month+1)+" 月"+day+"日";
            }else if(monthNow==month){
                if(dayNow>day){
                    return (month+1)+"月"+day+"日";
                }else if(dayNow==day){
                	if (hour<12) {
						return "上午 " + formatDate(hour) + ":"
								+ formatDate(minutes);
					} else if (hour < 18) {
						return "下午 " + formatDate(hour) + ":"
								+ formatDate(minutes);
					} else
						return "晚上 " + formatDate(hour) + ":"
								+ formatDate(minutes);
                }
            }
        }
		return "刚刚";
	}
	/**
	 * 格式化日期
	 * @param timestampString 毫秒时间戳
	 */
	public static String getDateTimeString(String timestampString) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Reads the string as epoch milliseconds. Formatting and then reparsing at second
		// precision drops the milliseconds before the same comparison chain as getDateString runs.
		Long timestamp = new Long(timestampString);
		String  time = sdf.format(timestamp);
		Date date = null;
		try {
			date = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minutes = cal.get(Calendar.MINUTE);
		
		Date datenow = new Date();
		datenow.setTime(System.currentTimeMillis());
		Calendar calNow = new GregorianCalendar();
		calNow.setTime(datenow);
		
		int yearNow = calNow.get(Calendar.YEAR);
		int monthNow = calNow.get(Calendar.MONTH);
		int dayNow = calNow.get(Calendar.DAY_OF_MONTH);
		
        if(yearNow>year){
            return ""+year+" 年"+(month+1)+" 月";
        }else if(yearNow==year){
            if(monthNow>month){
                return (month+1)+" 月"+day+"日";
            }else if(monthNow==month){
                if(dayNow>day){
                	return (month+1)+"月"+day+"日";
                }else if(dayNow==day){
                	if (hour<12) {
						return "上午 " + formatDate(hour) + ":"
								+ formatDate(minutes);
					} else if (hour < 18) {
						return "下午 " + formatDate(hour) + ":"
								+ formatDate(minutes);
					} else
						return "晚上 " + formatDate(hour) + ":"
								+ formatDate(minutes);
                }
            }
        }
		return "刚刚";
	}
	
	public static String getCurrentMonthDayString() {
		Date date = new Date();
		date.setTime(System.currentTimeMillis());

		Calendar c = Calendar.getInstance();
		c.setTime(date);
		DateUtil du = new DateUtil(c);

		return du.toMonthDayString();
	}

	public static String parseDateStrToChineseMonthDay(String dateStr) {
		// Returns null for null or empty input, and also whenever neither split below yields three
		// parts.
		if (dateStr == null || dateStr.equals(""))
			return null;

		String result = null;

		// Remove the time part
		if (dateStr.indexOf(" ") > 0) {
			String[] dateArr = StringUtil.splitString(dateStr, " ");
			dateStr = dateArr[0];
		}

		// split yyyy-MM-dd
		String[] values = StringUtil.splitString(dateStr, '-');
		if (values == null || values.length < 3) {

			// split MM/dd/yyyy
			values = StringUtil.splitString(dateStr, '/');
			if (values == null || values.length < 3) {
				return result;
			}
			
			try {
				int month = StringUtil.String2Int(values[0], 0);
				int day = StringUtil.String2Int(values[1], 0);

				String monthStr =  String.valueOf(month);
				// Pads by hand to two digits, the same rule as formatDate, so month 3 becomes
				// "03".
				if (month < 10) {
					monthStr = "0" + String.valueOf(month);
				}
				
				String dayStr =  String.valueOf(day);
				if (day < 10) {
					dayStr = "0" + String.valueOf(day);
				}
				
				result = monthStr + "月" + dayStr + "日";
			} catch (Exception e) {

			}
			
		} else {
			try {
				int month = StringUtil.String2Int(values[1], 0);
				int day = StringUtil.String2Int(values[2], 0);

				String monthStr =  String.valueOf(month);
				if (month < 10) {
					monthStr = "0" + String.valueOf(month);
				}
				
				String dayStr =  String.valueOf(day);
				if (day < 10) {
					dayStr = "0" + String.valueOf(day);
				}
				
				result = monthStr + "月" + dayStr + "日";
			} catch (Exception e) {

			}
		}
		return result;
	}

	/**
	 * parse date string 2012-12-01 12:00:01, 2012-12-01, 12:00 or milliseconds
	 * 
	 * @param dateStr
	 */
	private void parseDate(String dateStr) {
		// Chooses a parser by length. Exactly five characters is read as HH:mm, ten or fewer as a
		// day, longer text with an inner space as a day plus a time, and anything else as epoch
		// milliseconds. A four-character "8:30" therefore goes to parseDay, which finds no
		// separator and leaves every field at zero.
		if (dateStr != null && dateStr.length() > 0) {
			if (dateStr.length() == 5) {
				parseTime(dateStr);
			} else if (dateStr.length() <= 10) {
				parseDay(dateStr);
			} else if (dateStr.indexOf(" ") > 0) {
				String[] dateArr = StringUtil.splitString(dateStr, " ");
				if (dateArr != null && dateArr.length >= 2) {
					// A day part longer than ten characters is skipped, while the time part is
					// still parsed.
					if (dateArr[0] != null && dateArr[0].length() <= 10) {
						parseDay(dateArr[0]);
					}
					if (dateArr[1] != null) {
						parseTime(dateArr[1]);
					}
				}
			} else {
				// This branch sets all seven fields, including millisecond, which none of the
				// string branches fill.
				Date d = new Date(Long.parseLong(dateStr));
				Calendar c = Calendar.getInstance();
				c.setTime(d);
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH) + 1;
				day = c.get(Calendar.DAY_OF_MONTH);
				hour = c.get(Calendar.HOUR_OF_DAY);
				minute = c.get(Calendar.MINUTE);
				second = c.get(Calendar.SECOND);
				millisecond = c.get(Calendar.MILLISECOND);
			}

		}
	}

	/**
	 * dateStr format: 2012/11/21 2012-11-21
	 * 
	 * @param dateStr
	 */
	private void parseDay(String dateStr) {
		String[] dateArr = null;
		// 2012/11/21
		if (dateStr.indexOf("/") > 0) {
			dateArr = StringUtil.splitString(dateStr, "/");
		}
		// 2012-11-21
		else if (dateStr.indexOf("-") > 0) {
			dateArr = StringUtil.splitString(dateStr, "-");
		}
		if (dateArr != null && dateArr.length == 3) {
			year = StringUtil
					.String2Int(dateArr[0], 0);
			month = StringUtil.String2Int(dateArr[1], 0);
			day = StringUtil.String2Int(dateArr[2], 0);
		}
	}

	private void parseTime(String timeStr) {

		// Two parts set hour and minute, and a third part sets second. Parts beyond three are
		// ignored, and millisecond is never touched.
		if (timeStr.indexOf(":") > 0) {
			String[] dateArr = StringUtil.splitString(timeStr, ":");
			if (dateArr != null) {
				if (dateArr.length >= 2) {
					hour = StringUtil.String2Int(dateArr[0], 0);
					minute = StringUtil.String2Int(dateArr[1], 0);
				}
				if (dateArr.length >= 3) {
					second = StringUtil.String2Int(dateArr[2], 0);
				}
			}
		}
	}
	
	public static int DiffSecond(DateUtil date1,DateUtil date2){
		// Only hour, minute and second count, and year, month and day are ignored, so the result
		// can be negative. For example, 10:00:00 against 09:59:30 gives 3600 - 3540 - 30 = 30.
		return (date1.hour-date2.hour)*3600+(date1.minute-date2.minute)*60+(date1.second-date2.second);
		
	}
	
	/** 系统当前时间, 格式 yyyyMMddHHmmss
	 */
	public static String getCurrentDate() {
		// HH gives 24-hour time, and with no separators the result is fourteen digits.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}
	
	public static  String getDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		return sdf.format(curDate);
	}
	
	/**
	 * Returns the start first: now minus three months, then now, both as yyyyMMddHHmmss.
	 * Calendar.add clamps the day when the earlier month is shorter, so the 31st maps to that
	 * month's last day.
	 */
	public static  String[] getStart_endDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		long  nowMills  =   System.currentTimeMillis();
		Date endDate = new Date(nowMills);
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(endDate);
		calendar.add(Calendar.MONTH, -3);
		
		Date startDate = calendar.getTime();
		
		String endDatestr = formatter.format(endDate);
		String startDatestr = formatter.format(startDate);
		
		String[] str={startDatestr,endDatestr};
		
		return str;
	}

	public static String getyyyyMMdd(long mills) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		Date curDate = new Date(mills);
		return formatter.format(curDate);
	}

	public static String getyyyyMMddHHmmss(long mills) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(mills);
		return formatter.format(curDate);
	}
	
	public static int compare_day(String date_day1,String date_day2){
	 	int result = -1;//date_day1长,返回1;date_day2长,返回2,相等,返回0;
		// result stays -1 when either string cannot be parsed as yyyy-MM-dd. Text after the date
		// part is ignored by parse, so a time part does not change the order.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		try {
			Date dt1 = df.parse(date_day1);
			Date dt2 = df.parse(date_day2);
			
			if (dt1.getTime()>dt2.getTime()) {
				System.out.println("dt1 在dt2前");
				result = 1;
			} else if (dt1.getTime()<dt2.getTime()) {
				System.out.println("dt1在dt2后");
				result = 2;
			}	else if (dt1.getTime()==dt2.getTime()) {
				result = 0;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return result;
	 	
	}

	public static void main(String[] args) {

	}

}
