package com.veldenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.firebase.firestore.DocumentStore;
import com.underline.booktracker.R;
import com.veldenex.activities.main.MainActivity;
import com.veldenex.activities.input.InputActivity;
import com.veldenex.activities.tracker.BookCollectionListActivity;
import com.veldenex.activities.tracker.EditSessionActivity;
import com.veldenex.activities.tracker.EndSessionReflectActivity;
import com.veldenex.activities.tracker.MyBookProfileActivity;
import com.veldenex.activities.tracker.MyNotesActivity;
import com.veldenex.activities.tracker.paywall.PaywallActivity;
import com.veldenex.core.db.documents.ReadingSession;
import com.veldenex.core.db.documents.Vital;
import java.util.Date;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** A book's tracker page and its reading sessions: status, lists, sessions started behind the daily paywall, notes, the end of a session, edits. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTrackerTest {

    /** The user's only book, stored with that status, opened from the My books shelf. */
    static MyBookProfileActivity openBook(String email, String status) {
        return openBook(email, status, -1);
    }

    /** As openBook, with a session of the book stored first when sessionSeconds isn't -1 (see storeSession). */
    static MyBookProfileActivity openBook(String email, String status, int sessionSeconds) {
        MainActivity main = MainScreenTest.launchWithBooks(email, "Book One", status);
        if (sessionSeconds != -1) {
            storeSession(book(), sessionSeconds);
        }
        RecyclerView shelf = main.findViewById(status.equals("reading") ? R.id.readinglist : R.id.recentlist);
        AppDriver.waitUntil("the book on the shelf", () -> shelf.getChildCount() > 0);
        AppDriver.tap(shelf.getChildAt(0));
        return AppDriver.follow(main, MyBookProfileActivity.class);
    }

    static Vital book() {
        return (Vital) AppDriver.app().getSessionManager().getVitals().get(0);
    }

    static Map<String, Object> stored(String path) {
        return DocumentStore.getInstance().read(path);
    }

    /** The paths of the stored sessions of the book. */
    static java.util.List<String> sessionPaths(Vital vital) {
        java.util.List<String> found = new java.util.ArrayList<>();
        for (String path : DocumentStore.getInstance().paths()) {
            if (path.startsWith(vital.getDocumentId() + "/session/")) {
                found.add(path);
            }
        }
        return found;
    }

    /** A session of the book that began ten minutes ago, stored; readingSeconds 0 means it still runs. */
    static ReadingSession storeSession(Vital vital, int readingSeconds) {
        ReadingSession session = new ReadingSession(vital.getDocumentDbId(), vital.getUser(), 10);
        session.setTimestamp(new Date(System.currentTimeMillis() - 600_000));
        session.setReadingSeconds(readingSeconds);
        session.setEndPage(readingSeconds == 0 ? 0 : 25);
        AppDriver.store(session);
        return session;
    }

    /** Resumes the book's running session from its page: its notes open with the draft idea. */
    static MyNotesActivity resumeSession(MyBookProfileActivity profile) {
        TextView start = profile.findViewById(R.id.start_session);
        AppDriver.waitUntil("the running session", () -> profile.getString(R.string.resume_session).contentEquals(start.getText()));
        start.performClick();
        MyNotesActivity notes = AppDriver.follow(profile, MyNotesActivity.class);
        RecyclerView list = notes.findViewById(R.id.notes_list);
        AppDriver.waitUntil("the draft idea", () -> list.getChildCount() == 1);
        return notes;
    }

    static void clickCollection(Activity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.collections);
        View row = AppDriver.findText(list, name);
        assertTrue(name + " listed", row != null);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /** The tracker page: "Read" marks the book finished; ⋮ → add to collection picks a status list, which the book takes. */
    @Test
    public void bookPageSetsTheStatusAndFilesTheBookInAList() {
        MyBookProfileActivity profile = openBook("page@mail.example", "all");
        Vital vital = book();
        assertEquals("Book One", ((TextView) profile.findViewById(R.id.no_feed_book_title)).getText().toString());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.button_read_book).getVisibility());

        profile.findViewById(R.id.button_read_book).performClick();
        AppDriver.waitUntil("the book finished", () -> "finished".equals(stored(vital.getDocumentId()).get("status")));
        assertEquals(profile.getString(R.string.finished), ((TextView) profile.findViewById(R.id.vital_status)).getText().toString());

        profile.findViewById(R.id.three_dots).performClick();
        AppDriver.chooseRowInDialog(R.string.book_add_to_collection);
        BookCollectionListActivity picker = AppDriver.follow(profile, BookCollectionListActivity.class);
        clickCollection(picker, picker.getString(R.string.vital_status_toRead));
        AppDriver.handBack(profile, picker);
        AppDriver.waitUntil("the book to read", () -> "toRead".equals(stored(vital.getDocumentId()).get("status")));
    }

    /** Start session: the first of the day passes the paywall check, a session is written, the book is reading, the notes open with the timer. */
    @Test
    public void startSessionWritesANewSessionAndOpensItsNotes() {
        MyBookProfileActivity profile = openBook("start@mail.example", "toRead");
        Vital vital = book();

        profile.findViewById(R.id.start_session).performClick();
        AppDriver.waitUntil("a session stored", () -> sessionPaths(vital).size() == 1);
        AppDriver.waitUntil("the book reading", () -> "reading".equals(stored(vital.getDocumentId()).get("status")));
        AppDriver.waitUntil("the notes started", () -> Shadows.shadowOf(profile).peekNextStartedActivity() != null);
        MyNotesActivity notes = AppDriver.follow(profile, MyNotesActivity.class);
        assertEquals(View.VISIBLE, notes.findViewById(R.id.header_with_timer).getVisibility());
    }

    /** Notes in a running session: the draft idea saves itself after a pause, ⋮ on it deletes it, "add" keeps a photo of a page as a highlight of the session. */
    @Test
    public void notesOfASessionSaveAndDeleteIdeasAndAddHighlights() throws java.io.IOException {
        MyBookProfileActivity profile = openBook("notes@mail.example", "reading", 0);
        String sessionPath = sessionPaths(book()).get(0);
        String sessionId = sessionPath.substring(sessionPath.lastIndexOf('/') + 1);
        MyNotesActivity notes = ReadingTrackerTest.resumeSession(profile);
        RecyclerView list = notes.findViewById(R.id.notes_list);

        ((EditText) list.getChildAt(0).findViewById(R.id.content)).setText("An idea of mine");
        AppDriver.waitUntil("the idea stored", () -> ideaPaths().size() == 1);
        String idea = ideaPaths().get(0);
        assertEquals(stored(idea).toString(), "An idea of mine", stored(idea).get("content"));
        AppDriver.waitUntil("a new draft", () -> list.getChildCount() == 2);

        list.getChildAt(0).findViewById(R.id.options_menu).performClick();
        AppDriver.chooseRowInDialog(R.string.delete);
        AppDriver.waitUntil("the idea deleted", () -> stored(idea) == null);

        notes.findViewById(R.id.add).performClick();
        AppDriver.waitUntil("the input started", () -> Shadows.shadowOf(notes).peekNextStartedActivity() != null);
        // Robolectric decodes no media: the input screen's shutter sound is known to its player as a short one.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(100, 0));
        InputActivity input = AppDriver.follow(notes, InputActivity.class);
        Shadows.shadowOf(AppDriver.app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        input.findViewById(R.id.gallery_click).performClick();
        Intent[] started = new Intent[1];
        AppDriver.waitUntil("the gallery started", () -> {
            started[0] = Shadows.shadowOf(input).getNextStartedActivity();
            return started[0] != null && started[0].getComponent() != null;
        });
        Intent gallery = started[0];
        assertEquals(com.veldenex.activities.input.InputGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        java.io.File page = new java.io.File(input.getCacheDir(), "page.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(page)) {
            android.graphics.Bitmap.createBitmap(300, 400, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The gallery screen lists the phone's photos (none here); it hands back the one picked.
        Shadows.shadowOf(input).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("out_image", page.getAbsolutePath()));
        AppDriver.waitUntil("the photo screen", () -> AppDriver.screen(input) instanceof app.highlight.input.InputPhotoBranchFragment);
        AppDriver.screen(input).requireView().findViewById(R.id.keep_image).performClick();
        AppDriver.waitUntil("the input to return", input::isFinishing);
        AppDriver.handBack(notes, input);
        AppDriver.waitUntil("the photo highlight stored with the session", () -> highlightSessions().contains(sessionId));
        AppDriver.waitUntil("the highlight listed", () -> list.getChildCount() == 2);
    }

    static java.util.List<Object> highlightSessions() {
        java.util.List<Object> found = new java.util.ArrayList<>();
        for (String path : DocumentStore.getInstance().paths()) {
            if (path.startsWith("highlights/")) {
                found.add(stored(path).get("session"));
            }
        }
        return found;
    }

    static java.util.List<String> ideaPaths() {
        java.util.List<String> found = new java.util.ArrayList<>();
        for (String path : DocumentStore.getInstance().paths()) {
            if (path.startsWith("idea/")) {
                found.add(path);
            }
        }
        return found;
    }

    /**
     * End session: the end page and the book's total, then the reflection; the session gets its time, feeling and
     * text, the book its last page and the reflection is kept as an idea. The next session that day hits the paywall.
     */
    @Test
    public void endSessionSavesTheReflectionAndTheNextSessionHitsThePaywall() throws InterruptedException {
        MyBookProfileActivity profile = openBook("end@mail.example", "reading", 0);
        Vital vital = book();
        String session = sessionPaths(vital).get(0);
        TextView start = profile.findViewById(R.id.start_session);
        AppDriver.waitUntil("the running session", () -> profile.getString(R.string.resume_session).contentEquals(start.getText()));
        start.performClick();
        MyNotesActivity notes = AppDriver.follow(profile, MyNotesActivity.class);
        AppDriver.waitUntil("the notes loaded", () -> ((RecyclerView) notes.findViewById(R.id.notes_list)).getChildCount() == 1);

        notes.findViewById(R.id.end_session).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.doneButton).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.doneButton).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        EndSessionReflectActivity reflect = AppDriver.follow(notes, EndSessionReflectActivity.class);
        ((EditText) reflect.findViewById(R.id.content)).setText("Loved this chapter");
        reflect.findViewById(R.id.done_button).performClick();
        AppDriver.handBack(notes, reflect);

        AppDriver.waitUntil("the session timed", () -> ((Number) stored(session).get("readingSeconds")).intValue() >= 600);
        Map<String, Object> saved = stored(session);
        assertEquals("awesome", saved.get("feeling"));
        assertEquals("Loved this chapter", saved.get("likeMessage"));
        assertEquals(15, ((Number) stored(vital.getDocumentId()).get("lastPage")).intValue());
        assertEquals(400, ((Number) stored(vital.getDocumentId()).get("pageNumber")).intValue());
        AppDriver.waitUntil("the reflection kept as an idea", () -> ideaPaths().size() == 1);

        AppDriver.waitUntil("no running session", () -> !profile.getString(R.string.resume_session).contentEquals(start.getText()));
        // The start button ignores a tap within 500 ms of its last one (ViewUtils.DebouncedClickListener); a reader is slower.
        Thread.sleep(500);
        start.performClick();
        AppDriver.waitUntil("the paywall", () -> Shadows.shadowOf(profile).peekNextStartedActivity() != null);
        Intent paywall = Shadows.shadowOf(profile).getNextStartedActivity();
        assertEquals(PaywallActivity.class.getName(), paywall.getComponent().getClassName());
        assertEquals(1, sessionPaths(vital).size());
    }

    /** Edit a past session from the book page: ⋮ → edit, a new end page, save. */
    @Test
    public void editSessionWritesTheNewEndPage() {
        MyBookProfileActivity profile = openBook("edit@mail.example", "reading", 900);
        String session = sessionPaths(book()).get(0);
        RecyclerView sessions = profile.findViewById(R.id.session_list);
        AppDriver.waitUntil("the session listed", () -> sessions.getChildCount() == 1);

        sessions.getChildAt(0).findViewById(R.id.session_options).performClick();
        AppDriver.chooseRowInDialog(R.string.edit);
        EditSessionActivity edit = AppDriver.follow(profile, EditSessionActivity.class);
        assertEquals("25", ((TextView) edit.findViewById(R.id.endPageText)).getText().toString());
        edit.findViewById(R.id.endPage).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editBox)).setText("42");
        ShadowDialog.getLatestDialog().findViewById(R.id.doneButton).performClick();
        edit.findViewById(R.id.save_button).performClick();

        AppDriver.waitUntil("the end page saved", () -> ((Number) stored(session).get("endPage")).intValue() == 42);
    }

    /** A finish date picked on the book page moves the book from last year's finished list to this year's. */
    @Test
    public void finishDateMovesTheBookToThatYearsList() {
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        com.google.firebase.auth.FirebaseUser firebaseUser = com.google.firebase.auth.FirebaseAuth.getInstance()
            .createUserWithEmailAndPassword("date@mail.example", "secret1").getResult().getUser();
        Vital vital = AppDriver.storeBook(AppDriver.storeUserWithGoals(firebaseUser), "Book One");
        vital.setStatus("finished");
        vital.setBookThumbnailUrl("https://covers.example/1.jpg");
        vital.setBookCollections(new java.util.ArrayList<>(java.util.Collections.singletonList((year - 1) + "_finished")));
        AppDriver.store(vital);
        AppDriver.signIn("date@mail.example", "secret1");
        AppDriver.waitUntil("the book", () -> AppDriver.app().getSessionManager().getVitals().size() == 1);
        MainActivity main = AppDriver.launch();
        AppDriver.waitForScreen(main, main.ui.MainFragment.class);
        RecyclerView shelf = main.findViewById(R.id.recentlist);
        AppDriver.waitUntil("the book on the shelf", () -> shelf.getChildCount() > 0);
        AppDriver.tap(shelf.getChildAt(0));
        MyBookProfileActivity profile = AppDriver.follow(main, MyBookProfileActivity.class);

        profile.findViewById(R.id.book_cover_finished_container).performClick();
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        java.util.Calendar today = java.util.Calendar.getInstance();
        ((android.widget.DatePicker) picker.findViewById(R.id.date_picker)).updateDate(year, today.get(java.util.Calendar.MONTH), today.get(java.util.Calendar.DAY_OF_MONTH));
        picker.findViewById(R.id.doneButton).performClick();

        AppDriver.waitUntil("the book in this year's list", () -> String.valueOf(stored(vital.getDocumentId()).get("bookCollections")).contains(year + "_finished"));
        assertEquals(java.util.Collections.singletonList(year + "_finished"), stored(vital.getDocumentId()).get("bookCollections"));
    }
}
