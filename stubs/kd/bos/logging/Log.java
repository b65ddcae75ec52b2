// Host stand-in: the host's logger interface.
package kd.bos.logging;

public interface Log {
    void info(String msg);
    void info(String msg, Object... args);
    void warn(String msg);
    void warn(String msg, Object... args);
    void warn(Throwable e);
    void error(String msg);
    void error(String msg, Throwable e);
    void error(String msg, Object... args);
    void error(Throwable e);
    void debug(String msg);
    void debug(String msg, Object... args);
    boolean isInfoEnabled();
    boolean isDebugEnabled();
}
