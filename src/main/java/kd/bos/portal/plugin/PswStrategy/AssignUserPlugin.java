/*
 * Handles the password-strategy list's "assign member" operation. After that operation finishes,
 * exactly one strategy row must be selected; none ends silently, and several shows a tip. The
 * user-assignment tree list then opens in a new main tab, receiving the selected strategy's
 * primary key as a custom parameter and a close callback id that leads back to this plugin.
 */
package kd.bos.portal.plugin.PswStrategy;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.plugin.AbstractListPlugin;

public class AssignUserPlugin extends AbstractListPlugin implements ListRowClickListener {

	// 分配成员
	private static final String BT_ASSIGN_MEMBER = "assign_member";

	/**
	 * Action id carried by the close callback, so the close event can be matched to this
	 * assignment form.
	 */
	protected static final String ACTION_ID_SHOW_USERF7_ASSIGN = "showUserF7TreeList_assign";

	/**
	 * Display duration passed to the tip notification shown when several rows are selected.
	 */
	protected static final Integer SHOW_TIME = 3000;

	@Override
	public void registerListener(EventObject e) {
		// Only item clicks from the "toolbar" control are registered with this plugin.
		addItemClickListeners(new String[] { "toolbar" });
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		switch (args.getOperateKey()) {
		case BT_ASSIGN_MEMBER: {
			ListSelectedRowCollection selectedRows = getSelectedRows();
			int size = selectedRows.size();
			// An empty selection returns silently; two or more selections show the tip and open
			// nothing.
			if (size <= 0) {
				return;
			}
			if (size > 1) {
				getView().showTipNotification(
						ResManager.loadKDString("只能选择一条密码策略分配成员。", "AssignUserPlugin_1", "bos-permission-formplugin"),
						SHOW_TIME);
				return;
			}
			this.showUserF7();
			break;
		}
		}
	}

	private void showUserF7() {
		// Relies on afterDoOperation having confirmed exactly one selected row.
		ListSelectedRow selectedPsw = getSelectedRows().get(0);
		ListShowParameter lsp = new ListShowParameter();
		lsp.setBillFormId("bos_user_assign");
		lsp.setFormId("bos_assign_user_tree");
		lsp.setCaption(ResManager.loadKDString("密码策略成员","AssignUserPlugin_0", "bos-portal-plugin"));
		lsp.setCustomParam("externalUserType", "all");
		lsp.setCustomParam("formId", "bos_assign_user_tree");
		lsp.setCustomParam("billFormId", "bos_user_assign");
		// The tree form reads these custom parameters; selectedPsw carries the strategy's primary
		// key.
		lsp.setCustomParam("selectedPsw", selectedPsw.getPrimaryKeyValue());
		lsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		lsp.setCloseCallBack(new CloseCallBack(this, ACTION_ID_SHOW_USERF7_ASSIGN));
		this.getView().showForm(lsp);
	}
}
