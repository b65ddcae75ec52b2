/*
 * Records a visit to a menu or form, together with extra parameters and data.
 */
package kd.bos.portal.plugin.trace;

/**
 * 菜单访问轨迹服务
 */
public interface MenuTraceService {

    void traceMenu(String cloudId, String appId, String formNumber, String menuId, boolean isMenu, Object extParam,
            Object extData);
}
