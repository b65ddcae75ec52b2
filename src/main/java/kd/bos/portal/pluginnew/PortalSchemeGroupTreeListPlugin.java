/*
 * Backs a tree-plus-list page where the tree holds portal scheme groups and the list holds
 * group-to-user links stored as portal_group_user_rel records. Clicking a tree node narrows the
 * list to that group. Toolbar buttons first check which node has focus. Adding users opens a
 * bos_user picker whose close callback writes the new links inside a transaction, and deleting
 * users goes through a confirm box whose callback removes the link rows. The shared treeListView
 * is installed when the tree view is created, and later refreshes rebuild or re-click its nodes so
 * that the list reloads.
 */
package kd.bos.portal.pluginnew;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.IOperationResult;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.CreateTreeListViewEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.UserScopeResult;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.StringUtils;

/**
 * @Desc 门户方案分组树形列表插件
 */
public class PortalSchemeGroupTreeListPlugin extends StandardTreeListPlugin {
    /**
     * 根节点id
     */
    private static final String ID_ROOTNODE = "8609760E-EF83-4775-A9FF-CCDEC7C0B689";
    private static final String BOS_USERTREELISTF7 = "bos_usertreelistf7";
    private static final String TREE_USERGROUP = "treeview";
    private static final String USER_LIST = "billlistap";
    private static final String PGCACHE_FILTER = "pgCache_initFilter";
    private static final String CACHEVALUE_NOFILTER = "noFilter";
    // 工具栏操作
    private static final String BARITEM_ADD = "btn_add"; // 新增分组
    private static final String BARITEM_DELETE = "btn_delete";
    private static final String BARITEM_REFRESH = "btn_refresh";// 刷新
    private static final String BTN_NEW = "btnnew"; // 新建用户组按钮
    private static final String BTN_EDIT = "btnedit";// 编辑用户组按钮
    private static final String BTN_DEL = "btndel";// 删除用户组按钮
    private static final String CTRL_SEARCH = "searchap";// 查找输入区域
    // 回调id
    private static final String CALLBACKID_DEL = "delete_comfirm";
    private static final String CALLBACKID_GROUP_DEL = "group_bar_del";
    public static final String BOS_PORTAL_PLUGIN = "bos-portal-plugin";
    /**
     * One view instance per plugin. createTreeListView hands it to the framework, and the refresh,
     * focus and delete paths below read its root and tree from that point on, so it must be
     * installed before any of them run.
     */
    private PortalSchemeGroupTreeListView treeListView = new PortalSchemeGroupTreeListView();

    @Override
    public void createTreeListView(CreateTreeListViewEvent e) {
        super.createTreeListView(e);
        // Set after super, so this view is the one left on the event.
        e.setView(treeListView);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
    }

    @Override
    public void initTreeToolbar(EventObject e) {
        super.initTreeToolbar(e);
        // 显示工具栏按钮
        this.getView().setVisible(true, BTN_NEW, BTN_EDIT, BTN_DEL, CTRL_SEARCH, BARITEM_REFRESH);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);

        String itemkey = evt.getOperateKey();
        OperationResult opResult = evt.getOperationResult();
        // A null result counts as success, so only an explicit failure stops the handling that
        // follows.
        if (opResult != null && !opResult.isSuccess()) {
            return;
        }
        BillList billList = this.getView().getControl(USER_LIST);

        ListSelectedRowCollection rows = billList.getSelectedRows();

        // Lower-casing with Locale.ENGLISH keeps the match independent of the server locale; under
        // Turkish rules, for example, "I" would not lower-case to "i".
        switch (itemkey.toLowerCase(Locale.ENGLISH)) {
            case "adduser":
                TreeView tree = this.getControl(TREE_USERGROUP);
                Map<String, Object> gourpmap = tree.getTreeState().getFocusNode();
                // Users can only be linked to a real group, so there must be a focused node and it
                // must not be the root node.
                if (gourpmap == null || ID_ROOTNODE.equals(gourpmap.get("id"))) {

                    this.getView().showTipNotification(
                            ResManager.loadKDString("请先选择分组。", "PortalSchemeGroupTreeListPlugin_0", BOS_PORTAL_PLUGIN));
                    return;
                }
                Long userId = Long.valueOf(RequestContext.get().getUserId());
                boolean isAdmin = PermissionServiceHelper.isAdminUser(userId);

                // 判断当前用户是否有新增用户的权限。
                boolean hasPerm = CardUtils.checkHasModifySchemeRight(userId);
                // Either being an admin or having the right reported by
                // CardUtils.checkHasModifySchemeRight is enough; a user with neither is stopped
                // here.
                if (!isAdmin && !hasPerm) {
                    this.getView().showTipNotification(
                            ResManager.loadKDString("当前用户无权添加用户。", "PortalSchemeGroupTreeListPlugin_1", BOS_PORTAL_PLUGIN));
                    return;
                }

                // 新增用户
                showUserF7TreeList(isAdmin);
                break;
            case "deleteuser":
                // The confirm box below shows rows.size() as its count, so it is only raised when
                // at least one link row is selected.
                if (rows == null || rows.size() == 0) {
                    this.getView()
                        .showTipNotification(ResManager.loadKDString("请先选择要删除的用户。", "PortalSchemeGroupTreeListPlugin_2",
                            BOS_PORTAL_PLUGIN));
                    return;
                }
                // 删除用户
                this.getView()
                    .showConfirm(
                        String.format(
                            ResManager.loadKDString("确认删除当前分组下的%s个用户吗？", "PortalSchemeGroupTreeListPlugin_3",
                                BOS_PORTAL_PLUGIN),
                            rows.size()),
                        MessageBoxOptions.OKCancel, new ConfirmCallBackListener(CALLBACKID_DEL, this));
                break;
            // Clearing the selection before the refresh keeps stale row keys from surviving the
            // reload; the group tree is then rebuilt from storage.
            case "refresh":
                billList.clearSelection();
                billList.refresh();
                refreshTreeList();
            default:
                break;
        }

    }

    /**
     * 刷新分组树
     */
    private void refreshTreeList() {
        //默认分组不在内
        QFilter filter = new QFilter("id", "<>", 641718110033824768L);
        // The result is keyed by primary key, and every group except the single excluded id
        // becomes a child of the root.
        Map<Object, DynamicObject> dynamicObjectMap = BusinessDataServiceHelper.loadFromCache("portal_scheme_group",new QFilter[]{filter});
        // With no groups, or no root yet, the tree is left exactly as it was rather than emptied.
        if (CollectionUtils.isEmpty(dynamicObjectMap)){
            return;
        }
        TreeNode node = treeListView.getRoot();
        if (node == null){
            return;
        }
        // Builds a flat list: every group hangs directly under the root, its node id is the key as
        // a string, and its text is the name in the current locale. setChildren then replaces
        // whatever children the root had before.
        List<TreeNode> childNodes = new ArrayList<>();
        dynamicObjectMap.forEach((id,dynamicObject)->{
            String number = dynamicObject.getString("number");
            ILocaleString name = dynamicObject.getLocaleString("name");
            TreeNode childNode = new TreeNode();
            childNode.setParentid(node.getId());
            childNode.setId(id+"");
            childNode.setText(name.getLocaleValue());
            childNode.setLongText(name.getLocaleValue());
            childNode.setLongNumber(number);
            childNodes.add(childNode);
        });
        node.setChildren(childNodes);
        treeListView.getTreeView().updateNode(node);
    }

    /**
     * Opens a multi-select list of bos_user limited to enabled users. The close callback id
     * BOS_USERTREELISTF7 is what closedCallBack matches to route the picked rows into
     * addNewUserToGroup.
     */
    private void showUserF7TreeList(boolean isAdmin) {
        ListShowParameter lsp = ShowFormHelper.createShowListForm("bos_user", true);
        List<QFilter> rangeFilterList = new ArrayList<QFilter>();
        QFilter enableFilter = new QFilter("enable", "=", true);
        rangeFilterList.add(enableFilter);
        lsp.setListFilterParameter(new ListFilterParameter(rangeFilterList, null));
        // 是否管理控制范围
        lsp.setCustomParam("isOrgBaseAdmin", Boolean.TRUE);
        // 外部用户类型
        lsp.setCustomParam("externalUserType", "all");
        lsp.setCloseCallBack(new CloseCallBack(this, BOS_USERTREELISTF7));
        // 显示清单。
        this.getView().showForm(lsp);

    }

    /**
     * 设置查询过滤条件
     *
     * @param e
     */
    public void setFilter(final SetFilterEvent e) {
        // 排除id为1的用户
        QFilter staffFilter = new QFilter("user.id", "!=", 1L);

        // 过滤掉禁用的用户。
        QFilter enableFilter = new QFilter("user.enable", "=", true);
        // Both conditions are ANDed into a single filter and appended to the event's existing
        // list, so they narrow the list in addition to any filters already there.
        staffFilter = staffFilter.and(enableFilter);
        e.getQFilters().add(staffFilter);
    }

    /**
     * When a group node is focused, the base class's node filter is kept and narrowed to that
     * group. For focus id "123", for example, the result is base AND group.id in 123, or just
     * group.id in 123 if the base returned null.
     */
    @Override
    protected QFilter nodeClickFilter() {
        QFilter resultFilter = super.nodeClickFilter();
        TreeView userGroupTree = this.getControl(TREE_USERGROUP);
        String focusNodeIdStr = userGroupTree.getTreeState().getFocusNodeId();

        // 选中分组节点时按分组过滤
        if (StringUtils.isNotEmpty(focusNodeIdStr) && !ID_ROOTNODE.equals(focusNodeIdStr)) {
            long focusNodeId = Long.parseLong(focusNodeIdStr);
            QFilter groupFilter = new QFilter("group.id", "in", focusNodeId);

            if (resultFilter == null) {
                resultFilter = groupFilter;
            } else {
                resultFilter = resultFilter.and(groupFilter);
            }
        }else{
            //默认分组不在内
            resultFilter = new QFilter("group.id", "<>", 641718110033824768L);
        }

        // With no focus or with the root focused, the base filter is dropped and the list shows
        // links from every group except the excluded one.
        return resultFilter;
    }

    private QFilter getAdminChargeUserQFilter() {
        QFilter adminChargeUserQFilter = null;
        // 获取当前用户
        Long userId = Long.parseLong(RequestContext.get().getUserId());
        // 是否是超级管理员
        boolean isSuperAdmin = true;

        if (isSuperAdmin) {
            this.getPageCache().put(PGCACHE_FILTER, CACHEVALUE_NOFILTER);
        } else {
            // 当前用户是普通用户，获取可管理的用户，以及该用户下的用户
            UserScopeResult userScopeResult = PermissionServiceHelper.getAdminChargeUser(userId);
            // 是否所有用户
            if (!userScopeResult.isAllUser()) {
                // 指定可管理的用户名列表
                List<Long> adminChargeUsers = userScopeResult.getUserIDs();

                // 列表过滤
                if (adminChargeUsers != null) {
                    if (adminChargeUsers.size() == 0) {
                        adminChargeUserQFilter = new QFilter("id", "in", null);
                    } else {
                        adminChargeUserQFilter = new QFilter("id", "in", adminChargeUsers);
                    }
                } else {
                    adminChargeUserQFilter = new QFilter("id", "in", null);
                }

                this.getPageCache().put(PGCACHE_FILTER, adminChargeUserQFilter.toSerializedString());
            } else {
                this.getPageCache().put(PGCACHE_FILTER, CACHEVALUE_NOFILTER);
            }
        }

        return adminChargeUserQFilter;
    }

    /**
     * 新增按钮，获取用户选择的节点，设置到模型上
     *
     * @param e
     */
    @Override
    public void treeToolbarClick(EventObject e) {
        TreeView userGroupTree = this.getControl(TREE_USERGROUP);
        String focusNodeId = userGroupTree.getTreeState().getFocusNodeId();
        // A missing focus is treated as the root, so the check below also covers a tree with
        // nothing selected.
        if (focusNodeId == null) {
            focusNodeId = ID_ROOTNODE;
        }

        Control ctl = (Control)e.getSource();
        String btnKey = ctl.getKey();
        // On the root only BTN_NEW may proceed; edit and delete need a concrete group node.
        if (focusNodeId.equals(ID_ROOTNODE) && !btnKey.equals(BTN_NEW)) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请先选择用户组节点。", "PortalSchemeGroupTreeListPlugin_4", BOS_PORTAL_PLUGIN));
            return;
        }

        // 设置分类树的当前节点
        getTreeModel().setCurrentNodeId(focusNodeId);
        // The tree model's current node is set first so that the base toolbar handling acts on the
        // node the user focused.
        super.treeToolbarClick(e);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        // 获取回调actionId
        String actionId = e.getActionId();
        // Picker results that are not a row collection, or that are empty, are ignored, so
        // cancelling the picker changes nothing.
        if (!(e.getReturnData() instanceof ListSelectedRowCollection)) {
            return;
        }
        // 获取返回的数据
        ListSelectedRowCollection userIdS = (ListSelectedRowCollection)e.getReturnData();

        if (!(userIdS == null || userIdS.size() <= 0)) {
            switch (actionId) {
                // 添加用户时回调
                case BOS_USERTREELISTF7:
                    addNewUserToGroup(userIdS, true);
                    break;
            }

        }
    }

    /**
     * 新增用户到分组
     *
     * @param userIdS 选中的用户
     * @param flag
     */
    private void addNewUserToGroup(ListSelectedRowCollection userIdS, boolean flag) {

        // Reads the group from the tree's focus at callback time, which relies on the group that
        // was focused when the picker opened still being focused.
        TreeView tree = this.getControl(TREE_USERGROUP);
        Map<String, Object> gourpmap = tree.getTreeState().getFocusNode();
        int insertNum = 0;

        // 保存数据库
        try (TXHandle tx = TX.required()) {
            DynamicObjectCollection insertDoc = new DynamicObjectCollection();
            long groupId = Long.parseLong(gourpmap.get("id").toString());

            List<Long> userIds = new ArrayList<Long>(10);
            DynamicObject[] userGroup = BusinessDataServiceHelper.load("portal_group_user_rel", "user",
                    new QFilter[] {new QFilter("group", "=", groupId)});

            // The group's existing links are loaded first and reduced to user ids. A link whose
            // user reference is null maps to 0, which no picked user is expected to match.
            if (userGroup != null) {
                // 获取当前分组下的所有用户ID
                userIds = Stream.of(userGroup).map(dy -> {
                    Long uid = 0L;
                    DynamicObject userDy = dy.getDynamicObject("user");
                    if (userDy != null) {
                        uid = Long.valueOf(userDy.get("id").toString());
                    }

                    return uid;
                }).collect(Collectors.toList());
            }

            try {
                // Picked users already linked to this group are skipped. For example, with
                // existing users 5 and 7 and picked users 5 and 9, only 9 is saved and insertNum
                // ends at 1.
                for (ListSelectedRow userIdRow : userIdS) {
                    DynamicObject object = BusinessDataServiceHelper.newDynamicObject("portal_group_user_rel");
                    Long userId = Long.valueOf(userIdRow.getPrimaryKeyValue().toString());

                    object.set("user", userId);
                    object.set("group", groupId);

                    // 若已经存在，则不处理。
                    if (userIds.contains(userId)) {
                        continue;
                    }

                    insertDoc.add(object);
                    insertNum++;
                }
                // All new links are written in one save call inside the required transaction.
                SaveServiceHelper.save(insertDoc.toArray(new DynamicObject[0]));
            } catch (Exception ex) {
                // Any failure marks the transaction for rollback before rethrowing, so a partly
                // built batch is not committed when the handle closes.
                tx.markRollback();
                throw ex;
            }

        }
        // A count of zero here means every picked user was already in the group.
        if (insertNum == 0) {
            this.getView().showErrorNotification(
                    ResManager.loadKDString("保存失败，用户已存在。", "PortalSchemeGroupTreeListPlugin_5", BOS_PORTAL_PLUGIN));
        } else {
            this.getView().showSuccessNotification(
                    ResManager.loadKDString("保存成功。", "PortalSchemeGroupTreeListPlugin_6", BOS_PORTAL_PLUGIN), 2000);
        }

        // Re-clicking the group node refreshes it and reloads the list, so the new links show up.
        refreshTreeView((String)gourpmap.get("id"));
        treeListView.setFocusNode();

    }

    /**
     * 从分组中删除选中的用户
     */
    private void deleteUserFromGroup() {
        BillList billList = this.getView().getControl(USER_LIST);
        ListSelectedRowCollection rows = billList.getSelectedRows();
        // The list's primary keys are link record ids rather than user ids, so deleting by them
        // removes only the memberships and never the users themselves.
        List<Object> ids = rows.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
        // 删除
        int delNum = ids.size();
        // The count shown afterwards is the number of selected keys taken before the delete call.
        DeleteServiceHelper.delete("portal_group_user_rel", new QFilter[] {new QFilter("id", "in", ids)});
        if (delNum == 0) {
            this.getView().showErrorNotification(
                    ResManager.loadKDString("删除失败，用户已存在。", "PortalSchemeGroupTreeListPlugin_7", BOS_PORTAL_PLUGIN));
        } else {
            String message = String.format(
                    ResManager.loadKDString("成功删除%s个用户。", "PortalSchemeGroupTreeListPlugin_8", BOS_PORTAL_PLUGIN), delNum);

            this.getView().showSuccessNotification(message, 2000);
        }
        // The selection is cleared before the refresh so that deleted rows do not stay selected.
        billList.clearSelection();
        billList.refresh();
        treeListView.setFocusNode();
    }

    /**
     * Dispatches on callback id: CALLBACKID_DEL, raised by the deleteuser operation, removes the
     * selected links, and CALLBACKID_GROUP_DEL deletes the tree model's current group node. Any
     * answer other than Yes does nothing.
     */
    public void confirmCallBack(MessageBoxClosedEvent event) {
        if (event.getResult() != null && event.getResult() == MessageBoxResult.Yes
                && CALLBACKID_DEL.equals(event.getCallBackId())) {
            deleteUserFromGroup();
        } else if (event.getResult() != null && event.getResult() == MessageBoxResult.Yes
                && CALLBACKID_GROUP_DEL.equals(event.getCallBackId())) {

            String strNodeId = (String)getTreeModel().getCurrentNodeId();

            Long nodeId = Long.parseLong(strNodeId);
            IOperationResult result;
            try (TXHandle tx = TX.required()) {
                try {
                    // 判断内部的用户组是否能进行删除。
                    if (!canDelUserGroup(strNodeId)) {
                        return;
                    }

                    // canDelUserGroup has already returned true at this point, which means the group's
                    // remaining links are deleted in the same transaction before deleteGroup runs.
                    result = getTreeModel().deleteGroup(new Object[] {nodeId});
                    if (!result.isSuccess()) {
                        tx.markRollback();
                    }
                } catch (Exception ex) {
                    tx.markRollback();
                    throw ex;
                }
            }
            if (result.isSuccess()) {
                this.getView()
                        .showSuccessNotification(
                                ResManager.loadKDString("删除成功。", "PortalSchemeGroupTreeListPlugin_10", BOS_PORTAL_PLUGIN));
            } else {
                this.getView().showOperationResult((OperationResult)result,
                        ResManager.loadKDString("删除", "PortalSchemeGroupTreeListPlugin_11", BOS_PORTAL_PLUGIN));
            }
            // The tree is only updated when the group was actually deleted. The node is removed
            // from the model, and then its parent is refreshed and clicked so that the focus and
            // the list move off the removed node.
            if (!result.getSuccessPkIds().isEmpty()) {

                TreeNode node = this.getTreeModel().getRoot().getTreeNode(strNodeId, 10);
                this.getTreeModel().deleteNode(node, false);

                TreeNode parentNode = this.getTreeModel().getRoot().getTreeNode(node.getParentid(), 10);

                if (parentNode != null) {
                    treeListView.refreshTreeNode(parentNode.getId());
                    treeListView.getTreeView().treeNodeClick(parentNode.getParentid(), parentNode.getId());
                }
                this.getView().updateView();

            }

        }
    }

    /**
     * Looks the node up under the tree model's root; if it is found, the node is refreshed and a
     * click on it is simulated so the list reloads for it. If it is not found, nothing happens.
     */
    public void refreshTreeView(String strNodeId) {
        TreeNode node = this.getTreeModel().getRoot().getTreeNode(strNodeId, 10);
        if (node != null) {
            treeListView.refreshTreeNode(node.getId());
            treeListView.getTreeView().treeNodeClick(node.getParentid(), node.getId());
        }
    }

    /**
     * 判断分组下是否存在启用的用户，存在则提示且不能删除
     * 
     * @param nodeIdStr
     * @return
     */
    private boolean canDelUserGroup(String nodeIdStr) {
        long nodeId = Long.parseLong(nodeIdStr);

        QFilter nodeFilter = new QFilter("group", "=", nodeId);
        QFilter enableFilter = new QFilter("user.enable", "=", true);
        DynamicObjectCollection doc =
            QueryServiceHelper.query("portal_group_user_rel", "id, user", new QFilter[] {nodeFilter, enableFilter});
        // Any link to an enabled user blocks the deletion with a tip, and nothing is removed.
        if (null != doc && doc.size() > 0) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("该分组存在用户，不能删除。", "PortalSchemeGroupTreeListPlugin_12", BOS_PORTAL_PLUGIN));
            return false;
        }

        // 删除分组下剩余（禁用）用户的关联关系
        DeleteServiceHelper.delete("portal_group_user_rel", new QFilter[] {nodeFilter});

        // Reaching this point means every link left for the group pointed to a disabled user, and
        // those links have now been deleted, so true is returned and the caller deletes the group.
        return true;
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        // After the base handling, PermCommonUtil.showMesIfUserIsNotAdmin is given the open event,
        // which lets it show its message to a user who is not an admin.
        super.preOpenForm(e);
        // 如果不是管理员，弹出提示框
        PermCommonUtil.showMesIfUserIsNotAdmin(e);
    }
}
