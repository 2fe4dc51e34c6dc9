package com.veldenex;

import static com.veldenex.NotebookDriver.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.firestore.DocumentStore;
import com.underline.booktracker.R;
import com.veldenex.activities.ideas.IdeasActivity;
import com.veldenex.activities.main.DeepLinkRouter;
import com.veldenex.activities.main.MainActivity;
import com.veldenex.activities.remember.RememberActivity;
import com.veldenex.activities.remember.activities.RephraseActivity;
import com.veldenex.activities.remember_vital.RememberVitalActivity;
import app.remember.RememberMainFragment;
import com.veldenex.core.db.documents.inlined.Resource;
import com.veldenex.core.db.documents.inlined.ResourceType;
import com.veldenex.views.remember.ViewContentHelper;
import java.util.Map;
import org.robolectric.Shadows;
import com.veldenex.core.db.documents.Highlight;
import com.veldenex.core.db.documents.Idea;
import com.veldenex.core.db.documents.Vital;
import com.veldenex.core.db.documents.inlined.remember.Remember;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import remember.ui.RememberHighlightsPage;
import unnamed.RememberIdeasPage;
import com.veldenex.activities.highlights.HighlightsActivity;

/** A book's Remember screen, opened by its link: remembered highlights and ideas, counted on the book. */
@RunWith(RobolectricTestRunner.class)
public class RememberTest {

    private static Remember active() {
        Remember remember = new Remember().fillDays();
        remember.setActive(true);
        return remember;
    }

    @Test
    public void remembersOfABookAreListedCountedAndOpened() {
        NotebookDriver.mediaPlays();
        AppDriver.launchSetUpUser("remember@mail.example");
        Vital book = (Vital) AppDriver.app().getSessionManager().getVitals().get(0);
        Highlight highlight = new Highlight(book.getUser(), book.getDocumentId());
        highlight.setContent("Habits compound over time");
        highlight.setRemember(active());
        AppDriver.store(highlight);
        Idea idea = new Idea(book.getUser(), book.getDocumentId());
        idea.setContent("Small steps");
        idea.setRemember(active());
        AppDriver.store(idea);

        MainActivity main = AppDriver.launch(MainActivity.createIntent(AppDriver.app(),
            DeepLinkRouter.Companion.rememberIdeasPath(book.getDocumentId()), 0));
        RememberVitalActivity remember = follow(main, RememberVitalActivity.class);
        TabLayout tabs = remember.findViewById(R.id.tabs);
        AppDriver.waitUntil("a page for highlights and one for ideas", () -> tabs.getTabCount() == 2);
        AppDriver.waitUntil("the book's remember counts", () -> String.valueOf(
            DocumentStore.getInstance().read(book.getDocumentId()).get("rememberCount")).matches(".*highlights=1,.*ideas=1,.*"));

        RecyclerView ideas = ideasPage(remember).requireView().findViewById(R.id.items);
        AppDriver.waitUntil("the idea listed", () -> ideas.findViewHolderForAdapterPosition(1) != null);
        ideas.findViewHolderForAdapterPosition(1).itemView.performClick();
        IdeasActivity opened = follow(remember, IdeasActivity.class);
        assertEquals(1, opened.<androidx.viewpager.widget.ViewPager>findViewById(R.id.ideas).getAdapter().getCount());

        tabs.getTabAt(0).select();
        RememberHighlightsPage highlightsPage = (RememberHighlightsPage) page(remember, RememberHighlightsPage.class);
        assertTrue(highlightsPage.isVisibleToUser());
        RecyclerView highlights = highlightsPage.requireView().findViewById(R.id.items);
        AppDriver.waitUntil("the highlight listed", () -> highlights.findViewHolderForAdapterPosition(1) != null);
        highlights.findViewHolderForAdapterPosition(1).itemView.performClick();
        HighlightsActivity shown = AppDriver.follow(remember, HighlightsActivity.class);
        AppDriver.waitUntil("the highlight shown", () -> AppDriver.findText(
            shown.getWindow().getDecorView(), "Habits compound over time") != null);
    }

    private static Fragment ideasPage(RememberVitalActivity remember) {
        return page(remember, RememberIdeasPage.class);
    }

    private static Fragment page(RememberVitalActivity remember, Class<? extends Fragment> pageClass) {
        AppDriver.waitUntil(pageClass.getSimpleName(), () -> remember.getSupportFragmentManager().getFragments().stream()
            .anyMatch(fragment -> pageClass.isInstance(fragment) && fragment.getView() != null));
        return remember.getSupportFragmentManager().getFragments().stream()
            .filter(pageClass::isInstance).findFirst().get();
    }

    /**
     * Nothing in this commit opens the Remember plan for a highlight (only an idea's screen has the Remember button):
     * it is driven from its intent, built as the idea's screen builds it. "Create idea" rephrases the highlight in my
     * own words: the idea is stored on the book and becomes the plan's idea.
     */
    @Test
    public void highlightRephrasedInMyOwnWordsBecomesThePlansIdea() {
        NotebookDriver.mediaPlays();
        AppDriver.launchSetUpUser("rephrase@mail.example");
        Vital book = (Vital) AppDriver.app().getSessionManager().getVitals().get(0);
        Highlight highlight = new Highlight(book.getUser(), book.getDocumentId());
        highlight.setContent("Habits compound over time");
        AppDriver.store(highlight);
        RememberActivity remember = AppDriver.start(RememberActivity.class, RememberActivity.createIntent(AppDriver.app(),
            new Remember().fillDays(), book.getDocumentId(), new Resource(ResourceType.Highlight, highlight.getDocumentId()),
            new ViewContentHelper.Data(null, "Habits compound over time", "", "", 1, true)));
        remember.findViewById(R.id.start_button).performClick();
        RememberMainFragment plan = AppDriver.waitForScreen(remember, RememberMainFragment.class);
        AppDriver.findText(plan.requireView(), plan.getString(R.string.create_idea)).performClick();
        RephraseActivity rephrase = follow(remember, RephraseActivity.class);
        assertEquals("Habits compound over time", ((TextView) rephrase.findViewById(R.id.helper).findViewById(R.id.content_helper_content)).getText().toString());
        ((EditText) rephrase.findViewById(R.id.rich_edit_edit_text)).setText("Small gains add up");
        rephrase.findViewById(R.id.done).performClick();
        AppDriver.waitUntil("the idea saved", rephrase::isFinishing);
        NotebookDriver.handBack(remember, rephrase);

        Map<String, Object> idea = NotebookDriver.storedOne("idea/");
        assertTrue(String.valueOf(idea.get("contentHtml")).contains("Small gains add up"));
        assertEquals(book.getDocumentId(), idea.get("vital"));
        remember.findViewById(R.id.done).performClick();
        Intent result = Shadows.shadowOf(remember).getResultIntent();
        assertTrue(RememberActivity.isDirty(result));
        assertTrue(RememberActivity.getRemember(result).getIdea().startsWith("idea/"));
    }
}
