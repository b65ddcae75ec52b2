/*
 * Holds a start and an end date in final fields; the online-user statistics set each to midnight
 * and include both days.
 */
package kd.bos.smc.user;

import java.util.Date;

/**
 * 日期范围：起止日期（按天，含两端）
 */
public class DateRange {

    private final Date start;

    private final Date end;

    public DateRange(Date start, Date end) {
        this.start = start;
        this.end = end;
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }
}
