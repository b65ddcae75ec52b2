/*
 * Opens menu pages as tabs in the main view's "tabap" tab control and is used through a single
 * shared instance. openAppMenuProcess shows the application first when no menu id is given or the
 * application home is requested, then always opens the menu. limitOpenPageNumber blocks the
 * opening once the tab holds more than 100 items. showMenuPage shows the form on the main view and
 * sends the form actions through the view that triggered the opening.
 */
package kd.bos.portal.service.impl;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.portal.service.MenuModeServiceAbstract;
import kd.bos.portal.service.bo.OpenPageContext;

import org.apache.commons.lang3.StringUtils;

public class TileMenuModeServiceImpl extends MenuModeServiceAbstract {

    private static TileMenuModeServiceImpl instance = new TileMenuModeServiceImpl();

    public static TileMenuModeServiceImpl getInstance() {
        return instance;
    }

    @Override
    protected String getShowFormTargetKey() {
        return "tabap";
    }

    @Override
    protected void openAppMenuProcess(OpenPageContext openPageContext) {
        // 未指定菜单或打开应用首页时，先展示应用
        if (StringUtils.isEmpty(openPageContext.getMenuId()) ||
                openPageContext.isAppHome()) {
            showAppWithOpenType(openPageContext);
        }
        doOpenMenu(openPageContext);
    }

    @Override
    protected boolean limitOpenPageNumber(OpenPageContext openPageContext, boolean isOpenApp) {

        IFormView mainPageView = openPageContext.getMainView();

        // Reads the same control key that getShowFormTargetKey returns, so the count covers
        // exactly the tabs that pages open into.
        Tab tab = mainPageView.getControl(getShowFormTargetKey());
        List<Control> items = tab.getItems();

        // The check is size > 100, so with exactly 100 items the opening still goes ahead; a null
        // item list never blocks.
        if (null != items && items.size() > 100) {
            mainPageView.showMessage(ResManager.loadKDString("最多只能同时打开100个页面。",
                    "TileMenuModeServiceImpl_0", "bos-portal-plugin", new Object[0]));

            // 解除界面蒙板
            openPageContext.getCurrentView().sendFormAction(mainPageView);
            // Returning false stops the opening after the message is shown and the mask is
            // released.
            return false;
        }
        return true;
    }

    @Override
    protected void showMenuPage(OpenPageContext openPageContext, FormShowParameter fsp) {

        IFormView mainPageView = openPageContext.getMainView();

        // 获取当前触发动作的视图
        IFormView view = openPageContext.getCurrentView();

        // The form is queued on the main view before the actions are sent, so the same send
        // carries both.
        mainPageView.showForm(fsp);

        // 解除界面蒙板
        view.sendFormAction(mainPageView);
    }
}
