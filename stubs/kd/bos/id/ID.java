// Host stand-in: new primary keys, increasing within one run, of the size of the platform's long ids
// (beyond the int range).
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

public class ID {
    private static final long START = 1_000_000_000_000_000_000L;
    private static final AtomicLong NEXT = new AtomicLong(START);

    /** A new run starts the keys again. */
    public static void reset() {
        NEXT.set(START);
    }

    public static long genLongId() {
        return NEXT.incrementAndGet();
    }
}
