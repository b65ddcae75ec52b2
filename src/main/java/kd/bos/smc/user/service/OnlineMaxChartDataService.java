/*
 * Builds a daily series of peak concurrent web and mobile sessions. Sessions are loaded once, then
 * OnlineUserUtil counts each day of the range minute by minute.
 */
package kd.bos.smc.user.service;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.smc.user.plugin.OnlineUserUtil;
import kd.bos.smc.user.utils.DateUtil;

/**
 * 每天同时在线会话数的峰值
 */
public class OnlineMaxChartDataService implements ChartDataService {

    @Override
    public Map<String, Number> getYdata(DateRangeDTO dateRangeDTO) {
        List<DynamicObject> sessions = OnlineUserUtil.getSessions("any");
        Map<String, Number> data = new LinkedHashMap<>();
        for (Date day : OnlineUserUtil.getDays(dateRangeDTO.getDateRange())) {
            // For today, only the minutes up to now are counted.
            data.put(DateUtil.getDateFormat(DateUtil.DEFAULT_DATE_FORMAT).format(day), OnlineUserUtil.getMaxNumOfDay(sessions, day));
        }
        return data;
    }
}
