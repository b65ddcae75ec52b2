// Host stand-in: logs to standard error.
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> cls) {
        return getLog(cls.getSimpleName());
    }

    public static Log getLog(String name) {
        return new Log() {
            private void log(String level, Object msg, Object... args) {
                System.err.println("[" + level + "] " + name + ": " + msg + (args.length > 0 ? " " + java.util.Arrays.toString(args) : ""));
            }
            public void info(String msg) { log("INFO", msg); }
            public void info(String msg, Object... args) { log("INFO", msg, args); }
            public void warn(String msg) { log("WARN", msg); }
            public void warn(String msg, Object... args) { log("WARN", msg, args); }
            public void warn(Throwable e) { log("WARN", e); }
            public void error(String msg) { log("ERROR", msg); }
            public void error(String msg, Throwable e) { log("ERROR", msg + " " + e); }
            public void error(String msg, Object... args) { log("ERROR", msg, args); }
            public void error(Throwable e) { log("ERROR", e); }
            // Debug messages are dropped and isDebugEnabled is fixed at false in this stub,
            // whereas the host's logger follows its configured level.
            public void debug(String msg) { }
            public void debug(String msg, Object... args) { }
            public boolean isInfoEnabled() { return true; }
            public boolean isDebugEnabled() { return false; }
        };
    }
}
