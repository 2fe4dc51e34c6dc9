package com.veldenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;
import com.google.firebase.firestore.DocumentStore;
import com.underline.booktracker.R;
import com.veldenex.activities.main.MainActivity;
import com.veldenex.activities.user_edit_profile.UserEditProfileActivity;
import com.veldenex.core.db.documents.User;
import com.veldenex.activities.books.book_profile.BookProfileActivity;
import com.veldenex.activities.get_verified.GetVerifiedActivity;
import com.veldenex.activities.users_books_following.UsersBooksFollowingActivity;
import com.veldenex.core.db.documents.Book;
import com.veldenex.core.db.documents.Users;
import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import org.robolectric.Robolectric;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * My own profile: editing it from Settings; applying to be a verified author and managing whom and what I follow
 * (nothing in the app starts those two screens, so they open from a plain intent to the class, the app running).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    @Test
    public void settingsEditProfileSavesNameBiographyAndGender() {
        User me = AppDriver.setUpUser("editor@mail.example");
        MainActivity main = AppDriver.launch();
        AppDriver.waitForScreen(main, main.ui.MainFragment.class);
        main.findViewById(R.id.settings).performClick();
        AppDriver.waitUntil("the settings page", () -> main.findViewById(R.id.edit_profile) != null);
        main.findViewById(R.id.edit_profile).performClick();
        UserEditProfileActivity edit = AppDriver.follow(main, UserEditProfileActivity.class);
        TextView email = edit.findViewById(R.id.user_email);
        assertEquals("editor@mail.example", email.getText().toString());

        ((TextView) edit.findViewById(R.id.user_name)).setText("Eda Editor");
        ((TextView) edit.findViewById(R.id.user_biography)).setText("Reads at night");
        ((Spinner) edit.findViewById(R.id.spinner)).setSelection(1);
        edit.findViewById(R.id.save).performClick();
        assertTrue(edit.isFinishing());
        AppDriver.waitUntil("the profile stored", () -> "Eda Editor".equals(DocumentStore.getInstance().read(me.getDocumentId()).get("displayName")));
        Map<String, Object> stored = DocumentStore.getInstance().read(me.getDocumentId());
        assertEquals("Reads at night", stored.get("biography"));
        assertEquals("Female", stored.get("gender"));
        assertNull(email.getError());
    }

    /** Opens a screen that nothing in the app starts, as its class's plain intent, in the running app. */
    static <T extends android.app.Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen, new Intent(AppDriver.app(), screen)).setup().get();
        AppDriver.waitUntil("the screen", () -> true);
        return activity;
    }

    @Test
    public void aReaderCompletesTheProfileAndAppliesToBeVerified() {
        User me = AppDriver.setUpUser("author@mail.example");
        GetVerifiedActivity verify = open(GetVerifiedActivity.class);
        // the user document holds no email yet: the profile is completed first
        verify.findViewById(R.id.action).performClick();
        UserEditProfileActivity edit = AppDriver.follow(verify, UserEditProfileActivity.class);
        edit.findViewById(R.id.save).performClick();
        AppDriver.waitUntil("the email stored", () -> "author@mail.example".equals(DocumentStore.getInstance().read(me.getDocumentId()).get("email")));

        long back = System.currentTimeMillis();
        // back on the screen a moment later (a button ignores a second tap within half a second)
        AppDriver.waitUntil("a moment", () -> System.currentTimeMillis() - back > 600);
        verify.findViewById(R.id.action).performClick();
        AppDriver.waitUntil("the application stored", () -> Boolean.TRUE.equals(DocumentStore.getInstance().read(me.getDocumentId()).get("appliedForVip")));
        assertEquals(verify.getString(R.string.your_application_is_in_review), ((TextView) verify.findViewById(R.id.get_verified_text)).getText().toString());
    }

    @Test
    public void followedBooksAndPeopleAreListedAndABookIsUnfollowed() {
        User me = AppDriver.setUpUser("fan@mail.example");
        Book book = new Book();
        book.setDocumentId("book/b5");
        book.setTitle("Followed Book");
        book.setAuthors(new ArrayList<>(Collections.singletonList("Writer")));
        AppDriver.store(book);
        User writer = new User("writer", null);
        writer.setDisplayName("Wendy Writer");
        AppDriver.store(writer);
        Users following = new Users(me.getDocumentId(), "discover/following");
        following.add("writer");
        AppDriver.store(following);
        Map<String, Object> followed = new java.util.HashMap<>();
        followed.put("followedBooks", new ArrayList<>(Collections.singletonList("book/b5")));
        DocumentStore.getInstance().write(me.getDocumentId(), followed, true);
        AppDriver.waitUntil("the session to see both", () -> AppDriver.app().getSessionManager().getUser().getFollowedBooksSafe().size() == 1
            && AppDriver.app().getSessionManager().getUsersLiveData().getValue() != null);

        UsersBooksFollowingActivity lists = open(UsersBooksFollowingActivity.class);
        RecyclerView books = lists.findViewById(R.id.books_list);
        AppDriver.waitUntil("the followed book", () -> books.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, books.getVisibility());
        books.measure(0, 0);
        books.layout(0, 0, 1000, 2000);
        assertEquals("Followed Book", ((TextView) books.getChildAt(0).findViewById(R.id.title)).getText().toString());

        lists.findViewById(R.id.people_stats).performClick();
        RecyclerView people = lists.findViewById(R.id.people_list);
        assertEquals(View.VISIBLE, people.getVisibility());
        assertEquals(1, people.getAdapter().getItemCount());

        lists.findViewById(R.id.books_stats).performClick();
        books.getChildAt(0).findViewById(R.id.following).performClick();
        AppDriver.waitUntil("the unfollow stored", () -> !String.valueOf(DocumentStore.getInstance().read(me.getDocumentId()).get("followedBooks")).contains("book/b5"));
        books.getChildAt(0).performClick();
        AppDriver.follow(lists, BookProfileActivity.class);
    }
}
