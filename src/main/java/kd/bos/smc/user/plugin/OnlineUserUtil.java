/*
 * Computes online-user statistics from the session history table. It expands a statistic type into
 * a list of days at midnight, loads and filters sessions, and counts concurrent sessions for each
 * minute of a day with a difference array. The peak-per-hour and peak-per-day figures scan only
 * minutes that have already passed. calculateOnlineTime rebuilds the daily online-time table from
 * scratch: it deletes every row, then saves freshly computed rows, one per user and day.
 * getOnlineTime and the chart services then read that table.
 */
package kd.bos.smc.user.plugin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.smc.user.DateRange;
import kd.bos.smc.user.service.DateRangeDTO;
import kd.bos.smc.user.utils.DateUtil;

/**
 * 在线用户统计：会话历史（bos_smc_onlinesession_his）按分钟的在线数、按天的在线时长（bos_smc_onlinetime）
 */
public class OnlineUserUtil {

    /**
     * One row per session, with login and logout times; a null logout is treated as still online.
     */
    public static final String SESSION_HIS = "bos_smc_onlinesession_his";

    /**
     * Rebuilt by calculateOnlineTime, with one row per user id and yyyyMMdd day number.
     */
    public static final String ONLINE_TIME = "bos_smc_onlinetime";

    /**
     * Durations are in milliseconds; DAY is added to a midnight to find that day's end.
     */
    private static final long MINUTE = 60000L;

    private static final long HOUR = 3600000L;

    private static final long DAY = 86400000L;

    private OnlineUserUtil() {
    }

    /**
     * 日期的天，如 20240302
     */
    public static Long getTime(Date date) {
        // These numbers compare in date order, so callers use them for range checks and equality.
        return Long.valueOf(DateUtil.getDateFormat(DateUtil.TIME_DATE_FORMAT).format(date));
    }

    /**
     * 当天（yyyyMMdd）；field 为表示天的日历字段（Calendar.DAY_OF_YEAR），当前日期所在的天
     */
    public static Long getTime(int field) {
        return getTime(Calendar.getInstance().getTime());
    }

    /**
     * 统计类型的每一天（零点）：当天、本周（周一起）、本月、本年，或自定义范围内的每一天
     */
    public static List<Date> getDateListByType(String dateType, Date crueentDay, DateRange dateRange) throws ParseException {
        SimpleDateFormat format = DateUtil.getDateFormat(DateUtil.DEFAULT_DATE_FORMAT);
        boolean custom = "dateTypeCustom".equals(dateType);
        Calendar calendar = Calendar.getInstance();
        // Formatting and then parsing with yyyy-MM-dd drops the time of day, which leaves midnight
        // of the same date.
        calendar.setTime(format.parse(format.format(custom ? dateRange.getStart() : crueentDay)));
        Date end;
        // dateType must not be null, because switching on a null string throws; an unknown type
        // falls to the default case, a single day.
        switch (dateType) {
            case "dateTypeWeek":
                // Steps back to Monday. DAY_OF_WEEK is 1 for Sunday, so Sunday goes back (1+5)%7=6
                // days, Monday (2+5)%7=0 and Wednesday (4+5)%7=2.
                calendar.add(Calendar.DATE, -((calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7));
                end = plusDays(calendar.getTime(), 6);
                break;
            case "dateTypeMonth":
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                // Ends on the month's last day; for a 29-day February that is day 1 plus 28.
                end = plusDays(calendar.getTime(), calendar.getActualMaximum(Calendar.DAY_OF_MONTH) - 1);
                break;
            case "dateTypeYear":
                calendar.set(Calendar.DAY_OF_YEAR, 1);
                // Uses the actual length of the year, so a leap year yields 366 days.
                end = plusDays(calendar.getTime(), calendar.getActualMaximum(Calendar.DAY_OF_YEAR) - 1);
                break;
            case "dateTypeCustom":
                // A custom range uses both given ends, each set to midnight; an end before the
                // start gives an empty list.
                end = format.parse(format.format(dateRange.getEnd()));
                break;
            default:
                end = calendar.getTime();
                break;
        }
        List<Date> dates = new ArrayList<>();
        // The end day is included, and each element is a separate Date built by getTime.
        while (!calendar.getTime().after(end)) {
            dates.add(calendar.getTime());
            calendar.add(Calendar.DATE, 1);
        }
        return dates;
    }

    private static Date plusDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    /**
     * 日期范围内的每一天（零点）
     */
    public static List<Date> getDays(DateRange dateRange) {
        try {
            // The custom type never reads crueentDay, so null is passed; dateRange itself must be
            // non-null.
            return getDateListByType("dateTypeCustom", null, dateRange);
        } catch (ParseException e) {
            // A parse failure yields an empty day list rather than an exception.
            return new ArrayList<>();
        }
    }

    /**
     * Keeps the input order, one string per date.
     */
    public static List<String> getDateListForFormat(List<Date> dates, String pattern) {
        SimpleDateFormat format = DateUtil.getDateFormat(pattern);
        List<String> list = new ArrayList<>(dates.size());
        for (Date date : dates) {
            list.add(format.format(date));
        }
        return list;
    }

    /**
     * 会话历史，clientType 为 web、mobile、any（网页端或移动端），null 为全部
     */
    public static List<DynamicObject> getSessions(String clientType) {
        List<DynamicObject> sessions = new ArrayList<>();
        // Loads the whole history with the newest login first, then filters in memory; the result
        // keeps that order.
        for (DynamicObject session : BusinessDataServiceHelper.load(SESSION_HIS,
                "userid,username,loginip,client,logintime,logouttime,sessionid",
                new QFilter[] {new QFilter("logintime", "is not null", null)}, "logintime desc")) {
            String client = session.getString("client");
            // && binds before ||. A null type takes every session, an exact match takes that
            // client, and "any" takes only web or mobile.
            if (clientType == null || clientType.equals(client)
                    || "any".equals(clientType) && ("web".equals(client) || "mobile".equals(client))) {
                sessions.add(session);
            }
        }
        return sessions;
    }

    /**
     * 一天中每分钟的在线会话数
     */
    private static int[] countByMinute(List<DynamicObject> sessions, Date day) {
        long start = day.getTime();
        // Difference array: +1 at a session's first counted minute and -1 just past its last. The
        // extra slot lets last be 1440.
        int[] diff = new int[1441];
        for (DynamicObject session : sessions) {
            long from = session.getDate("logintime").getTime();
            Date logout = session.getDate("logouttime");
            long to = logout == null ? Long.MAX_VALUE : logout.getTime();
            // Skips sessions that end by the day's start or begin at or after its end; a null
            // logout counts as still open.
            if (from >= start + DAY || to <= start) {
                continue;
            }
            // A minute m counts when its start instant lies in [login, logout); both offsets are
            // rounded up to whole minutes, and floorDiv keeps that rounding right for logins
            // before the day. For example, login 08:00:30 and logout 08:02:00 give first 481 and
            // last 482, so only minute 481 (08:01) counts.
            int first = (int) Math.max(0, Math.floorDiv(from - start + MINUTE - 1, MINUTE));
            // The logout is capped at the day's end before subtracting, which also keeps an open
            // session's Long.MAX_VALUE from overflowing.
            int last = (int) Math.min(1440, Math.floorDiv(Math.min(to, start + DAY) - start + MINUTE - 1, MINUTE));
            // A session that crosses no minute boundary adds nothing.
            if (first < last) {
                diff[first]++;
                diff[last]--;
            }
        }
        int[] counts = new int[1440];
        int online = 0;
        // The running sum turns the differences into the session count at each minute.
        for (int i = 0; i < 1440; i++) {
            online += diff[i];
            counts[i] = online;
        }
        return counts;
    }

    /**
     * 一天中已过去的分钟数（今天到当前分钟，以前为全天，以后为 0）
     */
    private static int passedMinutes(Date day) {
        // For today this covers minutes up to and including the current one, e.g. at 00:05:30 it
        // is 5+1=6; past days are capped at 1440.
        long passed = System.currentTimeMillis() - day.getTime();
        return (int) Math.max(0, Math.min(1440, passed / MINUTE + 1));
    }

    /**
     * 每个已过去的小时里在线数的峰值：键为峰值所在的分钟（一天中的第几分钟），值为峰值
     */
    public static Map<String, Number> getMaxNumFromDate(DateRangeDTO dateRangeDTO, String clientType) {
        // Hours are merged across every day in the range: for each hour, the highest minute count
        // found on any day wins.
        List<DynamicObject> sessions = getSessions(clientType);
        int[] max = new int[24];
        int[] minute = new int[24];
        boolean[] passed = new boolean[24];
        for (Date day : getDays(dateRangeDTO.getDateRange())) {
            int[] counts = countByMinute(sessions, day);
            for (int m = 0; m < passedMinutes(day); m++) {
                int h = m / 60;
                // The first passed minute of an hour seeds the peak, even at 0. A later minute
                // replaces it only when strictly higher, so a tie keeps the earliest minute of the
                // earliest day.
                if (!passed[h] || counts[m] > max[h]) {
                    max[h] = counts[m];
                    minute[h] = m;
                    passed[h] = true;
                }
            }
        }
        Map<String, Number> result = new LinkedHashMap<>();
        for (int h = 0; h < 24; h++) {
            if (passed[h]) {
                // Keys are minute-of-day numbers in hour order, e.g. "545" for 09:05; hours not
                // yet reached are left out.
                result.put(String.valueOf(minute[h]), max[h]);
            }
        }
        return result;
    }

    /**
     * 一天里同时在线的最大会话数（网页端和移动端）
     */
    public static Integer getMaxNumOfDay(List<DynamicObject> sessions, Date day) {
        int[] counts = countByMinute(sessions, day);
        int max = 0;
        // Only passed minutes are scanned; a day with none gives 0.
        for (int m = 0; m < passedMinutes(day); m++) {
            max = Math.max(max, counts[m]);
        }
        return max;
    }

    /**
     * 由会话历史重新统计每个用户每天的登录次数与在线时长（小时）
     */
    public static void calculateOnlineTime() {
        long now = System.currentTimeMillis();
        Map<String, DynamicObject> rows = new LinkedHashMap<>();
        Map<String, DynamicObject> users = new HashMap<>();
        for (DynamicObject session : getSessions(null)) {
            String userId = session.getString("userid");
            long from = session.getDate("logintime").getTime();
            Date logout = session.getDate("logouttime");
            // An open session, or one whose logout is still ahead, is counted up to now.
            long to = Math.min(now, logout == null ? now : logout.getTime());
            // Produces one row per day the session touches; the max keeps the range from ending
            // before it starts.
            for (Date day : getDays(new DateRange(new Date(from), new Date(Math.max(from, to))))) {
                Long datetime = getTime(day);
                // Rows are keyed by user id and yyyyMMdd day, so all sessions of one user on one
                // day add into a single row.
                DynamicObject row = rows.computeIfAbsent(userId + "_" + datetime, k -> {
                    DynamicObject r = BusinessDataServiceHelper.newDynamicObject(ONLINE_TIME);
                    // User objects are cached for this run. A null lookup is not stored and leaves
                    // the raw id as a Long, which needs a numeric userid.
                    DynamicObject user = users.computeIfAbsent(userId,
                            id -> BusinessDataServiceHelper.loadSingleFromCache(id, "bos_user"));
                    r.set("userid", user != null ? user : Long.valueOf(userId));
                    r.set("datetime", datetime);
                    r.set("logintimes", 0);
                    r.set("onlinetime", BigDecimal.ZERO);
                    return r;
                });
                // Takes only the time inside this day; a session from 23:30 to 01:15 adds 0.50
                // hours to the first day and 1.25 to the next.
                long overlap = Math.min(to, day.getTime() + DAY) - Math.max(from, day.getTime());
                // Each session's share of a day is rounded to two decimals before it is added.
                BigDecimal hours = BigDecimal.valueOf(Math.max(0, overlap)).divide(BigDecimal.valueOf(HOUR), 2, RoundingMode.HALF_UP);
                row.set("onlinetime", row.getBigDecimal("onlinetime").add(hours));
                // A login is counted only on the day it began.
                if (datetime.equals(getTime(new Date(from)))) {
                    row.set("logintimes", row.getInt("logintimes") + 1);
                }
            }
        }
        // Every existing row is deleted before the save, so the table then holds only figures
        // derived from the current history.
        DeleteServiceHelper.delete(ONLINE_TIME, new QFilter[] {new QFilter("datetime", "is not null", null)});
        SaveServiceHelper.save(rows.values().toArray(new DynamicObject[0]));
    }

    /**
     * 今天所有用户的在线时长合计（小时）
     */
    public static String getOnlineTime() {
        BigDecimal total = BigDecimal.ZERO;
        for (DynamicObject row : BusinessDataServiceHelper.load(ONLINE_TIME, "onlinetime",
                new QFilter[] {new QFilter("datetime", "=", getTime(new Date()))})) {
            total = total.add(row.getBigDecimal("onlinetime"));
        }
        // With no rows for today this returns "0.00".
        return total.setScale(2, RoundingMode.HALF_UP).toString();
    }

    /**
     * 当前在线（未注销）的会话数：any、web、mobile
     */
    public static Map<String, Integer> getMaxCountFromDB() {
        // Open web and mobile sessions are counted, and "any" is their total; other client values,
        // including a stored "any", are ignored.
        Map<String, Integer> counts = new HashMap<>(4);
        counts.put("any", 0);
        counts.put("web", 0);
        counts.put("mobile", 0);
        for (DynamicObject session : BusinessDataServiceHelper.load(SESSION_HIS, "client",
                new QFilter[] {new QFilter("logouttime", "is null", null)})) {
            String client = session.getString("client");
            if (counts.containsKey(client) && !"any".equals(client)) {
                counts.put(client, counts.get(client) + 1);
                counts.put("any", counts.get("any") + 1);
            }
        }
        return counts;
    }
}
