/*
 * Asks an open main page to show activity messages by queueing a client action on it; if the page
 * id is not found in the current session nothing happens.
 */
package kd.bos.portal.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.mvc.SessionManager;

/**
 * 门户消息工具
 */
public class PortalMessageUtils {

    private PortalMessageUtils() {
    }

    /**
     * 通知主页异步展示活动消息，appNumber为空时为门户的活动消息
     */
    public static void showActivityMessageAsync(String mainPageId, String appNumber) {
        IFormView mainPageView = SessionManager.getCurrent().getView(mainPageId);
        if (mainPageView == null) {
            return;
        }
        Map<String, Object> param = new HashMap<>(2);
        param.put("appNumber", appNumber);
        IClientViewProxy proxy = mainPageView.getService(IClientViewProxy.class);
        proxy.addAction("showActivityMessage", param);
    }
}
