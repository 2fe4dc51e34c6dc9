/*
 * Runs one text-capture request at a time: live speech recognition, a camera photo, a gallery
 * image or an image URL, and turns the outcome into a callback plus an analytics event. start or
 * startFromUrl records the request in the static pending fields and launches an intent through the
 * given fragment. Camera, gallery and downloaded images are then sent on to OcrActivity. The
 * fragment must pass its results to onActivityResult so the OCR or speech text reaches
 * reportSuccess. reportSuccess and reportError both clear the shared pending state, which frees
 * the class for the next request.
 */
package app.util;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.veldenex.MainApplication;
import com.veldenex.activities.ocr.OcrActivity;
import com.veldenex.core.analytics.Analytics;
import com.veldenex.core.analytics.AnalyticsContext;
import com.veldenex.core.db.BVDocument;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.underline.booktracker.R;

import data.request.RequestListener;
import data.request.RequestManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Provides live speech to text (V2T), photo shot/picked text recognition and remote image OCR,
 * and reports their results.
 */
public class TextCapture
{
    /**
     * Receives the outcome of a request; source is whatever pendingSource held when the outcome
     * was reported, so it can be null if no request was pending.
     */
    public static interface TextCallback
    {
        void onTextRecognized(Context context, RequestType source, String text);

        void onTextFailed(Context context, RequestType source, Throwable failure);
    }

    /**
     * Picks the error event that reportError logs; a null source maps to out_of_memory, and a type
     * with no case gives null, which makes reportError skip logging.
     */
    static Analytics.ErrorEvent errorEventFor(RequestType source)
    {
        if (source == null)
            return Analytics.ErrorEvent.out_of_memory;
        switch (source)
        {
            case V2T_FROM_LIVE:
                return Analytics.ErrorEvent.v2t_fail;
            case S2T_FROM_CAMERA:
                return Analytics.ErrorEvent.s2t_camera_fail;
            case S2T_FROM_GALLERY:
                return Analytics.ErrorEvent.s2t_gallery_fail;
            case S2T_FROM_URL:
                return Analytics.ErrorEvent.s2t_url_fail;
        }
        return null;
    }

    /**
     * Picks the success event that reportSuccess logs; a type with no case gives null, and nothing
     * is logged.
     */
    static Analytics.SuccessEvent successEventFor(RequestType source)
    {
        switch (source)
        {
            case V2T_FROM_LIVE:
                return Analytics.SuccessEvent.v2t_success;
            case S2T_FROM_CAMERA:
                return Analytics.SuccessEvent.s2t_camera_success;
            case S2T_FROM_GALLERY:
                return Analytics.SuccessEvent.s2t_gallery_success;
            case S2T_FROM_URL:
                return Analytics.SuccessEvent.s2t_url_success;
        }
        return null;
    }

    /** Check if speech recognition is supported. */
    public static boolean hasSpeechRecognizer(Context context)
    {
        try
        {
            Intent speechTest = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            // Supported only if at least one activity resolves the recognize-speech intent; any
            // exception while querying the package manager also counts as unsupported.
            List<ResolveInfo> resolvedActivities = context.getPackageManager().queryIntentActivities(speechTest, 0);
            if (resolvedActivities.size() == 0)
                return false;
        }
        catch (Throwable t)
        {
            return false;
        }
        return true;
    }

    /* Utilities for the launching of the different text inputs i.e. intents */

    private static void launchCamera(AnalyticsContext analytics, Context context, LoginView fragment, TextCallback callback)
    {
        /* Build the intent to launch a photo recognition. */
        try
        {
            // The photo path is kept in pendingFile because the camera writes into it and
            // onActivityResult reads it back under request code 780 to start OCR.
            pendingFile = ((MainApplication) context.getApplicationContext()).getRepository().createImageFile(context, ".jpg");
            Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera app gets a content Uri from this FileProvider authority rather than a raw
            // path; getUriForFile throws if the authority or file location is not configured, and
            // that is reported below.
            Uri photoURI = FileProvider.getUriForFile(context, "com.underline.booktracker.fileprovider", pendingFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            fragment.startActivityForResult(cameraIntent, 780);
        }
        catch (Throwable t)
        {
            // A failure before launch reports an error and clears the pending state, so start can
            // be called again.
            reportError(analytics, callback, context, pendingSource, fragment, t);
        }
    }

    private static void launchGallery(AnalyticsContext analytics, Context context, LoginView fragment, TextCallback callback)
    {
        try
        {
            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            // Any image type may be picked; its Uri comes back as the result data under request
            // code 781.
            galleryIntent.setType("image/*");
            fragment.startActivityForResult(galleryIntent, 781);
        }
        catch (Throwable t)
        {
            reportError(analytics, callback, context, pendingSource, fragment, t);
        }
    }

    private static void launchOcr(AnalyticsContext analytics, Context context, Uri uri, LoginView fragment, TextCallback callback)
    {
        try
        {
            // The image Uri is passed as a string; the recognized text returns under request code
            // 782 in the out_text extra.
            Intent ocrIntent = OcrActivity.createIntent(context, analytics, uri.toString());
            fragment.startActivityForResult(ocrIntent, 782);
        }
        catch (Throwable t)
        {
            reportError(analytics, callback, context, pendingSource, fragment, t);
        }
    }

    private static void launchSpeech(AnalyticsContext analytics, Context context, LoginView fragment, TextCallback callback)
    {
        try
        {
            Intent speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            // The device default locale is passed as a language tag, and a free-form model with
            // partial results is requested.
            speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
            speechIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
            speechIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, context.getString(R.string.s2t_prompt));
            speechIntent.putExtra("calling_package", context.getPackageName());
            // Matches come back under request code 783 as a list in EXTRA_RESULTS, and
            // onActivityResult uses its first entry.
            fragment.startActivityForResult(speechIntent, 783);
        }
        catch (Throwable t)
        {
            reportError(analytics, callback, context, pendingSource, fragment, t);
        }
    }

    /* Utilities to transmit the result to the callback */

    private static void reportError(AnalyticsContext analytics, TextCallback callback, Context context, RequestType source, LoginView fragment, Throwable t)
    {
        try
        {
            // The callback runs before logging, so a failure in analytics cannot keep the caller
            // from hearing about the error.
            if (callback != null)
                callback.onTextFailed(context, source, t);

            Analytics.ErrorEvent event = errorEventFor(source);
            if (event != null)
                Analytics.getInstance().log(event, analytics, t.getMessage());
        }
        catch (Throwable i)
        {
            // If the callback or logging throws, the exception is recorded in Crashlytics and the
            // pending fields are cleared even when recording throws as well.
            try
            {
                FirebaseCrashlytics.getInstance().recordException(i);
            }
            finally
            {
                pendingSource = null;
                pendingTag = null;
                pendingFile = null;
                pendingText = null;
            }
        }
        // Clearing all four fields releases the single-request check in start.
        pendingSource = null;
        pendingTag = null;
        pendingFile = null;
        pendingText = null;
    }

    private static void reportSuccess(AnalyticsContext analytics, TextCallback callback, Context context, RequestType source, LoginView fragment, String text)
    {
        try
        {
            // Here the callback also runs first; the word and character counts of the text are
            // logged only after the caller has it.
            callback.onTextRecognized(context, source, text);

            Analytics.SuccessEvent event = successEventFor(source);
            if (event != null)
                Analytics.getInstance().log(event, analytics, Analytics.getNumWords(text), text.length());
        }
        catch (Throwable t)
        {
            // A throw from the callback or logging is recorded in Crashlytics, and the finally
            // block clears the pending fields either way.
            try
            {
                FirebaseCrashlytics.getInstance().recordException(t);
            }
            finally
            {
                pendingTag = null;
                pendingSource = null;
                pendingFile = null;
                pendingText = null;
            }
        }
        pendingTag = null;
        pendingSource = null;
        pendingFile = null;
        pendingText = null;
    }

    /* Utilities for pending request */

    static RequestType pendingSource;
    /**
     * Tag of the current request, set together with pendingSource and cleared with it.
     */
    static String pendingTag;
    /**
     * Where the camera writes its photo, or where a URL request downloads its image.
     */
    static File pendingFile;
    /**
     * URL of a URL request, handed to the download task.
     */
    static String pendingText;

    /**
     * Forwards to {@link #launchOcr} for the download callback.
     */
    static void launchOcrFromUri(AnalyticsContext analytics, Context context, Uri uri, LoginView fragment, TextCallback callback)
    {
        launchOcr(analytics, context, uri, fragment, callback);
    }

    /**
     * Forwards to {@link #reportError} for the download callback.
     */
    static void reportFailure(AnalyticsContext analytics, TextCallback callback, Context context, RequestType source, LoginView fragment, Throwable t)
    {
        reportError(analytics, callback, context, source, fragment, t);
    }

    /**
     * Launch an input activity that returns its string result asynchronously. Reports its status and results through
     * {@link TextCallback}.
     *
     * @param requestTag   tag of the request.
     * @param analytics    for user behavior analysis.
     * @param context      Context required by the intent.
     * @param source       source of the request to discriminate between the possible inputs.
     * @param fragment     starts the activity for the result.
     * @param callback     result listener to post the result to.
     */
    public static void start(String requestTag, AnalyticsContext analytics, Context context, RequestType source, LoginView fragment, TextCallback callback)
    {
        // Results are matched through the static pending fields, so only one request may run; a
        // second call just shows a toast and leaves the first request as it is.
        if (pendingSource != null)
        {
            Toast.makeText(context, R.string.working_on_another_request, Toast.LENGTH_SHORT).show();
            return;
        }
        // The source is stored before launching so that a launch failure, and later the activity
        // result, are reported against it.
        pendingSource = source;
        pendingTag = requestTag;
        switch (source)
        {
            case V2T_FROM_LIVE:
                launchSpeech(analytics, context, fragment, callback);
                break;
            case S2T_FROM_CAMERA:
                launchCamera(analytics, context, fragment, callback);
                break;
            case S2T_FROM_GALLERY:
                launchGallery(analytics, context, fragment, callback);
                break;
            case S2T_FROM_URL:
            default:
                // Nothing is launched here (a URL goes through startFromUrl), so the request
                // fails at once and the pending state is cleared.
                reportError(analytics, callback, context, source, fragment, new IllegalArgumentException(source.name()));
                break;
        }
    }

    /**
     * Do the steps required to start an OCR {@link Intent} on an image URL. A local
     * <code>file://</code> URL is used directly, anything else is downloaded first.
     */
    public static void startFromUrl(String tag, AnalyticsContext analytics, Context context, String url, File downloadToFile, LoginView fragment, TextCallback callback)
    {
        try
        {
            // Unlike start, this does not check for a pending request; it overwrites the pending
            // fields.
            pendingSource = RequestType.S2T_FROM_URL;
            pendingTag = tag;
            pendingFile = downloadToFile;
            pendingText = url;
            if (url.startsWith("file://"))
            {
                launchOcr(analytics, context, Uri.parse(url), fragment, callback);
                return;
            }
            // The download task is submitted to RequestManager with a listener that carries the
            // request on to OCR or to an error.
            RequestManager.getInstance().submit(FileDownloader.createDownloadTask("TextInputUtils", context, pendingText, pendingFile)
                    .addListener(new RequestListener<BVDocument>()
                    {
                        @Override
                        public void onSuccess(final BVDocument document)
                        {
                            // OCR gets the Uri of the downloaded file, not the original URL.
                            launchOcrFromUri(analytics, context, Uri.fromFile(downloadToFile), fragment, callback);
                        }

                        @Override
                        public void onError(BVDocument document, Throwable t)
                        {
                            // pendingSource is read when the error arrives, so it reflects the
                            // request pending at that moment.
                            reportFailure(analytics, callback, context, pendingSource, fragment, t);
                        }
                    }));
        }
        catch (Throwable t)
        {
            // A null url throws at startsWith and is reported here.
            reportError(analytics, callback, context, pendingSource, fragment, t);
        }
    }

    /**
     * Handles the result of an activity launched by this class.
     *
     * @return whether the result was handled.
     */
    public static boolean onActivityResult(AnalyticsContext analytics, Context context, int requestCode, int resultCode, Intent intent, LoginView fragment, TextCallback callback)
    {
        // A RESULT_OK result carries the request on; any other result code for one of the four
        // request codes ends the request with an error.
        if (RESULT_OK == resultCode)
        {
            try
            {
                switch (requestCode)
                {
                    case 780:
                        // If pendingFile is null, nothing is launched and no callback runs, yet
                        // the result still counts as handled.
                        if (pendingFile != null)
                        {
                            launchOcr(analytics, context, Uri.fromFile(pendingFile), fragment, callback);
                        }
                        return true;
                    case 781:
                        Uri returnUri = null;
                        try
                        {
                            // A null result Intent throws here and is reported instead of reaching
                            // OCR.
                            returnUri = intent.getData();
                        }
                        catch (Throwable t)
                        {
                            reportError(analytics, callback, context, pendingSource, fragment, t);
                            return true;
                        }
                        // A null Uri makes launchOcr throw at toString, and launchOcr reports that
                        // as an error.
                        launchOcr(analytics, context, returnUri, fragment, callback);
                        return true;
                    case 782:
                        String path = null;
                        try
                        {
                            // The OCR activity returns the recognized text itself in out_text; a
                            // missing extra is treated as a failure.
                            path = intent.getStringExtra("out_text");
                            if (path == null)
                                throw new IllegalStateException("No text");
                        }
                        catch (Throwable t)
                        {
                            reportError(analytics, callback, context, pendingSource, fragment, t);
                            return true;
                        }
                        reportSuccess(analytics, callback, context, pendingSource, fragment, path);
                        return true;
                    case 783:
                        try
                        {
                            // A missing or empty match list throws at get(0) and is reported as an
                            // error.
                            ArrayList<String> matches = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                            reportSuccess(analytics, callback, context, pendingSource, fragment, matches.get(0));
                        }
                        catch (Throwable t)
                        {
                            reportError(analytics, callback, context, pendingSource, fragment, t);
                        }
                        return true;
                }
            }
            catch (Throwable t)
            {
            }
            // Reached for request codes this class did not launch, or when a step above throws;
            // false lets the caller handle the result.
            return false;
        }
        switch (requestCode)
        {
            case 780:
            case 781:
            case 782:
            case 783:
            {
                // Callers can tell a cancel from another failure by the message: RESULT_CANCELED
                // gives Canceled, any other code gives Error.
                String message = (RESULT_CANCELED == resultCode) ? "Canceled" : "Error";
                try
                {
                    reportError(analytics, callback, context, pendingSource, fragment, new Throwable(message));
                    return true;
                }
                catch (Throwable t)
                {
                }
            }
        }
        // Reached for other request codes, or when reportError itself throws, in which case the
        // result is reported as unhandled.
        return false;
    }

    /**
     * A reusable filter to get rid of hyphenated line breaks and merge all lines.
     * It returns the default value when the argument text is <code>null</code> or empty.
     */
    public static String cleanText(String input, boolean withoutHyphen, boolean mergeLine, String defaultText)
    {
        // Example with both flags: exam-, newline, ple, newline, text becomes example text; the
        // hyphen pass runs first, so a hyphenated break is joined and not turned into a space.
        if (TextUtils.isEmpty(input))
            return defaultText;
        String output = input;
        if (withoutHyphen)
            output = input.replaceAll("-\\n", "");
        return mergeLine ? output.replace("\n", " ") : output;
    }
}
