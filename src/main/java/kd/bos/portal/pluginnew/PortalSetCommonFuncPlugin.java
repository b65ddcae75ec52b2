/*
 * Sets up the common-functions collection for the non-new portal, showing the selected count in
 * the label_count label.
 */
package kd.bos.portal.pluginnew;

import kd.bos.form.control.Label;
import kd.bos.portal.pluginnew.common.PortalCollectSetAbstract;

/**
 * 常用功能配置
 */
public class PortalSetCommonFuncPlugin extends PortalCollectSetAbstract {

	@Override
	public String getLabelCountKey() {
		return "label_count";
	}

	@Override
	public boolean isNewPortal() {
		return false;
	}

	@Override
	public void setLabelCount(int sum) {
		// Writes the count as text and pushes the label to the client; without updateView the new
		// text is not shown.
		Label count = this.getControl(getLabelCountKey());
		count.setText(String.valueOf(sum));
		this.getView().updateView(getLabelCountKey());
	}
}
