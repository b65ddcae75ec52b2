/*
 * Subclass of MyAppAbstract whose only change is answering true to isNewPortal.
 */
package kd.bos.portal.pluginnew.newmainpage;

import kd.bos.portal.pluginnew.common.MyAppAbstract;

/**
 * 新门户我的应用（侧滑面板）
 */
public class MyAppNewPlugin extends MyAppAbstract {
    @Override
    public boolean isNewPortal() {
        return true;
    }
}
