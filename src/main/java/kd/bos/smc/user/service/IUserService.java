/*
 * Contract for refreshing a user's stored data from a session carried in a message.
 */
package kd.bos.smc.user.service;

import kd.bos.login.mq.onlineUser.MqSessionInfo;

public interface IUserService {
    /**
     * 更新用户信息
     *
     * @param sessionInfo
     */
    void updateUserInfo(MqSessionInfo sessionInfo);
}
