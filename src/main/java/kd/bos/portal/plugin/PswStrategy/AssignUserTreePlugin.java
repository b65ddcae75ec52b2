package kd.bos.portal.plugin.PswStrategy;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;

/**
 * Drives the user-assignment tree list by passing almost every event to one AssignUserTreeService.
 * That service is built lazily from the view, model, page cache, tree model and tree list view.
 * Both initialize and initializeTree call initializeService, so whichever runs first creates it
 * and later calls reuse it. The plugin itself hides the new, edit and delete buttons and loads
 * child nodes on a tree node click. All other handlers depend on the service already existing.
 */
public class AssignUserTreePlugin extends AbstractTreeListPlugin implements TreeNodeClickListener, ItemClickListener {

	/**
	 * Stays null until initializeService runs; every delegating handler dereferences it without a
	 * check.
	 */
	private AssignUserTreeService assignUserTreeService = null;

	@Override
	public void initialize() {
		super.initialize();
		this.initializeService();
		// Hiding these buttons means the list offers no create, edit or delete actions.
		this.getView().setVisible(Boolean.FALSE, new String[] { "btnnew", "btnedit", "btndel" });
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		assignUserTreeService.itemClick(evt, this);
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		assignUserTreeService.closedCallBack(closedCallBackEvent);
	}

	public void initializeTree(EventObject e) {
		// The guarded call means the tree can initialize even if initialize has not built the
		// service yet.
		this.initializeService();
		assignUserTreeService.initTree();
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		assignUserTreeService.showPswStrategy();
	}

	public void treeNodeClick(TreeNodeEvent e) {
		// Fetches the clicked node's children, passing the parent id and node id as strings.
		this.treeListView.getTreeView().queryTreeNodeChildren(String.valueOf(e.getParentNodeId()),
				String.valueOf(e.getNodeId()));
	}

	public void refreshNode(RefreshNodeEvent e) {
		assignUserTreeService.refreshNode(e);
	}

	public void buildTreeListFilter(BuildTreeListFilterEvent e) {
		assignUserTreeService.buildTreeListFilter(e);
	}

	@Override
	public void setFilter(SetFilterEvent e) {
		assignUserTreeService.setFilter(e);
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		assignUserTreeService.propertyChanged(e);
	}

	/**
	 * 树列表查询
	 */
	public void search(SearchEnterEvent evt) {
		assignUserTreeService.search(evt);
	}

	/**
	 * 初始化treeService
	 */
	private void initializeService() {
		// The null guard keeps one service per plugin instance, so all handlers share its state.
		if (assignUserTreeService == null) {
			assignUserTreeService = new AssignUserTreeService(this.getView(), this.getModel(), this.getPageCache(),
					this.getTreeModel(), this.getTreeListView());
		}
	}

}
