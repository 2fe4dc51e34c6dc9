/*
 * Lets the user crop and rotate a photo, runs on-device text recognition on the crop and returns
 * the chosen text to the caller. createIntent passes the image URI string and an analytics
 * context, and onCreate loads the image into the crop view asynchronously and wires the buttons.
 * Pressing preview asks the crop view for the cropped bitmap; its completion callback stores the
 * bitmap and calls startOcr. startOcr feeds the bitmap to an ML Kit text recognizer and keeps the
 * raw result in recognizedText. The preview overlay re-renders that text through
 * TextCapture.cleanText whenever the word-break or one-line checks change. The done button returns
 * the cleaned text, or only its selected part, as "out_text" with RESULT_OK.
 */
package com.veldenex.activities.ocr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldenex.core.analytics.Analytics;
import com.veldenex.core.analytics.AnalyticsContext;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.underline.booktracker.R;

import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;

import com.google.mlkit.vision.common.InputImage;

import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import app.util.TextCapture;
import app.util.ViewUtils;
import app.util.ViewAnimations;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import app.ui2.BaseActivity;

public class OcrActivity extends BaseActivity {

    /**
     * "in_photo" is parsed with Uri.parse in onCreate, so it must be the URI string of the image.
     * "analytics_context" is read back as a Parcelable AnalyticsContext.
     */
    public static Intent createIntent(Context context, AnalyticsContext analyticsContext, String inPhoto) {
        Intent intent = new Intent(context, OcrActivity.class);
        intent.putExtra("in_photo", inPhoto);
        intent.putExtra("analytics_context", analyticsContext);

        return intent;
    }

    /**
     * Kept so that reset can reload the original image into the crop view.
     */
    Uri imageUri;
    /**
     * Raw recognizer output. It is null until the first recognition finishes and set to "" when
     * one fails. Every render of the preview starts from it, so toggling options never reruns
     * recognition.
     */
    String recognizedText;
    /**
     * Most recent cropped image, handed to the recognizer by startOcr.
     */
    Bitmap bitmap;

    View rootView;
    CropImageView cropView;
    View hintView;
    View cancelView;
    View resetView;
    View previewButton;
    View rotateLeftView;
    View rotateRightView;

    CheckedTextView wordBreakCheck;
    View wordBreakView;

    CheckedTextView oneLineCheck;
    View oneLineView;

    View previewDisplay;
    View previewCloseView;
    View previewDoneView;
    View previewDivider;
    TextView previewText;

    protected int getLayoutResId() {
        return R.layout.activity_ocr;
    }

    @Override
    protected void initViews() {
        LayoutInflater inflater = LayoutInflater.from(this);
        contentView = inflater.inflate(getLayoutResId(), null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = findViewById(R.id.root);
        cropView = findViewById(R.id.crop);
        cancelView = findViewById(R.id.cancel);
        resetView = findViewById(R.id.reset);
        previewButton = findViewById(R.id.preview);
        rotateLeftView = findViewById(R.id.rotate_left);
        rotateRightView = findViewById(R.id.rotate_right);
        hintView = findViewById(R.id.hint);
        previewDisplay = findViewById(R.id.preview_display);
        previewText = findViewById(R.id.preview_text);

        previewCloseView = findViewById(R.id.preview_close);
        previewDoneView = findViewById(R.id.preview_done);
        previewDivider = findViewById(R.id.preview_hor_line_1);

        wordBreakView = findViewById(R.id.word_break);
        wordBreakCheck = findViewById(R.id.check_word_break);
        oneLineView = findViewById(R.id.one_line);
        oneLineCheck = findViewById(R.id.check_one_line);

        // Fires after getCroppedImageAsync is called from the preview button. A failure while
        // reading the bitmap or starting recognition hides the overlay and the working indicator
        // and shows the generic OCR error.
        cropView.setOnCropImageCompleteListener(new CropImageView.OnCropImageCompleteListener() {
            @Override
            public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
                try {
                    bitmap = result.getBitmap();
                    startOcr();
                } catch (Throwable e) {
                    previewDisplay.setVisibility(View.GONE);
                    previewDisplay.setClickable(false);
                    setWorkingVisible(false);
                    showOcrError(e);
                }
            }
        });

        cropView.setShowProgressBar(false);
        // The crop view's own progress bar is off and the activity's working indicator is used
        // instead: it is turned on when loading starts and off here. A load error is recorded to
        // Crashlytics, reported, and closes the screen.
        cropView.setOnSetImageUriCompleteListener(new CropImageView.OnSetImageUriCompleteListener() {
            @Override
            public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
                if (!isAlive()) return;

                setWorkingVisible(false);
                if (error != null) {
                    FirebaseCrashlytics.getInstance().recordException(error);
                    showOcrError(error);
                    finish();
                }
            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                // The analytics context from the intent is copied into a new AnalyticsContext
                // whose name is set to this screen's id, "ocr".
                analyticsContextValue = extras.getParcelable("analytics_context");

                analyticsContextValue = getIntent().getParcelableExtra("analytics_context");
                analyticsContextValue = new AnalyticsContext(analyticsContextValue);
                analyticsContextValue.setName(getScreenId());

                imageUri = Uri.parse(extras.getString("in_photo"));

                cropView.setImageUriAsync(imageUri);
                setWorkingVisible(true);

            } catch (Throwable e) {
                // Any exception while reading the extras or starting the load ends the activity by
                // posting finish on the main thread 10 ms later, instead of calling it here. When
                // the intent has no extras, no image is loaded at all.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 10);
            }
        }

        rotateLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.getInstance().logClick(Analytics.ClickId.left, getAnalyticsContext());

                // Rotates the image in the crop view by -90 degrees; the right button rotates it
                // by +90.
                cropView.rotateImage(-90);
            }
        });

        rotateRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.getInstance().logClick(Analytics.ClickId.right, getAnalyticsContext());

                cropView.rotateImage(90);
            }
        });

        cancelView.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Analytics.getInstance().logClick(Analytics.ClickId.cancel, getAnalyticsContext());

                finish();
            }
        });

        resetView.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Analytics.getInstance().logClick(Analytics.ClickId.reset, getAnalyticsContext());

                // Reset reloads the image from imageUri and restores the default checks, word
                // break off and one line on. It then replays the entry animation.
                cropView.setImageUriAsync(imageUri);
                wordBreakCheck.setChecked(false);
                oneLineCheck.setChecked(true);

                ViewAnimations.cascadeChildren(rootView, View.class, new Runnable() {
                    @Override
                    public void run() {
                        // Once the children have cascaded in, the hint waits 2 s and then lowers
                        // its alpha by 1 over 1 s, taking it from 1 to 0 when it starts fully
                        // visible.
                        hintView.animate()
                                .setStartDelay(2000)
                                .alphaBy(-1)
                                .setDuration(1000)
                                .start();
                    }
                });
            }
        });

        previewButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Analytics.getInstance().logClick(Analytics.ClickId.preview, getAnalyticsContext());

                try {
                    // The result arrives in the crop-complete listener set above. An exception
                    // thrown here is swallowed, and nothing happens.
                    cropView.getCroppedImageAsync();

                } catch (Throwable e) {

                }
            }
        });

        previewCloseView.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Analytics.getInstance().logClick(Analytics.ClickId.preview_close, getAnalyticsContext());

                // Closing hides the overlay and makes it non-clickable again, so touches reach the
                // crop screen.
                previewDisplay.setVisibility(View.GONE);
                previewDisplay.setClickable(false);
            }
        });

        previewDoneView.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Analytics.getInstance().logClick(Analytics.ClickId.preview_close, getAnalyticsContext());

                try {
                    // Cleans recognizedText with the current options, with the word-break flag
                    // negated. The fourth argument is "" here, while every preview render passes
                    // "empty ...".
                    String text = TextCapture.cleanText(recognizedText, !wordBreakCheck.isChecked(), oneLineCheck.isChecked(), "");

                    int selStart = previewText.getSelectionStart();
                    int selEnd = previewText.getSelectionEnd();

                    // The selection offsets are ordered so that a selection dragged backwards
                    // still gives a valid range. For example, start 12 and end 4 become 4 and 12,
                    // and characters 4 to 11 are returned. TextView reports -1 when nothing is
                    // selected, and an empty selection keeps the whole cleaned text.
                    if(selStart > selEnd) {
                        int temp = selEnd;
                        selEnd = selStart;
                        selStart = temp;
                    }

                    // return only the selected part when there is a selection
                    if (selStart != -1 && selEnd != -1 && selStart != selEnd) {
                        text = previewText
                                .getText()
                                .subSequence(selStart, selEnd)
                                .toString();
                    }

                    Intent intent = new Intent();
                    intent.putExtra("out_text", text);

                    setResult(Activity.RESULT_OK, intent);

                    finish();
                } catch (Throwable e) {

                }
            }
        });

        oneLineView.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Analytics.getInstance().logClick(Analytics.ClickId.ocr_one_line, getAnalyticsContext());
                // Each toggle flips its check and re-renders the preview from recognizedText. A
                // checked word-break box passes false as cleanText's second argument, and a
                // checked one-line box passes true as its third.
                oneLineCheck.setChecked(!oneLineCheck.isChecked());

                previewText.setText(TextCapture.cleanText(recognizedText, !wordBreakCheck.isChecked(), oneLineCheck.isChecked(), "empty ..."));

            }
        });

        wordBreakView.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Analytics.getInstance().logClick(Analytics.ClickId.ocr_word_break, getAnalyticsContext());
                wordBreakCheck.setChecked(!wordBreakCheck.isChecked());

                previewText.setText(TextCapture.cleanText(recognizedText, !wordBreakCheck.isChecked(), oneLineCheck.isChecked(), "empty ..."));

            }
        });


        // On first display the children cascade in, and then the hint fades exactly as after a
        // reset.
        ViewAnimations.cascadeChildren(rootView, View.class, new Runnable() {
            @Override
            public void run() {
                hintView.animate()
                        .setStartDelay(2000)
                        .alphaBy(-1)
                        .setDuration(1000)
                        .start();
            }
        });
    }

    /**
     * Shows the same generic ocr_error message for every error; the throwable is not used.
     */
    void showOcrError(Throwable error) {
        Toast.makeText(OcrActivity.this, R.string.ocr_error, Toast.LENGTH_LONG).show();
    }

    /**
     * Opens the overlay with the wait message and hides close, done, both options and the divider
     * until recognition ends, so no result can be returned before text exists. Making the overlay
     * clickable lets it take touches instead of the views beneath it.
     */
    void startOcr() {
        previewDisplay.setVisibility(View.VISIBLE);
        previewDisplay.setClickable(true);

        previewText.setText(R.string.please_wait_ocr);
        previewCloseView.setVisibility(View.GONE);
        previewDoneView.setVisibility(View.GONE);
        wordBreakView.setVisibility(View.GONE);
        oneLineView.setVisibility(View.GONE);
        previewDivider.setVisibility(View.GONE);

        previewDisplay.startAnimation(AnimationUtils.loadAnimation(this, R.anim.ocr_in));

        // A rotation of 0 is passed, so the bitmap is read as the crop view returned it.
        InputImage image = InputImage.fromBitmap(bitmap, 0);

        // A new recognizer is made for each run with the default Latin options. It is closed in
        // both callbacks before the isAlive check, so it is released even when the activity is
        // gone.
        TextRecognizer ocr = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);

        OnSuccessListener<Text> listener = new OnSuccessListener<Text>() {
            @Override
            public void onSuccess(Text result) {
                ocr.close();
                if (!isAlive()) return;

                setWorkingVisible(false);

                recognizedText = result.getText();

                previewCloseView.setVisibility(View.VISIBLE);
                previewDoneView.setVisibility(View.VISIBLE);
                wordBreakView.setVisibility(View.VISIBLE);
                oneLineView.setVisibility(View.VISIBLE);
                previewDivider.setVisibility(View.VISIBLE);

                previewText.setText(TextCapture.cleanText(recognizedText, !wordBreakCheck.isChecked(), oneLineCheck.isChecked(), "empty ..."));
            }
        };

        setWorkingVisible(true);
        ocr.process(image)
                .addOnSuccessListener(listener)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        ocr.close();
                        if (!isAlive()) return;

                        FirebaseCrashlytics.getInstance().recordException(e);
                        setWorkingVisible(false);

                        // On failure the controls come back with empty text, so the user can still
                        // close the overlay or return an empty result. The error is recorded and
                        // shown as well.
                        recognizedText = "";
                        previewCloseView.setVisibility(View.VISIBLE);
                        previewDoneView.setVisibility(View.VISIBLE);
                        wordBreakView.setVisibility(View.VISIBLE);
                        oneLineView.setVisibility(View.VISIBLE);
                        previewDivider.setVisibility(View.VISIBLE);


                        previewText.setText(TextCapture.cleanText(recognizedText, !wordBreakCheck.isChecked(), oneLineCheck.isChecked(), "empty ..."));
                        showOcrError(e);
                    }
                });
    }

    /**
     * "ocr" also becomes the name of the analytics context set in onCreate.
     */
    @Override
    public String getScreenId() {
        return "ocr";
    }

    @Override
    public String getWatchDogPrefix() {
        return OcrActivity.class.getSimpleName();
    }

}
