/*
 * Narrows the selection lists of a form's "org" and "app" fields. registerListener marks the org
 * control as base-admin and subscribes this plugin to both fields' pre-selection events.
 * beforeF7Select then passes the same admin flag to the org list and removes disabled applications
 * from the app list.
 */
package kd.bos.permission.formplugin.plugin;

import java.util.EventObject;
import java.util.List;
import java.util.Set;

import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.OrgEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.smc.ManageServiceHelper;

public class AllUserAppBlackListEditPlugin extends AbstractFormPlugin implements ClickListener, BeforeF7SelectListener {



    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        OrgEdit orgEdit = this.getView().getControl("org");
        // Either control may be absent from the form, so each one is checked before a listener is
        // attached.
        if(orgEdit!=null) {
            orgEdit.setIsOrgBaseAdmin(true);
            orgEdit.addBeforeF7SelectListener(this);
        }
        BasedataEdit basedataEdit = this.getView().getControl("app");
        if(basedataEdit!=null) {
            basedataEdit.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        ListShowParameter listShowParameter = (ListShowParameter) event.getFormShowParameter();
        if (event.getProperty() instanceof OrgProp) {
            listShowParameter.setCustomParam("isOrgBaseAdmin", Boolean.TRUE);
        }
        // Only the property named "app" gets the application filter, and other basedata fields
        // pass through unchanged.
        if(event.getProperty() instanceof BasedataProp){
            BasedataProp basedataProp = (BasedataProp) event.getProperty();
            String name = basedataProp.getName();
            if("app".equals(name)){
                Set<String> disabledAppIds = ManageServiceHelper.getDisabledAppIds();
                // With no disabled applications the list is shown unfiltered, which avoids a "not
                // in" over an empty set.
                if(CollectionUtils.isEmpty(disabledAppIds)){
                    return;
                }
                // The filter is appended to the list parameter's own filter list, so it combines
                // with any filters already there.
                List<QFilter> filters = listShowParameter.getListFilterParameter().getQFilters();
                QFilter appFilter = new QFilter("id","not in",disabledAppIds);
                filters.add(appFilter);
            }
        }
    }


}
