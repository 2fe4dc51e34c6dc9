package com.veldenex;

import static com.veldenex.NotebookDriver.choose;
import static com.veldenex.NotebookDriver.follow;
import static com.veldenex.NotebookDriver.started;
import static com.veldenex.NotebookDriver.stored;
import static com.veldenex.NotebookDriver.storedOne;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;
import com.underline.booktracker.R;
import com.veldenex.activities.ideas.IdeasActivity;
import com.veldenex.activities.main.MainActivity;
import com.veldenex.activities.quote_new.NewQuoteActivity;
import com.veldenex.activities.quotes.QuotesActivity;
import com.veldenex.activities.vital.VitalActivity;
import com.veldenex.core.db.documents.Idea;
import com.veldenex.core.db.documents.Quote;
import com.veldenex.core.db.documents.Vital;
import java.io.File;
import java.util.Map;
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

    private VitalActivity openNotebook(String page, int listId) {
        MainActivity main = AppDriver.launch(MainActivity.createIntent(AppDriver.app(),
            ".Main/main.Vital/" + book.getDocumentDbId() + "/" + page, 0));
        VitalActivity notebook = follow(main, VitalActivity.class);
        RecyclerView list = notebook.findViewById(listId);
        AppDriver.waitUntil(page + " listed", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1
            && list.findViewHolderForAdapterPosition(0) != null);
        NotebookDriver.tap(list.findViewHolderForAdapterPosition(0).itemView);
        return notebook;
    }

    @Test
    public void ideaBeautifiedIntoAQuoteIsSavedWithItsImage() {
        Idea idea = new Idea(book.getUser(), book.getDocumentId());
        idea.setContent("Small steps");
        idea.setContentHtml("<p>Small steps</p>");
        AppDriver.store(idea);
        IdeasActivity ideas = follow(openNotebook("page_ideas", R.id.ideas), IdeasActivity.class);
        ideas.findViewById(R.id.quote).performClick();
        NewQuoteActivity design = follow(ideas, NewQuoteActivity.class);
        // Robolectric shows no soft keyboard: its opening (edit the text) and closing (done), as the screen's layout reports them
        design.onKeyboardToggled(true, 600);
        design.onKeyboardToggled(false, 0);
        design.findViewById(R.id.save).performClick();
        choose(R.string.yes);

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
        QuotesActivity quotes = follow(openNotebook("page_quotes", R.id.quotes), QuotesActivity.class);
        quotes.findViewById(R.id.three_dots_frame).performClick();
        choose(R.string.delete);
        choose(R.string.yes_delete);

        AppDriver.waitUntil("the quote deleted", () -> stored("quote/").isEmpty());
    }
}
