package com.veldenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.underline.booktracker.R;
import com.veldenex.activities.main.MainActivity;
import com.veldenex.activities.tracker.MyBookProfileActivity;
import com.veldenex.activities.vital_create.SelectVitalActivity;
import com.veldenex.core.db.documents.ReadingSession;
import com.veldenex.core.db.documents.User;
import com.veldenex.core.db.documents.Vital;
import com.veldenex.core.db.documents.inlined.bookCollections.YearlyStatusBookCollection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The main screen: its tabs, the My books shelf, the Goals and Stats pages. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** A user with goals and the given books, each stored with its status (and this year's list when finished). */
    static MainActivity launchWithBooks(String email, String... titleStatus) {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1").getResult().getUser();
        User user = AppDriver.storeUserWithGoals(firebaseUser);
        for (int i = 0; i < titleStatus.length; i += 2) {
            Vital vital = AppDriver.storeBook(user, titleStatus[i]);
            vital.setStatus(titleStatus[i + 1]);
            vital.setBookThumbnailUrl("https://covers.example/" + i + ".jpg");
            if (titleStatus[i + 1].equals(Vital.Status.finished.name())) {
                int year = Calendar.getInstance().get(Calendar.YEAR);
                vital.setBookCollections(new ArrayList<>(Collections.singletonList(
                    new YearlyStatusBookCollection(year, Vital.Status.finished, "", 0).id)));
            }
            AppDriver.store(vital);
        }
        AppDriver.signIn(email, "secret1");
        AppDriver.waitUntil("the books in the session", () -> AppDriver.app().getSessionManager().getVitals().size() == titleStatus.length / 2);
        MainActivity activity = AppDriver.launch();
        AppDriver.waitForScreen(activity, main.ui.MainFragment.class);
        return activity;
    }

    static void showPage(MainActivity activity, int tab, int page) {
        ViewPager pager = activity.findViewById(R.id.pages);
        activity.findViewById(tab).performClick();
        AppDriver.waitUntil("page " + page, () -> pager.getCurrentItem() == page);
    }

    /** Each tab shows its page and checks only its own mark. */
    @Test
    public void tabsSwitchBetweenThePages() {
        MainActivity activity = AppDriver.launchSetUpUser("tabs@mail.example");
        int[] tabs = {R.id.my_books, R.id.goals, R.id.stats, R.id.settings};
        int[] checks = {R.id.my_books_image, R.id.goals_image, R.id.stats_image, R.id.settings_image};
        for (int page : new int[] {1, 2, 3, 0}) {
            showPage(activity, tabs[page], page);
            for (int i = 0; i < checks.length; i++) {
                assertEquals(i == page, ((CheckedTextView) activity.findViewById(checks[i])).isChecked());
            }
        }
    }

    /** My books: the reading shelf (padded with add-a-book slots) and the recent shelf; a tap opens the book or the search. */
    @Test
    public void myBooksShelvesOpenTheBookOrTheSearch() {
        MainActivity activity = launchWithBooks("shelf@mail.example", "Reading Now", "reading", "Done Book", "finished");
        RecyclerView reading = activity.findViewById(R.id.readinglist);
        RecyclerView recent = activity.findViewById(R.id.recentlist);
        AppDriver.waitUntil("the shelves", () -> reading.getChildCount() == 3 && recent.getChildCount() == 1);
        assertEquals("Reading Now", ((TextView) reading.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Done Book", ((TextView) recent.getChildAt(0).findViewById(R.id.title)).getText().toString());

        AppDriver.tap(reading.getChildAt(0));
        MyBookProfileActivity profile = AppDriver.follow(activity, MyBookProfileActivity.class);
        assertEquals("Reading Now", ((TextView) profile.findViewById(R.id.no_feed_book_title)).getText().toString());

        AppDriver.tap(reading.getChildAt(1));
        Intent search = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectVitalActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("reading", search.getStringExtra("book_collection_status"));
    }

    /** Goals: this year's finished books against the yearly goal. */
    @Test
    public void goalsPageCountsTheBooksFinishedThisYear() {
        MainActivity activity = launchWithBooks("goals@mail.example", "Done Book", "finished", "Other", "toRead");
        showPage(activity, R.id.goals, 1);
        TextView yearly = activity.findViewById(R.id.yearly_goal_title);
        AppDriver.waitUntil("the yearly goal", () -> yearly.getText().toString().contains("1 / 12"));
        RecyclerView finished = activity.findViewById(R.id.finished_books_list);
        AppDriver.waitUntil("the finished list", () -> finished.getChildCount() == 1);
    }

    /** Stats: the week's sessions, reflections, words written and reading time chart, from the sessions of the last 30 days. */
    @Test
    public void statsPageCountsTheWeeksSessions() {
        MainActivity activity = launchWithBooks("stats@mail.example", "Reading Now", "reading");
        Vital vital = (Vital) AppDriver.app().getSessionManager().getVitals().get(0);
        ReadingSession session = new ReadingSession(vital.getDocumentDbId(), vital.getUser(), 10);
        session.setReadingSeconds(1200);
        session.setEndPage(30);
        session.setLikeMessage("a great read");
        session.setFeeling("happy");
        AppDriver.store(session);

        showPage(activity, R.id.stats, 2);
        TextView sessions = activity.findViewById(R.id.total_reading_sessions_count);
        AppDriver.waitUntil("the session count", () -> "1".contentEquals(sessions.getText()));
        assertEquals("3", ((TextView) activity.findViewById(R.id.written_words_this_week)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.reflected_on_reading_count)).getText().toString());
        assertEquals(app.util.ReadingStats.StatsCalc.formatReadingTime(activity, 1200L),
            ((TextView) activity.findViewById(R.id.total_reading_time)).getText().toString());
    }
}
