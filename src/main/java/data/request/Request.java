/*
 * Wraps one Task run and reports its lifecycle to a ListenerGroup, which the first addListener
 * creates. start resets the state, attaches completionListener to the executor's tail task, fires
 * onStart, then starts the executor with the data set by setData. When the tail reports success or
 * error, the request records the outcome, turns the start time into elapsed time, detaches, and
 * fires onSuccess or onError followed by onFinished. The tail's onStarted and onFinished events
 * are forwarded as onCacheMiss and onCacheHit.
 */
package data.request;

import app.tasks.Task;
import app.tasks.TaskListener;

/**
 * Performs and tracks 1 asynchronous operation.
 * Upon returning, the listener knows which request was returned.
 */
public class Request<DataType> {

    protected String key;
    protected boolean finished;
    /**
     * Holds the start time while running and the elapsed time after completion. For example,
     * starting at 1000 and finishing at 1250 gives 250. getStartTime returns whichever value is
     * current.
     */
    protected long durationMillis;
    protected Throwable error;
    protected Task<DataType> executor;
    protected ListenerGroup<DataType> listener;
    protected DataType data;

    public Request(String key, Task<DataType> executor) {
        this.key = key;
        this.executor = executor;
    }

    public Request<DataType> addListener(RequestListener<DataType> listener) {
        if (this.listener == null) {
            this.listener = new ListenerGroup<DataType>();
        }
        this.listener.addListener(listener);
        return this;
    }

    public Request<DataType> start() {
        this.durationMillis = System.currentTimeMillis();
        this.finished = false;
        this.error = null;
        // Attached before onStart and start2, so completion reaches completionListener even if the
        // task finishes during start2.
        this.executor.getTail().addListener(completionListener);
        if (listener != null) listener.onStart(data, this);
        executor.start2(data);
        return this;
    }

    public long getStartTime() { return durationMillis; }
    public Throwable getError() { return error; }
    public String getKey() { return key; }
    public Task<DataType> getExecutor() { return executor; }
    public Task<DataType> getRoot() { return executor.getRoot(); }
    public boolean isFinished() { return finished; }

    public Request<DataType> removeListener(RequestListener<DataType> listener) {
        if (this.listener == null) {
            return this;
        }
        this.listener.removeListener(listener);
        return this;
    }

    public Request<DataType> setData(DataType data) {
        this.data = data;
        return this;
    }

    protected TaskListener<DataType> completionListener = new TaskListener<DataType>() {
        @Override
        public void onError(DataType returnedData, Throwable e) {
            finished = true;
            error = e;
            durationMillis = System.currentTimeMillis() - durationMillis;
            // Detaches from the tail, so a later start attaches this listener afresh.
            executor.getTail().removeListener(this);
            if (listener != null) {
                listener.onError(returnedData, e);
                listener.onFinished(returnedData, Request.this);
            }
        }

        @Override
        public void onFinished(DataType returnedData, Task<DataType> task) {
            if (listener != null) listener.onCacheHit(returnedData, Request.this, task);
        }

        @Override
        public void onStarted(DataType returnedData, Task<DataType> task) {
            if (listener != null) listener.onCacheMiss(returnedData, Request.this, task);
        }

        @Override
        public void onSuccess(DataType output) {
            finished = true;
            durationMillis = System.currentTimeMillis() - durationMillis;
            executor.getTail().removeListener(this);
            if (listener != null) {
                listener.onSuccess(output);
                listener.onFinished(output, Request.this);
            }
        }
    };
}
