/*
 * Mobile home form plugin that hands all its work to a LightAppMobileService built from this
 * form's view, model and page cache. initialize registers the manage label and image for clicks.
 * beforeBindData renders the home controls and then the manager app. Clicks and control lookups
 * are forwarded with the mode "home".
 */
package kd.bos.portal.pluginnew.lightMobile;

import java.util.EventObject;

import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.portal.pluginnew.lightMobile.service.LightAppMobileService;

public class LightAppMobileHomePlugin extends AbstractMobFormPlugin {
    private LightAppMobileService lightAppMobileService;
    @Override
    public void initialize() {
        // The service exists only once initialize has run, and every later hook here uses it
        // without a null check.
        lightAppMobileService = new LightAppMobileService(this.getView(), this.getModel(), this.getPageCache());
        Label labelApp = this.getControl("label_manage");
        Image imageManage = this.getControl("image_manage");
        labelApp.addClickListener(this);
        imageManage.addClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        lightAppMobileService.renderCustomControlHome();
        lightAppMobileService.showManagerApp();
    }

    @Override
    public void onGetControl(OnGetControlArgs args) {
        lightAppMobileService.controlBindClick(args, this, "home");
    }

    @Override
    public void click(EventObject evt) {
        lightAppMobileService.click(evt, this, "home");
    }
}
