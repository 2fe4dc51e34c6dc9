/*
 * Base unit of an asynchronous pipeline: tasks are linked into chains with then, started with
 * start2, and ended by calling succeed or fail. Success starts the next task on the main thread
 * with the same data, and failure marks every later task failed with the same error. Start and
 * finish events travel down the chain, so a listener on the tail hears about every task in it,
 * while success and error reach only the task's own listeners.
 */
package app.tasks;

import android.os.Handler;
import android.os.Looper;

public abstract class Task<DataType> {
    protected ParallelTask<DataType> group;
    protected Task<DataType> next;
    protected Task<DataType> parent;
    /**
     * Holds the start timestamp in milliseconds while running, then the elapsed milliseconds after
     * succeed or fail.
     */
    protected long duration;
    protected Throwable error;
    protected DataType value;
    protected ListenerDispatcher<DataType> listeners;
    protected boolean finished;

    /**
     * Only resets state and announces the start; the task stays unfinished until succeed or fail
     * is called.
     */
    public Task<DataType> start2(final DataType data) {
        notifyStarted(data, this);

        finished = false;
        error = null;
        duration = System.currentTimeMillis();
        value = data;

        return this;
    }

    /**
     * The dispatcher is created on first use, so a task without listeners skips dispatch entirely.
     */
    public Task<DataType> addListener(TaskListener<DataType> listener) {
        if (listeners == null)
            listeners = new ListenerDispatcher<>();

        listeners.addListener(listener);
        return this;
    }

    public Task<DataType> removeListener(TaskListener<DataType> listener) {
        if (listeners == null)
            return this;

        listeners.removeListener(listener);
        return this;
    }

    /**
     * Replaces any existing next task and returns the tail of the appended chain, so
     * a.then(b).then(c) links a to b to c. A null task leaves the chain unchanged and returns
     * this.
     */
    public Task<DataType> then(Task<DataType> task) {
        if (task == null)
            return this;

        next = task;
        task.parent = this;
        return task.getTail();
    }

    public long getDuration() {
        return duration;
    }

    public Throwable getError() {
        return error;
    }

    public Task<DataType> getRoot() {
        Task<DataType> root = this;
        while (root.getParent() != null) {
            root = root.getParent();
        }
        return root;
    }

    public String getName() {
        return this.getClass().getSimpleName();
    }

    public Task<DataType> getNext() {
        return next;
    }

    /**
     * Counts this task's group plus one for each ancestor, along parent links, that has a group. A
     * child of a ParallelTask that itself sits inside another ParallelTask gives 2.
     */
    public int countGroups() {
        int groups = getGroup() != null ? 1 : 0, totalGroups = groups;
        Task<DataType> root = getParent();

        while (root != null) {
            if (root.getGroup() != null)
                totalGroups++;
            root = root.getParent();
        }

        return totalGroups;
    }

    public ParallelTask<DataType> getGroup() {
        return group;
    }

    public Task<DataType> getParent() {
        return parent;
    }

    public Task<DataType> getTail() {
        Task<DataType> tail = this;
        while (tail.getNext() !=  null) {
            tail = tail.getNext();
        }
        return tail;
    }

    public boolean isFinished() {
        return finished;
    }

    public void fail(final DataType data, Throwable error) {
        duration = System.currentTimeMillis() - duration;
        finished = true;
        this.error = error;

        // Finish events go out before the error callback, so listeners see onFinished and then
        // onError.
        notifyFinished(data, this);

        if (listeners != null)
            listeners.onError(data, error);

        if (next != null) {
            // Later tasks never started, so their elapsed time is zero.
            next.duration = System.currentTimeMillis();
            next.fail(data, error);
        }
    }

    public void succeed(final DataType data) {
        duration = System.currentTimeMillis() - duration;
        finished = true;

        notifyFinished(data, this);

        if (listeners != null)
            listeners.onSuccess(data);

        if (next != null) {
            // On the main thread the next task starts inline, inside this call; on any other
            // thread the start is posted so it runs on the main thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                next.start2(data);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        next.start2(data);
                    }
                });
            }
        }
    }

    protected void notifyFinished(DataType data, Task<DataType> task) {
        if (listeners != null)
            listeners.onFinished(data, task);

        if (next != null)
            next.notifyFinished(data, task);
    }

    protected void notifyStarted(DataType data, Task<DataType> task) {
        if (listeners != null)
            listeners.onStarted(data, task);

        if (next != null)
            next.notifyStarted(data, task);
    }
}
