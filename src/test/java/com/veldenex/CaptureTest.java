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
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.EditText;
import android.widget.TextView;
import app.highlight.input.InputPhotoBranchFragment;
import com.veldenex.activities.highlights.ImageHighlightActivity;
import com.veldenex.activities.highlights_text_extract.TextFromHighlightsActivity;
import com.veldenex.activities.ideas.IdeasActivity;
import com.veldenex.core.db.documents.Idea;
import com.veldenex.views.rich_edit.ViewRichEditText;
import app.util.RequestType;
import com.google.firebase.firestore.DocumentStore;
import com.veldenex.activities.input.InputGalleryActivity;
import com.veldenex.activities.ocr.OcrActivity;
import paywall.PaywallManager;
import com.veldenex.core.db.documents.Highlight;
import java.io.IOException;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import androidx.recyclerview.widget.RecyclerView;
import app.highlight.input.ConfirmBookScreen;
import app.highlight.input.InputSelectBookFragment;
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
import org.robolectric.annotation.GraphicsMode;

/** Capturing highlights (typed, dictated, from the camera or the gallery, scanned), turning them into ideas, and the input screens around them. */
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

    /** The phone's photo library as MediaStore lists it: one photo, by its file path. */
    public static class PhotoLibrary extends ContentProvider {
        static File photo;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor rows = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            rows.addRow(new Object[] {photo.getAbsolutePath()});
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** A photo of a white page with these lines printed on it, large and black (drawn only in the native graphics mode). */
    private static File photoOfAPage(String... lines) throws IOException {
        File photo = new File(AppDriver.app().getCacheDir(), "page.jpg");
        Bitmap page = Bitmap.createBitmap(1000, 150 + 100 * lines.length, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        Paint ink = new Paint(Paint.ANTI_ALIAS_FLAG);
        ink.setColor(Color.BLACK);
        ink.setTextSize(56);
        ink.setTypeface(Typeface.SERIF);
        Canvas canvas = new Canvas(page);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 50, 130 + 100 * i, ink);
        }
        try (FileOutputStream out = new FileOutputStream(photo)) {
            page.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return photo;
    }

    /** From the notebook's (or session notes') input, the gallery screen lists the library's photo (its thumbnail made) and it is picked. */
    private InputActivity pickPhotoInTheGallery(Activity notebook, String... lines) throws IOException {
        Shadows.shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PhotoLibrary.photo = photoOfAPage(lines);
        Robolectric.buildContentProvider(PhotoLibrary.class).create(MediaStore.AUTHORITY);
        notebook.findViewById(R.id.add).performClick();
        InputActivity input = follow(notebook, InputActivity.class);
        input.findViewById(R.id.gallery_click).performClick();
        InputGalleryActivity gallery = follow(input, InputGalleryActivity.class);
        RecyclerView thumbnails = gallery.findViewById(R.id.thumbnails);
        AppDriver.waitUntil("the photo listed", () -> thumbnails.getChildCount() == 1);
        thumbnails.getChildAt(0).findViewById(R.id.thumbnail).performClick();
        handBack(input, gallery);
        return input;
    }

    /** A photo picked in the gallery is kept as an image highlight of the book, its image uploaded. */
    @Test
    public void galleryPhotoIsKeptAsAnImageHighlight() throws Exception {
        VitalActivity notebook = openEmptyNotebook();
        InputActivity input = pickPhotoInTheGallery(notebook);
        InputPhotoBranchFragment branch = AppDriver.waitForScreen(input, InputPhotoBranchFragment.class);
        branch.requireView().findViewById(R.id.keep_image).performClick();
        AppDriver.waitUntil("the image handed back", input::isFinishing);
        handBack(notebook, input);

        Map<String, Object> highlight = storedOne("highlights/");
        assertTrue(String.valueOf(highlight.get("imageUrl")), highlight.get("imageUrl") != null);
    }

    /** The picked photo's text is scanned: the OCR screen crops the photo and reads it (tesseract); the preview, once read. */
    private static OcrActivity scanPickedPhoto(InputActivity input) {
        InputPhotoBranchFragment branch = AppDriver.waitForScreen(input, InputPhotoBranchFragment.class);
        branch.requireView().findViewById(R.id.scan_text).performClick();
        OcrActivity ocr = follow(input, OcrActivity.class);
        AppDriver.waitUntil("the photo in the crop frame", () -> !ocr.isWorkingVisible());
        ocr.findViewById(R.id.preview).performClick();
        TextView preview = ocr.findViewById(R.id.preview_text);
        AppDriver.waitUntil("the text read", () -> preview.getText().length() > 0
            && !ocr.getString(R.string.please_wait_ocr).contentEquals(preview.getText()));
        return ocr;
    }

    /** Lower case, its runs of white space one space: as OCR's line breaks and spacing may differ from the page's. */
    private static String words(Object text) {
        return String.valueOf(text).toLowerCase().replaceAll("\\s+", " ");
    }

    /**
     * In a reading session's notes, a photo of two printed lines is picked, cropped and scanned: the preview shows its
     * words, Done takes them to the write screen, and saving keeps them as the book's highlight with the photo; the OCR
     * path counts the day's scan.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoOfAPrintedPageIsScannedIntoAHighlight() throws Exception {
        MyBookProfileActivity profile = ReadingTrackerTest.openBook("scan@mail.example", "reading", 0);
        MyNotesActivity notes = ReadingTrackerTest.resumeSession(profile);
        InputActivity input = pickPhotoInTheGallery(notes, "Habits compound over time", "Start with two minutes");
        OcrActivity ocr = scanPickedPhoto(input);
        String preview = words(((TextView) ocr.findViewById(R.id.preview_text)).getText());
        assertTrue(preview, preview.contains("habits compound over time start with two minutes"));

        ocr.findViewById(R.id.preview_done).performClick();
        handBack(input, ocr);
        AppDriver.waitForScreen(input, InputWriteScreen.class).requireView().findViewById(R.id.save).performClick();
        AppDriver.waitUntil("the highlight handed back", input::isFinishing);
        AppDriver.handBack(notes, input);

        Map<String, Object> highlight = storedOne("highlights/");
        assertEquals(preview, words(highlight.get("content")));
        assertField(ReadingTrackerTest.book().getDocumentId(), highlight, "vital");
        assertTrue(String.valueOf(highlight.get("imageUrl")), highlight.get("imageUrl") != null);
        assertEquals(1, PaywallManager.Companion.getInstance(AppDriver.app()).getRecentUsageCount(PaywallManager.Feature.scan));
    }

    /** A photo with no text on it: the preview says it is empty, and the reader closes it, back to the crop. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void blankPhotoScansToAnEmptyPreview() throws Exception {
        OcrActivity ocr = scanPickedPhoto(pickPhotoInTheGallery(openEmptyNotebook()));
        assertEquals("empty ...", ((TextView) ocr.findViewById(R.id.preview_text)).getText().toString());
        ocr.findViewById(R.id.preview_close).performClick();
        assertEquals(View.GONE, ocr.findViewById(R.id.preview_display).getVisibility());
    }

    /** An image highlight opened from its intent (nothing in the app opens it): its text over its full image. */
    @Test
    public void imageHighlightIsShownFullScreen() throws Exception {
        AppDriver.setUpUser("image@mail.example");
        Vital book = (Vital) AppDriver.app().getSessionManager().getVitals().get(0);
        Highlight highlight = new Highlight(book.getUser(), book.getDocumentId());
        highlight.setContent("Page twelve");
        highlight.setImageUrl("file://" + photoOfAPage().getAbsolutePath());
        ImageHighlightActivity screen = AppDriver.start(ImageHighlightActivity.class,
            ImageHighlightActivity.buildIntent(AppDriver.app(), highlight));
        AppDriver.waitUntil("the image loaded", () -> screen.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.background_image).getVisibility());
        assertEquals("Page twelve", ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
    }

    /** In a running reading session's notes, "add" then typing: the highlight is saved with the session and listed. */
    @Test
    public void highlightTypedInASessionsNotesIsSavedWithTheSession() {
        MyBookProfileActivity profile = ReadingTrackerTest.openBook("session@mail.example", "reading", 0);
        String sessionPath = ReadingTrackerTest.sessionPaths(ReadingTrackerTest.book()).get(0);
        MyNotesActivity notes = ReadingTrackerTest.resumeSession(profile);
        RecyclerView list = notes.findViewById(R.id.notes_list);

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

    /** Editing an idea of the book, its toolbar's "add from highlights" lists the book's highlights; the one picked is inserted and saved. */
    @Test
    public void highlightInsertedIntoAnIdeaIsSavedWithIt() {
        AppDriver.launchSetUpUser("insert@mail.example");
        Vital book = (Vital) AppDriver.app().getSessionManager().getVitals().get(0);
        Idea idea = new Idea(book.getUser(), book.getDocumentId());
        idea.setContentHtml("<p>Small steps</p>");
        AppDriver.store(idea);
        Highlight highlight = new Highlight(book.getUser(), book.getDocumentId());
        highlight.setContent("Habits compound");
        AppDriver.store(highlight);
        VitalActivity notebook = NotebookDriver.openNotebook(book, "page_ideas", R.id.ideas, 1);
        RecyclerView ideasList = notebook.findViewById(R.id.ideas);
        NotebookDriver.tap(ideasList.findViewHolderForAdapterPosition(0).itemView);
        IdeasActivity ideas = follow(notebook, IdeasActivity.class);
        ideas.findViewById(R.id.three_dots_frame).performClick();
        AppDriver.chooseRowInDialog(R.string.edit);
        View page = ideas.fragmentAt(0).requireView();
        ((ViewRichEditText) page.findViewById(R.id.content)).sendRequest(RequestType.FROM_HIGHLIGHTS);

        TextFromHighlightsActivity picker = follow(ideas, TextFromHighlightsActivity.class);
        RecyclerView highlights = picker.findViewById(R.id.highlights);
        AppDriver.waitUntil("the highlight listed", () -> highlights.getChildCount() == 1);
        NotebookDriver.tap(highlights.getChildAt(0));
        AppDriver.waitUntil("the highlight selected", () -> picker.getString(R.string.one_highlight_selected)
            .contentEquals(((TextView) picker.findViewById(R.id.status)).getText()));
        picker.findViewById(R.id.multi_select_add).performClick();
        handBack(ideas, picker);
        ideas.findViewById(R.id.save).performClick();
        AppDriver.waitUntil("the idea saved with the highlight", () -> String.valueOf(
            DocumentStore.getInstance().read(idea.getDocumentId()).get("contentHtml")).contains("Habits compound"));
    }

    /** Writes a highlight on the input screen and saves it. */
    private static void writeHighlight(InputActivity input, String text) {
        input.findViewById(R.id.write).performClick();
        InputWriteScreen write = AppDriver.waitForScreen(input, InputWriteScreen.class);
        ((EditText) write.requireView().findViewById(R.id.content)).setText(text);
        write.requireView().findViewById(R.id.save).performClick();
    }

    /**
     * Input opened from its intent without a book (nothing in the app opens it so): the first highlight's book is
     * picked from the list and kept for an hour; the next highlight only confirms it.
     */
    @Test
    public void highlightWithoutABookGoesToTheBookPickedBefore() {
        AppDriver.launchSetUpUser("pick@mail.example");
        Vital book = (Vital) AppDriver.app().getSessionManager().getVitals().get(0);
        InputActivity first = AppDriver.start(InputActivity.class, InputActivity.createIntent(AppDriver.app(), "main", null));
        writeHighlight(first, "First thought");
        RecyclerView books = AppDriver.waitForScreen(first, InputSelectBookFragment.class).requireView().findViewById(R.id.books);
        AppDriver.waitUntil("the books listed", () -> books.getChildCount() == 1);
        books.getChildAt(0).performClick();
        AppDriver.waitUntil("the first highlight handed back", first::isFinishing);
        assertEquals(book.getDocumentId(), InputActivity.parseReturnVital(Shadows.shadowOf(first).getResultIntent()).getDocumentId());

        InputActivity next = AppDriver.start(InputActivity.class, InputActivity.createIntent(AppDriver.app(), "main", null));
        writeHighlight(next, "Second thought");
        View confirm = AppDriver.waitForScreen(next, ConfirmBookScreen.class).requireView();
        assertEquals("Book One", ((TextView) confirm.findViewById(R.id.title)).getText().toString());
        confirm.findViewById(R.id.save).performClick();
        AppDriver.waitUntil("the next highlight handed back", next::isFinishing);
        Intent result = Shadows.shadowOf(next).getResultIntent();
        assertEquals("Second thought", InputActivity.parseReturnText(result));
        assertEquals(book.getDocumentId(), InputActivity.parseReturnVital(result).getDocumentId());
    }

    /**
     * A picture from the camera is cropped to the frame, its raw copy uploaded, and kept as an image highlight. CameraView
     * takes no picture on this host: the shutter is tapped, then the picture is handed over as its listener does.
     */
    @Test
    public void cameraPictureIsKeptAsAnImageHighlight() {
        VitalActivity notebook = openEmptyNotebook();
        notebook.findViewById(R.id.add).performClick();
        InputActivity input = follow(notebook, InputActivity.class);
        input.findViewById(R.id.take_photo).performClick();
        Bitmap page = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        input.processCameraPicture(page, 0);
        InputPhotoBranchFragment branch = AppDriver.waitForScreen(input, InputPhotoBranchFragment.class);
        File raw = new File(AppDriver.app().getFilesDir(), "storage/highlights_raw");
        AppDriver.waitUntil("the raw photo uploaded", raw::isDirectory);
        branch.requireView().findViewById(R.id.keep_image).performClick();
        AppDriver.waitUntil("the image handed back", input::isFinishing);
        handBack(notebook, input);

        Map<String, Object> highlight = storedOne("highlights/");
        assertTrue(String.valueOf(highlight.get("imageUrl")), highlight.get("imageUrl") != null);
    }
}
