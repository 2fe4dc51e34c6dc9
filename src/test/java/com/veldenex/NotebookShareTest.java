package com.veldenex;

import static com.veldenex.NotebookDriver.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.google.firebase.firestore.DocumentStore;
import com.underline.booktracker.R;
import com.veldenex.activities.actions.ActionsActivity;
import com.veldenex.activities.vital.VitalActivity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.veldenex.activities.document_stats.DocumentStatsActivity;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.Shadows;
import com.veldenex.core.db.documents.Action;
import com.veldenex.core.db.documents.Highlight;
import com.veldenex.core.db.documents.Idea;
import com.veldenex.core.db.documents.Vital;
import com.veldenex.core.db.documents.inlined.SubAction;
import java.util.ArrayList;
import java.util.Collections;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A book's notes worked on from the notebook: actions ticked, notes made public, the book shared and published. */
@RunWith(RobolectricTestRunner.class)
public class NotebookShareTest {

    private Vital book;

    @Before
    public void userWithABook() {
        NotebookDriver.mediaPlays();
        AppDriver.launchSetUpUser("share@mail.example");
        book = (Vital) AppDriver.app().getSessionManager().getVitals().get(0);
    }

    private static String storedField(String path, String field) {
        return String.valueOf(DocumentStore.getInstance().read(path).get(field));
    }

    @Test
    public void actionChecklistIsEditedTickedAndSaved() {
        Action action = new Action(book.getUser(), book.getDocumentId());
        action.setTitle("Read daily");
        action.setContent(new ArrayList<>(Collections.singletonList(new SubAction("Pick a time"))));
        AppDriver.store(action);
        VitalActivity notebook = NotebookDriver.openNotebook(book, "page_actions", R.id.actions, 1);
        NotebookDriver.tap(((RecyclerView) notebook.findViewById(R.id.actions)).findViewHolderForAdapterPosition(0).itemView);
        ActionsActivity actions = follow(notebook, ActionsActivity.class);
        AppDriver.waitUntil("the action shown", () -> actions.findViewById(R.id.title) != null
            && "Read daily".contentEquals(((EditText) actions.findViewById(R.id.title)).getText()));

        ((EditText) actions.findViewById(R.id.title)).setText("Read every day");
        actions.findViewById(R.id.add_item).performClick();
        LinearLayout rows = actions.findViewById(R.id.sub_actions);
        ((EditText) rows.getChildAt(1).findViewById(R.id.name)).setText("Ten pages");
        rows.getChildAt(0).findViewById(R.id.check).performClick();

        AppDriver.waitUntil("the checklist saved", () -> storedField(action.getDocumentId(), "title").equals("Read every day"));
        String content = storedField(action.getDocumentId(), "content");
        assertTrue(content, content.matches(".*Pick a time.*isChecked=true.*Ten pages.*") || content.matches(".*isChecked=true.*Pick a time.*Ten pages.*"));
    }

    /** The owner's feed follows: the Functions stand-in recomputes it after the batch. */
    @Test
    public void selectedNotesAreMadePublic() {
        Highlight highlight = new Highlight(book.getUser(), book.getDocumentId());
        highlight.setContent("Habits compound over time");
        AppDriver.store(highlight);
        Idea idea = new Idea(book.getUser(), book.getDocumentId());
        idea.setContentHtml("<p>Small steps</p>");
        AppDriver.store(idea);
        VitalActivity notebook = NotebookDriver.openNotebook(book, "page_highlights", R.id.highlights, 1);

        notebook.findViewById(R.id.three_dots_frame).performClick();
        AppDriver.chooseRowInDialog(R.string.select);
        notebook.findViewById(R.id.multi_select_all).performClick();
        AppDriver.waitUntil("idle", () -> true);
        notebook.findViewById(R.id.multi_select_privacy).performClick();
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(R.id.access_check).performClick();
        privacy.findViewById(R.id.done).performClick();

        AppDriver.waitUntil("the notes public", () -> storedField(highlight.getDocumentId(), "isPublic").equals("true")
            && storedField(idea.getDocumentId(), "isPublic").equals("true"));
        AppDriver.waitUntil("the owner's feed", () -> storedField(book.getUser(), "hasFeed").equals("true"));
    }

    private static Intent sent(android.app.Activity activity) {
        AppDriver.waitUntil("the share sheet", () -> {
            Intent next = Shadows.shadowOf(activity).peekNextStartedActivity();
            return next != null && Intent.ACTION_CHOOSER.equals(next.getAction());
        });
        Intent send = Shadows.shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    /**
     * A private book: share picks the notes to publish, publish makes them and the book public and sends the book's
     * link (its host, asked first, can't be reached here: the link goes out all the same); shared again, the public
     * book shows its overview, whose share sends the link again.
     */
    @Test
    public void privateBookIsPublishedWithItsNotesAndShared() {
        Highlight highlight = new Highlight(book.getUser(), book.getDocumentId());
        highlight.setContent("Habits compound over time");
        AppDriver.store(highlight);
        VitalActivity notebook = NotebookDriver.openNotebook(book, "page_highlights", R.id.highlights, 1);

        notebook.findViewById(R.id.share_frame).performClick();
        notebook.findViewById(R.id.multi_select_all).performClick();
        AppDriver.waitUntil("idle", () -> true);
        notebook.findViewById(R.id.multi_select_publish).performClick();

        String link = sent(notebook).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link, link.startsWith("https://app.example/discover/" + book.getUser() + "/book/")
            && link.endsWith("/" + book.getDocumentDbId()));
        AppDriver.waitUntil("the book and its note public", () -> storedField(book.getDocumentId(), "isPublic").equals("true")
            && storedField(highlight.getDocumentId(), "isPublic").equals("true"));

        notebook.findViewById(R.id.share_frame).performClick();
        Dialog overview = ShadowDialog.getLatestDialog();
        assertEquals("1", ((TextView) overview.findViewById(R.id.highlights)).getText().toString());
        overview.findViewById(R.id.share).performClick();
        assertEquals(link, sent(notebook).getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Book analytics lists who watched the book; the empty Savers tab's share goes back to the notebook's share. */
    @Test
    public void bookAnalyticsListsItsWatchersAndItsShareReturnsToTheNotebook() {
        Map<String, Object> watcher = new HashMap<>();
        watcher.put("displayName", "A Reader");
        watcher.put("user", "user/aReader");
        DocumentStore.getInstance().write(book.getDocumentId() + "/userWhoWatched/aReader", watcher, false);
        Highlight highlight = new Highlight(book.getUser(), book.getDocumentId());
        highlight.setContent("Habits compound over time");
        AppDriver.store(highlight);
        VitalActivity notebook = NotebookDriver.openNotebook(book, "page_highlights", R.id.highlights, 1);
        notebook.findViewById(R.id.three_dots_frame).performClick();
        AppDriver.chooseRowInDialog(R.string.book_analytics);
        DocumentStatsActivity stats = follow(notebook, DocumentStatsActivity.class);

        RecyclerView watchers = stats.findViewById(R.id.watchers_list);
        AppDriver.waitUntil("the watcher listed", () -> watchers.getAdapter().getItemCount() == 1
            && stats.findViewById(R.id.watchers_page).getVisibility() == View.VISIBLE);
        stats.findViewById(R.id.savers_stats).performClick();
        assertEquals(View.VISIBLE, stats.findViewById(R.id.empty_state).getVisibility());
        stats.findViewById(R.id.empty_state_share).performClick();
        NotebookDriver.handBack(notebook, stats);

        AppDriver.waitUntil("share mode", () -> notebook.findViewById(R.id.multi_select_publish).getVisibility() == View.VISIBLE);
    }

    /** Another reader's public idea, saved with the heart on their book's page, is copied into my books. */
    @Test
    public void anotherReadersIdeaIsSavedAsACopyToMyBooks() {
        Vital theirs = AppDriver.storeOtherReadersBook("Shared Book", true);
        Idea idea = new Idea(theirs.getUser(), theirs.getDocumentId());
        idea.setContent("Their idea");
        idea.setContentHtml("<p>Their idea</p>");
        idea.setIsPublic(true);
        AppDriver.store(idea);
        VitalActivity notebook = NotebookDriver.openNotebook(theirs, "page_ideas", R.id.ideas, 1);
        RecyclerView list = notebook.findViewById(R.id.ideas);

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.save_container).performClick();

        String me = book.getUser();
        AppDriver.waitUntil("my copy of the idea", () -> NotebookDriver.stored("idea/").stream().anyMatch(copy ->
            me.equals(copy.get("user")) && String.valueOf(copy.get("contentHtml")).contains("Their idea")));
        AppDriver.waitUntil("my copy of the book", () -> NotebookDriver.stored("vital/").stream().anyMatch(copy ->
            me.equals(copy.get("user")) && "Shared Book".equals(copy.get("bookTitle"))));
    }

    /** My idea's row on the notebook: share makes it public with its book and sends its link; the heart shows who saved it; privacy sets it private again. */
    @Test
    public void ideaRowIsSharedShowsItsSaversAndIsSetPrivate() {
        Idea idea = new Idea(book.getUser(), book.getDocumentId());
        idea.setContent("Small steps");
        idea.setContentHtml("<p>Small steps</p>");
        AppDriver.store(idea);
        VitalActivity notebook = NotebookDriver.openNotebook(book, "page_ideas", R.id.ideas, 1);
        RecyclerView list = notebook.findViewById(R.id.ideas);

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.share).performClick();
        String link = sent(notebook).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link, link.startsWith("https://app.example/discover/" + book.getUser() + "/idea/")
            && link.endsWith("/" + idea.getDocumentDbId()));
        AppDriver.waitUntil("the idea and its book public", () -> storedField(idea.getDocumentId(), "isPublic").equals("true")
            && storedField(book.getDocumentId(), "isPublic").equals("true"));

        AppDriver.waitUntil("the row shown", () -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.save_container).performClick();
        follow(notebook, DocumentStatsActivity.class);

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.access_container).performClick();
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(R.id.access_check).performClick();
        privacy.findViewById(R.id.done).performClick();
        AppDriver.waitUntil("the idea private", () -> storedField(idea.getDocumentId(), "isPublic").equals("false"));
    }
}
