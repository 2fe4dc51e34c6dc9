package com.veldenex;

import static com.veldenex.NotebookDriver.follow;
import static com.veldenex.NotebookDriver.stored;
import static com.veldenex.NotebookDriver.storedOne;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.google.firebase.firestore.DocumentStore;
import com.underline.booktracker.R;
import com.veldenex.activities.actions.ActionsActivity;
import com.veldenex.activities.highlights.HighlightsActivity;
import com.veldenex.activities.main.MainActivity;
import com.veldenex.activities.vital.VitalActivity;
import com.veldenex.core.db.documents.Highlight;
import com.veldenex.core.db.documents.Idea;
import com.veldenex.core.db.documents.Vital;
import com.veldenex.core.db.documents.inlined.ResourceType;
import com.veldenex.core.db.documents.inlined.remember.Remember;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A book's notebook opened by its link: its pages list the notes, open them, add to them and delete them. */
@RunWith(RobolectricTestRunner.class)
public class NotebookTest {

    private Vital book;
    private Highlight highlight;

    @Before
    public void userWithAHighlight() {
        NotebookDriver.mediaPlays();
        AppDriver.launchSetUpUser("notebook@mail.example");
        book = (Vital) AppDriver.app().getSessionManager().getVitals().get(0);
        highlight = new Highlight(book.getUser(), book.getDocumentId());
        highlight.setContent("Habits compound over time");
        AppDriver.store(highlight);
    }

    @Test
    public void highlightTappedInTheNotebookOpensOnItsPage() {
        VitalActivity notebook = NotebookDriver.openNotebook(book, "page_highlights", R.id.highlights, 1);
        RecyclerView list = notebook.findViewById(R.id.highlights);
        NotebookDriver.tap(list.findViewHolderForAdapterPosition(0).itemView);
        HighlightsActivity highlights = follow(notebook, HighlightsActivity.class);

        AppDriver.waitUntil("the highlight shown", () -> AppDriver.findText(
            highlights.getWindow().getDecorView(), "Habits compound over time") != null);
    }

    @Test
    public void actionAddedOnTheActionsPageIsSavedWithItsTitle() {
        VitalActivity notebook = NotebookDriver.openNotebook(book, "page_actions", R.id.actions, 0);
        notebook.findViewById(R.id.add).performClick();
        ActionsActivity actions = follow(notebook, ActionsActivity.class);
        AppDriver.waitUntil("the action page", () -> actions.findViewById(R.id.title) != null);
        ((EditText) actions.findViewById(R.id.title)).setText("Two minutes of reading after coffee");
        actions.finish();

        Map<String, Object> action = storedOne("action/");
        assertEquals("Two minutes of reading after coffee", action.get("title"));
        assertEquals(book.getDocumentId(), action.get("vital"));
    }

    /** Deleting a remembered idea with the multi-select bar takes it off the book's remembered ideas. */
    @Test
    public void selectedNotesAreDeletedAndTheirRememberLeavesTheBook() {
        Idea idea = new Idea(book.getUser(), book.getDocumentId());
        idea.setContentHtml("<p>Small steps</p>");
        Remember remember = new Remember().fillDays();
        remember.setActive(true);
        idea.setRemember(remember);
        AppDriver.store(idea);
        book.addRemember(ResourceType.Idea);
        AppDriver.store(book);
        VitalActivity notebook = NotebookDriver.openNotebook(book, "page_ideas", R.id.ideas, 1);

        notebook.findViewById(R.id.three_dots_frame).performClick();
        AppDriver.chooseRowInDialog(R.string.select);
        notebook.findViewById(R.id.multi_select_all).performClick();
        AppDriver.waitUntil("idle", () -> true);
        notebook.findViewById(R.id.multi_select_delete).performClick();
        AppDriver.chooseRowInDialog(R.string.yes_delete);

        AppDriver.waitUntil("the notes deleted", () -> stored("idea/").isEmpty() && stored("highlights/").isEmpty());
        String counts = String.valueOf(DocumentStore.getInstance().read(book.getDocumentId()).get("rememberCount"));
        assertTrue(counts, counts.contains("ideas=0") && counts.contains("highlights=0"));
    }

    /** A highlight's link (book, then highlight) opens the highlight on its page, where it is edited and saved. */
    @Test
    public void highlightLinkOpensItsPageWhereItIsEditedAndSaved() {
        MainActivity main = AppDriver.launch(MainActivity.createIntent(AppDriver.app(), ".Main/main.Vital/"
            + book.getDocumentDbId() + "/page_highlights/" + highlight.getDocumentDbId() + ".Highlight/" + highlight.getDocumentDbId(), 0));
        HighlightsActivity highlights = AppDriver.follow(main, HighlightsActivity.class);
        AppDriver.waitUntil("the highlight shown", () -> AppDriver.findText(
            highlights.getWindow().getDecorView(), "Habits compound over time") != null);

        highlights.onKeyboardToggled(true, 600);
        AppDriver.waitUntil("editing", () -> highlights.findViewById(R.id.save).getVisibility() == View.VISIBLE);
        EditText text = highlights.getWindow().getDecorView().findViewById(R.id.rich_edit_edit_text);
        text.setText("Habits compound over years");
        highlights.findViewById(R.id.save).performClick();
        AppDriver.waitUntil("the edit stored", () -> String.valueOf(
            DocumentStore.getInstance().read(highlight.getDocumentId()).get("content")).contains("over years"));
    }

    /** A remembered highlight read again on a later day, long enough and wholly seen, counts a visit of its Remember. */
    @Test
    public void rememberedHighlightReadAgainCountsAVisit() {
        Remember remember = new Remember().fillDays();
        remember.setActive(true);
        remember.setRememberAt(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            .format(new Date(System.currentTimeMillis() - 86_400_000L)));
        highlight.setRemember(remember);
        AppDriver.store(highlight);
        VitalActivity notebook = NotebookDriver.openNotebook(book, "page_highlights", R.id.highlights, 1);
        NotebookDriver.tap(((RecyclerView) notebook.findViewById(R.id.highlights)).findViewHolderForAdapterPosition(0).itemView);
        HighlightsActivity highlights = follow(notebook, HighlightsActivity.class);
        long shown = System.currentTimeMillis();
        AppDriver.waitUntil("the highlight read", () -> System.currentTimeMillis() - shown > Remember.getRevisitTime(highlight.getContent()));
        // closed as its back button does (Robolectric builds the screen as its task's root, where back asks the system instead)
        highlights.finish();

        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        AppDriver.waitUntil("the visit stored", () -> String.valueOf(
            DocumentStore.getInstance().read(highlight.getDocumentId()).get("remember")).contains("visits=[" + today + "]"));
    }
}
