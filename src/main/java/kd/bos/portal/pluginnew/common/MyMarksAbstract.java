/*
 * Base plugin for the My Marks slide panel, which lists favourite and recently used menus.
 * Subclasses supply the new-portal flag, the settings form id, the panel-loading routine and the
 * permitted apps. This class runs the loading routine after new data is created and again when the
 * settings form closes with the matching action id. It listens to the app navigation menu control
 * only on the new portal. It also offers helpers to open a menu, warn that no app is available and
 * hide the slide panel.
 */
package kd.bos.portal.pluginnew.common;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.portal.service.PortalMenuService;
import kd.bos.portal.util.OpenPageUtils;
import kd.svc.control.AppNavigationMenu;
import kd.svc.control.events.AppNavigationMenuListener;

/**
 * 我的收藏(收藏菜单、最近使用菜单)侧滑面板
 */
public abstract class MyMarksAbstract extends AbstractFormPlugin implements AppNavigationMenuListener {

    protected Log logger = LogFactory.getLog(MyMarksAbstract.class);

    protected PortalMenuService menuService;

    /**
     * 是否是新门户
     */
    public abstract boolean isNewPortal();

    /**
     * 收藏设置界面
     */
    public abstract String getSetMarksFormId();

    /**
     * 新建数据后加载面板数据
     */
    public abstract void afterCreateNewDataDo();

    /**
     * 用户有权限的应用(按云分组)
     */
    public abstract JSONArray getHasPerApps();

    @Override
    public void initialize() {
        // The menu service is built around this form's page cache and stored in a protected field
        // for subclasses.
        this.menuService = new PortalMenuService(getPageCache());
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        if (isNewPortal()) {
            AppNavigationMenu appNavigationMenu = this.getControl("appnavigationmenuap");
            appNavigationMenu.addAppNavigationMenuListener(this);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        afterCreateNewDataDo();
    }

    /**
     * 收藏设置关闭后刷新面板
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        // Only a callback carrying this action id reloads the panel; other closed forms are
        // ignored.
        if ("closecallback_setcommon".equals(e.getActionId())) {
            afterCreateNewDataDo();
        }
    }

    /**
     * 提示用户没有可用的应用
     */
    public void sendNoAppAction() {
        this.getView().showTipNotification(ResManager.loadKDString("当前用户没有可用的应用。", "MyMarksAbstract_1", "bos-portal-plugin"));
    }

    /**
     * 打开菜单
     */
    public void gotoMenu(String menuId, String appId) {
        OpenPageUtils.openMenu(this.getView(), menuId, appId);
    }

    /**
     * 关闭侧滑面板
     */
    public void closeSlide() {
        // Sends a client action named showSlideBill that carries this form's id and show set to
        // false.
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        Map<String, Object> map = new HashMap<>(2);
        map.put("formId", this.getView().getFormShowParameter().getFormId());
        map.put("show", Boolean.FALSE);
        proxy.addAction("showSlideBill", map);
    }
}
