/*
 * Fans out each task callback to a list of registered listeners, always on the main thread. Each
 * callback builds a runnable that runs at once when called on the main thread. Otherwise it is
 * posted to a main-looper Handler, and the call returns before any listener runs. One lock guards
 * the listener list for add, remove and dispatch.
 */
package app.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class ListenerDispatcher<DataType> extends TaskListener<DataType> {
    protected List<TaskListener<DataType>> listeners = new ArrayList<>();
    /**
     * Reentrant, so a listener running inside a dispatch can add or remove listeners on the same
     * thread without blocking itself.
     */
    protected ReentrantLock lock = new ReentrantLock();

    @Override
    public void onError(final DataType data, final Throwable e) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                lock.lock();
                try {
                    // Iterates over an array copy, so listeners added or removed during this loop
                    // don't disturb it and take effect from the next dispatch.
                    for (TaskListener<DataType> next: listeners.toArray(new TaskListener[listeners.size()]))
                        next.onError(data, e);
                } finally {
                    lock.unlock();
                }
            }
        };

        // Comparing the current looper with the main looper tells whether this thread is the main
        // thread; posts from other threads run in the order they were posted.
        if (Looper.myLooper() == Looper.getMainLooper())
            runnable.run();
         else
            new Handler(Looper.getMainLooper()).post(runnable);

    }

    @Override
    public void onSuccess(final DataType data) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                lock.lock();
                try {
                    for (TaskListener<DataType> next: listeners.toArray(new TaskListener[listeners.size()]))
                        next.onSuccess(data);
                } finally {
                    lock.unlock();
                }
            }
        };

        if (Looper.myLooper() == Looper.getMainLooper())
            runnable.run();
        else
            new Handler(Looper.getMainLooper()).post(runnable);
    }

    @Override
    public void onFinished(final DataType data, final Task<DataType> task) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                lock.lock();
                try {
                    for (TaskListener<DataType> next: listeners.toArray(new TaskListener[listeners.size()]))
                        next.onFinished(data, task);
                } finally {
                    lock.unlock();
                }
            }
        };

        if (Looper.myLooper() == Looper.getMainLooper())
            runnable.run();
        else
            new Handler(Looper.getMainLooper()).post(runnable);
    }

    @Override
    public void onStarted(final DataType data, final Task<DataType> task) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                lock.lock();
                try {
                    for (TaskListener<DataType> next: listeners.toArray(new TaskListener[listeners.size()]))
                        next.onStarted(data, task);
                } finally {
                    lock.unlock();
                }
            }
        };

        if (Looper.myLooper() == Looper.getMainLooper())
            runnable.run();
        else
            new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void addListener(TaskListener<DataType> listener) {
        // Waits while another thread holds the lock for a dispatch. The list allows duplicates: a
        // listener added twice is called twice per event, and each remove takes out one entry.
        lock.lock();
        listeners.add(listener);
        lock.unlock();
    }

    public void removeListener(TaskListener<DataType> listener) {
        lock.lock();
        listeners.remove(listener);
        lock.unlock();
    }
}
