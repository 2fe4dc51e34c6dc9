/*
 * Callbacks for a task's lifecycle; each one does nothing by default, so subclasses override only
 * the events they need.
 */
package app.tasks;

public abstract class TaskListener<DataType> {

    public void onError(DataType data, Throwable e) { }

    public void onSuccess(DataType data) { }

    public void onFinished(DataType data, Task<DataType> task) { }

    public void onStarted(DataType data, Task<DataType> task) { }
}
