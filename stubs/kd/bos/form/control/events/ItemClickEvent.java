// Host stand-in: a click on a toolbar item.
package kd.bos.form.control.events;

import java.util.EventObject;

public class ItemClickEvent extends EventObject {
    private final String itemKey;
    private final String operationKey;
    private java.util.Map<String, Object> paramsMap = new java.util.HashMap<>();

    public ItemClickEvent(Object source, String itemKey, String operationKey) {
        super(source);
        this.itemKey = itemKey;
        this.operationKey = operationKey;
    }

    public ItemClickEvent(Object source, String itemKey, String operationKey, java.util.Map<String, Object> paramsMap) {
        this(source, itemKey, operationKey);
        if (paramsMap != null) this.paramsMap = paramsMap;
    }

    public String getItemKey() { return itemKey; }
    public String getOperationKey() { return operationKey; }
    /** What the browser sent with the click (a search result picked: its type and id). */
    public java.util.Map<String, Object> getParamsMap() { return paramsMap; }
}
