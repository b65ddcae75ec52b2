/*
 * Dialog for picking a bill-type menu from an app the user may access, then returning the pick to
 * the parent page. The app tree is filled after new data is created, and the current app node is
 * clicked. Clicking an app node refills the menu tree with the user's permitted menus, keeping
 * only forms whose model type is base, bill or list, plus folders that still contain such forms.
 * On OK both trees' focus nodes are checked, the menu's form number is looked up, and app id, app
 * number, form number and menu id go back to the parent.
 */
package kd.bos.portal.pluginnew;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.portal.service.PortalMenuService;
import kd.bos.portal.service.TreeService;
import kd.bos.portal.service.impl.TreeServiceImpl;
import kd.bos.portal.util.PortalUsableFuncUtil;
import kd.bos.util.StringUtils;

/**
 * 选择应用下的单据菜单，并将所选信息返回给父页面
 */
public class SelectBillPlugin extends AbstractFormPlugin implements TreeNodeClickListener {

	public static final String BOS_PORTAL_PLUGIN = "bos-portal-plugin";
	private static Log logger = LogFactory.getLog(SelectBillPlugin.class);

	private static final String TREE_CLOUDAPPMENU = "tree_cloudappmenu";
	private static final String TREE_MENU1 = "tree_menu1";

	private static final String BTN_OK = "btnok";
	private static final String BTN_CANCEL = "btncancel";

	/**
	 * These four keys name the entries of the map returned to the parent.
	 */
	public static final String CACHE_SEL_APPID = "cache_sel_appId";
	public static final String CACHE_SEL_APPNUM = "cache_sel_appNum";
	public static final String CACHE_SEL_FORMNUM = "cache_sel_formnum";
	public static final String CACHE_SEL_MENUID = "cache_sel_menuid";
	/**
	 * Built in initialize from this page's cache, so it is ready before any tree click.
	 */
	private PortalMenuService menuService;
	private TreeService treeService;

	@Override
	public void initialize() {
		menuService = new PortalMenuService(this.getPageCache());
		treeService = new TreeServiceImpl();
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners(new String[] { BTN_OK, BTN_CANCEL });

		// Both trees send clicks here, but treeNodeClick acts only on the cloud-app tree.
		TreeView treeCloudAppMenu = this.getView().getControl(TREE_CLOUDAPPMENU);
		treeCloudAppMenu.addTreeNodeClickListener(this);
		TreeView treeMenu = this.getView().getControl(TREE_MENU1);
		treeMenu.addTreeNodeClickListener(this);
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		initCloudAppTree();
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);

		String key = "";
		Object source = evt.getSource();
		// A source that is not a Control leaves key empty, which falls to default and does
		// nothing.
		if (source instanceof Control) {
			key = ((Control) source).getKey();
		}

		switch (key) {
			case BTN_OK:
				Map<String, String> returnData = new HashMap<>();
				TreeView tvCloudAppMenu = this.getControl(TREE_CLOUDAPPMENU);
				Map<String, Object> appNodeInfo = tvCloudAppMenu.getTreeState().getFocusNode();

				TreeView tvMenu1 = this.getControl(TREE_MENU1);
				Map<String, Object> menu1Info = tvMenu1.getTreeState().getFocusNode();

				if (!validateInfo(appNodeInfo, menu1Info)) {
					return;
				}
				String menuId = null;
				String appId = (String) appNodeInfo.get("id");
				menuId = (String) menu1Info.get("id");

				// The app number is needed because menu info is looked up by app number, not by
				// app id.
				String appNum = AppMetadataCache.getAppNumberById(appId);
				AppMenuInfo menuInfo = AppMetadataCache.getAppMenuInfo(appNum, menuId);
				String formNum = menuInfo.getFormId();

				returnData.put(CACHE_SEL_APPID, appId);
				returnData.put(CACHE_SEL_APPNUM, appNum);
				returnData.put(CACHE_SEL_FORMNUM, formNum);
				returnData.put(CACHE_SEL_MENUID, menuId);
				this.getView().returnDataToParent(returnData);
				this.getView().close();
				break;
			default:
		}
	}

	/**
	 * Rejects a missing app focus, then a missing menu focus, then a menu that has children. The
	 * missing-menu message depends on whether the focused app-tree node is a cloud node or an app
	 * node.
	 */
	private boolean validateInfo(Map<String, Object> appNodeInfo, Map<String, Object> menu1Info) {
		if (appNodeInfo == null) {
			this.getView().showErrorNotification(ResManager
					.loadKDString("请选择菜单节点！", "SelectBillPlugin_0", BOS_PORTAL_PLUGIN));
			return false;
		}
		if (menu1Info == null) {
			// Cloud nodes are the app tree's top level and carry an empty parentid.
			String parentId = (String) appNodeInfo.get("parentid");
			if (StringUtils.isEmpty(parentId)) {
				this.getView()
						.showErrorNotification(ResManager.loadKDString("不能添加云节点， 请选择菜单节点。",
								"SelectBillPlugin_1", BOS_PORTAL_PLUGIN));
			} else {
				this.getView()
						.showErrorNotification(ResManager.loadKDString("不能添加应用节点， 请选择菜单节点。",
								"SelectBillPlugin_2", BOS_PORTAL_PLUGIN));
			}
			return false;
		}
		Boolean isParent = (Boolean) menu1Info.get("isParent");

		if (isParent) {
			this.getView()
					.showErrorNotification(ResManager.loadKDString("请选择明细菜单项！",
							"SelectBillPlugin_3", BOS_PORTAL_PLUGIN));
			return false;
		}
		return true;
	}

	/**
	 * 初始化树模型控件 获取当前用户有权限查看的云节点下挂应用节点。
	 */
	private void initCloudAppTree() {

		// Permissions are read for the current user through this view.
		PortalUsableFuncUtil portalUtil = new PortalUsableFuncUtil(logger, this.getView());

		// 获取当前用户有权限的应用
		JSONArray resultApps = portalUtil.getUserHasPerApp();

		// 如果没有获取到应用信息则返回
		if (resultApps == null || resultApps.isEmpty()) {
			this.getView().showTipNotification(ResManager.loadKDString("没有获取到应用。",
					"QuickLaunchConfigPlugin_5", BOS_PORTAL_PLUGIN));
			return;
		}

		// 组装应用树
		TreeNode rootNode = treeService.buildTree(resultApps);
		TreeView tree = this.getView().getControl(TREE_CLOUDAPPMENU);
		tree.addNodes(rootNode.getChildren());

		// 选中当前应用并下钻
		treeService.clickCurrentAppNode(this.getView(), TREE_CLOUDAPPMENU, rootNode, this);

	}

	@Override
	public void treeNodeClick(TreeNodeEvent e) {
		TreeView srcTreeView = (TreeView) e.getSource();
		// The node id is read from the tree's focus node rather than from the event.
		Map<String, Object> focusNodeMap = srcTreeView.getTreeState().getFocusNode();
		String treeKey = srcTreeView.getKey();
		String nodeId = (String) focusNodeMap.get("id");
		if (TREE_CLOUDAPPMENU.equals(treeKey)) {
			// 切换应用时清空菜单页签
			clearMenu1TreeView();
			// Cloud nodes carry no menus, so the menu tree is left empty for them.
			String parentId = (String) focusNodeMap.get("parentid");
			if (StringUtils.isEmpty(parentId)) { // 云节点不加载菜单
				return;
			}
			initMenuTree(nodeId);
		}
	}

	private void clearMenu1TreeView() {
		TreeView menu1Tv = this.getControl(TREE_MENU1);
		menu1Tv.deleteAllNodes();
	}

	/**
	 * 初始化树模型控件 树的值第三个参数不用给.不给则为node
	 * 
	 * @param appId
	 *            应用ID
	 */
	private void initMenuTree(String appId) {
		TreeView menuTree = this.getControl(TREE_MENU1);
		List<TreeNode> menuNodeList = this.getMenuNodeList(appId);
		menuTree.addNodes(menuNodeList);
	}

	/**
	 * 获取菜单树集合
	 * 
	 * @param appID
	 *            应用ID
	 * @return 树节点列表
	 */
	private List<TreeNode> getMenuNodeList(String appID) {
		// 获取当前用户有权限的菜单menu1

		Long userId = RequestContext.get().getCurrUserId();
		List<AppMenuInfo> menus = menuService.getHasPermMenuByAppId(userId, appID, false);
		if (menus == null)
			return null;

		// Menus are grouped by parent id, leaving out perm_superusercard and menus without a
		// parent. Starting from the app id, the top-level menus are the children of the app.
		Map<String, List<AppMenuInfo>> menuMap = menus.stream()
				.filter(p -> !"perm_superusercard".equals(p.getFormId()) && p.getParentId() != null)
				.collect(Collectors.groupingBy(AppMenuInfo::getParentId));

		return getCurAndSubMenus(appID, appID, menuMap);

	}

	// getCurAndSubMenu 递归获取菜单树结构，根据当前用户有权限的菜单来构造，仅保留单据、基础资料、列表类型的表单
	private List<TreeNode> getCurAndSubMenus(String appID, String menuParentId, Map<String, List<AppMenuInfo>> menuMap) {
		// Returns an empty list when a menu has no permitted children, which ends the recursion.
		List<AppMenuInfo> menuInfos = menuMap.get(menuParentId);
		if (CollectionUtils.isEmpty(menuInfos))
			return new ArrayList<>();

		List<TreeNode> treeNodes = new ArrayList<>(menuInfos.size());
		for (AppMenuInfo menu : menuInfos) {

			String parentId = menu.getParentId();
			String menuId = menu.getId();
			String Text = menu.getName().getLocaleValue();
			String formId = menu.getFormId();

			// 验证动态表单类型是否为单据或基础资料，是则展示，不是则隐藏
			if (StringUtils.isNotEmpty(formId) && !billCardTypeValid(formId)) {
				continue;
			}

			// 递归获取当前节点的子节点
			List<TreeNode> subTreeNode = getCurAndSubMenus(appID, menuId, menuMap);
			TreeNode treeNode = new TreeNode(parentId, menuId, Text, formId);
			// A node is kept if it has kept children or is bound to a form. So a folder whose only
			// child points to a form with another model type is dropped along with that child.
			if (!CollectionUtils.isEmpty(subTreeNode)) {
				treeNode.addChildren(subTreeNode);
			} else if (StringUtils.isEmpty(formId)) {
				continue;
			}
			// 应用下的一级菜单作为根节点
			if (appID.equals(parentId)) {
				// First-level menus get an empty parentid so the menu tree shows them as roots.
				treeNode.setParentid("");
			}

			treeNodes.add(treeNode);
		}

		return treeNodes;
	}

	/**
	 * 验证动态表单类型是否为单据或基础资料，是则有效，不是则无效
	 * @return 有效无效性
	 */
	private boolean billCardTypeValid(String formId) {
		try {
			// The form's main entity must be a BillEntityType; any failure while loading the
			// metadata is logged and counts as invalid.
			MainEntityType met = EntityMetadataCache.getDataEntityType(FormMetadataCache.getFormConfig(formId).getEntityTypeId());
			if (!(met instanceof BillEntityType)) {
				return false;
			}
		} catch (Exception e) {
			logger.error(e);
			return false;
		}

		String modelType;
		try {
			modelType = FormMetadataCache.getFormConfig(formId).getModelType();
		} catch (Exception e) {
			logger.error(e);
			return false;
		}

		// Only forms with model type base, bill or list are accepted.
		return "base".equals(modelType) || "bill".equals(modelType) || "list".equals(modelType);
	}

}
