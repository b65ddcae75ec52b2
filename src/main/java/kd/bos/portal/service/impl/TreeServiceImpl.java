/*
 * Builds the cloud and application tree from a JSON array of arrays and focuses the node of the
 * form's current application. buildTree passes each inner array to processCloudOrAppItem: an entry
 * whose iscloud is true becomes a cloud node, stored in an insertion-ordered map under its id, and
 * any other entry becomes an application node attached to the cloud named by its cloudid. Display
 * names come from each entry's name map, keyed by the current language. The clouds are then
 * placed, in first-seen order, under a root node with no id.
 */
package kd.bos.portal.service.impl;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.portal.service.TreeService;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>云与应用树公共业务逻辑实现</p>
 */
public class TreeServiceImpl implements TreeService {

    /**
     * 定位树到当前应用
     * @param formView 当前视图
     * @param controlKey 树控件Key
     * @param rootNode 树根节点
     * @param treeNodeClickListener 树节点单击事件监听器
     */
    @Override
    public void clickCurrentAppNode(IFormView formView, String controlKey, TreeNode rootNode, TreeNodeClickListener treeNodeClickListener) {
        // The form's app id holds the application number, which is turned into the application id
        // because tree nodes are keyed by id.
        String appNum = formView.getFormShowParameter().getAppId();
        if (StringUtils.isBlank(appNum)) {
            return;
        }
        String appId = AppMetadataCache.getAppInfo(appNum).getId();
        // If the application isn't in the tree, nothing is focused or clicked.
        TreeNode  treeNode = rootNode.getTreeNode(appId);
        if (null != treeNode) {
            TreeView treeView = formView.getControl(controlKey);
            // The listener is registered before treeNodeClick is called, and the click passes the
            // parent cloud id and the node id.
            treeView.addTreeNodeClickListener(treeNodeClickListener);
            treeView.focusNode(treeNode);
            treeView.treeNodeClick(treeNode.getParentid(), treeNode.getId());
            return;
        }
    }

    @Override
    public TreeNode buildTree(JSONArray resultApps) {
        // Clouds keep the order in which they are first put; a later entry with the same cloud id
        // replaces the node, along with any applications already attached to it.
        Map<String, TreeNode> cloudNodeMap = new LinkedHashMap<>(10);
            for (int i = 0; i < resultApps.size(); i++) {
                // 云或应用
                JSONArray cloudAppItem = (JSONArray) resultApps.get(i);
                // 处理云或应用节点
                processCloudOrAppItem(cloudNodeMap, cloudAppItem);
            }
        // 最终获取的云节点列表
        List<TreeNode> cloudNodeList = new ArrayList<>(cloudNodeMap.values());
        TreeNode rootNode = new TreeNode();
        // 云放在根节点下
        rootNode.addChildren(cloudNodeList);
        return rootNode;
    }

    /**
     * 处理云或应用节点
     * @param cloudNodeMap
     * @param cloudAppItem
     */
    private void processCloudOrAppItem(Map<String, TreeNode> cloudNodeMap, JSONArray cloudAppItem) {

        // A cloud must come before its applications in the input: processAppNode looks only in the
        // map built so far. Example: [[app with cloudid c1], [cloud c1]] drops the application.
        for (int j = 0; j < cloudAppItem.size(); j++) {
            Map<String, Object> itemMap = getItemMap(cloudAppItem, j);
            if (!CollectionUtils.isEmpty(itemMap)) {
                // iscloud must be a Boolean if present; when it is missing or false, the entry is
                // treated as an application.
                Boolean isCloud = (Boolean) itemMap.get("iscloud");
                // 云节点
                if (isCloud != null && isCloud) {
                    String cloudId = getId(itemMap);
                    String cloudName = getName(itemMap);
                    if (StringUtils.isBlank(cloudId) || StringUtils.isBlank(cloudName)) {
                        // This returns rather than continues, so a cloud with a blank id or no
                        // name in the current language ends processing of the rest of this inner
                        // array.
                        return;
                    }
                    // 产生云节点
                    TreeNode cloudNode = createCloudNode(cloudId, cloudName);
                    cloudNodeMap.put(cloudId, cloudNode);
                } else {
                    // 产生应用节点
                    processAppNode(cloudNodeMap, itemMap);
                }
            }
        }
    }

    /**
     * 得到节点信息
     * @param cloudAppItem
     * @param j
     * @return
     */
    private Map<String, Object> getItemMap(JSONArray cloudAppItem, int j) {
        Object item = cloudAppItem.get(j);
        Map<String, Object> itemMap = null;
        // Entries that are not maps become an empty map, which the caller skips.
        if (item instanceof Map) {
            itemMap = (Map<String, Object>) item;
        }
        if (itemMap == null) {
            return Collections.emptyMap();
        }
        return itemMap;
    }

    /**
     * 处理应用节点
     * @param cloudNodeMap
     * @param itemMap
     */
    private void processAppNode(Map<String, TreeNode> cloudNodeMap, Map<String, Object> itemMap) {
        String parentId = getCloudId(itemMap);
        String appNum = getNumber(itemMap);
        String appName = getName(itemMap);
        // An application needs a cloud id, a number and a name; the id itself is not checked here.
        if (StringUtils.isBlank(parentId) || StringUtils.isBlank(appNum) || StringUtils.isBlank(appName)) {
            return;
        }
        String appId = getId(itemMap);
        // 产生应用节点
        TreeNode appNode = createAppNode(parentId, appNum, appId, appName);
        // 更新所属云节点
        TreeNode currCloudNode = cloudNodeMap.get(parentId);
        // An application whose cloud isn't in the map yet is dropped.
        if (currCloudNode == null) {
            return;
        }
        currCloudNode.addChild(appNode);
        cloudNodeMap.put(parentId, currCloudNode);
    }

    /**
     * 应用编码
     * @param itemMap
     * @return
     */
    private String getNumber(Map<String, Object> itemMap) {
        return itemMap.get("number") == null ? null : itemMap.get("number").toString();
    }

    /**
     * 节点父Id
     * @param itemMap
     * @return
     */
    private String getCloudId(Map<String, Object> itemMap) {
        return itemMap.get("cloudid") == null ? null : itemMap.get("cloudid").toString();
    }

    /**
     * 应用/云Id
     * @param itemMap
     * @return
     */
    private String getId(Map<String, Object> itemMap) {
        return itemMap.get("id") == null ? null : itemMap.get("id").toString();
    }

    /**
     * 应用名称
     * @param itemMap
     * @return
     */
    private String getName(Map<String, Object> itemMap) {
        // The key is the name of the current language's enum constant; there is no fallback, so a
        // missing translation gives null and the caller skips the item.
        String langName= RequestContext.get().getLang().name();
        Map nameMap = (Map) itemMap.get("name");
        String name = null;
        if (nameMap != null) {
            name = nameMap.get(langName) == null ? null : nameMap.get(langName).toString();
        }
        return name;
    }

    /**
     * 创建云节点
     * @param id
     * @param name
     * @return
     */
    private TreeNode createCloudNode(String id, String name) {
        TreeNode cloudNode = new TreeNode();
        cloudNode.setId(id);
        cloudNode.setText(name);
        // 默认挂到根节点下
        cloudNode.setParentid("");
        return cloudNode;
    }

    /**
     * 创建应用节点
     * @param parentId
     * @param appNum
     * @param id
     * @param name
     * @return
     */
    private TreeNode createAppNode(String parentId, String appNum, String id, String name) {
        TreeNode appNode = new TreeNode();
        appNode.setId(id);
        appNode.setText(name);
        appNode.setParentid(parentId);
        // 叶子节点直接设置未展开，且不挂子节点
        appNode.setIsOpened(false);
        // Setting children to null rather than an empty list marks the node as a leaf.
        appNode.setChildren(null);
        // 存自定义数据，用于点击应用节点时获取应用编码
        appNode.setData(appNum);
        return appNode;
    }
}
