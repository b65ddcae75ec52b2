package kd.bos.login.service;

import java.util.List;

import kd.bos.session.SessionInfo;

/**
 * 会话管理
 */
public interface SessionComService {

    /**
     * 注销会话，被注销的用户收到原因
     */
    void removeSessionBySessionId(List<SessionInfo> sessionInfos, String message);
}
