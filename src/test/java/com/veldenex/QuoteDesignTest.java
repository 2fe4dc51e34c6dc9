package com.veldenex;

import static com.veldenex.NotebookDriver.started;
import static com.veldenex.NotebookDriver.storedOne;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.underline.booktracker.R;
import com.veldenex.activities.crop.CropActivity;
import com.veldenex.activities.quote_new.NewQuoteActivity;
import com.veldenex.activities.quote_new.template.NewQuoteTemplateActivity;
import com.veldenex.core.db.documents.Vital;
import com.veldenex.views.ViewKeywords;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import page.quotetemplate.PageQuoteTemplateFragment;

/**
 * Quote templates for a text (opened from their intent): one customised with a gallery photo and saved, one with a
 * picture found for the text's keywords, one shared.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteDesignTest {

    private Vital book;
    private NewQuoteTemplateActivity templates;

    @Before
    public void templatesForAText() {
        AppDriver.launchSetUpUser("design@mail.example");
        Shadows.shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        book = (Vital) AppDriver.app().getSessionManager().getVitals().get(0);
        templates = AppDriver.start(NewQuoteTemplateActivity.class,
            NewQuoteTemplateActivity.newIntent(AppDriver.app(), book, "Small steps"));
    }

    private PageQuoteTemplateFragment firstPage() {
        PageQuoteTemplateFragment[] page = new PageQuoteTemplateFragment[1];
        AppDriver.waitUntil("the first template", () -> {
            for (Fragment fragment : templates.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof PageQuoteTemplateFragment && ((PageQuoteTemplateFragment) fragment).getPageIndex() == 0) {
                    page[0] = (PageQuoteTemplateFragment) fragment;
                }
            }
            return page[0] != null && page[0].getView() != null;
        });
        return page[0];
    }

    @Test
    public void templateCustomisedWithAGalleryPhotoIsSavedAsAQuote() throws Exception {
        File photo = new File(AppDriver.app().getCacheDir(), "sky.jpg");
        Bitmap sky = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        sky.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            sky.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        firstPage().requireView().findViewById(R.id.customize).performClick();
        NewQuoteActivity design = AppDriver.follow(templates, NewQuoteActivity.class);
        // Robolectric shows no soft keyboard: its opening and closing, as the screen's layout reports them
        design.onKeyboardToggled(true, 600);
        design.onKeyboardToggled(false, 0);
        design.findViewById(R.id.option_background).performClick();
        design.findViewById(R.id.camera).performClick();
        AppDriver.chooseRowInDialog(R.string.image_picker_gallery_btn);
        Intent pick = Shadows.shadowOf(design).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Shadows.shadowOf(design).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        CropActivity crop = AppDriver.follow(design, CropActivity.class);
        AppDriver.waitUntil("the photo in the crop frame", () -> !crop.isWorkingVisible());
        crop.findViewById(R.id.done).performClick();
        AppDriver.waitUntil("the crop done", crop::isFinishing);
        AppDriver.handBack(design, crop);
        File background = new File(AppDriver.app().getCacheDir(), "quote");
        AppDriver.waitUntil("the photo kept as the background", () -> background.list() != null && background.list().length == 2);
        // back closes the background panel
        design.findViewById(R.id.cancel).performClick();
        design.findViewById(R.id.save).performClick();
        AppDriver.chooseRowInDialog(R.string.yes);

        Map<String, Object> quote = storedOne("quote/");
        assertEquals(book.getDocumentId(), quote.get("vital"));
        assertTrue(String.valueOf(quote.get("content")).contains("Small steps"));
        started(design, com.veldenex.activities.main.MainActivity.class);
        AppDriver.waitUntil("the design closed", design::isFinishing);
        AppDriver.handBack(templates, design);
        assertTrue("the templates closed", templates.isFinishing());
    }

    /** The centre pixel of the picture an image view shows, or 0 while it shows none (or only its placeholder). */
    private static int shownColour(ImageView view) {
        Drawable shown = view.getDrawable();
        Bitmap picture = shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap() : null;
        return picture == null ? 0 : picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
    }

    /**
     * The design's background panel asks the back end for the text's keywords and their pictures; the picked picture
     * becomes the background, and saving the quote reports its download.
     */
    @Test
    public void keywordPicturePickedAsBackgroundIsReportedWhenSaved() throws Exception {
        firstPage().requireView().findViewById(R.id.customize).performClick();
        NewQuoteActivity design = AppDriver.follow(templates, NewQuoteActivity.class);
        design.onKeyboardToggled(true, 600);
        design.onKeyboardToggled(false, 0);
        design.findViewById(R.id.option_background).performClick();

        ViewKeywords keywords = design.findViewById(R.id.keywords);
        AppDriver.waitUntil("the keywords", () -> keywords.getKeyWords().size() == 2);
        assertEquals(Arrays.asList("small", "steps"), keywords.getKeyWords());
        RecyclerView pictures = design.findViewById(R.id.keywords_images);
        // the pictures tagged "steps": a mountain's and a forest path's, in the colours stubs/backend/photos.tsv gives them
        int mountain = Color.parseColor("#B0C4DE");
        AppDriver.waitUntil("the mountain's picture", () -> pictures.getAdapter().getItemCount() == 2 && pictures.getChildCount() > 0
            && shownColour(pictures.getChildAt(0).findViewById(R.id.image)) == mountain);
        assertEquals("both pictures side by side", 2, pictures.getChildCount());
        ImageView background = design.findViewById(R.id.background_image);
        assertNotEquals(mountain, shownColour(background));
        pictures.getChildAt(0).performClick();
        AppDriver.waitUntil("the mountain as the background", () -> shownColour(background) == mountain);

        design.findViewById(R.id.cancel).performClick();
        design.findViewById(R.id.save).performClick();
        AppDriver.chooseRowInDialog(R.string.yes);
        storedOne("quote/");
        URL downloads = new URL(System.getProperty("backend.url") + "/api/unsplash/download/photo");
        AppDriver.waitUntil("the download reported", () -> {
            try (InputStream answer = downloads.openStream()) {
                return new String(answer.readAllBytes(), StandardCharsets.UTF_8).contains("\"mountain-peak\"");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    @Test
    public void templateIsSharedAsAnImage() {
        firstPage().requireView().findViewById(R.id.share).performClick();
        AppDriver.waitUntil("the share sheet", () -> {
            Intent next = Shadows.shadowOf(templates).peekNextStartedActivity();
            return next != null && Intent.ACTION_CHOOSER.equals(next.getAction());
        });
        Intent share = Shadows.shadowOf(templates).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(String.valueOf(share.getExtras()), share.getParcelableExtra(Intent.EXTRA_STREAM) != null);
    }
}
