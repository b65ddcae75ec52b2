// Host stand-in: a client callback that the code queued, sent back by the browser.
package kd.bos.form.events;

import java.util.EventObject;

public class ClientCallBackEvent extends EventObject {
    private final String name;
    private final Object args;

    public ClientCallBackEvent(Object source, String name, Object args) {
        super(source);
        this.name = name;
        this.args = args;
    }

    public String getName() { return name; }
    public Object getArgs() { return args; }
}
