// Host stand-in: a form timer elapsed.
package kd.bos.form.events;

import java.util.EventObject;

public class TimerElapsedArgs extends EventObject {
    public TimerElapsedArgs(Object source) {
        super(source);
    }
}
