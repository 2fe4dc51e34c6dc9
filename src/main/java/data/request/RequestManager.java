/*
 * Keeps a process-wide list of in-flight requests for observers. submit attaches the manager's own
 * listener and starts the request. onStart adds a TrackedRequest, each cache miss adds the
 * reporting task to that entry's loaders, and each event passes the internal list itself, not a
 * copy, to every observer. After onFinished the entry stays for six seconds before it is removed
 * on the main thread, so observers can still see completed requests.
 */
package data.request;

import android.os.Handler;
import android.os.Looper;

import app.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class RequestManager {

    public static final RequestManager instance = new RequestManager();

    public interface RequestsObserver {
        void onRequestsChanged(List<TrackedRequest> activeRequests);
    }

    public class TrackedRequest {
        List<Task> loaders;
        Request request;
        public TrackedRequest(Request request) {
            this.loaders = new ArrayList<Task>();
            this.request = request;
        }
        void addLoader(Task loader) {
            loaders.add(loader);
        }
        public List<Task> getLoaders() {
            return loaders;
        }
        public Request getRequest() {
            return request;
        }
    }

    private List<RequestsObserver> observers;
    private List<TrackedRequest> requests;
    private ReentrantLock lock;

    private RequestManager() {
        this.observers = new ArrayList<RequestsObserver>();
        this.requests = new ArrayList<TrackedRequest>();
        this.lock = new ReentrantLock();
    }

    public static RequestManager getInstance() { return instance; }

    /**
     * The listener is added before start, so the manager's onStart sees this request and creates
     * its TrackedRequest.
     */
    public Request submit(Request request) {
        request.addListener(listener);
        return request.start();
    }

    /**
     * Matches by reference, not equals, and returns -1 when the request is not tracked. Every
     * caller shown holds lock.
     */
    int indexOf(Request request) {
        for (int i = 0; i < requests.size(); i++) {
            if (requests.get(i).getRequest() == request) {
                return i;
            }
        }
        return -1;
    }

    public RequestListener listener = new RequestListener() {
        @Override
        public void onFinished(Object data, Request request) {
            try {
                // Detaches first, so this request sends no further events to the manager once it
                // has finished.
                request.removeListener(this);
                lock.lock();
                for (RequestsObserver observer : observers) {
                    observer.onRequestsChanged(requests);
                }
            } finally {
                lock.unlock();
            }
            // drop the finished request after a delay
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        lock.lock();
                        // Looks the entry up by reference at removal time, because indices can
                        // shift as other entries are removed during the six seconds.
                        int index = indexOf(request);
                        requests.remove(index);
                    } finally {
                        lock.unlock();
                    }
                    // Unlike the other events, this notification runs after the lock is released.
                    for (RequestsObserver observer : observers) {
                        observer.onRequestsChanged(requests);
                    }
                }
            }, 6 * 1000);
        }

        @Override
        public void onStart(Object data, Request request) {
            try {
                lock.lock();
                // Nothing checks for an existing entry, so submitting the same request again adds
                // a second TrackedRequest.
                requests.add(new TrackedRequest(request));
                for (RequestsObserver observer : observers) {
                    observer.onRequestsChanged(requests);
                }
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void onCacheHit(Object data, Request request, Task task) {
            try {
                lock.lock();
                for (RequestsObserver observer : observers) {
                    observer.onRequestsChanged(requests);
                }
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void onCacheMiss(Object data, Request request, Task task) {
            try {
                lock.lock();
                int index = indexOf(request);
                // Requires that onStart has already tracked this request. For an untracked request
                // indexOf gives -1 and get throws.
                requests.get(index).addLoader(task);
                for (RequestsObserver observer : observers) {
                    observer.onRequestsChanged(requests);
                }
            } finally {
                lock.unlock();
            }
        }
    };
}
