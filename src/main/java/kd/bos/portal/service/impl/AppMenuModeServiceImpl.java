/*
 * Menu-mode service for the app-list page, held as one eagerly built singleton. It caps how many
 * app tabs the home page may hold using a counter in the main view's page cache, and shows menu
 * pages inside the app's page, whose id is the app number joined to the main page id. If that page
 * can't be found, it warns that the system has timed out or forwards the view's pending actions to
 * the client.
 */
package kd.bos.portal.service.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.portal.service.MenuModeServiceAbstract;
import kd.bos.portal.service.bo.OpenPageContext;

/**
 * 应用列表页面模式
 */
public class AppMenuModeServiceImpl extends MenuModeServiceAbstract {
	private static AppMenuModeServiceImpl instance = new AppMenuModeServiceImpl();

	public static AppMenuModeServiceImpl getInstance(){
		return instance;
	}

	@Override
	protected String getShowFormTargetKey() {
		return "_submaintab_";
	}

	@Override
	protected void openAppMenuProcess(OpenPageContext openPageContext) {
		showAppWithOpenType(openPageContext);
		doOpenMenu(openPageContext);
	}

	@Override
	protected boolean limitOpenPageNumber(OpenPageContext openPageContext, boolean isOpenApp) {
		// Only app openings are limited; ordinary menu openings always pass.
		if(!isOpenApp){
			return true;
		}
		IFormView mainPageView = openPageContext.getMainView();
		IPageCache homepagePageCache = (IPageCache) mainPageView.getService(IPageCache.class);
		String homepageTabapCount = homepagePageCache.get("homepage_tabap_count");
		// A missing counter counts as 3, so a fresh home page passes; a stored value of "13" or
		// more blocks the opening.
		int count = homepageTabapCount == null ? 3 : Integer.parseInt(homepageTabapCount);
		if (count >= 13) {
			mainPageView.showMessage(ResManager.loadKDString("最多只能同时打开10个应用。","OpenPageUtils_3", "bos-portal-plugin", new Object[0]));
			// Pushes the main view's queued message out through the current view's response before
			// refusing.
			openPageContext.getCurrentView().sendFormAction(mainPageView);
			return false;
		}
		return true;
	}

	@Override
	protected void showMenuPage(OpenPageContext openPageContext, FormShowParameter fsp) {
		String appNumber = openPageContext.getAppNumber();
		IFormView mainPageView = openPageContext.getMainView();
		IFormView view = openPageContext.getCurrentView();

		// For example, app number fi on main page p1 gives the page id fip1.
		String appPageId = appNumber + mainPageView.getPageId();
		IFormView appPageView = mainPageView.getViewNoPlugin(appPageId);
		if (appPageView != null) {
			// When the found page is the current view itself, the current view instance is used
			// from here on.
			if (appPageView.getPageId().equalsIgnoreCase(view.getPageId())) {
				appPageView = view;
			}
			List<IFormPlugin> pluginList = ((FormViewPluginProxy)appPageView.getService(FormViewPluginProxy.class)).getPlugIns();
			if ((pluginList != null) && (pluginList.size() > 0)) {
				// Closing the menu page calls back the app page's first plugin under the key
				// close_menupage.
				fsp.setCloseCallBack(new CloseCallBack((IFormPlugin)pluginList.get(0), "close_menupage"));
			}
			if (view.getPageId().equals(appPageView.getPageId())) {
				view.showForm(fsp);
			} else {
				appPageView.showForm(fsp);
				view.sendFormAction(appPageView);
			}
		}else {
			showPageTips(view);
		}
	}

	private void showPageTips(IFormView view) {
		List<Object> acts = view.getActionResult();
		if ((acts == null) || (acts.isEmpty())) {
			view.showTipNotification(ResManager.loadKDString("系统已超时，请重新刷新登录。", "OpenPageUtils_9", "bos-portal-plugin", new Object[0]));
		} else {
			// The pending action results and the page id are wrapped into one
			// sendDynamicFormAction call for the client.
			Map<String, Object> arg = new HashMap(2);
			arg.put("pageId", view.getPageId());
			arg.put("actions", acts);
			IClientViewProxy clientViewProxy = (IClientViewProxy) view.getService(IClientViewProxy.class);
			clientViewProxy.addAction("sendDynamicFormAction", arg);
		}
	}
}
