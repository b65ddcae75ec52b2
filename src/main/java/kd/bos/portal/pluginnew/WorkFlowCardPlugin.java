/*
 * Shows a workflow card with the configured status name and the current user's task count for that
 * status. Clicking the count opens the wftask app on the matching page. initialize builds the
 * table that maps status codes to task types and sets the default localized title fields from
 * GridCardPlugin. refreshCard and showTaskForm both translate the configured wf_status through
 * that table, so initialize must run before either of them.
 */
package kd.bos.portal.pluginnew;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.portal.util.OpenPageUtils;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;

/**
 * <p>卡片表单插件：流程信息
 *
 */
public class WorkFlowCardPlugin extends GridCardPlugin {
	public static final String LBL_WF_STATUS = "label_wf_status";
	public static final String LBL_WF_NUM = "label_num";

	public static final String BOS_PORTAL_PLUGIN = "bos-portal-plugin";
    /**
     * Maps wf_status codes "1" to "4" to task-type names; any other code yields null.
     */
    private Map<String, String> mapTaskType = null;

	@Override
	public void initialize() {
		super.initialize();
		if (mapTaskType == null) {
		    mapTaskType = new HashMap<String, String>();
			mapTaskType.put("1", "toHandle");
			mapTaskType.put("2", "handled");
			mapTaskType.put("3", "toApply");
			mapTaskType.put("4", "applyed");
		}
		// The default title values are set here so the base card shows them when no title is
		// configured.
		lstrDefaultTitle = ResManager.getLocaleString("流程信息", "WorkFlowCardPlugin_0", BOS_PORTAL_PLUGIN);
		TITLE_DEFAULT = lstrDefaultTitle.getLocaleValue();
		TITLE_MAPENTRYSTR_DEFAULT = CardUtils.getMapEntryStrFromLocaleString(lstrDefaultTitle);
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		Label lab_num = (Label) this.getControl(LBL_WF_STATUS);
		lab_num.addClickListener(this);
		// 绑定事件listener
		Label lab_fieldName = (Label) this.getControl(LBL_WF_NUM);
		lab_fieldName.addClickListener(this);
	}

	@Override
	protected void refreshCard(Map<String,String> allConfigMap) {
		super.refreshCard(allConfigMap);
		String statusNum = allConfigMap.get("wf_status");
		String statusName = allConfigMap.get("wf_status_name");
		Label lblStatus = (Label) this.getControl(LBL_WF_STATUS);
		lblStatus.setText(statusName);
		Label lblNum = (Label) this.getControl(LBL_WF_NUM);
		// For example, wf_status "2" gives handled, and the count is fetched for that type and the
		// current user's ID.
		String taskType = mapTaskType.get(statusNum);
		String userId = RequestContext.get().getUserId();
		Long taskCount = WorkflowServiceHelper.getTaskCountByType(userId, taskType);
		lblNum.setText(String.valueOf(taskCount));
	}

	@Override
	public void click(EventObject e) {
		super.click(e);
		String key = "";
		Object source = e.getSource();
		if (source instanceof Control) {
			key = ((Control) source).getKey();
		}
		// Only a click on the count label opens the task list; the status label also has a
		// listener but does nothing here.
		if (key.equals(LBL_WF_NUM)) {
			showTaskForm();
		}
	}

	private void showTaskForm() {
		String statusNum = getAllConfigMap().get("wf_status");
		String taskType = mapTaskType.get(statusNum);
		// 跳转到统一工作列表
		AppInfo app = AppMetadataCache.getAppInfo("wftask");
		if (app == null) {
			this.getView().showTipNotification(ResManager.loadKDString("跳转失败，请联系管理员", "WorkFlowCardPlugin_1", BOS_PORTAL_PLUGIN));
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("view", this.getView());
		map.put("appmainnumber", app.getHomeNum());
		map.put("appname", app.getName());
		Map<String, Object> customparameters = new HashMap<String, Object>();
		// openPage passes the task type so that the app opens on the matching task list.
		customparameters.put("openPage", taskType);
		map.put("customparameters", customparameters);
		OpenPageUtils.openApp(app.getNumber(), null, map, this.getView());
	}
}
