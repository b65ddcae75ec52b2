/*
 * Builds a daily series counting the online-time rows for each day, which calculateOnlineTime
 * writes once per user and day. The whole range is read in one query and counted per day in
 * memory.
 */
package kd.bos.smc.user.service;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.smc.user.plugin.OnlineUserUtil;
import kd.bos.smc.user.utils.DateUtil;

/**
 * 每天有在线时长的用户数（bos_smc_onlinetime）
 */
public class OnlineTimeChartDataService implements ChartDataService {

    @Override
    public Map<String, Number> getYdata(DateRangeDTO dateRangeDTO) {
        List<Date> days = OnlineUserUtil.getDays(dateRangeDTO.getDateRange());
        Map<String, Number> data = new LinkedHashMap<>();
        // Returns early on an empty range, because the query bounds come from the first and last
        // day.
        if (days.isEmpty()) {
            return data;
        }
        // The bounds compare yyyyMMdd numbers, whose numeric order matches date order, e.g.
        // 20240229 < 20240301.
        DynamicObject[] rows = BusinessDataServiceHelper.load(OnlineUserUtil.ONLINE_TIME, "userid,datetime",
                new QFilter[] {new QFilter("datetime", ">=", OnlineUserUtil.getTime(days.get(0))),
                    new QFilter("datetime", "<=", OnlineUserUtil.getTime(days.get(days.size() - 1)))});
        for (Date day : days) {
            long time = OnlineUserUtil.getTime(day);
            int users = 0;
            for (DynamicObject row : rows) {
                // Every day rescans all loaded rows; a day without rows gets 0.
                if (row.getLong("datetime") == time) {
                    users++;
                }
            }
            data.put(DateUtil.getDateFormat(DateUtil.DEFAULT_DATE_FORMAT).format(day), users);
        }
        return data;
    }
}
