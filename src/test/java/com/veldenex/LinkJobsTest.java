package com.veldenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;
import com.google.firebase.firestore.DocumentStore;
import com.veldenex.activities.highlights.HighlightsActivity;
import com.veldenex.activities.main.DeepLinkActivity;
import com.veldenex.activities.main.DeepLinkRouter;
import com.veldenex.activities.main.MainActivity;
import com.veldenex.activities.vital.VitalActivity;
import com.veldenex.core.db.documents.Highlight;
import com.veldenex.core.db.documents.Quote;
import com.veldenex.core.db.documents.Vital;
import java.util.List;
import main.ui.MainFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Shared links (DeepLinkActivity) and in-app routes (DeepLinkRouter). */
@RunWith(RobolectricTestRunner.class)
public class LinkJobsTest {

    /** Another reader's book, public or not, with the highlight "highlights/h1". */
    private static Highlight storeOthersHighlight(boolean isPublic) {
        Vital book = AppDriver.storeOtherReadersBook("Shared Book", isPublic);
        Highlight highlight = new Highlight(book.getUser(), book.getDocumentId());
        highlight.setDocumentId("highlights/h1");
        highlight.setContent("A line worth keeping");
        AppDriver.store(highlight);
        return highlight;
    }

    /** Opens the link as the phone hands it over (ACTION_VIEW) and returns what DeepLinkActivity started. */
    private static Intent openLink(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        DeepLinkActivity activity = Robolectric.buildActivity(DeepLinkActivity.class, view).setup().get();
        AppDriver.waitUntil("the link to resolve", activity::isFinishing);
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aSharedHighlightLinkOpensTheBookAmongTheSharedOnes() {
        AppDriver.launchSetUpUser("reader@mail.example");
        Highlight highlight = storeOthersHighlight(true);
        String bookId = highlight.getVital().substring("vital/".length());

        Intent route = openLink("https://reader.example/discover/user/otherReader/highlights/a-line/h1");

        String uid = AppDriver.app().getCurrentUser().getUid();
        assertEquals(List.of(bookId), DocumentStore.getInstance().read("user/" + uid).get("sharedVitals"));
        MainActivity main = AppDriver.launch(route);
        AppDriver.waitForScreen(main, MainFragment.class);
        Intent highlightScreen = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(HighlightsActivity.class.getName(), highlightScreen.getComponent().getClassName());
        assertEquals("highlights/h1", highlightScreen.getStringExtra("start_document"));
        VitalActivity book = AppDriver.start(VitalActivity.class, Shadows.shadowOf(main).getNextStartedActivity());
        AppDriver.waitUntil("the shared book", () -> AppDriver.findText(book.getWindow().getDecorView(), "Shared Book") != null);
    }

    /** The route a note's link or reminder takes: the main screen, with the book's screen on top of it. */
    @Test
    public void aHighlightRouteOpensItsBookOnTheHighlightsPage() {
        AppDriver.launchSetUpUser("reader@mail.example");
        Vital book = (Vital) AppDriver.app().getSessionManager().getVitals().get(0);

        MainActivity main = AppDriver.launchRoute(DeepLinkRouter.highlightPath(book.getDocumentId(), "highlights/h7"));

        AppDriver.waitForScreen(main, MainFragment.class);
        Intent started = Shadows.shadowOf(main).getNextStartedActivity();
        VitalActivity screen = AppDriver.start(VitalActivity.class, started);
        AppDriver.waitUntil("the book", () -> AppDriver.findText(screen.getWindow().getDecorView(), "Book One") != null);
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
    }

    /**
     * Where a link leads but to the document: a link to a private book, or a shared quote of a book that is gone,
     * fails the chain (main screen only), the Kindle import link has its own route, and a reader nobody signed in is
     * asked to create an account.
     */
    @Test
    public void linksThatOpenNoDocument() {
        AppDriver.launchSetUpUser("reader@mail.example");
        storeOthersHighlight(false);
        Intent route = openLink("https://reader.example/discover/user/otherReader/highlights/a-line/h1");
        MainActivity main = AppDriver.launch(route);
        AppDriver.waitForScreen(main, MainFragment.class);
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());

        AppDriver.store(new Quote("quote/q1", "user/otherReader", "vital/gone"));
        MainActivity gone = AppDriver.launch(openLink("https://reader.example/discover/user/otherReader/quote/a-line/q1"));
        AppDriver.waitForScreen(gone, MainFragment.class);
        assertNull(Shadows.shadowOf(gone).getNextStartedActivity());

        assertEquals(".Main/kindle_import",
            openLink("https://reader.example/discover/kindle_import").getStringExtra("path_to_open"));

        AppDriver.app().logout(false);
        assertEquals(".Main/welcome/create_account",
            openLink("https://reader.example/discover/user/otherReader/highlights/a-line/h1").getStringExtra("path_to_open"));
    }
}
