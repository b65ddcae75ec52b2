/*
 * View-only plugin for a help record that asks the service, before binding, to read the record id
 * from the custom parameters and reveal one panel. New data first hides the three panels the
 * service may later show.
 */
package kd.bos.portal.plugin.custom;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.portal.plugin.custom.service.CustomHelpService;

/**
 * kd.bos.portal.plugin.custom.CustomHelpShowPlugin
 * @Description 查看自定义页面帮助列表插件
 */
public class CustomHelpShowPlugin extends AbstractFormPlugin {

    private CustomHelpService customHelpService = null;

    @Override
    public void initialize() {
        customHelpService = new CustomHelpService(this.getView(), this.getModel(), this.getPageCache());
    }

    @Override
    public void beforeBindData(EventObject e) {
        customHelpService.showCustomHelpView(e);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        this.getView().setVisible(false, "flexpanelap","flexpanelap1","flexpanelap2");
    }
}
