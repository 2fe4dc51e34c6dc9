package com.veldenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentStore;
import com.underline.booktracker.R;
import com.veldenex.activities.crop.CropActivity;
import com.veldenex.activities.main.MainActivity;
import com.veldenex.activities.tracker.BookCollectionActivity;
import com.veldenex.activities.tracker.BookCollectionListActivity;
import com.veldenex.activities.tracker.MyBookProfileActivity;
import com.veldenex.activities.vital_create.ManualVitalActivity;
import com.veldenex.activities.vital_create.SelectVitalActivity;
import com.veldenex.core.db.documents.User;
import com.veldenex.core.db.documents.Vital;
import com.veldenex.core.db.documents.inlined.bookCollections.CustomBookCollection;
import com.veldenex.views.ViewBooksSearchBar;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The library: adding a book by search or by hand, the book lists and a list's books. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    static RecyclerView submitSearch(SelectVitalActivity search, String query) {
        EditText field = ((ViewBooksSearchBar) search.findViewById(R.id.search)).getSearch();
        field.setText(query);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return search.findViewById(R.id.books);
    }

    /** Submits a search that no book of the back end's catalogue matches: it ends in "not found" with the manual row. */
    static RecyclerView searchWithNoAnswer(SelectVitalActivity search, String query) {
        RecyclerView books = submitSearch(search, query);
        AppDriver.waitUntil("the search to find nothing", () -> search.findViewById(R.id.books_not_found).getVisibility() == View.VISIBLE);
        AppDriver.waitUntil("the manual entry row", () -> books.getChildCount() == 1);
        return books;
    }

    /** Submits a search and waits until the list shows those books (the catalogue's answer), then the manual row. */
    static RecyclerView searchFinds(SelectVitalActivity search, String query, String... titles) {
        RecyclerView books = submitSearch(search, query);
        List<String> expected = new ArrayList<>(Arrays.asList(titles));
        expected.add(search.getString(R.string.add_book));
        AppDriver.waitUntil(query + " listing " + expected, () -> {
            List<String> listed = new ArrayList<>();
            for (int i = 0; i < books.getChildCount(); i++) {
                listed.add(((TextView) books.getChildAt(i).findViewById(R.id.title)).getText().toString());
            }
            return listed.equals(expected);
        });
        assertEquals(View.GONE, search.findViewById(R.id.books_not_found).getVisibility());
        return books;
    }

    static Map<String, Object> storedVitalTitled(String title) {
        for (String path : DocumentStore.getInstance().paths()) {
            if (path.startsWith("vital/") && title.equals(DocumentStore.getInstance().read(path).get("bookTitle"))) {
                return DocumentStore.getInstance().read(path);
            }
        }
        return null;
    }

    static void clickRow(View list, String text) {
        View row = AppDriver.findText(list, text);
        assertTrue(text + " listed", row != null);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /**
     * My books → new book: a search that matches nothing offers manual entry, which opens C4; two searches list the
     * back end's books that match; a picked one opens its profile, where "want to read" makes it my book.
     */
    @Test
    public void addBookSearchesTheCatalogueAndAPickBecomesMyBook() {
        MainActivity main = AppDriver.launchSetUpUser("search@mail.example");
        main.findViewById(R.id.new_book).performClick();
        SelectVitalActivity search = AppDriver.follow(main, SelectVitalActivity.class);

        RecyclerView books = searchWithNoAnswer(search, "no such book");
        books.getChildAt(0).performClick();
        Intent manual = Shadows.shadowOf(search).getNextStartedActivity();
        assertEquals(ManualVitalActivity.class.getName(), manual.getComponent().getClassName());

        searchFinds(search, "dune", "Dune", "Children of Dune");
        clickRow(searchFinds(search, "orwell", "Nineteen Eighty-Four", "Animal Farm"), "Animal Farm");
        MyBookProfileActivity profile = AppDriver.follow(search, MyBookProfileActivity.class);
        profile.findViewById(R.id.want_to_read).performClick();
        AppDriver.waitUntil("the book written", () -> storedVitalTitled("Animal Farm") != null);
        Map<String, Object> vital = storedVitalTitled("Animal Farm");
        assertEquals("toRead", vital.get("status"));
        assertEquals(Collections.singletonList("George Orwell"), vital.get("bookAuthors"));
        AppDriver.waitUntil("the book in my books", () -> AppDriver.app().getSessionManager().getVitals().size() == 2);
    }

    /**
     * An empty reading slot → search → manual entry: a cover from the gallery through the crop screen, a title and
     * an author; the book comes back to the search, which files it as reading and writes it.
     */
    @Test
    public void manualEntryWritesTheBookWithItsCover() throws Exception {
        MainActivity main = MainScreenTest.launchWithBooks("manual@mail.example", "Book One", "finished");
        RecyclerView reading = main.findViewById(R.id.readinglist);
        AppDriver.waitUntil("the reading slots", () -> reading.getChildCount() == 3);
        AppDriver.tap(reading.getChildAt(0));
        SelectVitalActivity search = AppDriver.follow(main, SelectVitalActivity.class);
        searchWithNoAnswer(search, "my own book").getChildAt(0).performClick();
        ManualVitalActivity manual = AppDriver.follow(search, ManualVitalActivity.class);

        Shadows.shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        manual.findViewById(R.id.book_thumbnail).performClick();
        AppDriver.chooseRowInDialog(R.string.image_picker_gallery_btn);
        Intent gallery = Shadows.shadowOf(manual).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picture = new File(manual.getCacheDir(), "picture.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Shadows.shadowOf(manual).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        CropActivity crop = AppDriver.follow(manual, CropActivity.class);
        AppDriver.waitUntil("the picture in the crop", () -> crop.findViewById(R.id.working).getVisibility() != View.VISIBLE);
        crop.findViewById(R.id.done).performClick();
        AppDriver.waitUntil("the crop", crop::isFinishing);
        AppDriver.handBack(manual, crop);
        AppDriver.waitUntil("the cover", () -> manual.findViewById(R.id.book_thumbnail_empty).getVisibility() == View.GONE);

        ((EditText) manual.findViewById(R.id.title)).setText("My Own Book");
        ((EditText) manual.findViewById(R.id.author1)).setText("Me Myself");
        manual.findViewById(R.id.save).performClick();
        AppDriver.waitUntil("the entry to close", manual::isFinishing);
        AppDriver.handBack(search, manual);

        AppDriver.waitUntil("the book written", () -> storedVitalTitled("My Own Book") != null);
        Map<String, Object> vital = storedVitalTitled("My Own Book");
        assertEquals("reading", vital.get("status"));
        assertEquals(Collections.singletonList("Me Myself"), vital.get("bookAuthors"));
        AppDriver.waitUntil("the search to hand the book back", search::isFinishing);
    }

    /** My books → view all lists → a new custom list, which the user document keeps. */
    @Test
    public void newListIsKeptInTheUserDocument() {
        MainActivity main = AppDriver.launchSetUpUser("lists@mail.example");
        main.findViewById(R.id.view_all_collections).performClick();
        BookCollectionListActivity lists = AppDriver.follow(main, BookCollectionListActivity.class);

        lists.findViewById(R.id.new_collection).performClick();
        ((EditText) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.collection_name)).setText("Holiday reads");
        AppDriver.chooseInDialog(R.string.book_collection_create_new);

        String userPath = AppDriver.app().getSessionManager().getUser().getDocumentId();
        AppDriver.waitUntil("the list stored", () -> String.valueOf(DocumentStore.getInstance().read(userPath).get("bookCollection")).contains("Holiday reads"));
        clickRow(lists.findViewById(R.id.collections), "Holiday reads");
        BookCollectionActivity list = AppDriver.follow(lists, BookCollectionActivity.class);
        // Restarted after its process died, the list's screen has no collection to show and closes.
        list.clearCachedCollection();
        assertTrue(AppDriver.start(BookCollectionActivity.class, list.getIntent()).isFinishing());
    }

    /**
     * A custom list's books: select one and remove it from the list, move another to "To read" through the list
     * picker, then delete the list.
     */
    @Test
    public void listBooksAreRemovedMovedAndTheListDeleted() throws InterruptedException {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().createUserWithEmailAndPassword("list@mail.example", "secret1").getResult().getUser();
        User user = AppDriver.storeUserWithGoals(firebaseUser);
        CustomBookCollection favourites = new CustomBookCollection("Favourites");
        user.getBookCollection().add(favourites);
        AppDriver.store(user);
        List<Vital> vitals = new ArrayList<>();
        for (String title : new String[] {"First", "Second"}) {
            Vital vital = AppDriver.storeBook(user, title);
            vital.setBookThumbnailUrl("https://covers.example/" + title + ".jpg");
            vital.setBookCollections(new ArrayList<>(Collections.singletonList(favourites.id)));
            AppDriver.store(vital);
            vitals.add(vital);
        }
        AppDriver.signIn("list@mail.example", "secret1");
        AppDriver.waitUntil("the books", () -> AppDriver.app().getSessionManager().getVitals().size() == 2);
        MainActivity main = AppDriver.launch();
        AppDriver.waitForScreen(main, main.ui.MainFragment.class);

        RecyclerView collections = main.findViewById(R.id.book_collection_list);
        AppDriver.waitUntil("the list on My books", () -> AppDriver.findText(collections, "Favourites") != null);
        clickRow(collections, "Favourites");
        BookCollectionActivity list = AppDriver.follow(main, BookCollectionActivity.class);
        RecyclerView grid = list.findViewById(R.id.vitals);
        AppDriver.waitUntil("the list's books", () -> grid.getChildCount() == 2);

        list.findViewById(R.id.three_dots).performClick();
        AppDriver.chooseRowInDialog(R.string.select_books);
        AppDriver.tap(rowTitled(grid, "First"));
        list.findViewById(R.id.delete_selected_books).performClick();
        AppDriver.waitUntil("First out of the list", () -> !String.valueOf(DocumentStore.getInstance().read(vitals.get(0).getDocumentId()).get("bookCollections")).contains(favourites.id));

        AppDriver.waitUntil("the selection left", () -> !list.isSelectionMode());
        Thread.sleep(500);
        list.findViewById(R.id.three_dots).performClick();
        AppDriver.chooseRowInDialog(R.string.select_books);
        AppDriver.waitUntil("Second alone in the list", () -> grid.getChildCount() == 1);
        AppDriver.tap(rowTitled(grid, "Second"));
        list.findViewById(R.id.add_to_collection).performClick();
        BookCollectionListActivity picker = AppDriver.follow(list, BookCollectionListActivity.class);
        clickRow(picker.findViewById(R.id.collections), picker.getString(R.string.vital_status_toRead));
        AppDriver.handBack(list, picker);
        AppDriver.waitUntil("Second to read", () -> "toRead".equals(DocumentStore.getInstance().read(vitals.get(1).getDocumentId()).get("status")));

        Thread.sleep(500);
        list.findViewById(R.id.three_dots).performClick();
        AppDriver.chooseRowInDialog(R.string.delete);
        AppDriver.waitUntil("the list deleted", () -> !String.valueOf(DocumentStore.getInstance().read(user.getDocumentId()).get("bookCollection")).contains("Favourites"));
        assertTrue(list.isFinishing());
    }

    static View rowTitled(RecyclerView grid, String title) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (AppDriver.findText(grid.getChildAt(i), title) != null) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError(title + " not in the grid");
    }
}
