// Host stand-in: new primary keys, increasing within one run.
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

public class ID {
    private static final AtomicLong NEXT = new AtomicLong(1_000_000L);

    /** A new run starts the keys again. */
    public static void reset() {
        NEXT.set(1_000_000L);
    }

    public static long genLongId() {
        return NEXT.incrementAndGet();
    }
}
