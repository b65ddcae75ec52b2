/*
 * Mutable bean that tells the portal whether to pop up a form, which form to open and what custom
 * parameters to pass.
 */
package kd.bos.portal.model;

import java.util.Map;

/**
 * 扩展的门户弹出表单信息：是否弹出、表单标识与参数
 */
public class PortalFormShowInfo {

    private boolean isShowForm;
    private String formId;
    /**
     * Stored and returned as the same reference, so changes a caller makes to the map reach this
     * object.
     */
    private Map<String, Object> customParams;

    public boolean getIsShowForm() {
        return isShowForm;
    }

    public void setIsShowForm(boolean isShowForm) {
        this.isShowForm = isShowForm;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }
}
