/*
 * Saves the parent page's current portal layout as a new group scheme and sets who the scheme is
 * shared with. When listeners are registered, setUserFilter limits the user picker. For a user of
 * type 200 it allows only users of the same business partners. For other users it allows their own
 * and subordinate departments, or users with no department, unless they are a scheme admin. The
 * userType field chosen there is read later by beforeF7Select to set the picker's style. On OK the
 * form is validated, the layout and cached card config are handed to CardUtils to save, the parent
 * grid is refreshed and the dialog closes.
 */
package kd.bos.portal.pluginnew;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.form.container.GridContainer;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.SystemPropertyUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.portal.constant.SchemeType;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.CodeRuleServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 新建-保存修改
 * 修改共享范围
 */
public class PortalSchemeSaveAsPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

	private static Log logger = LogFactory.getLog(PortalSchemeSaveAsPlugin.class);
	private static final String BTN_CANCEL = "cancel";
	private static final String BTN_OK = "ok";

	private static final String CTRL_GRIDCONTAINER = "gridcontainerap";
	/**
	 * Fallback comma-separated list of scheme admin user ids, used when the tenant property
	 * scheme_admin_user is empty; entries are compared as strings with the current user id.
	 */
	private static final String SCHEME_ADMIN_USER = "1,2,3,10";
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);

		MulBasedataEdit group = this.getControl("groupids");

		// 除默认组外
		group.setQFilter(new QFilter("id", "<>", 641718110033824768L));

		BasedataEdit userids = this.getControl("userids");
		userids.addBeforeF7SelectListener(this);
		// Must run here because it also fixes userType, which beforeF7Select reads each time the
		// picker opens.
		setUserFilter(userids);

		this.addClickListeners(new String[] { BTN_OK, BTN_CANCEL });
	}
	/**
	 * Picker mode: stays "in" for internal users and admins, and becomes "out" only for users of
	 * base type 200.
	 */
	private String userType = "in";

	private void setUserFilter(BasedataEdit userids) {
		String currUserId = RequestContext.get().getUserId();
		QFilter qFilter=null;
		// getType can return null; String.valueOf then yields "null", so such users take the
		// internal branch.
		if ("200".equals(String.valueOf(getType()))) {
			userType = "out";
			List<Long> partnerByUserId = UserServiceHelper.getBizPartnerByUserId(Long.parseLong(currUserId));
			DynamicObjectCollection query = QueryServiceHelper.query("bos_bizpartneruser", "usertype", new QFilter[]{new QFilter("user", "=", Long.valueOf(Long.parseLong(currUserId)))});
			// This local shadows the field and holds the usertype of the first partner-user row,
			// or null if there is none; with null, getUserIdByPartner filters by partner only.
			String userType=null;
			if (query!= null && !query.isEmpty()) {
				userType=query.get(0).getString("usertype");
			}
			List<Long> users = getUserIdByPartner(partnerByUserId,userType);
			qFilter=new QFilter("id", "in", users);
			userids.setQFilter(qFilter);
		} else {
			String adminUser = SystemPropertyUtils.getProptyByTenant("scheme_admin_user",
					RequestContext.get().getTenantId());
			if (StringUtils.isEmpty(adminUser)) {
				adminUser = SCHEME_ADMIN_USER;
			}
			boolean adminFlag = false;
			// Entries are not trimmed, so with a property value "1, 2" the entry " 2" does not
			// match user id "2".
			for (String s : adminUser.split(",")) {
				if (s.equals(currUserId)) {
					adminFlag = true;
					break;
				}
			}
			// Admins, and requests without a user id, get no filter, so the picker lists every
			// user.
			if (StringUtils.isNotEmpty(currUserId) && !adminFlag) {
				userType = "in";
				// 设置用户的过滤条件--OrgUnitServiceHelper
				DynamicObjectCollection query = QueryServiceHelper.query("bos_user", "id,name,entryentity.dpt",
						new QFilter[] { new QFilter("id", "=", Long.valueOf(Long.parseLong(currUserId))) }, null);
				// One department id per row of the user's entry entity, so a user in two
				// departments gives two ids.
				List<Long> orgIds = query.stream().map(v -> v.getLong("entryentity.dpt")).collect(Collectors.toList());
				// 获取当前用户部门及下级部门
				List<Long> subOrgIds = OrgUnitServiceHelper.getAllSubordinateOrgs("01", orgIds, true);
				// Duplicates between own and subordinate departments only repeat values inside the
				// "in" condition.
				orgIds.addAll(subOrgIds);
				if (orgIds.size() > 0) {
					if (qFilter == null) {
						qFilter = new QFilter("entryentity.dpt", "in", orgIds);
					} else {
						qFilter.or(new QFilter("entryentity.dpt", "in", orgIds));
					}
					// Users without any department are always let through alongside the department
					// match.
					qFilter.or(new QFilter("entryentity.dpt", "is null", null));
					userids.setQFilter(qFilter);
				}
			}
		}
	}

	/**
	 * For each comma-separated type, a usertype matches when it equals the type, starts with
	 * "type," or ends with ",type". For type "2" that accepts "2", "2,5" and "5,2". The result is
	 * combined with the bizpartner condition, and the user ids of the matching bos_bizpartneruser
	 * rows are returned.
	 */
	private List<Long> getUserIdByPartner(List<Long> partnerByUserId, String userType ) {
		QFilter qFilter = null;
		if (userType!=null) {
			String[] types=userType.split(",");
			for (String type:types) {
				if (qFilter == null){
					qFilter=new QFilter("usertype","=",type);
					qFilter.or("usertype","like",type+",%").or("usertype","like","%,"+type);
				}else {
					qFilter.or("usertype","=",type).or("usertype","like",type+",%").or("usertype","like","%,"+type);
				}
			}
		}
		if (qFilter == null) {
			qFilter = new QFilter("bizpartner", "in", partnerByUserId);
		}else {
			qFilter.and("bizpartner", "in", partnerByUserId);
		}
		DynamicObjectCollection query = QueryServiceHelper.query("bos_bizpartneruser", "user",
				new QFilter[] { qFilter });
		// A user linked to several matching partners can appear more than once.
		List<Long> user = query.stream().map(v -> v.getLong("user")).collect(Collectors.toList());
		return user;
	}

	@Override
	public void click(EventObject evt) {
		Control ctrl = (Control) evt.getSource();
		String ctrlKey = ctrl.getKey();
		this.getPageCache();

		// Only the OK and cancel keys registered above do anything.
		switch (ctrlKey) {
			case BTN_OK://保存方案
				this.saveSchemeConfig();
				break;
			case BTN_CANCEL:
				this.getView().close();
				break;
		}

	}

	/**
	 * 校验
	 * @return
	 */
	public boolean checkSaveable() {
		// The checks run in order and stop at the first failure, which shows a tip and returns
		// false: number, name, sharing scope, then name uniqueness.
		DynamicObject scheme = this.getModel().getDataEntity();
		String number = scheme.getString("number");
		if (StringUtils.isEmpty(number)) {
			this.getView().showTipNotification(
					ResManager.loadKDString("方案编码不能为空。", "PortalSchemeSaveAsPlugin_3", "bos-portal-plugin"));
			return false;
		}

		ILocaleString name = scheme.getLocaleString("name");
		if (name == null || name.isEmpty()) {
			this.getView().showTipNotification(
					ResManager.loadKDString("方案名称不能为空。", "PortalSchemeSaveAsPlugin_4", "bos-portal-plugin"));
			return false;
		}

		// 共享范围，不能全为空
		boolean saveScope = checkSaveScope(scheme);
		// checkSaveScope returns true when the scope is empty, so true here means the save is
		// blocked.
		if (saveScope) {
			this.getView().showTipNotification(
					ResManager.loadKDString("请选择方案的共享范围。", "PortalSchemeSaveAsPlugin_5", "bos-portal-plugin"));
			return false;
		}

		// Any existing portal_scheme with exactly this name blocks the save.
		QFilter[] qf = new QFilter[] { QFilter.of("name = ?", new Object[] { scheme.getString("name") }) };
		DynamicObject schemeObj = BusinessDataServiceHelper.loadSingle("portal_scheme", "id", qf);
		if (schemeObj != null) {
			this.getView()
					.showTipNotification(ResManager.loadKDString("名称已存在，请修改。", "PortalSchemeSaveAsPlugin_0", "bos-portal-plugin"));
			return false;
		}

		return true;
	}

	/**
	 * True only when all five scope collections (groups, orgs, users, roles, user types) are
	 * empty; one entry in any of them makes it false.
	 */
	private boolean checkSaveScope(DynamicObject scheme) {
		DynamicObjectCollection groupIds = scheme.getDynamicObjectCollection("groupids");
		DynamicObjectCollection orgIds = scheme.getDynamicObjectCollection("orgids");
		DynamicObjectCollection users = scheme.getDynamicObjectCollection("userids");
		DynamicObjectCollection roles = scheme.getDynamicObjectCollection("roleids");
		DynamicObjectCollection userTypes = scheme.getDynamicObjectCollection("usertypeids");

		boolean flag = CollectionUtils.isEmpty(groupIds) && CollectionUtils.isEmpty(orgIds)
				&& CollectionUtils.isEmpty(users) && CollectionUtils.isEmpty(roles)
				&& CollectionUtils.isEmpty(userTypes);
		return flag;
	}

	public void saveSchemeConfig() {
		if (!this.checkSaveable())
			return;

		// Layout, model and page cache all come from the parent view, so this dialog must be
		// opened from the portal page that holds the grid container.
		IFormView parentView = this.getView().getParentView();
		IDataModel parentDataModel = parentView.getModel();
		IPageCache parentPageCache = (IPageCache) parentView.getService(IPageCache.class);

		String newLayout = CardUtils.getNewLayout(parentView, CTRL_GRIDCONTAINER);

		CardUtils cardUtils = new CardUtils(parentView, parentPageCache, parentDataModel, logger);
		// The parent caches all card configs as a JSON map; if nothing is cached an empty map is
		// passed instead.
		String cacheStr = parentPageCache.get("cache_allCardConfig");
		Map<String, String> allCardConfigMap = Optional.ofNullable(cacheStr)
				.map(s -> SerializationUtils.fromJsonString(cacheStr, Map.class)).orElseGet(HashMap::new);
		// 保存
		if (cardUtils.saveMainPageInfo(SchemeType.GroupScheme, newLayout, allCardConfigMap, null,
				this.getModel().getDataEntity())) {
			// Only a successful save shows the notice and re-triggers the parent's grid container.
			this.getView().getParentView().showSuccessNotification(
					ResManager.loadKDString("保存成功。", "PortalSchemeSaveAsPlugin_1", "bos-portal-plugin"));

			GridContainer gc = this.getView().getParentView().getControl(CTRL_GRIDCONTAINER);
			gc.triggerContainer();
		}

		// Runs whether or not the save succeeded, but not when validation failed, since that
		// returned earlier.
		this.getView().sendFormAction(this.getView().getParentView());
		this.getView().close();
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		// The scheme number comes from the code rule for portal_scheme, applied to a blank new
		// object; if the rule yields nothing, number stays empty and checkSaveable will refuse the
		// save.
		super.afterCreateNewData(e);
		// 修改共享范围文案
		Label labelap = this.getView().getControl("labelap");
		labelap.setText(ResManager.loadKDString("设置方案的共享范围：", "PortalSchemeSaveAsPlugin_6", "bos-portal-plugin"));
		// 生成方案编码
		String number = CodeRuleServiceHelper.getNumber("portal_scheme",
				BusinessDataServiceHelper.newDynamicObject("portal_scheme"), null);
		if (StringUtils.isNotEmpty(number)) {
			this.getModel().setValue("number", number);
		}

		// Type 200 users see only the user scope field, so any scope they set is a list of users.
		if ("200".equals(String.valueOf(getType()))) {
			this.getView().setVisible(Boolean.FALSE, new String[] { "orgids" });
			this.getView().setVisible(Boolean.FALSE, new String[] { "groupids" });
			this.getView().setVisible(Boolean.FALSE, new String[] { "roleids" });
			this.getView().setVisible(Boolean.FALSE, new String[] { "usertypeids" });
		}
	}

	/**
	 * Looks up the current user's base type; returns null when the service returns no map, and
	 * types.get returns null when the user is missing from it.
	 */
	private Integer getType() {
		Long userId = RequestContext.get().getCurrUserId();
		List<Long> userIds = new ArrayList<>();
		userIds.add(userId);
		Map<Long, Integer> types = UserServiceHelper.getUserBaseTypeByIds(userIds);
		if (types != null && types.size() > 0) {
			Integer type = types.get(userId);
			return type;
		}
		return null;
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
		// The F7 for userids opens a list form, so its show parameter is a ListShowParameter.
		ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
		// Both modes use F7 style 3; internal mode asks the list for all external user types, and
		// "out" mode asks it to show only external users.
		if ("in".equals(userType)) {
			showParameter.setF7Style(3);
			// 这里全部
			showParameter.setCustomParam("externalUserType", "all");
		} else if ("out".equals(userType)) {
			showParameter.setF7Style(3);
			showParameter.setCustomParam("isOnlyShowExternalUser", true);
		}
	}
}
