// Host stand-in: a thread pool that runs its jobs inline, in the caller's request context, so that
// what they do is printed in order.
package kd.bos.threads;

public class ThreadPool {
    public void execute(Runnable job) {
        job.run();
    }

    public void execute(Runnable job, Object requestContext) {
        job.run();
    }

    /** Runs the job now; its future holds the result. */
    public <T> java.util.concurrent.Future<T> submit(java.util.concurrent.Callable<T> job) {
        java.util.concurrent.FutureTask<T> task = new java.util.concurrent.FutureTask<>(job);
        task.run();
        return task;
    }
}
