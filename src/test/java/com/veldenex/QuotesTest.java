package com.veldenex;

import static com.veldenex.NotebookDriver.follow;
import static com.veldenex.NotebookDriver.started;
import static com.veldenex.NotebookDriver.stored;
import static com.veldenex.NotebookDriver.storedOne;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.FileOutputStream;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.google.firebase.firestore.DocumentStore;
import com.veldenex.activities.document_stats.DocumentStatsActivity;
import java.util.HashMap;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import com.underline.booktracker.R;
import com.veldenex.activities.ideas.IdeasActivity;
import com.veldenex.activities.main.MainActivity;
import com.veldenex.activities.quote_new.NewQuoteActivity;
import com.veldenex.activities.quotes.QuotePageFragment;
import com.veldenex.activities.quotes.QuotesActivity;
import com.veldenex.activities.vital.VitalActivity;
import com.veldenex.core.db.documents.Idea;
import com.veldenex.core.db.documents.Quote;
import com.veldenex.core.db.documents.Vital;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Quotes of a book: designed from an idea and saved as an image, opened from the notebook, deleted. */
@RunWith(RobolectricTestRunner.class)
public class QuotesTest {

    private Vital book;

    @Before
    public void userWithABook() {
        NotebookDriver.mediaPlays();
        AppDriver.launchSetUpUser("quotes@mail.example");
        book = (Vital) AppDriver.app().getSessionManager().getVitals().get(0);
    }

    private VitalActivity openNotebook(String page, int listId, int rows) {
        VitalActivity notebook = NotebookDriver.openNotebook(book, page, listId, rows);
        RecyclerView list = notebook.findViewById(listId);
        NotebookDriver.tap(list.findViewHolderForAdapterPosition(0).itemView);
        return notebook;
    }

    @Test
    public void ideaBeautifiedIntoAQuoteIsSavedWithItsImage() {
        Idea idea = new Idea(book.getUser(), book.getDocumentId());
        idea.setContent("Small steps");
        idea.setContentHtml("<p>Small steps</p>");
        AppDriver.store(idea);
        IdeasActivity ideas = follow(openNotebook("page_ideas", R.id.ideas, 1), IdeasActivity.class);
        ideas.findViewById(R.id.quote).performClick();
        NewQuoteActivity design = follow(ideas, NewQuoteActivity.class);
        // Robolectric shows no soft keyboard: its opening (edit the text) and closing (done), as the screen's layout reports them
        design.onKeyboardToggled(true, 600);
        TextView quoteText = design.findViewById(R.id.start_quote);
        AppDriver.waitUntil("the quote laid out for editing", () -> !quoteText.isLayoutRequested());
        assertTrue("the text being edited is on the screen", quoteText.getX() >= 0);
        assertTrue("the text centred, as its align icon shows", quoteText.getLayout().getLineLeft(0) > 0);
        design.onKeyboardToggled(false, 0);
        design.findViewById(R.id.save).performClick();
        AppDriver.chooseRowInDialog(R.string.yes);

        Map<String, Object> quote = storedOne("quote/");
        assertEquals(book.getDocumentId(), quote.get("vital"));
        assertTrue(String.valueOf(quote.get("content")).contains("Small steps"));
        String quoteId = "quote/" + started(design, MainActivity.class).getStringExtra("path_to_open")
            .replaceAll(".*page_quotes/", "");
        File image = new File(AppDriver.app().getFilesDir(), "storage/" + quoteId);
        AppDriver.waitUntil("the image uploaded", image::isFile);
    }

    @Test
    public void quoteOpenedFromTheNotebookIsDeleted() {
        AppDriver.store(new Quote(book.getUser(), book.getDocumentId()));
        QuotesActivity quotes = follow(openNotebook("page_quotes", R.id.quotes, 1), QuotesActivity.class);
        quotes.findViewById(R.id.three_dots_frame).performClick();
        AppDriver.chooseRowInDialog(R.string.delete);
        AppDriver.chooseRowInDialog(R.string.yes_delete);

        AppDriver.waitUntil("the quote deleted", () -> stored("quote/").isEmpty());
    }

    /** Of two quotes, the one shown is deleted and its page then shows the other. */
    @Test
    public void quoteDeletedBeforeAnotherGivesItsPageToIt() {
        AppDriver.store(new Quote(book.getUser(), book.getDocumentId()));
        AppDriver.store(new Quote(book.getUser(), book.getDocumentId()));
        QuotesActivity quotes = follow(openNotebook("page_quotes", R.id.quotes, 2), QuotesActivity.class);
        quotes.findViewById(R.id.three_dots_frame).performClick();
        AppDriver.chooseRowInDialog(R.string.delete);
        AppDriver.chooseRowInDialog(R.string.yes_delete);

        AppDriver.waitUntil("one quote deleted", () -> stored("quote/").size() == 1);
        String kept = DocumentStore.getInstance().paths().stream().filter(path -> path.startsWith("quote/")).findFirst().get();
        AppDriver.waitUntil("the other quote on the page", () -> List.of(kept).equals(quotes.getSupportFragmentManager().getFragments().stream()
            .filter(page -> page instanceof QuotePageFragment && !page.isDetached())
            .map(page -> ((Quote) page.requireArguments().getParcelable("quote")).getDocumentId()).collect(Collectors.toList())));
    }

    private static String storedField(String path, String field) {
        return String.valueOf(DocumentStore.getInstance().read(path).get(field));
    }

    /** My private quote is shown as its image; shared as a link it is made public first, with its book; its options set it private again. */
    @Test
    public void quoteShownSharedAsALinkIsMadePublicThenSetPrivate() throws Exception {
        File png = new File(AppDriver.app().getCacheDir(), "quote.png");
        Bitmap picture = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Quote quote = new Quote(book.getUser(), book.getDocumentId());
        quote.setImageUrl("file://" + png.getAbsolutePath());
        AppDriver.store(quote);
        QuotesActivity quotes = follow(openNotebook("page_quotes", R.id.quotes, 1), QuotesActivity.class);
        ImageView image = quotes.getWindow().getDecorView().findViewById(R.id.background_image);
        AppDriver.waitUntil("the quote's image shown", () -> image.getVisibility() == View.VISIBLE
            && image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight() == 60);
        quotes.findViewById(R.id.share).performClick();
        AppDriver.chooseRowInDialog(R.string.send_as_link);

        AppDriver.waitUntil("the share sheet", () -> {
            Intent next = Shadows.shadowOf(quotes).peekNextStartedActivity();
            return next != null && Intent.ACTION_CHOOSER.equals(next.getAction());
        });
        Intent send = Shadows.shadowOf(quotes).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String link = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link, link.startsWith("https://app.example/discover/" + book.getUser() + "/quote/")
            && link.endsWith("/" + quote.getDocumentDbId()));
        AppDriver.waitUntil("the quote and its book public", () -> storedField(quote.getDocumentId(), "isPublic").equals("true")
            && storedField(book.getDocumentId(), "isPublic").equals("true"));

        quotes.findViewById(R.id.three_dots_frame).performClick();
        AppDriver.chooseRowInDialog(R.string.set_privacy);
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(R.id.access_check).performClick();
        privacy.findViewById(R.id.done).performClick();
        AppDriver.waitUntil("the quote private", () -> storedField(quote.getDocumentId(), "isPublic").equals("false"));
        assertEquals("true", storedField(book.getDocumentId(), "isPublic"));
    }

    /** "Saved by" on my quote lists the readers who saved it. */
    @Test
    public void quoteSavedByListsItsSavers() {
        Quote quote = new Quote(book.getUser(), book.getDocumentId());
        AppDriver.store(quote);
        Map<String, Object> saver = new HashMap<>();
        saver.put("displayName", "A Reader");
        saver.put("user", "user/aReader");
        DocumentStore.getInstance().write(quote.getDocumentId() + "/userWhoSaved/aReader", saver, false);
        QuotesActivity quotes = follow(openNotebook("page_quotes", R.id.quotes, 1), QuotesActivity.class);
        quotes.findViewById(R.id.three_dots_frame).performClick();
        AppDriver.chooseRowInDialog(R.string.saved_by);
        DocumentStatsActivity stats = follow(quotes, DocumentStatsActivity.class);

        RecyclerView savers = stats.findViewById(R.id.savers_list);
        AppDriver.waitUntil("the saver listed", () -> savers.getAdapter().getItemCount() == 1
            && stats.findViewById(R.id.savers_page).getVisibility() == View.VISIBLE
            && savers.findViewHolderForAdapterPosition(0) != null);
        assertTrue(AppDriver.findText(savers, "A Reader") != null);
    }
}
