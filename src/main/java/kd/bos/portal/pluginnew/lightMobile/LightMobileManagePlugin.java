/*
 * Manage form plugin that makes the add-app label, the add-app image and the flexreturn container
 * click sources, all routed into LightAppMobileService with the mode "manage". beforeBindData
 * renders the manage layout through the service. closedCallBack forwards the results of closing
 * child forms to confirmListClosed. The "manage" tag lets the service tell this form apart from
 * the modify form, which shares the same method.
 */
package kd.bos.portal.pluginnew.lightMobile;

import java.util.EventObject;

import kd.bos.form.container.Container;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.portal.pluginnew.lightMobile.service.LightAppMobileService;

public class LightMobileManagePlugin extends AbstractMobFormPlugin {
    private LightAppMobileService lightAppMobileService;

    @Override
    public void initialize() {
        this.lightAppMobileService = new LightAppMobileService(this.getView(), this.getModel(), this.getPageCache());
        Label label =  this.getControl("label_add_app");
        Image image = this.getControl("image_add_app");
        // The container itself takes a click listener, so a tap anywhere on flexreturn reaches
        // click.
        Container container = this.getControl("flexreturn");
        container.addClickListener(this);
        image.addClickListener(this);
        label.addClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        lightAppMobileService.renderCustomControlManage();
    }

    @Override
    public void onGetControl(OnGetControlArgs args) {
        lightAppMobileService.controlBindClick(args, this, "manage");
    }


    @Override
    public void click(EventObject evt) {
        lightAppMobileService.click(evt, this, "manage");
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        lightAppMobileService.confirmListClosed(closedCallBackEvent,"manage");
    }
}
