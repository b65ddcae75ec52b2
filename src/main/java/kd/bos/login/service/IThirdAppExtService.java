/*
 * Extension point for opening apps after login; the default returns null, meaning no app result.
 */
package kd.bos.login.service;

import java.util.Map;

/**
 * 提供第三方应用的扩展能力
 */
public interface IThirdAppExtService {

    /**
     * 登录成功后打开应用
     * @param userId     用户id
     * @param entryRole  企业角色
     */
    default Map<String,Object> afterLoginApps(Long userId, String appType, String entryRole) {
        return null;
    }

}
