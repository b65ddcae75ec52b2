/*
 * Contract for clicking the current app node in a form view's tree and for building a tree from a
 * JSON array.
 */
package kd.bos.portal.service;

import com.alibaba.fastjson.JSONArray;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.TreeNodeClickListener;

public interface TreeService {
	
	void clickCurrentAppNode(IFormView view, String prekey, TreeNode selTreeNode, TreeNodeClickListener listener);

	TreeNode buildTree(JSONArray array);
}
