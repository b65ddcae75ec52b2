/*
 * Form plugin that edits a password strategy. It keeps related fields consistent while the user
 * edits them and blocks saving when values break the strategy's rules. When the form opens, the
 * event is passed to PermCommonUtil.showMesIfUserIsNotAdmin. New data turns off any lock, SMS or
 * graphic-code switch whose count is not positive, and the login option shows or hides the
 * verification-code controls. The page-cache keys LOCKTERM and PROP_CHANGE act as guards, so
 * values the plugin writes itself do not re-run its checks. Before every operation it removes the
 * cached login entry for this strategy and account.
 */
package kd.bos.portal.plugin;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FieldTip;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.CacheLoginData;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.bos.util.StringUtils;

/**
 * @desc 密码策略编辑插件
 */
public class PswStrategyEditPlugin extends AbstractFormPlugin {
	/**
	 * Only checkMcParam writes to this logger, recording the system properties it read.
	 */
	private static Log logger = LogFactory.getLog(PswStrategyEditPlugin.class);
	private static final String VERCODECTRL = "vercodectrl";
	
	/**
	 * Each switch depends on a count field: enable_lock on lockcount and lockterm, enable_sms_code
	 * on sms_count, and enable_graphic_code on vercodectrl.
	 */
	private static final String ENABLE_GRAPHIC_CODE = "enable_graphic_code";
	private static final String SMS_COUNT = "sms_count";
	private static final String ENABLE_LOCK = "enable_lock";
	private static final String LOGIN_OPTIONS_COMBOFIELD = "login_options_combofield";
	private static final String ENABLE_SMS_CODE = "enable_sms_code";

	private static final String HCODE_CHANGEFOREWARNDAY = "changeforewarnday";
	private static final String HCODE_CHANGECYCLE = "changecycle";
	private static final String FOREWARNDAY = "forewarnday";
	/**
	 * Page-cache key set while propertyChanged writes forewarnday, so the change event caused by
	 * that write returns before the other checks run.
	 */
	private static final String PROP_CHANGE = "propChange";

	private static final String HCODE_VALIDITY = "validity";
	private static final String BOS_PERMISSION_FORMPLUGIN = "bos-permission-formplugin";
	/**
	 * Also used as a page-cache key, guarding the nested event when beforePropertyChanged clears
	 * this field.
	 */
	private static final String LOCKTERM = "lockterm";
	private static final String LOCK_COUNT = "lockcount";

	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		super.preOpenForm(e);
		PermCommonUtil.showMesIfUserIsNotAdmin(e);
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		Object lockCount = getModel().getValue(LOCK_COUNT);
		// Counts are read as text and parsed as int; for example, lockcount 0 sets enable_lock to
		// "0". A null count leaves its switch as loaded.
		if (null != lockCount && Integer.parseInt(lockCount.toString()) <= 0) {
			// 锁定次数不大于0时关闭账号锁定
			this.getModel().setValue(ENABLE_LOCK, "0");
		}
		Object smsCountObj = getModel().getValue(SMS_COUNT);
		if (null != smsCountObj && Integer.parseInt(smsCountObj.toString()) <= 0) {
			this.getModel().setValue(ENABLE_SMS_CODE, "0");
		}
		Object vercodeCtrlObj = getModel().getValue(VERCODECTRL);
		if (null != vercodeCtrlObj && Integer.parseInt(vercodeCtrlObj.toString()) <= 0) {
			this.getModel().setValue(ENABLE_GRAPHIC_CODE, "0");
		}
	}

	/**
	 * 绑定完成后触发。 密码策略创建和编辑时初始化显示隐藏项
	 */
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);

		Object loginOptionsObj = getModel().getValue(LOGIN_OPTIONS_COMBOFIELD);
		// Option "1" shows the verification-code controls, and "2", "3" or "4" hide them; any
		// other value leaves visibility unchanged.
		if (loginOptionsObj.equals("1")) {
			updateFieldVisible(true);
		} else if (loginOptionsObj.equals("2")) {
			updateFieldVisible(false);
		} else if(loginOptionsObj.equals("3")){
			updateFieldVisible(false);
		} else if(loginOptionsObj.equals("4")){
			updateFieldVisible(false);
		}

	}

	/**
	 * 属性变化前触发
	 */
	@Override
	public void beforePropertyChanged(PropertyChangedArgs e) {
		super.beforePropertyChanged(e);
		if (getPageCache().get(LOCKTERM) != null) {
			return;
		}
		String name = e.getProperty().getName();
		if (LOCKTERM.equals(name)) {
			Object newValueObj = e.getChangeSet()[0].getNewValue();
			long newValue = 0;
			if (null != newValueObj) {
				// Decimal input is truncated toward zero, so "2.7" gives 2 and "0.5" gives 0. A
				// null value also counts as 0.
				if (newValueObj.toString().contains(".")) {
					newValue = (long) Float.parseFloat(newValueObj.toString());
				} else {
					newValue = Long.parseLong(newValueObj.toString());
				}
			}

			if (newValue == 0) {
				this.getPageCache().put(LOCKTERM, "true");
				getModel().setValue(LOCKTERM, null);
				this.getPageCache().remove(LOCKTERM);
				showFieldTips(LOCKTERM,
						ResManager.loadKDString("请填大于0的整数。", "PswStrategyEditPlugin_11", BOS_PERMISSION_FORMPLUGIN, new Object[0]),
						false);
				return;
			}
		}
		// Sends an empty tip marked as success, which replaces any earlier lockterm error once
		// another field or a valid lockterm changes.
		showFieldTips(LOCKTERM, "", true);
	}

	/**
	 * 属性变化后触发
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs e) {

		String name = e.getProperty().getName();

		if (HCODE_VALIDITY.equals(name)) {
			Object validityObj = getModel().getValue(HCODE_VALIDITY);
			int validity = validityObj == null ? 0 : Integer.parseInt(validityObj.toString());
			if (validity == 0) {
				this.getPageCache().put(PROP_CHANGE, "true");
				getModel().setValue(FOREWARNDAY, 0);
				this.getPageCache().remove(PROP_CHANGE);
				return;
			}
		}

		// Set only while this plugin writes forewarnday, so that write skips every check below.
		if (this.getPageCache().get(PROP_CHANGE) != null) {
			return;
		}
		if (HCODE_CHANGECYCLE.equals(name)) {
			Object validityObj = getModel().getValue(HCODE_VALIDITY);
			int validity = validityObj == null ? 0 : Integer.parseInt(validityObj.toString());
			Object changecycleObj = getModel().getValue(HCODE_CHANGECYCLE);
			int changecycle = changecycleObj == null ? 0 : Integer.parseInt(changecycleObj.toString());
			// For example, validity 90 and changecycle 120 resets changecycle to 0 and shows an
			// error. With validity 0, any positive cycle is reset.
			if (changecycle > validity) {
				getModel().setValue(HCODE_CHANGECYCLE, 0);
				this.getView().showErrorNotification(
						ResManager.loadKDString("密码修改周期需小于等于密码有效期。", "PswStrategyEditPlugin_12", BOS_PERMISSION_FORMPLUGIN, new Object[0]));
			}

		} else if (HCODE_CHANGEFOREWARNDAY.equals(name)) {
			Object changecycleObj = getModel().getValue(HCODE_CHANGECYCLE);
			int changecycle = changecycleObj == null ? 0 : Integer.parseInt(changecycleObj.toString());
			Object cfwdObj = getModel().getValue(HCODE_CHANGEFOREWARNDAY);
			int changeforewarnday = cfwdObj == null ? 0 : Integer.parseInt(cfwdObj.toString());
			// For example, changecycle 30 with a warning of 30 or more resets the warning to 0,
			// because it must be strictly smaller.
			if (changeforewarnday >= changecycle) {
				getModel().setValue(HCODE_CHANGEFOREWARNDAY, 0);
				this.getView().showErrorNotification(
						ResManager.loadKDString("密码修改提前预警期需小于密码有效期。", "PswStrategyEditPlugin_13", BOS_PERMISSION_FORMPLUGIN, new Object[0]));
			}

		} else if (FOREWARNDAY.equals(name)) {
			// A warning period cannot stand without a validity. It is forced back to 0 under the
			// PROP_CHANGE flag so this branch does not re-enter.
			Object validityObj = getModel().getValue(HCODE_VALIDITY);
			int validity = validityObj == null ? 0 : Integer.parseInt(validityObj.toString());
			if (validity == 0) {
				this.getPageCache().put(PROP_CHANGE, "true");
				getModel().setValue(FOREWARNDAY, 0);
				this.getPageCache().remove(PROP_CHANGE);
			}

		} else if (LOGIN_OPTIONS_COMBOFIELD.equals(name)) {
			Object loginOptionsObj = getModel().getValue(LOGIN_OPTIONS_COMBOFIELD);
			String msg = "";
			// checkMcParam runs for options "1", "3" and "4" but not "2". Options "1" and "4" can
			// get either message, while "3" only gets the SMS message.
			if (loginOptionsObj.equals("1")) {
				msg = checkMcParam("1");
				updateFieldVisible(true);
			} else if (loginOptionsObj.equals("2")) {
				updateFieldVisible(false);
			} else if(loginOptionsObj.equals("3")){
				updateFieldVisible(false);
				msg = checkMcParam("3");
			} else if(loginOptionsObj.equals("4")){
				updateFieldVisible(false);
				msg = checkMcParam("4");
			}
			// msg starts empty and checkMcParam may return null; isNotEmpty skips both cases.
			if(StringUtils.isNotEmpty(msg)){
				getView().showTipNotification(msg, 3000);
			}
		} else if (ENABLE_LOCK.equals(name)) {
			Object lockcountObj = this.getModel().getValue(LOCK_COUNT);
			Object enableLock = this.getModel().getValue(ENABLE_LOCK);
			int lockcount = lockcountObj == null ? 0 : Integer.parseInt(lockcountObj.toString());
			Object locktermObj = this.getModel().getValue(LOCKTERM);
			int lockterm = 0;
			if (null != locktermObj) {
				if (locktermObj.toString().contains(".")) {
					lockterm = (int) Float.parseFloat(locktermObj.toString());
				} else {
					lockterm = Integer.parseInt(locktermObj.toString());
				}
			}

			// The lock switch cannot stay on unless both lockcount and lockterm are positive. A
			// lockterm of "0.9" truncates to 0 and fails.
			if ((lockcount <= 0 || lockterm <= 0) && (boolean) enableLock) {
				getModel().setValue(ENABLE_LOCK, "0");
				this.getView().showErrorNotification(
						ResManager.loadKDString("启用账号锁定，密码输错次数和锁定时长不能为空。", "PswStrategyEditPlugin_28", BOS_PERMISSION_FORMPLUGIN, new Object[0]));
			}
		} else if (ENABLE_SMS_CODE.equals(name)) {
			Object smsCountObj = this.getModel().getValue(SMS_COUNT);
			Object enableSmsCode = this.getModel().getValue(ENABLE_SMS_CODE);
			int smsCount = smsCountObj == null ? 0 : Integer.parseInt(smsCountObj.toString());
			
			// A null sms_count counts as 0, so enabling SMS codes without a count turns the switch
			// back off.
			if (smsCount == 0 && (boolean)enableSmsCode) {
				getModel().setValue(ENABLE_SMS_CODE, "0");
				this.getView().showErrorNotification(
						ResManager.loadKDString("启用短信验证码，密码输错次数不能为空。", "PswStrategyEditPlugin_29", BOS_PERMISSION_FORMPLUGIN, new Object[0]));
			}
		} else if (ENABLE_GRAPHIC_CODE.equals(name)) {
			Object vercodeCtrlObj = this.getModel().getValue(VERCODECTRL);
			Object enableGraphicCode = this.getModel().getValue(ENABLE_GRAPHIC_CODE);
			int vercodeCtrl = vercodeCtrlObj == null ? 0 : Integer.parseInt(vercodeCtrlObj.toString());
			if (vercodeCtrl == 0 && (boolean)enableGraphicCode) {
				getModel().setValue(ENABLE_GRAPHIC_CODE, "0");
				this.getView().showErrorNotification(
						ResManager.loadKDString("启用图形验证码，密码输错次数不能为空。", "PswStrategyEditPlugin_30", BOS_PERMISSION_FORMPLUGIN, new Object[0]));
			}
		} else if ("hascaseletter".equals(name)) {
			Object hascaseletterObj = this.getModel().getValue("hascaseletter");
			// Turning on case letters forces letters on. The isletter event this causes finds the
			// value true and does nothing.
			if (null != hascaseletterObj && Boolean.parseBoolean(hascaseletterObj.toString())) {
				getModel().setValue("isletter", "1");
			}
		} else if ("isletter".equals(name)) {
			Object isletterObj = this.getModel().getValue("isletter");
			// Turning letters off forces case letters off. The resulting hascaseletter event sees
			// false and does nothing, so the pair never loops.
			if (null != isletterObj && !Boolean.parseBoolean(isletterObj.toString())) {
				getModel().setValue("hascaseletter", "0");
			}
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {

		super.beforeDoOperation(args);
		FormOperate operate = (FormOperate) args.getSource();
		// Only save is validated. Each failed check shows its own error and sets cancel but does
		// not return, so later checks still run and can add more notifications.
		if ("save".equals(operate.getOperateKey())) {
			Object validityObj = getModel().getValue(HCODE_VALIDITY);
			int validity = validityObj == null ? 0 : Integer.parseInt(validityObj.toString());
			Object forewarndayObj = getModel().getValue(FOREWARNDAY);
			int forewarnday = forewarndayObj == null ? 0 : Integer.parseInt(forewarndayObj.toString());
			// For example, validity 90 with forewarnday 90 cancels the save. A forewarnday of 0
			// always passes, whatever the validity.
			if (forewarnday >= validity && forewarnday > 0) {
				this.getView().showErrorNotification(ResManager.loadKDString("“密码有效期（天）”应大于“失效预警期（天）”。",
						"PswStrategyEditPlugin_19", BOS_PERMISSION_FORMPLUGIN, new Object[0]));
				args.setCancel(true);
			}

			Object minlengthObj = getModel().getValue("minlength");
			int minlength = minlengthObj == null ? 0 : Integer.parseInt(minlengthObj.toString());
			// The accepted range is 6 to 20 inclusive; a null minlength counts as 0 and fails.
			if (minlength < 6 || minlength > 20) {
				this.getView().showErrorNotification(
						ResManager.loadKDString("请输入6-20的密码最小长度。", "PswStrategyEditPlugin_15", BOS_PERMISSION_FORMPLUGIN, new Object[0]));
				args.setCancel(true);
			}

			String number = getModel().getValue("number").toString();
			if (kd.bos.dataentity.utils.StringUtils.isBlank(number)) {
				this.getView().showErrorNotification(
						ResManager.loadKDString("编码不能为空。", "PswStrategyEditPlugin_16", BOS_PERMISSION_FORMPLUGIN, new Object[0]));
				args.setCancel(true);
			}
			String name = getModel().getValue("name").toString();
			if (kd.bos.dataentity.utils.StringUtils.isBlank(name)) {
				this.getView().showErrorNotification(
						ResManager.loadKDString("名称不能为空。", "PswStrategyEditPlugin_17", BOS_PERMISSION_FORMPLUGIN, new Object[0]));
				args.setCancel(true);
			}

			// Repeats the rules from propertyChanged as a save gate. Here the switches are left as
			// they are and only the save is cancelled.
			Object enableLock = this.getModel().getValue(ENABLE_LOCK);
			Object lockcountObj = this.getModel().getValue(LOCK_COUNT);
			int lockcount = lockcountObj == null ? 0 : Integer.parseInt(lockcountObj.toString());
			Object locktermObj = this.getModel().getValue(LOCKTERM);
			int lockterm = 0;
			if (null != locktermObj) {
				if (locktermObj.toString().contains(".")) {
					lockterm = (int) Float.parseFloat(locktermObj.toString());
				} else {
					lockterm = Integer.parseInt(locktermObj.toString());
				}
			}
			if ((lockcount <= 0 || lockterm <= 0) && (boolean) enableLock) {
				this.getView().showErrorNotification(
						ResManager.loadKDString("启用账号锁定，密码输错次数和锁定时长不能为空。", "PswStrategyEditPlugin_28", BOS_PERMISSION_FORMPLUGIN, new Object[0]));
				args.setCancel(true);
			}

			Object smsCountObj = this.getModel().getValue(SMS_COUNT);
			Object enableSmsCode = this.getModel().getValue(ENABLE_SMS_CODE);
			int smsCount = smsCountObj == null ? 0 : Integer.parseInt(smsCountObj.toString());
			
			if (smsCount == 0 && (boolean)enableSmsCode) {
				this.getView().showErrorNotification(
						ResManager.loadKDString("启用短信验证码，密码输错次数不能为空。", "PswStrategyEditPlugin_29", BOS_PERMISSION_FORMPLUGIN, new Object[0]));
				args.setCancel(true);
			}

			Object vercodeCtrlObj = this.getModel().getValue(VERCODECTRL);
			Object enableGraphicCode = this.getModel().getValue(ENABLE_GRAPHIC_CODE);
			int vercodeCtrl = vercodeCtrlObj == null ? 0 : Integer.parseInt(vercodeCtrlObj.toString());
			if (vercodeCtrl == 0 && (boolean)enableGraphicCode) {
				this.getView().showErrorNotification(
						ResManager.loadKDString("启用图形验证码，密码输错次数不能为空。", "PswStrategyEditPlugin_30", BOS_PERMISSION_FORMPLUGIN, new Object[0]));
				args.setCancel(true);
			}
			
			if (enableLock != null && Boolean.parseBoolean(enableLock.toString())) {
				int lockcountNum = lockcount;
				if (lockcountNum > 0) {
					if (null != locktermObj) {
						if (locktermObj.toString().contains(".")) {
							lockterm = (int) Float.parseFloat(locktermObj.toString());
						} else {
							lockterm = Integer.parseInt(locktermObj.toString());
						}
					}
					if (lockterm <= 0) {
						this.getView().showErrorNotification(
								ResManager.loadKDString("启用账号锁定，密码输错次数和锁定时长不能为空。", "PswStrategyEditPlugin_28", BOS_PERMISSION_FORMPLUGIN, new Object[0]));
						args.setCancel(true);
					}
				}
			}
		}
		// Runs for every operation, whether or not it was cancelled. The cache key is the
		// strategy's primary key followed directly by the account id, with no separator.
		if (getView().getModel() != null && getView().getModel().getDataEntity() != null) {
			CacheLoginData.remove("psw",
					getView().getModel().getDataEntity().getPkValue() + RequestContext.get().getAccountId());
		}
	}

	/**
	 * Returns true when the text of "default" is shorter than 6 or longer than 20 characters. A
	 * null value becomes "null" through String.valueOf, so its length is 4 and the result is true.
	 */
	public boolean checkPwdLength() {
		boolean flag = false;
		int pwdLength = String.valueOf(getModel().getValue("default")).length();
		if (pwdLength < 6 || pwdLength > 20) {
			flag = true;
		}
		return flag;
	}

	/**
	 * The tip text passes through a LocaleString before display; isHidden is passed on as the
	 * tip's success flag.
	 */
	private void showFieldTips(String field, String tips, boolean isHidden) {
		FieldTip fieldTip = new FieldTip();
		fieldTip.setFieldKey(field);
		LocaleString ls = new LocaleString(tips);
		fieldTip.setTip(ls.getLocaleValue());
		fieldTip.setSuccess(isHidden);
		this.getView().showFieldTip(fieldTip);
	}

	/**
	 * Shows or hides eight controls together with one flag, so they always share the same
	 * visibility.
	 */
	private void updateFieldVisible(boolean visible) {
		getView().setVisible(visible, new String[]{VERCODECTRL});
		
		getView().setVisible(visible, new String[]{"graphic_code_flexpanelap"});
		getView().setVisible(visible, new String[]{"graphic_code_duration"});
		getView().setVisible(visible, new String[] { "code_enable_flexpanelap" });
		getView().setVisible(visible, new String[]{SMS_COUNT});
		getView().setVisible(visible, new String[]{"sms_code_flexpanelap"});		
		getView().setVisible(visible, new String[]{"sms_code_duration"});
		getView().setVisible(visible, new String[]{"sms_code_enable"});
	}

	/**
	 * Builds a warning from JVM system properties named after the current tenant id, returning
	 * null when neither condition applies.
	 */
	private String checkMcParam(String loginOptions) {
		String msg= null;
		boolean isNeed = false;
		String isNeedFactor = System.getProperty(RequestContext.get().getTenantId()+".need.new.factor");
		if(StringUtils.isNotEmpty(isNeedFactor)){
			// need.new.factor counts as set when its trimmed, lower-cased value is "true" or
			// "alluser".
			if("true".equals(isNeedFactor.toLowerCase().trim())){
				isNeed = true;
			}else if("alluser".equals(isNeedFactor.toLowerCase().trim())){
				isNeed = true;
			}
		}
		
		boolean isForced = false;
		String isForceString = System.getProperty(RequestContext.get().getTenantId() + "_" + "IsVerifycodeDisplay");
		// The tenant-specific IsVerifycodeDisplay wins; the global property is used only when the
		// tenant one is empty or absent.
		if (kd.bos.dataentity.utils.StringUtils.isEmpty(isForceString)) {
			isForceString = System.getProperty("IsVerifycodeDisplay");
		}
		if ("true".equalsIgnoreCase(isForceString)) {
			isForced = true;
		}
		// Whenever isNeed is true, the SMS message is returned, whatever isForced is. Otherwise a
		// forced graphic code gives its message unless the option is "3".
		if(isNeed && isForced){
			msg = ResManager.loadKDString("您已在租户管理中心开启了登录选项“账号+密码+短信验证码”，若需使用苍穹登录选项，请关闭租户管理中心配置项。", "PswStrategyEditPlugin_31", BOS_PERMISSION_FORMPLUGIN, new Object[0]);
		}else if(isNeed){
			msg = ResManager.loadKDString("您已在租户管理中心开启了登录选项“账号+密码+短信验证码”，若需使用苍穹登录选项，请关闭租户管理中心配置项。", "PswStrategyEditPlugin_31", BOS_PERMISSION_FORMPLUGIN, new Object[0]);
		}else {
			if(isForced && !"3".equals(loginOptions)){
				msg = ResManager.loadKDString("您已在租户管理中心开启了登录选项“账号+密码+图形验证码”，若需使用苍穹登录选项，请关闭租户管理中心配置项。", "PswStrategyEditPlugin_32", BOS_PERMISSION_FORMPLUGIN, new Object[0]);
			}
		}
		logger.info("checkMcParam:isNeedFactor" +isNeedFactor+",isForceString:"+isForceString);
		return msg;
	}
}
