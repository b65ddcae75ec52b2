/*
 * Filters the full session history to the sessions whose login day falls within a range, keeping
 * the newest-first order of the load.
 */
package kd.bos.smc.user.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.smc.user.DateRange;
import kd.bos.smc.user.plugin.OnlineUserUtil;

/**
 * 在线用户明细
 */
public class OnlineUserService {

    /**
     * 日期范围内（按天，含两端）登录的会话，登录时间倒序
     */
    public List<DynamicObject> getUserDeatilByDaily(DateRange dateRange) {
        // Both ends become yyyyMMdd numbers, so the time of day is ignored and both days are
        // included; 20240301 to 20240302 takes any login on either day.
        long start = OnlineUserUtil.getTime(dateRange.getStart());
        long end = OnlineUserUtil.getTime(dateRange.getEnd());
        List<DynamicObject> sessions = new ArrayList<>();
        for (DynamicObject session : OnlineUserUtil.getSessions(null)) {
            long day = OnlineUserUtil.getTime(session.getDate("logintime"));
            if (day >= start && day <= end) {
                sessions.add(session);
            }
        }
        return sessions;
    }
}
