/*
 * Plugin for a mobile form whose modify, delete and close labels are all forwarded to
 * LightAppMobileService with the mode "maShow". beforeBindData has the service fill in the name.
 * The answer from a confirmation message box is handed to the service's doDelete.
 */
package kd.bos.portal.pluginnew.lightMobile;

import java.util.EventObject;

import kd.bos.form.control.Label;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.portal.pluginnew.lightMobile.service.LightAppMobileService;

public class LightMobileMaShowPlugin extends AbstractMobFormPlugin {
    private LightAppMobileService lightAppMobileService;

    @Override
    public void initialize() {
        this.lightAppMobileService = new LightAppMobileService(this.getView(), this.getModel(), this.getPageCache());
        Label labelModify = this.getControl("label_modify");
        Label labelDelete = this.getControl("label_delete");
        Label labelClose = this.getControl("label_close");
        labelModify.addClickListener(this);
        labelDelete.addClickListener(this);
        labelClose.addClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        lightAppMobileService.mobileMaShowName();
    }

    @Override
    public void click(EventObject evt) {
        lightAppMobileService.click(evt,this,"maShow");
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        // Every message box that closes on this form lands in doDelete, so any other confirmation
        // added to this form would arrive in the same method.
        lightAppMobileService.doDelete(event);
    }

}
