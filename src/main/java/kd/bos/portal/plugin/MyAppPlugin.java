/*
 * Old-portal variant of the shared my-apps plugin; it only reports that it is not the new portal.
 */
package kd.bos.portal.plugin;

import kd.bos.portal.pluginnew.common.MyAppAbstract;

/**
 * 旧门户我的应用（应用列表）
 */
public class MyAppPlugin extends MyAppAbstract {
    @Override
    public boolean isNewPortal() {
        return false;
    }
}
