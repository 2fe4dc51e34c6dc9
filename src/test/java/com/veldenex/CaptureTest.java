package com.veldenex;

import static com.veldenex.NotebookDriver.assertField;
import static com.veldenex.NotebookDriver.follow;
import static com.veldenex.NotebookDriver.handBack;
import static com.veldenex.NotebookDriver.started;
import static com.veldenex.NotebookDriver.storedOne;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.EditText;
import android.widget.TextView;
import app.highlight.input.InputPhotoBranchFragment;
import com.veldenex.activities.input.InputGalleryActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import androidx.recyclerview.widget.RecyclerView;
import app.highlight.input.InputWriteScreen;
import com.underline.booktracker.R;
import com.veldenex.activities.highlight2idea.Highlight2IdeaActivity;
import com.veldenex.activities.input.InputActivity;
import com.veldenex.activities.main.MainActivity;
import com.veldenex.activities.tracker.MyBookProfileActivity;
import com.veldenex.activities.tracker.MyNotesActivity;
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

    private VitalActivity openEmptyNotebook() {
        AppDriver.launchSetUpUser("capture@mail.example");
        Vital book = (Vital) AppDriver.app().getSessionManager().getVitals().get(0);
        MainActivity main = AppDriver.launch(
            MainActivity.createIntent(AppDriver.app(), ".Main/main.Vital/" + book.getDocumentDbId(), 0));
        return follow(main, VitalActivity.class);
    }

    /** The phone has a speech recogniser and the app may use the microphone; the recogniser hears a sentence. */
    @Test
    public void dictatedHighlightIsSavedWithoutANote() {
        ShadowPackageManager packages = Shadows.shadowOf(AppDriver.app().getPackageManager());
        ResolveInfo recogniser = new ResolveInfo();
        recogniser.activityInfo = new ActivityInfo();
        recogniser.activityInfo.packageName = "speech.example";
        recogniser.activityInfo.name = "speech.example.Recognise";
        packages.addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recogniser);
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "speech.example";
        service.serviceInfo.name = "speech.example.RecognitionService";
        packages.addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), service);
        Shadows.shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        VitalActivity notebook = openEmptyNotebook();
        notebook.findViewById(R.id.add).performClick();
        InputActivity input = follow(notebook, InputActivity.class);
        input.findViewById(R.id.record).performClick();
        AppDriver.waitForScreen(input, InputWriteScreen.class);
        AppDriver.waitUntil("listening", () -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null);
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("Read ten pages a day")));
        Shadows.shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        AppDriver.screen(input).requireView().findViewById(R.id.save).performClick();
        handBack(notebook, input);

        Highlight2IdeaActivity toIdea = follow(notebook, Highlight2IdeaActivity.class);
        toIdea.findViewById(R.id.later).performClick();
        assertField("Read ten pages a day", storedOne("highlights/"), "content");
    }

    /** A photo picked in the gallery (its screen hands back the file) is kept as an image highlight and uploaded. */
    @Test
    public void galleryPhotoIsKeptAsAnImageHighlight() throws Exception {
        Shadows.shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = new File(AppDriver.app().getCacheDir(), "page.jpg");
        Bitmap page = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            page.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        VitalActivity notebook = openEmptyNotebook();
        notebook.findViewById(R.id.add).performClick();
        InputActivity input = follow(notebook, InputActivity.class);
        input.findViewById(R.id.gallery_click).performClick();
        Intent gallery = started(input, InputGalleryActivity.class);
        Shadows.shadowOf(input).receiveResult(gallery, Activity.RESULT_OK,
            new Intent().putExtra(InputGalleryActivity.RESULT_IMAGE, photo.getAbsolutePath()));
        InputPhotoBranchFragment branch = AppDriver.waitForScreen(input, InputPhotoBranchFragment.class);
        branch.requireView().findViewById(R.id.keep_image).performClick();
        AppDriver.waitUntil("the image handed back", input::isFinishing);
        handBack(notebook, input);

        Map<String, Object> highlight = storedOne("highlights/");
        assertTrue(String.valueOf(highlight.get("imageUrl")), highlight.get("imageUrl") != null);
    }

    /** In a running reading session's notes, "add" then typing: the highlight is saved with the session and listed. */
    @Test
    public void highlightTypedInASessionsNotesIsSavedWithTheSession() {
        MyBookProfileActivity profile = ReadingTrackerTest.openBook("session@mail.example", "reading", 0);
        String sessionPath = ReadingTrackerTest.sessionPaths(ReadingTrackerTest.book()).get(0);
        TextView start = profile.findViewById(R.id.start_session);
        AppDriver.waitUntil("the running session", () -> profile.getString(R.string.resume_session).contentEquals(start.getText()));
        start.performClick();
        MyNotesActivity notes = AppDriver.follow(profile, MyNotesActivity.class);
        RecyclerView list = notes.findViewById(R.id.notes_list);
        AppDriver.waitUntil("the draft idea", () -> list.getChildCount() == 1);

        notes.findViewById(R.id.add).performClick();
        InputActivity input = AppDriver.follow(notes, InputActivity.class);
        input.findViewById(R.id.write).performClick();
        InputWriteScreen write = AppDriver.waitForScreen(input, InputWriteScreen.class);
        ((EditText) write.requireView().findViewById(R.id.content)).setText("Chapter two turns");
        write.requireView().findViewById(R.id.save).performClick();
        AppDriver.handBack(notes, input);

        Map<String, Object> highlight = storedOne("highlights/");
        assertField("Chapter two turns", highlight, "content");
        assertField(sessionPath.substring(sessionPath.lastIndexOf('/') + 1), highlight, "session");
        AppDriver.waitUntil("the highlight listed", () -> list.getChildCount() == 2);
    }
}
