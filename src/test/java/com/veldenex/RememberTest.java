package com.veldenex;

import static com.veldenex.NotebookDriver.follow;
import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.firestore.DocumentStore;
import com.underline.booktracker.R;
import com.veldenex.activities.ideas.IdeasActivity;
import com.veldenex.activities.main.DeepLinkRouter;
import com.veldenex.activities.main.MainActivity;
import com.veldenex.activities.remember_vital.RememberVitalActivity;
import com.veldenex.core.db.documents.Highlight;
import com.veldenex.core.db.documents.Idea;
import com.veldenex.core.db.documents.Vital;
import com.veldenex.core.db.documents.inlined.remember.Remember;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unnamed.RememberIdeasPage;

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
    }

    private static Fragment ideasPage(RememberVitalActivity remember) {
        AppDriver.waitUntil("the ideas page", () -> remember.getSupportFragmentManager().getFragments().stream()
            .anyMatch(fragment -> fragment instanceof RememberIdeasPage && fragment.getView() != null));
        return remember.getSupportFragmentManager().getFragments().stream()
            .filter(fragment -> fragment instanceof RememberIdeasPage).findFirst().get();
    }
}
