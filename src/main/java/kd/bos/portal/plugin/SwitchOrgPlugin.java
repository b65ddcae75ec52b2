/*
 * Runs the organization-picking list that lets a user switch business unit and hands the chosen
 * organization back to the parent page when the list closes. The platform's core basedata filters
 * are cleared, and a tip explaining the switch scope is shown above the filter area. beforeClick
 * and listRowDoubleClick record in the page cache which action ended the dialog, and beforeClosed
 * reads that record later. If the picked organization differs from the current one, or differs
 * from the user's default when set-default was pressed, beforeClosed returns its id, name and
 * set-default flag and writes an operation log; in every other case it returns null.
 */
package kd.bos.portal.plugin;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.log.api.AppLogInfo;
import kd.bos.mvc.list.AbstractListView;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

public class SwitchOrgPlugin extends AbstractListPlugin implements ListRowClickListener {
	/**
	 * Page-cache key written by beforeClick and listRowDoubleClick and read by beforeClosed; when
	 * it is absent, the dialog closed without a confirming action.
	 */
	private static final String BUTTON_KEY = "buttonKey";

	private static final String BUTTON_SET_DEFAULT = "btnsetdefault";

	public static final String BOS_PORTAL_PLUGIN = "bos-portal-plugin";

	private static final String KEY_ENTRYENTITY = "billlistap";

	/**
	 * Value stored under BUTTON_KEY on a row double click; beforeClosed treats it like a confirm
	 * and gives it its own log operation name.
	 */
	private static final String DOUBLE_CLICK = "doubleClick";

	/**
	 * Replacing the core filters with an empty list stops the platform's basedata core conditions
	 * from narrowing the organization list.
	 */
	@Override
	public void setFilter(SetFilterEvent e) {
		// 清空基础资料核心过滤条件
		e.setBasedataCoreQFilters(new ArrayList<>());
	}

	/**
	 * Builds a text tip with an icon and confirm flag and pushes it to the client as the "tips"
	 * property of the filter container.
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		LocaleString localeString = new LocaleString();
		localeString.setLocaleValue(ResManager.loadKDString(
				"切换组织的范围为当前用户有权的业务单元。用户可以进行组织切换以实现在不同组织下开展业务，实现数据按组织隔离。", "SwitchOrgPlugin_5", BOS_PORTAL_PLUGIN));

		Tips tip = new Tips();
		tip.setType("text");
		tip.setContent(localeString);
		tip.setLink(false);
		tip.setShowIcon(true);
		tip.setIsConfirm(true);

		IClientViewProxy proxy = (IClientViewProxy) this.getView().getService(IClientViewProxy.class);
		proxy.setFieldProperty("filtercontainerap", "tips", tip);
	}

	/**
	 * 注册按钮点击 以及 行点击监听
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Routes clicks on btnok and btnsetdefault into beforeClick, which records the key for
		// beforeClosed.
		this.addClickListeners(new String[] { "btnok", BUTTON_SET_DEFAULT });
		// 增加双击查看事件监听
		BillList billList = getView().getControl(KEY_ENTRYENTITY);
		billList.addListRowClickListener(this);
	}

	public void listRowDoubleClick(ListRowClickEvent evt) {
		getPageCache().put(BUTTON_KEY, DOUBLE_CLICK);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void beforeClick(BeforeClickEvent evt) {
		super.beforeClick(evt);
		Object source = evt.getSource();
		if (source instanceof Button) {
			Button btn = (Button) source;
			String btnKey = btn.getKey();
			// The close button clears the recorded key so beforeClosed returns null; any other
			// button key, btnok included, is stored and later counts as a confirm.
			if ("btnclose".equals(btnKey)) {
				// 点击关闭按钮，清除缓存中的按钮Key
				getPageCache().remove(BUTTON_KEY);
			} else {
				// 设置缓存中的按钮Key
				getPageCache().put(BUTTON_KEY, btnKey);
			}
		}
	}

	/**
	 * 页面关闭时返回组织Id，供平台主页面自定义回调处理
	 */
	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		super.beforeClosed(e);
		String btnKey = getPageCache().get(BUTTON_KEY);
		if (btnKey == null) {
			getView().returnDataToParent(null);
			return;
		}
		// 判断如果关闭前的按钮Key为切换按钮或设置默认按钮，则关闭后返回组织Id，供主页面自定义回调处理
		// 获取选择组织Id
		ListSelectedRowCollection selectedRows = ((AbstractListView) e.getSource()).getSelectedRows();
		// A confirm with no selected row still closes, returning null to the parent.
		if (CollectionUtils.isEmpty(selectedRows)) {
			getView().returnDataToParent(null);
			return;
		}

		// Only the first selected row is used, and its primary key is cast to Long.
		Long orgId = (Long) selectedRows.get(0).getPrimaryKeyValue();
		DynamicObject orgObj = BusinessDataServiceHelper.loadSingleFromCache(orgId, "bos_org", "id,number,name");
		// The organization no longer exists: the close is cancelled so the user can refresh and
		// pick again.
		if (orgObj == null) {
			e.setCancel(true);
			getView().showErrorNotification(
					ResManager.loadKDString("组织已不存在，请刷新列表并重新选择。", "SwitchOrgPlugin_0", BOS_PORTAL_PLUGIN));
			return;
		}

		Map<String, Object> returnDataMap = null;
		boolean setDefault = BUTTON_SET_DEFAULT.equals(btnKey);
		orgId = orgObj.getLong("id");
		Long userId = Long.valueOf(RequestContext.get().getUserId());
		// Data goes back only on a real change. Example: current org 100, user selects 100 and
		// presses btnok, so null is returned and nothing is logged; the same selection with
		// btnsetdefault while the default org is 200 returns a map with setDefault true.
		if (orgId != RequestContext.get().getOrgId()
				|| (setDefault && (orgId != UserServiceHelper.getUserDefaultOrgID(userId)))) {
			returnDataMap = new HashMap<String, Object>(8);
			returnDataMap.put("orgId", orgId);
			// 从缓存获取组织的名称和编码
			String orgNumber = orgObj.getString("number");
			returnDataMap.put("orgName", orgNumber);
			String orgName = orgObj.getString("name");
			returnDataMap.put("orgName", orgName);
			returnDataMap.put("setDefault", setDefault);

			// 记录切换组织操作日志
			DynamicObject oldorgObj = BusinessDataServiceHelper
					.loadSingleFromCache(Long.valueOf(RequestContext.get().getOrgId()), "bos_org", "number,name");
			// Empty strings keep the log description well-formed when the previous organization
			// cannot be loaded.
			String oldOrgNumber = "";
			String oldOrgName = "";
			if (oldorgObj != null) {
				oldOrgNumber = oldorgObj.getString("number");
				oldOrgName = oldorgObj.getString("name");
			}
			AppLogInfo appLogInfo = new AppLogInfo();
			appLogInfo.setUserID(userId);
			// The log records the organization that was current before the switch.
			appLogInfo.setOrgID(RequestContext.get().getOrgId());
			appLogInfo.setOpTime(new Date());
			String operationName = setDefault
					? ResManager.loadKDString("切换并设为默认", "SwitchOrgPlugin_1", BOS_PORTAL_PLUGIN)
					: ResManager.loadKDString("切换", "SwitchOrgPlugin_2", BOS_PORTAL_PLUGIN);
			// A double click overrides the operation name chosen from setDefault.
			if (DOUBLE_CLICK.equals(btnKey)) {
				operationName = ResManager.loadKDString("双击切换业务单元", "SwitchOrgPlugin_4", BOS_PORTAL_PLUGIN);
			}
			appLogInfo.setOpName(operationName);
			// Positional arguments fill the description as old number, old name, new number, new
			// name.
			appLogInfo.setOpDescription(String.format(ResManager
					.loadKDString("从业务单元‘[%1$s]%2$s’切换到业务单元‘[%3$s]%4$s’。", "SwitchOrgPlugin_3", BOS_PORTAL_PLUGIN),
					oldOrgNumber, oldOrgName, orgNumber, orgName));
			appLogInfo.setBizObjID("pc_main_switchorg");
			appLogInfo.setBizAppID("2deb950100005dac");
			appLogInfo.setClientType(RequestContext.get().getClient());
			appLogInfo.setClientIP(RequestContext.get().getLoginIP());
			LogServiceHelper.addLog(appLogInfo);
		}
		// 返回组织Id
		getView().returnDataToParent(returnDataMap);
	}
}
