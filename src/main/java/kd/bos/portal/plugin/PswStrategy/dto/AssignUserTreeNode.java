/*
 * Extends the platform TreeNode with two extra values, an int level and a String sortcode, held in
 * plain fields with no checks and reached only through getters and setters.
 */
package kd.bos.portal.plugin.PswStrategy.dto;

import kd.bos.entity.tree.TreeNode;

/**
 * @description: 用户树tree
 */
public class AssignUserTreeNode extends TreeNode {

    private int level;

    private String sortcode;


    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getSortcode() {
        return sortcode;
    }

    public void setSortcode(String sortcode) {
        this.sortcode = sortcode;
    }
}
