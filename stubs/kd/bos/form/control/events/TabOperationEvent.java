// Host stand-in: an operation on one tab page (reopen).
package kd.bos.form.control.events;

import java.util.EventObject;

public class TabOperationEvent extends EventObject {
    private final String tabKey;

    public TabOperationEvent(Object source, String tabKey) {
        super(source);
        this.tabKey = tabKey;
    }

    public String getTabKey() { return tabKey; }
}
