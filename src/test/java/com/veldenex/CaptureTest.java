package com.veldenex;

import static com.veldenex.NotebookDriver.assertField;
import static com.veldenex.NotebookDriver.follow;
import static com.veldenex.NotebookDriver.handBack;
import static com.veldenex.NotebookDriver.started;
import static com.veldenex.NotebookDriver.storedOne;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import app.highlight.input.InputWriteScreen;
import com.underline.booktracker.R;
import com.veldenex.activities.highlight2idea.Highlight2IdeaActivity;
import com.veldenex.activities.input.InputActivity;
import com.veldenex.activities.main.MainActivity;
import com.veldenex.activities.vital.VitalActivity;
import com.veldenex.core.db.documents.Vital;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Capturing a highlight and turning it into an idea, from a book's notebook opened by its link. */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    @Before
    public void mediaPlays() {
        NotebookDriver.mediaPlays();
    }

    @Test
    public void typedHighlightInTheNotebookIsSavedWithItsIdea() {
        AppDriver.launchSetUpUser("notes@mail.example");
        Vital book = (Vital) AppDriver.app().getSessionManager().getVitals().get(0);
        MainActivity main = AppDriver.launch(
            MainActivity.createIntent(AppDriver.app(), ".Main/main.Vital/" + book.getDocumentDbId(), 0));

        VitalActivity notebook = follow(main, VitalActivity.class);
        notebook.findViewById(R.id.add).performClick();
        InputActivity input = follow(notebook, InputActivity.class);
        input.findViewById(R.id.write).performClick();
        InputWriteScreen write = AppDriver.waitForScreen(input, InputWriteScreen.class);
        ((EditText) write.requireView().findViewById(R.id.content)).setText("Habits compound over time");
        write.requireView().findViewById(R.id.save).performClick();
        handBack(notebook, input);

        Highlight2IdeaActivity toIdea = follow(notebook, Highlight2IdeaActivity.class);
        ((EditText) toIdea.findViewById(R.id.rich_edit_edit_text)).setText("Start with two minutes");
        toIdea.findViewById(R.id.save).performClick();
        Map<String, Object> idea = storedOne("idea/");
        Map<String, Object> highlight = storedOne("highlights/");
        assertField(book.getDocumentId(), idea, "vital");
        assertTrue(String.valueOf(idea.get("contentHtml")).contains("Start with two minutes"));
        assertField("Habits compound over time", highlight, "content");
        assertTrue(String.valueOf(highlight.get("remember")).contains("idea=idea/"));

        MainActivity reopened = AppDriver.launch(started(toIdea, MainActivity.class));
        VitalActivity ideas = follow(reopened, VitalActivity.class);
        RecyclerView list = ideas.findViewById(R.id.ideas);
        AppDriver.waitUntil("the idea listed", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
    }
}
