/*
 * Holds the date pattern constants and builds a new SimpleDateFormat on each call; since that
 * class is not thread-safe, no instance is shared.
 */
package kd.bos.smc.user.utils;

import java.text.SimpleDateFormat;

/**
 * 在线用户日期格式
 */
public class DateUtil {

    public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";

    /**
     * 按天的数字格式，如 20240302
     */
    public static final String TIME_DATE_FORMAT = "yyyyMMdd";

    private DateUtil() {
    }

    public static SimpleDateFormat getDateFormat(String pattern) {
        return new SimpleDateFormat(pattern);
    }
}
