// Host stand-in: how a distributed cache is kept available (no effect here).
package kd.bos.cache;

public class DistributeCacheHAPolicy {
    public DistributeCacheHAPolicy(boolean a, boolean b) {
    }
}
