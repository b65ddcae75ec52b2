/*
 * Mobile form plugin with return, close and confirm labels whose clicks, like control lookups, go
 * to LightAppMobileService with the mode "page". beforeBindData hides six flex panels and then
 * asks the service to render the page data, passing the key "labelcloud".
 */
package kd.bos.portal.pluginnew.lightMobile;

import java.util.EventObject;

import kd.bos.form.control.Label;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.portal.pluginnew.lightMobile.service.LightAppMobileService;

public class LightMobilePagePlugin extends AbstractMobFormPlugin {
    private LightAppMobileService lightAppMobileService;

    @Override
    public void initialize() {
        this.lightAppMobileService = new LightAppMobileService(this.getView(), this.getModel(), this.getPageCache());
        Label  control = this.getControl("labelreturn");
        Label label =  this.getControl("label_close");
        Label labelC =  this.getControl("labelconfirm");
        control.addClickListener(this);
        label.addClickListener(this);
        labelC.addClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        // The panels are hidden before renderPageData runs, so the service starts from a form
        // where none of them is visible.
        this.getView().setVisible(false, "flexapp","flexgroup","flexpage","flexreturn","flexselected","flexconfirm");
        lightAppMobileService.renderPageData("labelcloud");
    }

    @Override
    public void onGetControl(OnGetControlArgs args) {
        lightAppMobileService.controlBindClick(args,this,"page");
    }


    @Override
    public void click(EventObject evt) {
        lightAppMobileService.click(evt,this,"page");
    }
}
