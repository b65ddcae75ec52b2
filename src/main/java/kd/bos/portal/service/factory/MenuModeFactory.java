/*
 * Chooses the menu-mode service for a view and reads on/off switches from the custom parameter
 * group kd_svc_customerparam. Both switches go through getBaseParam, which loads a single key from
 * the parameter cache, and only the exact text "true" turns a switch on, so a missing key, a null
 * map or "TRUE" all count as off.
 */
package kd.bos.portal.service.factory;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.param.CustomParam;
import kd.bos.form.IFormView;
import kd.bos.portal.service.MenuModeServiceAbstract;
import kd.bos.portal.service.impl.AppMenuModeServiceImpl;
import kd.bos.portal.service.impl.TileMenuModeServiceImpl;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * 菜单模式工厂
 */
public class MenuModeFactory {
	/**
	 * Returns the tile singleton only when the tile switch is on, the view is non-null and its
	 * main view shows form home_page; every other case, including a null view or main view, gets
	 * the app-list singleton.
	 */
	public static MenuModeServiceAbstract createMenuModeService(IFormView view) {
		if (tileMenuModeEnable() && view != null) {
			IFormView mainView = view.getMainView();
			if (mainView != null && "home_page".equals(mainView.getFormShowParameter().getFormId())) {
				return TileMenuModeServiceImpl.getInstance();
			}
		}
		return AppMenuModeServiceImpl.getInstance();
	}

	public static boolean tileMenuModeEnable() {
		return getBooleanBaseParam("tile_menu_mode_enable");
	}

	public static boolean accountAndOrgVisible() {
		return tileMenuModeEnable() && getBooleanBaseParam("accountandorg_visible");
	}

	public static String getBaseParam(String key) {
		CustomParam customParam = new CustomParam();
		customParam.setGroupNumber("kd_svc_customerparam");
		Set<String> keys = new HashSet();
		keys.add(key);
		customParam.setSearchKeySet(keys);
		Map<String, String> parameterMap = SystemParamServiceHelper.loadCustomParameterFromCache(customParam);
		return parameterMap == null ? null : parameterMap.get(key);
	}

	private static boolean getBooleanBaseParam(String key) {
		return Boolean.TRUE.toString().equals(getBaseParam(key));
	}
}
