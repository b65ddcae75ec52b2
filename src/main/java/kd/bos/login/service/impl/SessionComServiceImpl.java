/*
 * Logs out each listed session through SessionDBService, sending the same message to every user;
 * an empty list does nothing.
 */
package kd.bos.login.service.impl;

import java.util.List;

import kd.bos.login.service.SessionComService;
import kd.bos.session.SessionInfo;
import kd.bos.session.service.SessionDBService;

public class SessionComServiceImpl implements SessionComService {

    @Override
    public void removeSessionBySessionId(List<SessionInfo> sessionInfos, String message) {
        for (SessionInfo sessionInfo : sessionInfos) {
            SessionDBService.removeSession(sessionInfo.getGloableSessionId(), sessionInfo.getUserId(), message);
        }
    }
}
