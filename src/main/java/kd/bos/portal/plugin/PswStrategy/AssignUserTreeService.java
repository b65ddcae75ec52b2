/*
 * Drives a tree-list form that shows the users bound to one password strategy, whose id is read
 * from the "selectedPsw" custom show parameter. initTree queries that strategy's enabled users,
 * takes their distinct department ids, builds an org-tree root whose children are limited to those
 * departments plus a synthetic "noOrg" node, and caches the id list under "user_org_ids".
 * refreshNode and search read that cached list back, so initTree must run before them.
 * buildTreeListFilter and setFilter turn the selected node into department filters on the user
 * list. Adding members opens a modal user list, and its close callback writes the strategy id onto
 * the chosen users, saves them, logs the operation and rebuilds the tree.
 */
package kd.bos.portal.plugin.PswStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.base.utils.msg.BaseMessageUtils;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.log.api.AppLogInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.org.model.OrgTreeSearchParam;
import kd.bos.org.utils.OrgTreeUtils;
import kd.bos.org.utils.OrgViewUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * Department tree and user list handling for assigning users to a password strategy.
 */
public class AssignUserTreeService {
    /**
     * Toolbar item keys that itemClick compares against evt.getItemKey().
     */
    private static final String TBLNEW_ASSIGN = "tblnew_assign";
    private static final String TBLREFRESH_ASSIGN = "tblrefresh_assign";
    /**
     * Set by initTree to true when the strategy has no users and back to false after a successful
     * build; refreshTree reads it to decide whether to clear every node, so the two must run in
     * that order.
     */
    private boolean emptyOrg = false;
    /**
     * Label for the synthetic "noOrg" child, whose list filter selects users with a null
     * department.
     */
    private String NODE_NAME_UNKNOWN = ResManager.loadKDString("未分配部门", "UserTreeListPlugin_0", "bos-sec-user");
    private static Log logger = LogFactory.getLog(AssignUserTreeService.class);
    private static final String USER_FORM_ID = "bos_user";

    /**
     * Action id passed with the close callback in showUserF7 and checked in closedCallBack, so
     * only that dialog's result triggers binding.
     */
    protected static final String ACTION_ID_SHOW_UserF7 = "showUserF7TreeList";
    private IFormView formView;
    private IDataModel dataModel;
    private IPageCache pageCache;
    private ITreeModel iTreeModel;
    private ITreeListView treeListView;

    public AssignUserTreeService(IFormView formView,
                                 IDataModel dataModel,
                                 IPageCache pageCache,
                                 ITreeModel iTreeModel,
                                 ITreeListView treeListView) {
        this.formView = formView;
        this.dataModel = dataModel;
        this.pageCache = pageCache;
        this.iTreeModel = iTreeModel;
        this.treeListView = treeListView;
    }


    /**
     * Both checks are independent ifs; a key matching neither does nothing.
     */
    public void itemClick(ItemClickEvent evt, AbstractTreeListPlugin plugin) {
        String itemKey = evt.getItemKey();
        // 添加成员
        if (TBLNEW_ASSIGN.equals(itemKey)) {
            showUserF7(plugin);
        }
        // 刷新
        if (TBLREFRESH_ASSIGN.equals(itemKey)) {
            // initTree runs first because refreshTree reads the root and the emptyOrg flag that
            // initTree leaves behind.
            BaseMessageUtils.showLoading(formView, () -> {
                initTree();
                refreshTree();
            });
        }
    }

    // builds the root and its children from the departments of the users bound to this strategy
    public void initTree() {
        // A null org id adds no department condition, so every enabled user of the strategy is
        // returned.
        DynamicObjectCollection users = getPswstrategyUser(null);
        // Returns without touching the tree model, so any earlier root stays in place; refreshTree
        // then clears the visible nodes because emptyOrg is true.
        if (users.size() < 1) {
            emptyOrg = true;
            return;
        }
        try{
            // Duplicate departments collapse to one entry, e.g. users in departments 5, 5 and 7
            // give [5, 7].
            List<Long> org = users.stream().map(v->v.getLong("entryentity.dpt")).distinct().collect(Collectors.toList());

            TreeNode root = initRootNode();
            if (root == null) {
                return;
            }

            // The org range restricts the loaded children to the departments that actually hold
            // users of this strategy.
            OrgTreeParam orgTreeParam = new OrgTreeParam();
            orgTreeParam.setOrgViewNumber("01");
            orgTreeParam.setOrgRangeList(org);
            orgTreeParam.setId(Long.parseLong(root.getId()));
            List<TreeNode> treeChildren = getTreeChildren(orgTreeParam);

            // The extra node is parented to the root id, so it appears as the last child of the
            // root.
            TreeNode noOrgNode = new TreeNode(root.getId(), "noOrg", NODE_NAME_UNKNOWN, false);
            treeChildren.add(noOrgNode);

            root.addChildren(treeChildren);
            iTreeModel.setRoot(root);
            iTreeModel.setCurrentNodeId(root.getId());

            treeListView.getTreeView().addNode(root);
            treeListView.getTreeView().focusNode(root);
            // Serialised to JSON because the page cache stores strings; getUserOrgIds parses it
            // back.
            pageCache.putBigObject("user_org_ids", SerializationUtils.toJsonString(org));

            emptyOrg = false;
        }catch (Exception e){
            logger.error(e);
        }
    }

    public void showPswStrategy() {
        // The three selected fields are then read by position, 0 to 2, in the same order as the
        // select string.
        DynamicObjectCollection query = QueryServiceHelper.query("perm_pswstrategy", "number,name,description",
                new QFilter[]{new QFilter("id", "=", getShowParameter("selectedPsw"))});
        if (query.size() > 0) {
            DynamicObject dynamicObject = query.get(0);
            dataModel.setValue("pwdrnumber", dynamicObject.get(0));
            dataModel.setValue("pwdrname", dynamicObject.get(1));
            dataModel.setValue("pwdrdes", dynamicObject.get(2));
        }
    }

    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        //分配用户的回调
        if (ACTION_ID_SHOW_UserF7.equals(actionId)) {
            ListSelectedRowCollection returnData = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            // A null result means the dialog closed without a selection, so no user is changed.
            if (null == returnData) {
                return;
            }
            batchBindPswToUser(returnData);
        }
    }

    /**
     * Lazy-loads children when a node is expanded; "noOrg" is a leaf, so it returns no children.
     */
    public void refreshNode(RefreshNodeEvent e) {
        String nodeId = (String) e.getNodeId();
        if ("noOrg".equalsIgnoreCase(nodeId)) {
            return;
        }
        OrgTreeParam orgTreeParam = new OrgTreeParam();
        orgTreeParam.setOrgViewNumber("01");
        orgTreeParam.setId(Long.parseLong(nodeId));
        // If the cache is blank this passes an empty list.
        orgTreeParam.setOrgRangeList(getUserOrgIds());
        List<TreeNode> treeChildren = getTreeChildren(orgTreeParam);
        // The "noOrg" node is re-added only when the root itself is reloaded, keeping it directly
        // under the root.
        if (nodeId.equals(iTreeModel.getRoot().getId())) {
            TreeNode noOrgNode = new TreeNode(nodeId, "noOrg", NODE_NAME_UNKNOWN, false);
            treeChildren.add(noOrgNode);
        }
        e.setChildNodes(treeChildren);
    }

    /**
     * Three cases: "noOrg" selects users with no department; with the include-child box ticked,
     * the node's whole subtree is selected; otherwise only an exact department match is selected.
     */
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
        String nodeId = e.getNodeId().toString();
        QFilter treeListFilter = null;
        if ("noOrg".equals(nodeId)) {
            treeListFilter = QFilter.isNull("entryentity.dpt");
        } else {
            long orgId = Long.parseLong(nodeId);
            if (Boolean.parseBoolean(dataModel.getValue("chkincludechild").toString())) {
                treeListFilter = getNotRootNodeFilter(orgId);
            } else {
                treeListFilter = new QFilter("entryentity.dpt", "=", orgId);
            }
        }
        e.addQFilter(treeListFilter);
    }


    /**
     * Always limits the list to enabled users of the strategy when a strategy id is present, then
     * adds a department filter for the current node unless one already exists.
     */
    public void setFilter(SetFilterEvent e) {
        List<QFilter> qFilters = e.getQFilters();

        Object pswStrategyId = getShowParameter("selectedPsw");
        if (!ObjectUtils.isEmpty(pswStrategyId)) {
            QFilter filter = new QFilter("pswstrategy_id", "=", (Long) pswStrategyId);
            qFilters.add(filter);
            qFilters.add(new QFilter("enable", "=", Boolean.TRUE));
        }

        // Counts only filters whose top-level property is "entryentity.dpt"; a filter added by
        // buildTreeListFilter has that property, so a count of 1 or more skips the fallback below.
        long count = qFilters.stream().filter(Objects::nonNull).filter(v -> "entryentity.dpt".equals(v.getProperty())).count();
        Object currentNodeIdObj = iTreeModel.getCurrentNodeId();
        // With no current node, no department filter is added and the list shows all the
        // strategy's users.
        if (null == currentNodeIdObj) {
            return;
        }
        if (count < 1) {
            String currentNodeId = currentNodeIdObj.toString();
            QFilter qFilter = new QFilter("entryentity.dpt", "=", Long.valueOf(currentNodeId));
            qFilters.add(qFilter);
        }
    }

    /**
     * Re-clicking the focused node reloads the list so the new include-child setting takes effect;
     * the focus map supplies both the parent id and the node id.
     */
    public void propertyChanged(PropertyChangedArgs e) {
        String proName = e.getProperty().getName();
        BaseMessageUtils.showLoading(formView, () -> {
            if ("chkincludechild".equals(proName)) {
                TreeView tv = treeListView.getTreeView();
                Map<String, Object> focusMap = tv.getTreeState().getFocusNode();
                if (focusMap != null) {
                    tv.treeNodeClick(String.valueOf(focusMap.get("parentid")), String.valueOf(focusMap.get("id")));
                }
            }
        });
    }


    /**
     * Does nothing on blank text or when no department range is cached, which is the case before
     * initTree succeeds or when the strategy has no users.
     */
    public void search(SearchEnterEvent evt) {
        if (StringUtils.isBlank(evt.getText())) {
            return;
        }
        List<Long> userOrgIds = getUserOrgIds();
        if (userOrgIds.isEmpty()) {
            return;
        }
        OrgTreeSearchParam searchParam = new OrgTreeSearchParam(evt.getText(), (ListView) formView,
                "01");
        searchParam.setOrgRangeList(userOrgIds);
        // The search runs only inside the cached department range, and the found node is clicked
        // so the list follows it.
        searchParam.setClickNode(true);
        OrgTreeUtils.searchFromLazyOrgTree(searchParam);
    }


    /**
     * Builds an "in" filter over the org and its subordinates, including grandchildren, within the
     * same org view used by the tree; a null lookup result becomes an empty list.
     */
    private QFilter getNotRootNodeFilter(long orgId) {
        List<Long> orgIds = new ArrayList<>(1);
        orgIds.add(orgId);
        List<Long> orgIncludeSubs = OrgViewUtils.getSubOrgIdIncludeGrand("01",
                orgIds, true, null);
        if (Objects.isNull(orgIncludeSubs)) {
            orgIncludeSubs = Collections.emptyList();
        }

        QFilter treeListFilter = new QFilter("entryentity.dpt", "in", orgIncludeSubs);
        long rootOrgId = OrgUnitServiceHelper.getRootOrgId();
        // Only for the root org is the filter widened to "in subtree OR department is null", so
        // users without a department also appear when the root is selected.
        if (rootOrgId == orgId) {
            treeListFilter.or("entryentity.dpt", "is null", null);
        }
        return treeListFilter;
    }


    /**
     * 绑定密码策略与员工的关系。
     */
    private void batchBindPswToUser(ListSelectedRowCollection listSelectedUserRows) {
        MainEntityType userDataEntityType = EntityMetadataCache.getDataEntityType(USER_FORM_ID);
        DynamicObject[] users = BusinessDataServiceHelper.load(listSelectedUserRows.getPrimaryKeyValues(),
                userDataEntityType);
        for (DynamicObject user : users) {
            user.set("pswstrategy_id", getShowParameter("selectedPsw"));
        }
        SaveServiceHelper.save(userDataEntityType, users);
        formView.showSuccessNotification(ResManager.loadKDString("分配成功。", "AssignUserTreePlugin_2",
                        "bos-portal-plugin"),
                AssignUserPlugin.SHOW_TIME);

        // Logged after the save, with the current user, org, time, client type and IP taken from
        // the request context.
        writeLog("83bfebc8000037ac", USER_FORM_ID,
                ResManager.loadKDString("密码策略分配", "AssignUserTreePlugin_1", "bos-portal-plugin"),
                ResManager.loadKDString("分配成功。", "AssignUserTreePlugin_2", "bos-portal-plugin"));

        // Rebuilds the tree so that departments of the newly assigned users appear.
        initTree();
        refreshTree();
    }


    /**
     * Conditions: the current strategy, enabled users, and an id greater than 10. The optional org
     * id "noOrg" (matched case-insensitively) selects users with a null department; any other
     * value must parse as a Long.
     */
    private DynamicObjectCollection getPswstrategyUser( String orgId) {
        List<QFilter> qFilters = new ArrayList<>(8);
        QFilter qFilter = new QFilter("pswstrategy_id", "=", getShowParameter("selectedPsw"))
                .and("enable", "=", Boolean.TRUE)
                .and("id", ">", 10L);
        qFilters.add(qFilter);
        if(orgId != null) {
            if (!"noOrg".equalsIgnoreCase(orgId)) {
                QFilter qFilter1 = new QFilter("entryentity.dpt", "=", Long.valueOf(orgId));
                qFilters.add(qFilter1);
            } else {
                QFilter qFilter1 = new QFilter("entryentity.dpt", "is null", null);
                qFilters.add(qFilter1);
            }
        }
        DynamicObjectCollection query = QueryServiceHelper.query(USER_FORM_ID, "id,name,entryentity.dpt",
                qFilters.toArray(new QFilter[qFilters.size()]), null);
        return query;
    }


    /**
     * 获取组件传递的参数
     */
    private Object getShowParameter(String key) {
        // Custom parameters are the ones set by the form that opened this view.
        Map<String, Object> customParams = formView.getFormShowParameter().getCustomParams();
        return customParams.get(key);
    }

    /**
     * 获取组织树下级
     */
    private List<TreeNode> getTreeChildren(OrgTreeParam orgTreeParam) {
        return OrgUnitServiceHelper.getTreeChildren(orgTreeParam);
    }

    /**
     * Looks up the org view's root, then reads its number and name from bos_org to build a label
     * such as "name(number)". It returns null when that org row is missing, and initTree then
     * stops without changing the tree.
     */
    private TreeNode initRootNode() {
        OrgTreeParam orgTreeParam = new OrgTreeParam();
        orgTreeParam.setOrgViewNumber("01");
        Map<String, Object> treeRoot = OrgUnitServiceHelper.getTreeRootNodeMapById(orgTreeParam);
        DynamicObjectCollection orgObjects = QueryServiceHelper.query("bos_org", "number,name",
                new QFilter[]{new QFilter("id", "=", treeRoot.get("id"))}, null);

        if (orgObjects != null && orgObjects.size() > 0) {
            DynamicObject dynamicObject = orgObjects.get(0);
            TreeNode treeNode = new TreeNode(null, String.valueOf(treeRoot.get("id")),
                    (String) dynamicObject.getString("name") + "(" + dynamicObject.getString("number") + ")");
            // The long number comes from the root map, not from the bos_org query.
            treeNode.setLongNumber(treeRoot.get("longnumber").toString());
            treeNode.setExpend(Boolean.TRUE);
            treeNode.setIsOpened(Boolean.TRUE);
            return treeNode;
        } else {
            return null;
        }
    }

    /**
     * Clicking the root reloads the list first; when the strategy has no users, all nodes are then
     * removed, leaving an empty tree.
     */
    private void refreshTree() {
        TreeNode root = iTreeModel.getRoot();
        TreeView tv = treeListView.getTreeView();
        if (root != null) tv.treeNodeClick(root.getParentid(), root.getId());
        if (emptyOrg) {
            tv.deleteAllNodes();
        }
    }

    /**
     * 添加参与者
     */
    private void showUserF7(AbstractFormPlugin plugin) {
        ListShowParameter lsp = ShowFormHelper.createShowListForm(USER_FORM_ID, Boolean.TRUE);
        lsp.setCaption(ResManager.loadKDString("分配成员", "AssignUserPlugin_3", "bos-permission-formplugin"));
        lsp.setCustomParam("externalUserType", "all");
        lsp.getOpenStyle().setShowType(ShowType.Modal);
        lsp.getListFilterParameter().getQFilters().add(new QFilter("enable", "=", Boolean.TRUE));
        lsp.setCloseCallBack(new CloseCallBack(plugin, ACTION_ID_SHOW_UserF7));
        formView.showForm(lsp);
    }

    /**
     * Fills an application log entry from the request context and the given ids and texts, then
     * hands it to the log service.
     */
    private void writeLog(String bizAppId, String entityId, String opName, String opDesc) {
        AppLogInfo appLogInfo = new AppLogInfo();
        appLogInfo.setUserID(RequestContext.get().getCurrUserId());
        appLogInfo.setOrgID(RequestContext.get().getOrgId());
        appLogInfo.setOpTime(TimeServiceHelper.now());
        appLogInfo.setBizAppID(bizAppId);
        appLogInfo.setBizObjID(entityId);
        appLogInfo.setOpName(opName);
        appLogInfo.setOpDescription(opDesc);
        appLogInfo.setClientType(RequestContext.get().getClient());
        appLogInfo.setClientIP(RequestContext.get().getLoginIP());
        LogServiceHelper.addLog(appLogInfo);
    }

    /**
     * Returns an empty list when the cache holds nothing, so callers can check isEmpty instead of
     * null.
     */
    private List<Long> getUserOrgIds() {
        String orgIds = pageCache.getBigObject("user_org_ids");
        if (org.apache.commons.lang3.StringUtils.isBlank(orgIds)) {
            return Collections.emptyList();
        }
        return SerializationUtils.fromJsonString(orgIds, List.class);
    }
}
