// Host stand-in: the server time. Each reading is later than the one before, as times stamped one
// after another on a server are.
package kd.bos.servicehelper;

import java.util.Date;

public class TimeServiceHelper {
    private static long last;

    public static synchronized Date now() {
        last = Math.max(System.currentTimeMillis(), last + 1);
        return new Date(last);
    }
}
