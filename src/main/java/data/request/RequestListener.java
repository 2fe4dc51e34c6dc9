/*
 * Base class for request callbacks. Every method is an empty default, so subclasses override only
 * the events they need. ListenerGroup forwards all six events, and Request fires them.
 */
package data.request;

import app.tasks.Task;

public abstract class RequestListener<DataType> {
    public void onCacheHit(DataType data, Request<DataType> request, Task<DataType> task) {}
    public void onCacheMiss(DataType data, Request<DataType> request, Task<DataType> task) {}
    public void onSuccess(DataType data) {}
    public void onError(DataType data, Throwable e) {}
    public void onStart(DataType data, Request<DataType> request) {}
    public void onFinished(DataType data, Request<DataType> request) {}
}
