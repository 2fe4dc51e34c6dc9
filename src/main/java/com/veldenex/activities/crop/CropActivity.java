/*
 * Lets the user crop and rotate an image file and hands the result back to the caller.
 * createIntent packs the file path, an aspect-ratio flag and an analytics context, and onCreate
 * loads the file into the CropImageView asynchronously and wires the buttons. Done starts an
 * asynchronous crop whose callback stores the bitmap in the static pendingBitmap and finishes with
 * RESULT_OK, so the caller reads the image through takePendingBitmap rather than from the result
 * intent. Cancel or a failed image load finishes with RESULT_CANCELED.
 */
package com.veldenex.activities.crop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.veldenex.core.analytics.Analytics;
import com.veldenex.core.analytics.AnalyticsContext;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.underline.booktracker.R;

import app.ui2.BaseActivity;
import app.util.ViewUtils;

import java.io.File;

public class CropActivity extends BaseActivity {

    File imageFile;
    CropImageView cropView;
    View cancelButton, doneButton;
    View rotateLeftButton, rotateRightButton;
    /**
     * Static hand-off slot for the cropped bitmap, shared by all instances; it stays set until a
     * caller takes it.
     */
    static Bitmap pendingBitmap;


    /**
     * With take false the bitmap is only peeked and stays stored; with true the slot is cleared,
     * so a later call returns null.
     */
    public static Bitmap takePendingBitmap(boolean take) {
        Bitmap bitmap = pendingBitmap;
        if (take) pendingBitmap = null;
        return bitmap;
    }


    public static Intent createIntent(Context context, AnalyticsContext analyticsContext, String cropFile, boolean constrainAspectRatioToScreen) {
        Intent intent = new Intent(context, CropActivity.class);
        intent.putExtra("file", cropFile);
        intent.putExtra("screen_aspect_ratio", constrainAspectRatioToScreen);
        intent.putExtra("analytics_context", analyticsContext);
        return intent;
    }

    protected int getLayoutId() {
        return R.layout.activity_crop;
    }

    @Override
    protected void initViews() {
        contentView = LayoutInflater.from(this).inflate(getLayoutId(), null);
    }

    @Override
    public String getWatchDogPrefix() {
        return "CropActivity";
    }

    @Override
    public String getScreenId() {
        return "crop";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        cropView = (CropImageView) findViewById(R.id.crop);
        cancelButton = findViewById(R.id.cancel);
        doneButton = findViewById(R.id.done);
        rotateLeftButton = findViewById(R.id.rotate_left);
        rotateRightButton = findViewById(R.id.rotate_right);

        imageFile = new File(getIntent().getStringExtra("file"));
        boolean screenAspectRatio = getIntent().getBooleanExtra("screen_aspect_ratio", false);
        // The parceled context is read, then replaced by a new AnalyticsContext built from it and
        // named with this screen's id, so clicks here are logged under crop.
        analyticsContextValue = (AnalyticsContext) getIntent().getParcelableExtra("analytics_context");
        (analyticsContextValue = new AnalyticsContext(analyticsContextValue)).setName(getScreenId());

        if (screenAspectRatio) {
            // Sets the crop frame to the screen's proportions; for example, a 1080 by 1920 pixel
            // screen gives a 9:16 frame.
            cropView.setAspectRatio(ViewUtils.getScreenWidth(this), ViewUtils.getScreenHeight(this));
        }

        cropView.setShowProgressBar(false);

        cropView.setOnSetImageUriCompleteListener(new CropImageView.OnSetImageUriCompleteListener() {
            @Override
            public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
                // Callbacks can arrive after the activity has ended, so they are ignored once it
                // is no longer alive.
                if (!isAlive()) return;

                setWorkingVisible(false);
                // A load error ends the screen as cancelled; on success only the working indicator
                // is hidden.
                if (error != null) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });

        cropView.setOnCropImageCompleteListener(new CropImageView.OnCropImageCompleteListener() {
            @Override
            public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
                if (!isAlive()) return;

                // No result data is sent; the bitmap travels through pendingBitmap instead.
                setResult(RESULT_OK, null);

                pendingBitmap = result.getBitmap();
                finish();

            }
        });

        cropView.setImageUriAsync(Uri.fromFile(imageFile));
        // The working indicator stays up until the load callback hides it.
        setWorkingVisible(true);


        rotateLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().logClick(Analytics.ClickId.left, getAnalyticsContext());

                // Each press turns the image a quarter turn; the two rotate buttons differ only in
                // sign and click id.
                cropView.rotateImage(-90);
            }
        });

        rotateRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().logClick(Analytics.ClickId.right, getAnalyticsContext());

                cropView.rotateImage(90);
            }
        });

        cancelButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Analytics.getInstance().logClick(Analytics.ClickId.cancel, getAnalyticsContext());
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        doneButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Analytics.getInstance().logClick(Analytics.ClickId.done, getAnalyticsContext());

                setWorkingVisible(true);
                // The cropped bitmap arrives in the crop-complete listener, which also finishes
                // the activity.
                cropView.getCroppedImageAsync();
            }
        });


    }
}
