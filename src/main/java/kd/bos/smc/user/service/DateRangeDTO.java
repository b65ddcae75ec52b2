/*
 * Carries a chart query: the statistic type, the moment the object was built as the current day,
 * and a date range that may be set later.
 */
package kd.bos.smc.user.service;

import java.util.Date;

import kd.bos.smc.user.DateRange;

/**
 * 统计的时间类型（dateTypeDay/Week/Month/Year/Custom）、当前日期与日期范围
 */
public class DateRangeDTO {

    private final String dateType;

    /**
     * Captured when the DTO is constructed, not when it is read.
     */
    private final Date crueentDay = new Date();

    /**
     * Stays null under the one-argument constructor until setDateRange is called, and the chart
     * services read it directly.
     */
    private DateRange dateRange;

    public DateRangeDTO(String dateType) {
        this.dateType = dateType;
    }

    public DateRangeDTO(String dateType, DateRange dateRange) {
        this.dateType = dateType;
        this.dateRange = dateRange;
    }

    public String getDateType() {
        return dateType;
    }

    public Date getCrueentDay() {
        return crueentDay;
    }

    public DateRange getDateRange() {
        return dateRange;
    }

    public void setDateRange(DateRange dateRange) {
        this.dateRange = dateRange;
    }
}
