// Host stand-in: thread pools; jobs run inline in the caller's request context.
package kd.bos.threads;

public class ThreadPools {
    public static ThreadPool newCachedThreadPool(String name, int core, int max) {
        return new ThreadPool();
    }

    public static ThreadPool newCachedThreadPool(String name) {
        return new ThreadPool();
    }

    public static void executeOnce(String name, Runnable job) {
        job.run();
    }

    public static void executeOnceIncludeRequestContext(String name, Runnable job) {
        job.run();
    }
}
