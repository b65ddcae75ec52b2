/*
 * Drives a list of operation-confirmation records: initialize registers this plugin on the tree,
 * toolbar, entry grid and both search boxes, and nearly all work is handed to a
 * SecondConfirmPluginService built from the view, model and page cache. Loading follows the form
 * lifecycle: afterCreateNewData refreshes through the service, then afterBindData adds the root
 * node the service builds to the tree. Tree clicks filter the service's cached schemes by node id,
 * and the last clicked id is kept in the page cache under "currnode". Completed operations, dialog
 * closes, delete confirmations, searches and hyperlink clicks each go to a matching service
 * method.
 */
package kd.bos.auth.plugin;

import java.util.EventObject;
import java.util.List;

import kd.bos.auth.pojo.OperateConfirmScheme;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * 二次授权记录列表插件
 */
public class OpConfirmListPlugin extends AbstractListPlugin implements
        TreeNodeClickListener, RowClickEventListener, SearchEnterListener, HyperLinkClickListener {
    private static final String KEY_TREE_VIEW = "treeviewap";
    private static final String KEY_DELETE = "delete";
    private static final String KEY_ENTRY_ENTITY = "entryentity";
    private static final String KEY_SEARCH_SCHEME = "searchap";
    private static final String KEY_SEARCH_TREE_NODE = "treenodesearch";
    private static final String CURR_NODE = "currnode";

    /**
     * Created in initialize; every other handler relies on it already existing.
     */
    private SecondConfirmPluginService confirmPluginService;

    @Override
    public void initialize() {
        confirmPluginService = new SecondConfirmPluginService(this.getView(), this.getModel(), this.getPageCache());
        TreeView tView = this.getControl(KEY_TREE_VIEW);
        tView.addTreeNodeClickListener(this);
        this.addItemClickListeners("toolbarap");
        // The grid and both search boxes are looked up by literal keys equal to KEY_ENTRY_ENTITY,
        // KEY_SEARCH_SCHEME and KEY_SEARCH_TREE_NODE, so renaming a key means changing both
        // places.
        EntryGrid grid = this.getView().getControl("entryentity");
        grid.addRowClickListener(this);
        grid.addHyperClickListener(this);
        Search search = this.getControl("searchap");
        search.addEnterListener(this);
        Search searchTreeNode = this.getControl("treenodesearch");
        searchTreeNode.addEnterListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Runs before afterBindData, so the list is refreshed before the tree is built.
        confirmPluginService.confirmListRefreshPage("");
    }

    @Override
    public void afterBindData(EventObject e) {
        TreeNode rootNode = confirmPluginService.buildTreeNodes();
        TreeView tView = this.getControl(KEY_TREE_VIEW);
        tView.addNode(rootNode);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        // A null or failed operation result is ignored, so the service sees only completed
        // operations.
        if (e.getOperationResult() != null && e.getOperationResult().isSuccess()) {
            String opKey = e.getOperateKey();
            confirmPluginService.confirmListDo(opKey, this);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        confirmPluginService.confirmListClosed(closedCallBackEvent, actionId);
    }

    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // The delete runs only for the "delete" callback id (case-insensitive) with a Yes answer;
        // any other id or answer does nothing.
        if (StringUtils.equalsIgnoreCase(KEY_DELETE, messageBoxClosedEvent.getCallBackId()) && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            confirmPluginService.doDelete();
        }
    }

    @Override
    public void treeNodeClick(TreeNodeEvent e) {
        String newNodeId = (String) e.getNodeId();
        String currNodeId = getPageCache().get(CURR_NODE);

        // On the first click the cache holds null, so equals returns false and the search runs.
        // For example, clicking node "A" searches and stores "A", and a second click on "A" is
        // skipped.
        if (!newNodeId.equals(currNodeId)) {
            List<OperateConfirmScheme> allSchemes = confirmPluginService.getSchemeCache();
            confirmPluginService.searchByNodeId(allSchemes, newNodeId);
            getPageCache().put(CURR_NODE, newNodeId);
        }
    }

    @Override
    public List<String> getSearchList(SearchEnterEvent e) {
        // The key of the control that fired the event tells the service which of the two search
        // boxes it came from, so one handler serves both.
        Search search = (Search) e.getSource();
        return confirmPluginService.getSearchList(e, search.getKey());
    }

    @Override
    public void search(SearchEnterEvent e) {
        Search search = (Search) e.getSource();
        confirmPluginService.confirmListSearch(e, search);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent e) {
        // The edit is opened only when checkPerm returns true; otherwise the click has no effect.
        if (confirmPluginService.checkPerm()) {
            confirmPluginService.doModify(this);
        }
    }

}
