/*
 * Ties four integration switches to their panels: isenableding to flexpanelap8, isenablewxqyh to
 * flexpanelap9, isenablewelink to flexpanelap10 and enablefeishu to flexpanelap11. On new data,
 * each panel's visibility is set from the stored switch value. Later edits to a switch update only
 * its own panel.
 */
package kd.bos.login.params;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.util.StringUtils;

public class ThirdBaseParamPlugin extends AbstractFormPlugin {

	@Override
	public void afterCreateNewData(EventObject e) {
		getThirdParamsConfig();
	}

	/**
	 * Each value goes through String.valueOf before getBooleanValue, so a null model value is
	 * passed on as text, not as null.
	 */
	private void getThirdParamsConfig() {
		Object isEnableDing = this.getModel().getValue("isenableding");
		this.getView().setVisible(StringUtils.getBooleanValue(String.valueOf(isEnableDing)), "flexpanelap8");
		Object isEnableWxqyh = this.getModel().getValue("isenablewxqyh");
		this.getView().setVisible(StringUtils.getBooleanValue(String.valueOf(isEnableWxqyh)), "flexpanelap9");
		Object isEnableWelink = this.getModel().getValue("isenablewelink");
		this.getView().setVisible(StringUtils.getBooleanValue(String.valueOf(isEnableWelink)), "flexpanelap10");
		Object enableFeishu = this.getModel().getValue("enablefeishu");
		this.getView().setVisible(StringUtils.getBooleanValue(String.valueOf(enableFeishu)), "flexpanelap11");
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String name = e.getProperty().getName();
		if (name.equals("isenableding")) {
			// The new value is taken from the first change-set entry, not read back from the
			// model.
			Object newValue = e.getChangeSet()[0].getNewValue();
			this.getView().setVisible(StringUtils.getBooleanValue(String.valueOf(newValue)), "flexpanelap8");
		} else {
			if (name.equals("isenablewxqyh")) {
				Object newValue = e.getChangeSet()[0].getNewValue();
				this.getView().setVisible(StringUtils.getBooleanValue(String.valueOf(newValue)), "flexpanelap9");
			} else {
				if (name.equals("isenablewelink")) {
					Object newValue = e.getChangeSet()[0].getNewValue();
					this.getView().setVisible(StringUtils.getBooleanValue(String.valueOf(newValue)), "flexpanelap10");
				} else {
					if (name.equals("enablefeishu")) {
						Object newValue = e.getChangeSet()[0].getNewValue();
						this.getView().setVisible(StringUtils.getBooleanValue(String.valueOf(newValue)), "flexpanelap11");
					}
				}
			}
		}

	}

}
