// Host stand-in: the state of a tree control as the browser reports it: the focused node.
package kd.bos.form.control;

import java.util.LinkedHashMap;
import java.util.Map;
import kd.bos.entity.tree.TreeNode;

public class TreeState {
    private final TreeNode focus;

    public TreeState(TreeNode focus) {
        this.focus = focus;
    }

    /** The focused node as the browser sends it: id, parentid, text, isParent; null for none. */
    public Map<String, Object> getFocusNode() {
        if (focus == null) return null;
        Map<String, Object> node = new LinkedHashMap<>();
        node.put("id", focus.getId());
        node.put("parentid", focus.getParentid());
        node.put("text", focus.getText());
        node.put("isParent", focus.getChildren() != null && !focus.getChildren().isEmpty());
        return node;
    }

    public String getFocusNodeId() {
        return focus == null ? null : focus.getId();
    }
}
