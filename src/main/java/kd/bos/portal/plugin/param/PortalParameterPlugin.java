/*
 * Shows two optional fields on the portal parameter form only while their controlling values are
 * on: a checkbox governs the main-page tab key field, and the form-save-change flag governs the
 * update-between-time field. Both are evaluated when new data is created and again whenever the
 * controlling property changes.
 */
package kd.bos.portal.plugin.param;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.util.StringUtils;

/**
 *门户参数设置插件
 */
public class PortalParameterPlugin extends AbstractFormPlugin {
    private final static String FLEXWEBXIAOK = "flexwebxiaok";
    private final static String MAINPAGE_TAB_KEY = "mainpage_tab_key";
    private final static String CHECKMAINPAGE_TAB_KEY = "checkmainpage_tab_key";

    @Override
    public void afterCreateNewData(EventObject e) {
        Object mainPageTab = this.getModel().getValue(MAINPAGE_TAB_KEY);
        // The checkbox starts checked only when a non-empty tab key is already stored, so an
        // existing value stays visible.
        boolean isTabKeyVisible = mainPageTab != null && StringUtils.isNotEmpty(mainPageTab.toString());
        this.getModel().setValue(CHECKMAINPAGE_TAB_KEY,isTabKeyVisible);
        this.getView().setVisible(isTabKeyVisible, MAINPAGE_TAB_KEY);
        billCountChange();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        switch (name){
            case CHECKMAINPAGE_TAB_KEY:
                newPortalChange();
                break;
            case "form_save_change_enable":
                billCountChange();
                break;
            default:
        }

    }

    private void newPortalChange(){
        Object result = this.getModel().getValue(CHECKMAINPAGE_TAB_KEY);
        // Boolean.parseBoolean yields true only for the text "true" in any case, so any other
        // value hides the field.
        boolean isVisible = Boolean.parseBoolean(result.toString());
        this.getView().setVisible(isVisible,MAINPAGE_TAB_KEY);
        // Unchecking also clears the stored tab key, so a hidden field keeps no value.
        if (!isVisible) {
            this.getModel().setValue(MAINPAGE_TAB_KEY, "");
        }
    }

    //单据变更组件是否显示
    private void billCountChange() {
        Object result = this.getModel().getValue("form_save_change_enable");
        boolean isVisible = Boolean.parseBoolean(result.toString());
        this.getView().setVisible(isVisible, "update_between_time");
    }
}
