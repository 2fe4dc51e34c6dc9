package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The group rule that the app's load and write chains rest on: when a group of tasks succeeds or fails. */
@RunWith(RobolectricTestRunner.class)
public class ParallelTaskTest {

    /** Finishes on start: fails when an error text is given, else succeeds and records its input. */
    static class Step extends Task<List<String>> {
        final String failure;
        Step(String failure) { this.failure = failure; }

        @Override
        public Task<List<String>> start2(List<String> data) {
            super.start2(data);
            if (failure != null) fail(data, new Exception(failure));
            else { data.add(getName()); succeed(data); }
            return this;
        }
    }

    @Test
    public void anyFailedFailsTheGroupAndSkipsWhatFollows() {
        Step after = new Step(null);
        ParallelTask<List<String>> group = new ParallelTask<>(ParallelTask.FailurePolicy.IF_ANY_FAILED,
                new Step(null), new Step("no network"));
        group.then(after);

        List<String> data = new ArrayList<>();
        group.start2(data);

        assertTrue(group.isFinished());
        assertNotNull(group.getError());
        assertTrue(group.getError().getMessage().contains("no network"));
        // failure passes down the chain without starting the next task
        assertTrue(after.isFinished());
        assertEquals(1, data.size());
    }

    @Test
    public void allFailedSucceedsWhileOneChildSucceeds() {
        Step after = new Step(null);
        ParallelTask<List<String>> group = new ParallelTask<>(ParallelTask.FailurePolicy.IF_ALL_FAILED,
                new Step("offline"), new Step(null));
        group.then(after);

        List<String> data = new ArrayList<>();
        group.start2(data);

        assertTrue(group.isFinished());
        assertNull(group.getError());
        assertNull(after.getError());
        // the task after the group ran on the main thread with the same data
        assertEquals(2, data.size());

        ParallelTask<List<String>> allDown = new ParallelTask<>(ParallelTask.FailurePolicy.IF_ALL_FAILED,
                new Step("a"), new Step("b"));
        allDown.start2(new ArrayList<>());
        assertNotNull(allDown.getError());
        assertFalse(allDown.getError().getMessage().isEmpty());
    }
}
