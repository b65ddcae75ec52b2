// Host stand-in: an event of the app navigation menu, with the arguments the browser sent.
package kd.svc.control.events;

import java.util.EventObject;
import java.util.Map;

public class AppNavigationMenuEvent extends EventObject {
    private final Map<String, Object> args;

    public AppNavigationMenuEvent(Object source, Map<String, Object> args) {
        super(source);
        this.args = args;
    }

    public Map<String, Object> getArgs() { return args; }
}
