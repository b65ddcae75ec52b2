/*
 * Provides an admin form whose toolbar buttons clear or show cached portal settings. These cover
 * the initial-version cache, one user's new-portal settings, and the new-portal settings of every
 * user in the current account. The user comes from the userid field when it holds digits,
 * otherwise from the current request.
 */
package kd.bos.portal.plugin;

import java.util.EventObject;

import kd.bos.base.parameter.ParameterService;
import kd.bos.context.RequestContext;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.login.service.NewPortalService;
import kd.bos.portal.service.InitailVersionServiceImpl;
import kd.bos.servicehelper.portal.InitailVersionServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class ClearNewPortalCachePlugin extends AbstractFormPlugin {

	@Override
	public void registerListener(EventObject e) {

		this.addItemClickListeners(new String[] { "toolbarap" });
		super.registerListener(e);
	}

	@Override
	public void itemClick(ItemClickEvent evt) {

		super.itemClick(evt);

		String key = evt.getItemKey();

		switch (key) {
			case "clear_iniversion_cache":
				clearIniversioncache();
				break;
			case "clear_newportal_cache":
				clearNewportalCache();
				break;
			case "get_iniversion_cache":
				getIniversionCache();
				break;
			case "get_newportal_cache":
				getNewportalCache();
				break;
			case "clear_newportal_allcache":
				clearNewportalAllcache();
				break;
			default:
				break;
		}
	}

	private void clearIniversioncache() {
		InitailVersionServiceImpl service = new InitailVersionServiceImpl();
		service.removeCache();
		getView().showSuccessNotification("clear initail version success.");
	}

	private void clearNewportalCache() {
		// Removes both the new-portal switch and the personal new-portal config cache entries for
		// one user. Each is keyed by account id, a cache name and the user id as text.
		RequestContext rc = RequestContext.get();

		Object userIdInput = getModel().getValue("userid");

		Long userId;
		// commons-lang3 isNumeric accepts only digits, so an empty field, "abc", "-5" or "12.5"
		// all fall back to the current user.
		if (userIdInput != null && StringUtils.isNumeric(userIdInput.toString()))
			userId = Long.valueOf(userIdInput.toString());
		else {
			userId = rc.getCurrUserId();
		}

		// 清除用户是否启用新门户界面的设置缓存
		ParameterService.removeNewPortalSetting(rc.getAccountId(), "newportal", userId + "");

		// 新门户个人配置信息缓存的缓存key
		NewPortalService.removeNewPortalSetting(rc.getAccountId(), "newportalconfig", userId + "");

		getView().showSuccessNotification("clear newportal cache success.");
	}

	private void getIniversionCache() {
		// Shows the flag returned by the helper for argument 6 in the iniversion_cache field.
		boolean isNewTenant = InitailVersionServiceHelper.isInitailVersion(6);
		getModel().setValue("iniversion_cache", Boolean.valueOf(isNewTenant));
	}

	private void getNewportalCache() {
		// Uses the same user choice as clearNewportalCache and shows whether that user's personal
		// setting enables the new portal.
		RequestContext rc = RequestContext.get();

		Object userIdInput = getModel().getValue("userid");

		Long userId;
		if (userIdInput != null && StringUtils.isNumeric(userIdInput.toString()))
			userId = Long.valueOf(userIdInput.toString());
		else {
			userId = rc.getCurrUserId();
		}

		boolean result = NewPortalService.isPersonalSettingNewPortal(userId, rc.getAccountId());

		getModel().setValue("user_newportal_cache", Boolean.valueOf(result));
	}

	private void clearNewportalAllcache() {
		// Clears the initial-version cache first, which shows its own success notification, then
		// the new-portal settings of every user in the current account.
		clearIniversioncache();
		NewPortalService.removeAllUserNewPortalSetting(RequestContext.get().getAccountId());
		getView().showSuccessNotification("clear NewportalAllcache success.");
	}

}
