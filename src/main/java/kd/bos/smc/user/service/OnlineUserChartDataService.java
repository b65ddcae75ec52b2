/*
 * Builds a daily series of the distinct users who logged in on each day of the range, across all
 * client types.
 */
package kd.bos.smc.user.service;

import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.smc.user.plugin.OnlineUserUtil;
import kd.bos.smc.user.utils.DateUtil;

/**
 * 每天登录的用户数
 */
public class OnlineUserChartDataService implements ChartDataService {

    @Override
    public Map<String, Number> getYdata(DateRangeDTO dateRangeDTO) {
        // The full session history is loaded once and rescanned for every day.
        List<DynamicObject> sessions = OnlineUserUtil.getSessions(null);
        Map<String, Number> data = new LinkedHashMap<>();
        for (Date day : OnlineUserUtil.getDays(dateRangeDTO.getDateRange())) {
            Long time = OnlineUserUtil.getTime(day);
            // The set keeps a user with several logins that day to a single count.
            Set<String> users = new HashSet<>();
            for (DynamicObject session : sessions) {
                // Matches on the login day only, so a session spanning midnight counts for the day
                // it began.
                if (time.equals(OnlineUserUtil.getTime(session.getDate("logintime")))) {
                    users.add(session.getString("userid"));
                }
            }
            data.put(DateUtil.getDateFormat(DateUtil.DEFAULT_DATE_FORMAT).format(day), users.size());
        }
        return data;
    }
}
