/*
 * Configures the favorites setting form for the new portal. setLabelCount writes the localized
 * count of favorited menus into the label keyed "label_count_new", then updates that control in
 * the view so the new text is shown.
 */
package kd.bos.portal.pluginnew.newmainpage;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Label;
import kd.bos.portal.pluginnew.common.PortalCollectSetAbstract;

public class PortalCollectSettingPlugin extends PortalCollectSetAbstract {
    @Override
    public String getLabelCountKey() {
        return "label_count_new";
    }

    @Override
    public boolean isNewPortal() {
        return true;
    }

    @Override
    public void setLabelCount(int sum) {
        Label count = (Label) this.getControl(getLabelCountKey());
        count.setText(String.format(ResManager.loadKDString("已收藏%1$s个菜单", "PortalCollectSettingPlugin_0", "bos-portal-plugin"), sum));
        this.getView().updateView(getLabelCountKey());
    }
}
