// Host stand-in: what a form is opened with: its id, custom params, open style and close callback.
package kd.bos.form;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class FormShowParameter implements Serializable {
    private static int pages;
    private String formId;
    /** A show parameter has its page id from the start (made when first asked); the view shown with it takes that id. */
    private String pageId;
    private String parentPageId;
    private String parentFormId;
    private String rootPageId;
    private String caption;
    private String appId;
    private Map<String, Object> customParams = new LinkedHashMap<>();
    private OpenStyle openStyle = new OpenStyle();
    private CloseCallBack closeCallBack;
    private boolean showTitle = true;
    private boolean showClose = true;
    private boolean hasRight;
    private boolean sendToClient;

    private int invokeTimeout;

    /**
     * A show parameter from a menu's parameter map: a list when it names "billFormId", a bill when
     * it names "pkId", else a form; "customParams" become its custom params.
     */
    @SuppressWarnings("unchecked")
    public static FormShowParameter createFormShowParameter(Map<String, Object> map) {
        FormShowParameter p;
        if (map.get("billFormId") != null) {
            kd.bos.list.ListShowParameter l = new kd.bos.list.ListShowParameter();
            l.setBillFormId(String.valueOf(map.get("billFormId")));
            p = l;
        } else if (map.get("pkId") != null) {
            kd.bos.bill.BillShowParameter b = new kd.bos.bill.BillShowParameter();
            b.setPkId(map.get("pkId"));
            p = b;
        } else {
            p = new FormShowParameter();
        }
        if (map.get("formId") != null) p.setFormId(String.valueOf(map.get("formId")));
        Object custom = map.get("customParams");
        if (custom instanceof Map) p.getCustomParams().putAll((Map<String, Object>) custom);
        return p;
    }

    public static void resetPageIds() {
        pages = 0;
    }

    public void setInvokeTimeout(int seconds) { this.invokeTimeout = seconds; }

    public String getFormId() { return formId; }
    public void setFormId(String formId) { this.formId = formId; }
    public String getPageId() {
        if (pageId == null) pageId = formId + "-page" + (++pages);
        return pageId;
    }

    public void setPageId(String pageId) { this.pageId = pageId; }
    public String getParentPageId() { return parentPageId; }
    public void setParentPageId(String parentPageId) { this.parentPageId = parentPageId; }
    public String getParentFormId() { return parentFormId; }
    public void setParentFormId(String parentFormId) { this.parentFormId = parentFormId; }
    public String getRootPageId() { return rootPageId; }
    public void setRootPageId(String rootPageId) { this.rootPageId = rootPageId; }
    public String getCaption() { return caption; }
    public void setCaption(String caption) { this.caption = caption; }
    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getServiceAppId() { return appId; }
    public FormConfig getFormConfig() { return FormMetadataCache.getFormConfig(formId); }
    public OpenStyle getOpenStyle() { return openStyle; }
    public void setOpenStyle(OpenStyle openStyle) { this.openStyle = openStyle; }
    public CloseCallBack getCloseCallBack() { return closeCallBack; }
    public void setCloseCallBack(CloseCallBack closeCallBack) { this.closeCallBack = closeCallBack; }
    public void setShowTitle(boolean showTitle) { this.showTitle = showTitle; }
    public void setShowClose(boolean showClose) { this.showClose = showClose; }
    public void setHasRight(boolean hasRight) { this.hasRight = hasRight; }
    public void setSendToClient(boolean sendToClient) { this.sendToClient = sendToClient; }

    public Map<String, Object> getCustomParams() { return customParams; }
    public void setCustomParams(Map<String, Object> params) { this.customParams = params; }

    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) { return (T) customParams.get(key); }

    public void setCustomParam(String key, Object value) { customParams.put(key, value); }
}
