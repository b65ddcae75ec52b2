/*
 * Turns a notification time into a short localized label showing how long ago it was. caculateTime
 * measures the milliseconds elapsed since the notification and passes them to compareTime.
 * compareTime picks one of four labels: "just now" or minutes ago, today plus the time, yesterday
 * plus the time, or a date from getYearTime. The day boundaries come from getAnother0Time, which
 * gives midnight one or two days after the notification's own date in the default time zone.
 */
package kd.bos.portal.util;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;

public class TaskAndMsgUtil {

	private static final String DATE_FORMAT = "MM-dd HH:mm";

	private static final String HOUR_FORMAT = "HH:mm";

	private static final String YEAR_DATE_FORMAT = "yyyy-MM-dd";
	
	public static final String BOS_PORTAL_PLUGIN = "bos-portal-plugin";

	private TaskAndMsgUtil() {
	}

	/**
	 *  计算时间间隔，返回描述时间
	 */
	public static Object caculateTime(Date notifydate) {
		long time = notifydate.getTime();
		long nowDate = new Date().getTime();
		long timeOut = nowDate - time;
		return compareTime(timeOut, notifydate, nowDate);
    }

	private static Object compareTime(long timeOut, Date notifydate, long nowTime) {

		long hour = 3600000L;
		// Both boundaries follow the notification's date, not today: a notification at 10:00 on
		// the 5th gives midnight starting the 6th and midnight starting the 7th.
		long tomorrow = getAnother0Time(notifydate, 1);
		long afterTomorrow = getAnother0Time(notifydate, 2);
		Object date = null;

		// Integer division rounds down, so 59,999 ms gives 0 minutes and shows the "just now"
		// text, while 150,000 ms shows 2 minutes. A zero or negative gap skips this branch.
		if (0 < timeOut && timeOut < hour) {
			long minutes = timeOut / 60000L;
			String value = String.format(ResManager.loadKDString("%s分钟前", "TaskAndMsgUtil_1", BOS_PORTAL_PLUGIN),
					minutes);
			date = minutes < 1 ? ResManager.loadKDString("刚刚", "TaskAndMsgUtil_0", BOS_PORTAL_PLUGIN) : value;
		} else if (timeOut >= hour && nowTime < tomorrow) {
			date = String.format(ResManager.loadKDString("今天 %s", "TaskAndMsgUtil_2", BOS_PORTAL_PLUGIN),
					new SimpleDateFormat(HOUR_FORMAT).format(notifydate));
		} else if (nowTime >= tomorrow && nowTime <= afterTomorrow) {
			date = String.format(ResManager.loadKDString("昨天 %s", "TaskAndMsgUtil_3", BOS_PORTAL_PLUGIN),
					new SimpleDateFormat(HOUR_FORMAT).format(notifydate));
		} else {
			date = getYearTime(notifydate);
		}
		return date;
	}

	 /**
     * 获取相隔 add 天的那一天0时的毫秒数
     */
	private static long getAnother0Time(Date notifydate, int add) {
		Calendar instance = Calendar.getInstance();
		instance.setTime(notifydate);
		// Adding to the day field lets the lenient Calendar roll over, so the 31st of January plus
		// 1 becomes the 1st of February.
		instance.set(instance.get(Calendar.YEAR), instance.get(Calendar.MONTH), instance.get(Calendar.DATE) + add, 0, 0,
				0);
		// The six-field set leaves milliseconds unchanged, so they are cleared here to land
		// exactly on midnight.
		instance.set(Calendar.MILLISECOND, 0);
		return instance.getTime().getTime();
	}
	

	/**
	 * 若与当前年份相同，返回日期格式为 月-日 小时:分钟
	 *
	 * 否则返回日期格式为 年-月-日，如 2019-04-28
	 */
	private static Object getYearTime(Date time) {
		int yearnow = LocalDate.now().getYear();
		int year = LocalDateTime.ofInstant(time.toInstant(), ZoneId.systemDefault()).getYear();
		SimpleDateFormat df;
		if (year == yearnow) {
			df = new SimpleDateFormat(DATE_FORMAT);
		} else {
			df = new SimpleDateFormat(YEAR_DATE_FORMAT);
		}
		return df.format(time);
	}

}
