/*
 * Icon form plugin that delegates to LightAppMobileService under the mode "icon". initialize
 * registers the close button. beforeBindData asks the service to build the icon controls. Clicks
 * and control lookups go through the same service.
 */
package kd.bos.portal.pluginnew.lightMobile;

import java.util.EventObject;

import kd.bos.form.control.Button;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.portal.pluginnew.lightMobile.service.LightAppMobileService;

public class LightMobileIconPlugin extends AbstractMobFormPlugin implements ItemClickListener {

    private LightAppMobileService lightAppMobileService;

    @Override
    public void initialize() {
        this.lightAppMobileService = new LightAppMobileService(this.getView(), this.getModel(), this.getPageCache());
        // Only button_close is given a listener here, so its clicks reach click below and then the
        // service with the mode "icon".
        Button button = this.getControl("button_close");
        button.addClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        lightAppMobileService.createIconAp();
    }

    @Override
    public void onGetControl(OnGetControlArgs args) {
        lightAppMobileService.controlBindClick(args,this,"icon");
    }


    @Override
    public void click(EventObject evt) {
        lightAppMobileService.click(evt,this,"icon");
    }
}
