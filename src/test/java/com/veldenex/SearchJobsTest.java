package com.veldenex;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import com.veldenex.activities.books.book_profile.BookProfileActivity;
import com.veldenex.activities.books.book_search.BookSearchActivity;
import com.veldenex.activities.vitals.VitalsActivity;
import com.veldenex.core.db.documents.Book;
import java.util.ArrayList;
import java.util.Collections;
import org.robolectric.Robolectric;
import java.util.concurrent.TimeUnit;
import org.robolectric.shadows.ShadowLooper;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import com.underline.booktracker.R;
import com.veldenex.activities.highlights.HighlightsActivity;
import com.veldenex.activities.ideas.IdeasActivity;
import com.veldenex.activities.search_content.SearchContentActivity;
import com.veldenex.activities.vital.VitalActivity;
import com.veldenex.core.db.documents.Highlight;
import com.veldenex.core.db.documents.Idea;
import com.veldenex.core.db.documents.User;
import com.veldenex.core.db.documents.Vital;
import com.veldenex.views.ViewBooksSearchBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Searches and book lists: my books, highlights and ideas (SearchContentActivity), the book catalogue
 * (BookSearchActivity) and a list of books (VitalsActivity). Nothing in the app starts these three screens: each opens
 * from its class's plain intent (with the extras it reads) in the running app.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    static RecyclerView shownList(SearchContentActivity search) {
        return AppDriver.screen(search).requireView().findViewById(R.id.recycler);
    }

    static void type(SearchContentActivity search, String text) {
        EditText field = ((ViewBooksSearchBar) search.findViewById(R.id.search)).getSearch();
        field.setText(text);
    }

    /** A finger tap on a row at one of its parts (a row's corner may hold a button of its own). */
    static void tapAt(View row, int partId) {
        View part = row.findViewById(partId);
        float x = part.getWidth() / 2f;
        float y = part.getHeight() / 2f;
        for (View v = part; v != row; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    /** The next screen the activity started (a result opens the notebook screen that shows it). */
    static String started(android.app.Activity from) {
        AppDriver.waitUntil("a screen to start", () -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        return Shadows.shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void myBooksHighlightsAndIdeasAreSearched() {
        User me = AppDriver.setUpUser("seeker@mail.example");
        Vital book = (Vital) AppDriver.app().getSessionManager().getVitals().get(0);
        Highlight highlight = new Highlight(me.getDocumentId(), book.getDocumentId());
        highlight.setContent("A line worth keeping");
        AppDriver.store(highlight);
        Highlight other = new Highlight(me.getDocumentId(), book.getDocumentId());
        other.setContent("Something else");
        AppDriver.store(other);
        Idea idea = new Idea(me.getDocumentId(), book.getDocumentId());
        idea.setTitle("Walk daily");
        idea.setContent("A walk a day clears the head");
        AppDriver.store(idea);

        SearchContentActivity search = ProfileJobsTest.open(SearchContentActivity.class);
        type(search, "book o");
        RecyclerView books = shownList(search);
        AppDriver.waitUntil("my book found", () -> books.getAdapter().getItemCount() == 1);
        books.measure(0, 0);
        books.layout(0, 0, 1000, 2000);
        AppDriver.tap(books.getChildAt(0));
        assertEquals(VitalActivity.class.getName(), started(search));

        TabLayout tabs = search.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        AppDriver.waitUntil("the highlights page", () -> AppDriver.screen(search) instanceof app.search.highlights.SearchHighlightsFragment);
        type(search, "worth");
        RecyclerView highlights = shownList(search);
        AppDriver.waitUntil("the highlight found", () -> highlights.getAdapter().getItemCount() == 1);
        highlights.measure(0, 0);
        highlights.layout(0, 0, 1000, 2000);
        tapAt(highlights.getChildAt(0), R.id.text);
        assertEquals(HighlightsActivity.class.getName(), started(search));

        tabs.getTabAt(2).select();
        AppDriver.waitUntil("the ideas page", () -> AppDriver.screen(search) instanceof app.search.highlights.SearchIdeasFragment);
        type(search, "walk");

        RecyclerView ideas = shownList(search);
        AppDriver.waitUntil("the idea found", () -> ideas.getAdapter().getItemCount() == 1);
        ideas.measure(0, 0);
        ideas.layout(0, 0, 1000, 2000);
        tapAt(ideas.getChildAt(0), R.id.content);
        assertEquals(IdeasActivity.class.getName(), started(search));
    }

    @Test
    public void theCatalogueSearchAsksTheBookHostAndAPickOpensTheBooksProfile() {
        AppDriver.setUpUser("browser@mail.example");
        BookSearchActivity search = ProfileJobsTest.open(BookSearchActivity.class);
        ((ViewBooksSearchBar) search.findViewById(R.id.search)).getSearch().setText("dune");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecyclerView books = search.findViewById(R.id.books);
        AppDriver.waitUntil("the back end's answer", () -> AppDriver.findText(books, "Dune") != null);

        // a row of the answer hands its book to the screen; the callable makes or finds the book and its profile opens
        LibraryTest.clickRow(books, "Dune");
        BookProfileActivity profile = AppDriver.follow(search, BookProfileActivity.class);
        AppDriver.waitUntil("the title", () -> "Dune".contentEquals(((TextView) profile.findViewById(R.id.no_feed_book_title)).getText()));
    }

    @Test
    public void aListOfBooksOpensABooksProfile() {
        User me = AppDriver.setUpUser("lister@mail.example");
        Book book = new Book();
        book.setDocumentId("book/b8");
        book.setTitle("Listed Book");
        book.setAuthors(new ArrayList<>(Collections.singletonList("Writer")));
        AppDriver.store(book);
        Vital vital = AppDriver.storeBook(me, "Listed Book");
        vital.setBook("book/b8");

        Intent intent = new Intent(AppDriver.app(), VitalsActivity.class)
            .putParcelableArrayListExtra("vitals", new ArrayList<>(Collections.singletonList(vital)))
            .putExtra("title", "Summer reads");
        VitalsActivity list = Robolectric.buildActivity(VitalsActivity.class, intent).setup().get();
        assertEquals("Summer reads", ((TextView) list.findViewById(R.id.header_title)).getText().toString());
        RecyclerView items = list.findViewById(R.id.items);
        assertEquals(1, items.getAdapter().getItemCount());
        items.measure(0, 0);
        items.layout(0, 0, 1000, 2000);
        AppDriver.tap(items.getChildAt(0));
        BookProfileActivity profile = AppDriver.follow(list, BookProfileActivity.class);
        AppDriver.waitUntil("the title", () -> "Listed Book".contentEquals(((TextView) profile.findViewById(R.id.no_feed_book_title)).getText()));
    }
}
