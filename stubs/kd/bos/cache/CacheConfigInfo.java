// Host stand-in: the settings of a local cache (no effect here).
package kd.bos.cache;

public class CacheConfigInfo {
    private int timeout;
    private int maxItemSize;

    public void setTimeout(int timeout) { this.timeout = timeout; }
    public void setMaxItemSize(int maxItemSize) { this.maxItemSize = maxItemSize; }
}
