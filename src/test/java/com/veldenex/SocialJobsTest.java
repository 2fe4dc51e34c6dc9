package com.veldenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import com.google.firebase.firestore.DocumentStore;
import com.underline.booktracker.R;
import com.veldenex.activities.books.book_profile.BookProfileActivity;
import com.veldenex.activities.comments.CommentsActivity;
import com.veldenex.activities.main.DeepLinkActivity;
import com.veldenex.activities.main.MainActivity;
import com.veldenex.activities.stories.StoryActivity;
import com.veldenex.core.db.documents.Book;
import com.veldenex.core.db.documents.Story;
import com.veldenex.core.db.documents.User;
import com.veldenex.core.db.documents.Users;
import com.veldenex.activities.user_profile.UserProfileActivity;
import com.veldenex.activities.following_followers.FollowingFollowersActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.veldenex.core.db.documents.inlined.discover.DiscoverStoryItem;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Social jobs: book and user profiles, stories and their comments, reached from shared links and Settings. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {

    /** Opens a shared link as the phone does (DeepLinkActivity), then the main screen it routes to. */
    static MainActivity openLink(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, view).setup().get();
        AppDriver.waitUntil("the link to resolve", () -> Shadows.shadowOf(deepLink).peekNextStartedActivity() != null);
        return AppDriver.launch(Shadows.shadowOf(deepLink).getNextStartedActivity());
    }

    static List<String> pathsUnder(String collection) {
        List<String> found = new ArrayList<>();
        for (String path : DocumentStore.getInstance().paths()) {
            if (path.startsWith(collection + "/") && path.indexOf('/', collection.length() + 1) < 0) {
                found.add(path);
            }
        }
        return found;
    }

    @Test
    public void sharedBookLinkOpensItsProfileWhereTheReaderFollowsAndAddsIt() {
        User user = AppDriver.setUpUser("follower@mail.example");
        Book book = new Book();
        book.setDocumentId("book/b7");
        book.setTitle("Shared Book");
        book.setAuthors(new ArrayList<>(Collections.singletonList("Writer")));
        book.setFollowers(3);
        AppDriver.store(book);

        MainActivity main = openLink("https://app.example/discover/book/shared-book/b7");
        BookProfileActivity profile = AppDriver.follow(main, BookProfileActivity.class);
        TextView title = profile.findViewById(R.id.no_feed_book_title);
        assertEquals("Shared Book", title.getText().toString());

        profile.findViewById(R.id.no_feed_follow).performClick();
        AppDriver.waitUntil("the follow stored", () -> String.valueOf(DocumentStore.getInstance().read(user.getDocumentId()).get("followedBooks")).contains("book/b7"));
        assertTrue(((TextView) profile.findViewById(R.id.no_feed_followers)).getText().toString().contains("3"));

        profile.findViewById(R.id.no_feed_add_to_my_books).performClick();
        AppDriver.waitUntil("the book stored among mine", () -> pathsUnder("vital").stream().anyMatch(p -> "Shared Book".equals(DocumentStore.getInstance().read(p).get("bookTitle"))));
        assertEquals(2, AppDriver.app().getSessionManager().getVitals().size());
    }

    @Test
    public void sharedStoryPlaysSavesAnItemAndTakesAComment() {
        User user = AppDriver.setUpUser("watcher@mail.example");
        Story story = new Story();
        story.setDocumentId("vital/s1/story/s1");
        story.setId("s1");
        story.setBookTitle("Book One");
        story.setBook_keys(new ArrayList<>(Collections.singletonList("book one")));
        story.setUser("user/writer");
        story.setUserDisplayName("Writer");
        DiscoverStoryItem first = new DiscoverStoryItem();
        first.setPath("highlights/h9");
        first.setId("h9");
        first.setContent("A line worth keeping");
        first.setContentHtml("<p>A line worth keeping</p>");
        DiscoverStoryItem second = new DiscoverStoryItem();
        second.setPath("idea/i9");
        second.setId("i9");
        second.setTitle("An idea");
        second.setContent("Worth trying");
        second.setContentHtml("<p>Worth trying</p>");
        story.setItems(new ArrayList<>(Arrays.asList(first, second)));
        AppDriver.store(story);

        MainActivity main = openLink("https://app.example/discover/user/writer/story/a-story/s1");
        StoryActivity storyScreen = AppDriver.follow(main, StoryActivity.class);
        assertEquals(3, ((androidx.viewpager2.widget.ViewPager2) storyScreen.findViewById(R.id.pages)).getAdapter().getItemCount());

        storyScreen.findViewById(R.id.save_container).performClick();
        AppDriver.waitUntil("the highlight saved into my book", () -> pathsUnder("highlights").stream().anyMatch(p -> "A line worth keeping".equals(DocumentStore.getInstance().read(p).get("content"))));
        assertEquals("1", ((TextView) storyScreen.findViewById(R.id.saved_count)).getText().toString());

        storyScreen.findViewById(R.id.comment_container).performClick();
        CommentsActivity comments = AppDriver.follow(storyScreen, CommentsActivity.class);
        ((TextView) comments.findViewById(R.id.comment_input)).setText("Loved it");
        comments.findViewById(R.id.comment_button).performClick();
        AppDriver.waitUntil("the comment stored", () -> pathsUnder("highlights/h9/comments").size() == 1);
        Map<String, Object> comment = DocumentStore.getInstance().read(pathsUnder("highlights/h9/comments").get(0));
        assertEquals("Loved it", comment.get("message"));
        assertEquals(user.getDocumentId(), comment.get("user"));

        comments.onBackPressed();
        Shadows.shadowOf(storyScreen).receiveResult(Shadows.shadowOf(storyScreen).getNextStartedActivityForResult().intent,
            Shadows.shadowOf(comments).getResultCode(), Shadows.shadowOf(comments).getResultIntent());
        assertEquals("1", ((TextView) storyScreen.findViewById(R.id.comments_count)).getText().toString());
    }

    @Test
    public void myProfileFromSettingsListsWhomIFollowAndMyFollowers() {
        User me = AppDriver.setUpUser("mia@mail.example");
        User writer = new User("writer", null);
        writer.setDisplayName("Wendy Writer");
        AppDriver.store(writer);
        User fan = new User("fan", null);
        fan.setDisplayName("Fred Fan");
        AppDriver.store(fan);
        Users myFollowing = new Users(me.getDocumentId(), "discover/following");
        myFollowing.add("writer");
        AppDriver.store(myFollowing);
        Users fansFollowing = new Users("user/fan", "discover/following");
        fansFollowing.add(me.getDocumentDbId());
        AppDriver.store(fansFollowing);
        Map<String, Object> counts = new java.util.HashMap<>();
        counts.put("displayName", "Mia Reader");
        counts.put("followingCount", 1);
        counts.put("followersCount", 1);
        DocumentStore.getInstance().write(me.getDocumentId(), counts, true);

        UserProfileActivity profile = openMyProfile();
        AppDriver.waitUntil("my name", () -> "Mia Reader".contentEquals(((TextView) profile.findViewById(R.id.user_name)).getText()));
        assertEquals("1", ((TextView) profile.findViewById(R.id.user_following)).getText().toString());
        assertEquals("1", ((TextView) profile.findViewById(R.id.user_followers)).getText().toString());

        profile.findViewById(R.id.user_following_container).performClick();
        FollowingFollowersActivity lists = AppDriver.follow(profile, FollowingFollowersActivity.class);
        RecyclerView following = lists.findViewById(R.id.following_list);
        AppDriver.waitUntil("whom I follow", () -> following.getAdapter().getItemCount() == 1);
        assertEquals(android.view.View.VISIBLE, following.getVisibility());
        lists.findViewById(R.id.followers_stats).performClick();
        RecyclerView followers = lists.findViewById(R.id.followers_list);
        AppDriver.waitUntil("my follower", () -> followers.getAdapter().getItemCount() == 1);
        assertEquals(android.view.View.VISIBLE, followers.getVisibility());
    }

    @Test
    public void myFollowersAreListedThoughIFollowNobody() {
        User me = AppDriver.setUpUser("nia@mail.example");
        AppDriver.store(new User("fan", null));
        Users fansFollowing = new Users("user/fan", "discover/following");
        fansFollowing.add(me.getDocumentDbId());
        AppDriver.store(fansFollowing);
        DocumentStore.getInstance().write(me.getDocumentId(), Collections.singletonMap("followersCount", 1), true);

        UserProfileActivity profile = openMyProfile();
        AppDriver.waitUntil("my follower count", () -> "1".contentEquals(((TextView) profile.findViewById(R.id.user_followers)).getText()));
        profile.findViewById(R.id.user_followers_container).performClick();
        FollowingFollowersActivity lists = AppDriver.follow(profile, FollowingFollowersActivity.class);
        RecyclerView followers = lists.findViewById(R.id.followers_list);
        AppDriver.waitUntil("my follower", () -> followers.getAdapter() != null && followers.getAdapter().getItemCount() == 1);
    }

    private static UserProfileActivity openMyProfile() {
        MainActivity main = AppDriver.launch();
        AppDriver.waitForScreen(main, main.ui.MainFragment.class);
        main.findViewById(R.id.settings).performClick();
        AppDriver.waitUntil("the settings page", () -> main.findViewById(R.id.public_profile) != null);
        main.findViewById(R.id.public_profile).performClick();
        return AppDriver.follow(main, UserProfileActivity.class);
    }

    @Test
    public void anotherReadersProfileFromAPushIsFollowed() {
        User me = AppDriver.setUpUser("mo@mail.example");
        Users alreadyFollowing = new Users(me.getDocumentId(), "discover/following");
        alreadyFollowing.add("someone");
        AppDriver.store(alreadyFollowing);
        User writer = new User("writer", null);
        writer.setDisplayName("Wendy Writer");
        AppDriver.store(writer);

        Intent tap = new Intent().putExtra("type", "user").putExtra("data", "writer");
        MainActivity main = AppDriver.launch(tap);
        UserProfileActivity profile = AppDriver.follow(main, UserProfileActivity.class);
        AppDriver.waitUntil("the writer's name", () -> "Wendy Writer".contentEquals(((TextView) profile.findViewById(R.id.user_name)).getText()));
        TextView follow = profile.findViewById(R.id.user_follow);
        assertEquals(android.view.View.VISIBLE, follow.getVisibility());

        follow.performClick();
        AppDriver.waitUntil("the follow stored", () -> String.valueOf(DocumentStore.getInstance().read(me.getDocumentId() + "/discover/following")).contains("writer"));
        assertEquals(profile.getString(R.string.following), follow.getText().toString());
    }
}
