/*
 * Shows either the old or the new LDAP field set on the login parameter form. On new data, it
 * reads isenablead from the model and identitychecktype from the account's common parameters.
 * Changes to either field redo the choice. Changing adminpassword re-encodes a plain value in
 * place.
 */
package kd.bos.login.params;

import java.util.EventObject;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.encrypt.Encrypters;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.login.user.ConfigureationService;

public class LoginBaseParamPlugin extends AbstractFormPlugin {

	@Override
	public void afterCreateNewData(EventObject e) {
		ldapConfig();
	}

	/**
	 * 获取ldap管控相关参数值
	 */
	private void ldapConfig() {
		Object isenablead = this.getModel().getValue("isenablead");
		Account currentCenter = AccountUtils.getCorrectAccount(RequestContext.get().getAccountId(),
				RequestContext.get().getTenantId());
		Map<String, Object> parameters = ConfigureationService.getCommonParameters(currentCenter);
		// The type comes from the account's saved parameters rather than from the form, so the
		// first layout follows the stored configuration.
		Object type = parameters.get("identitychecktype");
		isEnableLdapChanged(isenablead, type);
	}

	private void showNewLdap(boolean enableLdap) {
		// 显示新的ldap参数配置
		this.getView().setVisible(enableLdap, "flexpanelap4");
		this.getView().setVisible(true, "identitychecktype", "ldapurl", "labelap4", "ladpusermapping", "labelap6",
				"userfdn", "labelap7", "admindn", "labelap8", "adminpassword", "labelap9", "check_user_type");
		// Writes the type that matches this layout back to the model; showOldLdap writes 1.
		this.getModel().setValue("identitychecktype", "0");
		// 隐藏老版的ldap参数显示
		this.getView().setVisible(false, "domain", "labelap5", "ldap_search_prefix", "flexpanelap5", "ldap_search_dn",
				"flexpanelap6");

	}

	private void showOldLdap(boolean enableLdap) {
		// 显示老版ldap参数配置
		this.getView().setVisible(enableLdap, "flexpanelap4");
		this.getView().setVisible(true, "identitychecktype", "ldapurl", "labelap4", "domain", "labelap5",
				"ldap_search_prefix", "flexpanelap5", "ldap_search_dn", "flexpanelap6", "check_user_type");
		this.getModel().setValue("identitychecktype", "1");
		// 隐藏新版的ldap参数显示
		this.getView().setVisible(false, "ladpusermapping", "labelap6", "userfdn", "labelap7", "admindn", "labelap8",
				"adminpassword", "labelap9");

	}

	/**
	 * Acts only when isenablead is a Boolean; otherwise nothing changes and the result is false.
	 * An enabled flag with no type, or type 1, gives the old layout, and everything else gives the
	 * new one. For example, false with a null type shows the new layout with flexpanelap4 hidden.
	 */
	private boolean isEnableLdapChanged(Object isenablead, Object type) {
		boolean ldap = false;
		if (isenablead instanceof Boolean) {
			ldap = (boolean) isenablead;
			if (ldap && null == type) {
				showOldLdap(ldap);
			} else if (null != type && type.equals("1")) {
				showOldLdap(ldap);
			} else {
				showNewLdap(ldap);
			}
		}
		return ldap;
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String name = e.getProperty().getName();
		if (name.equals("isenablead")) {
			// Only the first change-set entry is read.
			Object newValue = e.getChangeSet()[0].getNewValue();
			Object type = this.getModel().getValue("identitychecktype");
			isEnableLdapChanged(newValue, type);
		}
		if (name.equals("identitychecktype")) {
			Object newValue = e.getChangeSet()[0].getNewValue();
			// Reads the flag through String.valueOf and parseBoolean, so null or any non-boolean
			// value counts as disabled.
			boolean isEnablead = Boolean.parseBoolean(String.valueOf(this.getModel().getValue("isenablead")));
			if (newValue.equals("1")) {
				showOldLdap(isEnablead);
			} else {
				showNewLdap(isEnablead);
			}
		}
		if ("adminpassword".equals(name)) {
			Object getNewValue = e.getChangeSet()[0].getNewValue();
			String value = String.valueOf(getNewValue);
			// Only non-empty values that Encrypters does not report as encrypted are rewritten,
			// after passing through decode and then encode.
			if (!ObjectUtils.isEmpty(getNewValue) && !Encrypters.isEncrypted(value)) {
				String decode = Encrypters.encode(Encrypters.decode(value));
				this.getModel().setValue("adminpassword", decode);
			}

		}

	}

}
