/*
 * Edit form plugin that delegates loading, field changes, clicks and child-form results to
 * LightAppMobileService under the mode "modify". initialize registers eight click sources.
 * beforeBindData first hides the form and URL sections and makes the url field optional, and only
 * then lets the service load the data. propertyChanged forwards model edits to the service.
 */
package kd.bos.portal.pluginnew.lightMobile;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.container.Container;
import kd.bos.form.control.Button;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.portal.pluginnew.lightMobile.service.LightAppMobileService;

public class LightMobileModifyPlugin extends AbstractMobFormPlugin implements ItemClickListener {
    private LightAppMobileService lightAppMobileService;

    @Override
    public void initialize() {
        this.lightAppMobileService = new LightAppMobileService(this.getView(), this.getModel(), this.getPageCache());
        Container flexIcon =   this.getControl("flexpanelicon");
        Vector vector =   this.getControl("vectorap");
        Image image = this.getControl("imageap");
        Button button = this.getControl("button_close");
        Button btnSave = this.getControl("button_save");
        Vector vectorForm = this.getControl("vector_form");
        Label defaultLabel = this.getControl("label_default");
        Label defaultForm = this.getControl("label_form");
        vectorForm.addClickListener(this);
        defaultLabel.addClickListener(this);
        defaultForm.addClickListener(this);
        flexIcon.addClickListener(this);
        vector.addClickListener(this);
        image.addClickListener(this);
        button.addClickListener(this);
        btnSave.addClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        // These panels start hidden and url stops being required, so saving does not demand a URL
        // in a section the user cannot see. The service's load step runs after this setup.
        this.getView().setVisible(false,"label_form","flexform","flexurl");
        TextEdit textEdit = this.getControl("url");
        textEdit.setMustInput(false);
        lightAppMobileService.loadModifyData();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        // Each model field change is passed on with no filtering here, so the service sees every
        // edit made on this form.
        lightAppMobileService.propertyChanged(propertyChangedArgs,this,"modify");
    }

    @Override
    public void click(EventObject evt) {
        lightAppMobileService.click(evt,this,"modify");
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Results from forms opened from this one come back here and share confirmListClosed with
        // the manage form, told apart only by the mode string.
        lightAppMobileService.confirmListClosed(closedCallBackEvent,"modify");
    }

}
