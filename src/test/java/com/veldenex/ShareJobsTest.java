package com.veldenex;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;
import com.underline.booktracker.R;
import com.veldenex.activities.books.book_profile.BookProfileActivity;
import com.veldenex.core.db.documents.Book;
import java.util.ArrayList;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Sharing: a document's public link, built by ShareUtils and handed to the phone's share sheet. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    static BookProfileActivity openBookLink(String link) {
        BookProfileActivity profile = AppDriver.follow(SocialJobsTest.openLink(link), BookProfileActivity.class);
        AppDriver.waitUntil("the title", () -> "Shared Book".contentEquals(((TextView) profile.findViewById(R.id.no_feed_book_title)).getText()));
        return profile;
    }

    @Test
    public void aBooksProfileIsSharedAsALinkThatOpensIt() {
        AppDriver.setUpUser("sharer@mail.example");
        Book book = new Book();
        book.setDocumentId("book/b7");
        book.setTitle("Shared Book");
        book.setAuthors(new ArrayList<>(Collections.singletonList("Writer")));
        AppDriver.store(book);
        BookProfileActivity profile = openBookLink("https://app.example/discover/book/shared-book/b7");

        profile.findViewById(R.id.three_dots).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        ((ViewGroup) options.findViewById(R.id.items)).getChildAt(0).performClick();
        // the link is first asked of the web host, which can't be reached here; it is shared all the same
        AppDriver.waitUntil("the share sheet", () -> Shadows.shadowOf(profile).peekNextStartedActivity() != null);
        Intent chooser = Shadows.shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String link = send.getStringExtra(Intent.EXTRA_TEXT);
        assertEquals("https://app.example/discover/book/writer-shared-book/b7", link);

        openBookLink(link);
    }
}
