/*
 * Writes a web session's login time and IP into the user's last-login columns, keyed by numeric
 * user id.
 */
package kd.bos.smc.user.service.impl;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.login.mq.onlineUser.MqSessionInfo;
import kd.bos.smc.user.service.IUserService;
import kd.bos.util.DisCardUtil;

import org.apache.commons.lang3.StringUtils;

public class UserServiceImpl implements IUserService {


    @Override
    public void updateUserInfo(MqSessionInfo sessionInfo) {
        try {
            if (sessionInfo == null) {
                return;
            }
            //只处理pc端
            if (!"web".equals(sessionInfo.getClient())) {
                return;
            }
            String userId = sessionInfo.getUserid();
            if (StringUtils.isBlank(userId)) {
                return;
            }
            String sql = "UPDATE t_sec_user_u SET flastlogintime = ?,flastloginip = ?  where fid = ?";
            // A non-numeric user id throws in Long.parseLong and ends in the catch below without
            // updating.
            DB.execute(DBRoute.basedata, sql, sessionInfo.getLoginTime(), sessionInfo.getLoginIp(), Long.parseLong(userId));
        } catch (Exception e) {
            // Every failure is swallowed here, so the consumer still acknowledges the message
            // after a failed update.
            DisCardUtil.discard();
        }
    }
}
