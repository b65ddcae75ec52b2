/*
 * Steps through the nodes of a left-side tree whose text contains a search string, focusing and
 * clicking one match per call. The match list, the search text and the position of the next match
 * live in the form's page cache. Because of this, repeated calls with the same text move through
 * the list instead of searching again. getSearchNodes builds or reuses the list, and
 * findAndClickMatchedNode resumes from the stored position. When the last match is reached,
 * checkLastNode clears the cache so the next call starts over.
 */
package kd.bos.portal.util;

import com.bes.mq.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.base.utils.msg.BaseMessage;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.TreeView;

import org.apache.commons.lang3.StringUtils;

public class LeftTreeSearchUtil {
    // 前端输入的查询文本
    private static final String SEARCH_TEXT_CACHE = "search_text_cache";
    // 当前锚定节点所在的位置，比如在匹配的第一个，那么cur_node_position=1
    private static final String CUR_NODE_POSITION = "cur_node_position";

    /**
     * Holds the matched nodes as a serialized JSON list, kept as a page-cache big object.
     */
    private static final String MATCHED_NODE_CACHE = "matched_node_cache";


    /**
     * 搜索节点，让左侧树聚焦到指定节点上
     *
     * @param leftTreeId 左侧树控件Id
     * @param root       左侧树
     * @param searchText 搜索文本
     * @param formView   IFormView
     */
    public static void searchNodeByTextInTree(String leftTreeId, TreeNode root, String searchText, IFormView formView) {
        // The root itself is never matched, and with no children there is nothing to search.
        if (root == null || root.getChildren().size() <= 0) {
            return;
        }
        @SuppressWarnings("all") List<TreeNode> searchNodes = getSearchNodes(root, searchText, formView);
        if (CollectionUtils.isEmpty(searchNodes)) {
            formView.showTipNotification(BaseMessage.getMessage("M00030"));
            return;
        }

        findAndClickMatchedNode(leftTreeId, root, formView, searchNodes, searchText);
    }

    /**
     * Resumes at the cached position, which counts the matches already visited, and clicks the
     * first match that still exists under root, then stores i+1. With three matches, successive
     * calls store 1, then 2, then 3. The third call reaches the last index, so checkLastNode
     * clears the cache and the fourth call searches afresh from index 0.
     */
    private static void findAndClickMatchedNode(String leftTreeId, TreeNode root, IFormView formView,
                                                List<TreeNode> searchNodes, String searchText) {
        IPageCache pageCache = formView.getPageCache();
        String assignSearchNum = pageCache.get(CUR_NODE_POSITION);
        String num = "0";
        if (StringUtils.isNotEmpty(assignSearchNum)) {
            num = assignSearchNum;
        }
        int number = Integer.parseInt(num);
        if (number == searchNodes.size()) {
            formView.showTipNotification(BaseMessage.getMessage("M00029"));
        }

        for (int i = number; i < searchNodes.size(); i++) {
            TreeNode matchedTreeNode = searchNodes.get(i);
            // Cached matches are deserialized copies, so the live node is looked up in root by id.
            // A match no longer in the tree is skipped, but it is still checked for being the last
            // one.
            TreeNode treeNode = root.getTreeNode(matchedTreeNode.getId());
            if (null == treeNode) {
                checkLastNode(i, searchNodes, formView, searchText);
                continue;
            }
            TreeView treeView = (TreeView) formView.getControl(leftTreeId);
            treeView.focusNode(treeNode);
            treeView.treeNodeClick(treeNode.getParentid(), treeNode.getId());

            int curMatchedIndex = i + 1;
            pageCache.put(CUR_NODE_POSITION, curMatchedIndex + "");
            checkLastNode(i, searchNodes, formView, searchText);
            break;
        }
    }


    /**
     * 获取全部子孙节点
     *
     * @param children    子节点
     * @param allChildren 所有子孙节点
     */
    private static void getAllChildren(List<TreeNode> children, List<TreeNode> allChildren) {
        // Each level's children are added before recursing, so for root→A(A1),B the order is A, B,
        // A1.
        if (children != null && children.size() > 0) {
            allChildren.addAll(children);
            for (TreeNode child : children) {
                getAllChildren(child.getChildren(), allChildren);
            }
        }
    }

    /**
     * 查询的节点是最后一个节点需要特殊处理
     *
     * @param i           当前的下标
     * @param treeNodes   满足查询条件的树节点集合
     * @param formView    IFormView
     * @param searchText  查询条件
     */
    private static void checkLastNode(int i, List<TreeNode> treeNodes, IFormView formView, String searchText) {
        IPageCache pageCache = formView.getPageCache();
        // Runs only at the last index. It sets the position to the list size and removes the
        // cached text and matches, so the next call rebuilds the list and resets the position to
        // 0.
        if (i == treeNodes.size() - 1) {
            Integer number = treeNodes.size();
            pageCache.put(CUR_NODE_POSITION, number + "");
            pageCache.remove(SEARCH_TEXT_CACHE);
            pageCache.removeBigObject(MATCHED_NODE_CACHE);
            formView.showTipNotification(BaseMessage.getMessage("M00029"));
        }
    }


    /**
     * 获取文本匹配查询条件的树节点，优先使用页面缓存
     *
     * @param root       左侧树
     * @param searchText 查询条件
     * @param formView   IFormView
     * @return 满足条件的树节点
     */
    private static List<TreeNode> getSearchNodes(TreeNode root, String searchText, IFormView formView) {
        IPageCache pageCache = formView.getPageCache();
        String searchTextCache = pageCache.get(SEARCH_TEXT_CACHE);
        String searchTreeNodesStr = pageCache.getBigObject(MATCHED_NODE_CACHE);
        // The cached list is reused only when the text equals the cached text and the cached match
        // JSON is present. A new text therefore starts a fresh search.
        if (StringUtils.isNotEmpty(searchTextCache) && searchText.equals(searchTextCache)
                && StringUtils.isNotEmpty(searchTreeNodesStr)) {
            return SerializationUtils.fromJsonStringToList(searchTreeNodesStr, TreeNode.class);
        }
        List<TreeNode> allChildren = new ArrayList<>(32);
        getAllChildren(root.getChildren(), allChildren);
        // This is a case-sensitive substring test over all descendants, kept in getAllChildren
        // order.
        List<TreeNode> collect = allChildren.stream().filter(v -> v.getText().contains(searchText)).collect(Collectors.toList());
        // Resetting the position along with the new list makes findAndClickMatchedNode start at
        // the first match.
        pageCache.put(CUR_NODE_POSITION, "0");
        pageCache.put(SEARCH_TEXT_CACHE, searchText);
        pageCache.putBigObject(MATCHED_NODE_CACHE, SerializationUtils.toJsonString(collect));
        return collect;
    }
}
