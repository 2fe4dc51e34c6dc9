/*
 * Fans each request callback out to a list of listeners, always on the main thread: a call made on
 * the main looper dispatches at once, and any other call is posted to it. One ReentrantLock guards
 * the list during add, remove and dispatch. Each dispatch first copies the list to an array, so a
 * listener that adds or removes listeners during its callback does not disturb the loop, and
 * because the lock is reentrant, that nested call on the same thread does not deadlock. The six
 * callback methods all share this shape.
 */
package data.request;

import android.os.Handler;
import android.os.Looper;

import app.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class ListenerGroup<DataType> extends RequestListener<DataType> {

    /**
     * Guarded by lock. addListener does no duplicate check, so a listener added twice is called
     * twice per event.
     */
    protected List<RequestListener<DataType>> listeners;
    protected ReentrantLock lock;

    public ListenerGroup() {
        this.listeners = new ArrayList<RequestListener<DataType>>();
        this.lock = new ReentrantLock();
    }

    @Override
    public void onError(final DataType data, final Throwable error) {
        Runnable sendSuccess = new Runnable() {
            @Override
            public void run() {
                lock.lock();
                try {
                List<RequestListener<DataType>> listeners = ListenerGroup.this.listeners;
                // Snapshot of the list, so listeners added or removed from inside a callback take
                // effect on the next dispatch, not this one.
                RequestListener<DataType>[] array = listeners.toArray( new RequestListener[listeners.size()]);
                for (RequestListener<DataType> listener : array) {
                    // If a listener throws, the finally still releases the lock, but the listeners
                    // after it in the array are not called for this event.
                    listener.onError(data, error);
                }
                } finally {
                    lock.unlock();
                }
            }
        };
        // A posted call is delivered after this method returns. Posts from worker threads reach
        // listeners in the order the main queue receives them.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            sendSuccess.run();
        } else {
            Handler nextHandler = new Handler(Looper.getMainLooper());
            nextHandler.post(sendSuccess);
        }
    }

    @Override
    public void onFinished(final DataType data, final Request<DataType> request) {
        Runnable sendSuccess = new Runnable() {
            @Override
            public void run() {
                lock.lock();
                try {
                List<RequestListener<DataType>> listeners = ListenerGroup.this.listeners;
                RequestListener<DataType>[] array = listeners.toArray( new RequestListener[listeners.size()]);
                for (RequestListener<DataType> listener : array) {
                    listener.onFinished(data, request);
                }
                } finally {
                    lock.unlock();
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            sendSuccess.run();
        } else {
            Handler nextHandler = new Handler(Looper.getMainLooper());
            nextHandler.post(sendSuccess);
        }
    }

    @Override
    public void onStart(final DataType data, final Request<DataType> request) {
        Runnable sendSuccess = new Runnable() {
            @Override
            public void run() {
                lock.lock();
                try {
                List<RequestListener<DataType>> listeners = ListenerGroup.this.listeners;
                RequestListener<DataType>[] array = listeners.toArray( new RequestListener[listeners.size()]);
                for (RequestListener<DataType> listener : array) {
                    listener.onStart(data, request);
                }
                } finally {
                    lock.unlock();
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            sendSuccess.run();
        } else {
            Handler nextHandler = new Handler(Looper.getMainLooper());
            nextHandler.post(sendSuccess);
        }
    }
    @Override
    public void onSuccess(final DataType data) {
        Runnable sendSuccess = new Runnable() {
            @Override
            public void run() {
                lock.lock();
                try {
                List<RequestListener<DataType>> listeners = ListenerGroup.this.listeners;
                RequestListener<DataType>[] array = listeners.toArray( new RequestListener[listeners.size()]);
                for (RequestListener<DataType> listener : array) {
                    listener.onSuccess(data);
                }
                } finally {
                    lock.unlock();
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            sendSuccess.run();
        } else {
            Handler nextHandler = new Handler(Looper.getMainLooper());
            nextHandler.post(sendSuccess);
        }
    }

    /**
     * The task that reported the event is passed through unchanged, both here and in onCacheMiss.
     */
    @Override
    public void onCacheHit(final DataType data, final Request<DataType> request, final Task<DataType> task) {
        Runnable sendSuccess = new Runnable() {
            @Override
            public void run() {
                lock.lock();
                try {
                List<RequestListener<DataType>> listeners = ListenerGroup.this.listeners;
                RequestListener<DataType>[] array = listeners.toArray( new RequestListener[listeners.size()]);
                for (RequestListener<DataType> listener : array) {
                    listener.onCacheHit(data, request, task);
                }
                } finally {
                    lock.unlock();
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            sendSuccess.run();
        } else {
            Handler nextHandler = new Handler(Looper.getMainLooper());
            nextHandler.post(sendSuccess);
        }
    }

    @Override
    public void onCacheMiss(final DataType data, final Request<DataType> request, final Task<DataType> task) {
        Runnable sendSuccess = new Runnable() {
            @Override
            public void run() {
                lock.lock();
                try {
                List<RequestListener<DataType>> listeners = ListenerGroup.this.listeners;
                RequestListener<DataType>[] array = listeners.toArray( new RequestListener[listeners.size()]);
                for (RequestListener<DataType> listener : array) {
                    listener.onCacheMiss(data, request, task);
                }
                } finally {
                    lock.unlock();
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            sendSuccess.run();
        } else {
            Handler nextHandler = new Handler(Looper.getMainLooper());
            nextHandler.post(sendSuccess);
        }
    }

    /**
     * Waits while another thread is dispatching. From inside a callback on the main thread it
     * proceeds at once, since that thread already holds the reentrant lock.
     */
    public void addListener(RequestListener<DataType> listener) {
        lock.lock();
        listeners.add(listener);
        lock.unlock();
    }

    /**
     * Removes the first entry equal to the listener, following List.remove(Object). A listener
     * that is not present is ignored.
     */
    public void removeListener(RequestListener<DataType> listener) {
        lock.lock();
        listeners.remove(listener);
        lock.unlock();
    }
}
