/*
 * Runs a group of child tasks, starting each in turn with the same input, and finishes once every
 * child's chain has finished. One shared listener is attached to the tail of each child chain. It
 * forwards start and finish events to this task's own listeners. After each success or error, it
 * counts the finished tails and applies the failure policy.
 */
package app.tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ParallelTask<DataType> extends Task<DataType> {
    public enum FailurePolicy {
        IF_ALL_FAILED,
        IF_ANY_FAILED,
    }

    FailurePolicy failurePolicy = FailurePolicy.IF_ANY_FAILED;
    List<Task<DataType>> tasks = new ArrayList<>();

    /**
     * Shared by all children; value takes the data of the most recent successful child, and that
     * data is what this task succeeds or fails with.
     */
    protected TaskListener<DataType> listener = new TaskListener<DataType>() {
        boolean notified = false;
        @Override
        public void onError(DataType data, Throwable e) {
            checkFinished();
        }

        @Override
        public void onSuccess(DataType data) {
            value = data;
            checkFinished();
        }

        @Override
        public void onFinished(DataType data, Task<DataType> task) {
            notifyFinished(data, task);
        }

        @Override
        public void onStarted(DataType data, Task<DataType> task) {
            notifyStarted(data, task);
        }

        void checkFinished() {
            // notified makes the verdict happen once, even though each child's completion triggers
            // this check.
            if (notified) return;

            Throwable ex = new Throwable();
            int finished = 0, errors = 0;

            for (Task<DataType> t: tasks) {
                Task<DataType> next = t.getTail();

                if (!next.isFinished()) continue;

                finished++;

                if (next.getError() != null) {
                    ex = new Throwable(ex.getMessage() + " " + next.getError().getMessage());
                    errors++;
                }
            }

            // Waits until every tail has finished; with three children and two finished, nothing
            // happens yet.
            if (finished != tasks.size()) return;

            notified = true;

            // IF_ALL_FAILED fails only when every child failed, so 2 errors out of 3 still
            // succeed; IF_ANY_FAILED fails on a single error.
            switch (failurePolicy) {
                case IF_ALL_FAILED:
                    if (errors == tasks.size()) fail(value, ex);
                    else succeed(value);
                    break;
                case IF_ANY_FAILED:
                    if (errors != 0) fail(value, ex);
                    else succeed(value);
                    break;
            }
        }
    };

    public ParallelTask(FailurePolicy policy) {
        failurePolicy = policy;
    }

    public ParallelTask(FailurePolicy policy, Task<DataType>... tasks) {
        failurePolicy = policy;
        Collections.addAll(this.tasks, tasks);

        // Children get this task as parent and as group, which getRoot and countGroups rely on.
        for (Task next: this.tasks) {
            next.parent = this;
            next.group = this;
        }
    }

    public ParallelTask<DataType> addTask(Task<DataType> task) {
        tasks.add(task);
        task.parent = this;
        task.group = this;
        return this;
    }

    public int getTaskCount() {
        return tasks.size();
    }

    @Override
    public Task<DataType> start2(DataType data) {
        super.start2(data);

        // Only tasks present at this moment are started. The listener goes on each tail because a
        // tail's listeners receive start and finish events for every task in its chain.
        for (final Task<DataType> task: tasks) {
            task.getTail().addListener(listener);
            task.start2(data);
        }

        return this;
    }

    @Override
    public String getName() {
        return "ParallelTasks";
    }
}
