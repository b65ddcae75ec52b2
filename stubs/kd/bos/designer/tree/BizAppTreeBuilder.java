// Host stand-in: the tree of clouds and their apps, from the store (bos_devportal_bizcloud, and
// bos_devportal_bizapp naming its cloud in "bizcloud"). An app that extends another names it in
// "masterid": it gets no node of its own, and its id is among the extension ids of the app it
// extends.
package kd.bos.designer.tree;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.ORM;

public class BizAppTreeBuilder {
    private boolean runtime;
    private TreeNode rootNode;
    private Map<String, List<String>> appExtIds = new LinkedHashMap<>();

    public TreeNode buildTree() {
        rootNode = new TreeNode("", "", "");
        rootNode.setChildren(new ArrayList<>());
        List<DynamicObject> apps = ORM.create().load("bos_devportal_bizapp", null, "seq", -1);
        for (DynamicObject cloud : ORM.create().load("bos_devportal_bizcloud", null, "seq", -1)) {
            String cloudId = String.valueOf(cloud.getPkValue());
            TreeNode cloudNode = new TreeNode("", cloudId, cloud.getLocaleString("name").getLocaleValue());
            for (DynamicObject app : apps) {
                if (!cloudId.equals(app.getString("bizcloud.id")) || app.getString("masterid") != null) continue;
                String appId = String.valueOf(app.getPkValue());
                cloudNode.addChild(new TreeNode(cloudId, appId, app.getLocaleString("name").getLocaleValue()));
                List<String> ext = new ArrayList<>();
                for (DynamicObject e : apps) if (appId.equals(e.getString("masterid"))) ext.add(String.valueOf(e.getPkValue()));
                appExtIds.put(appId, ext);
            }
            rootNode.addChild(cloudNode);
        }
        return rootNode;
    }

    public boolean isRuntime() { return runtime; }
    public void setRuntime(boolean runtime) { this.runtime = runtime; }
    public TreeNode getRootNode() { return rootNode; }
    public void setRootNode(TreeNode rootNode) { this.rootNode = rootNode; }
    public Map<String, List<String>> getAppExtIds() { return appExtIds; }
    public void setAppExtIds(Map<String, List<String>> appExtIds) { this.appExtIds = appExtIds; }
}
