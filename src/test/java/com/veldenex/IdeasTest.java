package com.veldenex;

import static com.veldenex.NotebookDriver.assertField;
import static com.veldenex.NotebookDriver.follow;
import static com.veldenex.NotebookDriver.handBack;
import static com.veldenex.NotebookDriver.storedOne;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import com.veldenex.activities.remember.activities.ApplyActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.google.firebase.firestore.DocumentStore;
import com.underline.booktracker.R;
import com.veldenex.activities.alarm.AlarmActivity;
import com.veldenex.activities.ideas.IdeasActivity;
import com.veldenex.activities.quote_new.NewQuoteActivity;
import com.veldenex.activities.remember.RememberActivity;
import com.veldenex.activities.vital.VitalActivity;
import app.remember.RememberMainFragment;
import com.veldenex.core.db.documents.Alarm;
import com.veldenex.core.db.documents.Idea;
import com.veldenex.core.db.documents.Vital;
import com.veldenex.core.db.documents.inlined.Resource;
import com.veldenex.core.db.documents.inlined.ResourceType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A book's ideas: listed in the notebook, opened, edited, taken into Remember. */
@RunWith(RobolectricTestRunner.class)
public class IdeasTest {

    private Vital book;
    private Idea idea;

    @Before
    public void userWithAnIdea() {
        NotebookDriver.mediaPlays();
        AppDriver.launchSetUpUser("ideas@mail.example");
        book = (Vital) AppDriver.app().getSessionManager().getVitals().get(0);
        idea = new Idea(book.getUser(), book.getDocumentId());
        idea.setContentHtml("<p>Small steps</p>");
        AppDriver.store(idea);
    }

    private IdeasActivity openIdeaFromTheNotebook() {
        VitalActivity notebook = NotebookDriver.openNotebook(book, "page_ideas", R.id.ideas, 1);
        RecyclerView list = notebook.findViewById(R.id.ideas);
        NotebookDriver.tap(list.findViewHolderForAdapterPosition(0).itemView);
        return follow(notebook, IdeasActivity.class);
    }

    @Test
    public void ideaOpenedFromTheNotebookIsEditedAndSaved() {
        IdeasActivity ideas = openIdeaFromTheNotebook();
        ideas.findViewById(R.id.three_dots_frame).performClick();
        AppDriver.chooseRowInDialog(R.string.edit);
        AppDriver.waitUntil("editing", () -> ideas.findViewById(R.id.options).getVisibility() == android.view.View.GONE);
        ((EditText) ideas.fragmentAt(0).requireView().findViewById(R.id.rich_edit_edit_text)).setText("Small steps daily");
        ideas.findViewById(R.id.save).performClick();
        AppDriver.waitUntil("the edit stored", () -> String.valueOf(
            DocumentStore.getInstance().read(idea.getDocumentId()).get("contentHtml")).contains("Small steps daily"));
    }

    @Test
    public void ideaTakenIntoRememberIsScheduledAndCountedOnItsBook() {
        IdeasActivity ideas = openIdeaFromTheNotebook();
        ideas.findViewById(R.id.remember).performClick();
        RememberActivity remember = follow(ideas, RememberActivity.class);
        remember.findViewById(R.id.start_button).performClick();
        AppDriver.waitForScreen(remember, RememberMainFragment.class);
        AppDriver.waitUntil("the book counts the idea", () -> String.valueOf(
            DocumentStore.getInstance().read(book.getDocumentId()).get("rememberCount")).contains("ideas=1"));
        remember.findViewById(R.id.done).performClick();
        handBack(ideas, remember);

        AppDriver.waitUntil("the idea remembered", () -> String.valueOf(
            DocumentStore.getInstance().read(idea.getDocumentId()).get("remember")).contains("active=true"));
    }

    @Test
    public void ideaReminderIsSavedRepeatingDaily() {
        IdeasActivity ideas = openIdeaFromTheNotebook();
        ideas.findViewById(R.id.three_dots_frame).performClick();
        AppDriver.chooseRowInDialog(R.string.reminder);
        AlarmActivity alarm = follow(ideas, AlarmActivity.class);
        alarm.findViewById(R.id.daily).performClick();
        alarm.findViewById(R.id.save).performClick();

        Map<String, Object> stored = storedOne(book.getUser() + "/alarm/");
        assertField(true, stored, "isActive");
        assertField(true, stored, "isRepeating");
        assertEquals("DAILY", String.valueOf(stored.get("repeatType")));
        assertTrue(String.valueOf(stored.get("resource")).contains(idea.getDocumentId()));
        AppDriver.waitUntil("the reminder closed", alarm::isFinishing);
    }

    /** A reminder kept from the first version carries its days without the repeating flag: saved again, it repeats on those days. */
    @Test
    public void olderReminderKeepsItsDaysWhenSavedAgain() {
        Alarm older = new Alarm(book.getUser(), new Resource(ResourceType.Idea, idea.getDocumentId()));
        older.setVersion(0);
        older.setDays(new ArrayList<>(Arrays.asList(1, 5)));
        AppDriver.store(older);
        IdeasActivity ideas = openIdeaFromTheNotebook();
        AppDriver.waitUntil("the reminder known", () -> AppDriver.app().getSessionManager().getSessionTask().getAlarm(idea) != null);
        ideas.findViewById(R.id.three_dots_frame).performClick();
        AppDriver.chooseRowInDialog(R.string.reminder);
        follow(ideas, AlarmActivity.class).findViewById(R.id.save).performClick();

        AppDriver.waitUntil("the days kept", () -> "[1, 5]".equals(String.valueOf(DocumentStore.getInstance().read(older.getDocumentId()).get("days"))));
        Map<String, Object> stored = DocumentStore.getInstance().read(older.getDocumentId());
        assertEquals("WEEKLY", String.valueOf(stored.get("repeatType")));
    }

    /** The Remember plan's steps for an idea open their screens: "Add action" an action checklist that is saved into the plan; "Add reminder" the alarm screen with its alarm stored; "Create quote" the quote design; turned off, the idea is no longer remembered. */
    @Test
    public void rememberPlanStepsOpenTheirScreensAndThePlanIsTurnedOff() {
        IdeasActivity ideas = openIdeaFromTheNotebook();
        ideas.findViewById(R.id.remember).performClick();
        RememberActivity remember = follow(ideas, RememberActivity.class);
        remember.findViewById(R.id.start_button).performClick();
        RememberMainFragment plan = AppDriver.waitForScreen(remember, RememberMainFragment.class);
        AppDriver.waitUntil("the book counts the idea", () -> String.valueOf(
            DocumentStore.getInstance().read(book.getDocumentId()).get("rememberCount")).contains("ideas=1"));

        step(plan, R.string.add_action);
        ApplyActivity apply = follow(remember, ApplyActivity.class);
        ((EditText) apply.findViewById(R.id.action_title)).setText("Ten pages a day");
        apply.findViewById(R.id.done).performClick();
        AppDriver.waitUntil("the checklist saved", apply::isFinishing);
        handBack(remember, apply);
        Map<String, Object> action = storedOne("action/");
        assertEquals("Ten pages a day", action.get("title"));
        assertEquals(book.getDocumentId(), action.get("vital"));

        step(plan, R.string.add_reminder);
        follow(remember, AlarmActivity.class);
        storedOne(book.getUser() + "/alarm/");
        step(plan, R.string.create_quote);
        NotebookDriver.started(remember, NewQuoteActivity.class);

        RecyclerView steps = plan.requireView().findViewById(R.id.activities);
        steps.scrollToPosition(steps.getAdapter().getItemCount() - 1);
        AppDriver.waitUntil("the last row", () -> AppDriver.findText(steps, "Stop remembering") != null);
        View off = AppDriver.findText(steps, "Stop remembering");
        off.performClick();
        handBack(ideas, remember);
        AppDriver.waitUntil("the idea no longer remembered", () -> String.valueOf(
            DocumentStore.getInstance().read(idea.getDocumentId()).get("remember")).contains("active=false"));
        String stored = String.valueOf(DocumentStore.getInstance().read(idea.getDocumentId()).get("remember"));
        assertTrue(stored, stored.contains("action=action/"));
        AppDriver.waitUntil("the book no longer counts it", () -> String.valueOf(
            DocumentStore.getInstance().read(book.getDocumentId()).get("rememberCount")).contains("ideas=0"));
    }

    private static void step(RememberMainFragment plan, int label) {
        View button = AppDriver.findText(plan.requireView(), plan.getString(label));
        assertTrue(plan.getString(label) + " not shown", button != null);
        button.performClick();
    }
}
