// Stand-in for Android Image Cropper (com.theartofdev.edmodo.cropper, not served by any registry here):
// a view that shows a picture loaded from a Uri under a crop frame the user drags, turns it, and crops
// it to the frame, with the members its callers use.
package com.theartofdev.edmodo.cropper;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CropImageView extends FrameLayout {

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /** The outcome of {@link #getCroppedImageAsync()}: the cropped picture, null when none was loaded. */
    public static class CropResult {
        private final Bitmap bitmap;

        CropResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    /** Loads and crops run one after another, off the main thread. */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "CropImageView");
        thread.setDaemon(true);
        return thread;
    });

    /** A loaded picture is scaled down by powers of two until its longer side is at most this. */
    private static final int MAX_SIDE = 2048;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ProgressBar progressBar;
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix imageMatrix = new Matrix();
    private final RectF imageOnScreen = new RectF();
    private final RectF frameOnScreen = new RectF();

    private Bitmap bitmap;
    /** The crop frame, in the bitmap's pixels. */
    private final RectF cropRect = new RectF();
    /** Both above 0: the frame keeps this ratio of width to height. */
    private int aspectRatioX;
    private int aspectRatioY;
    private boolean showProgressBar = true;
    private OnSetImageUriCompleteListener onSetImageUriCompleteListener;
    private OnCropImageCompleteListener onCropImageCompleteListener;

    private boolean movingFrame;
    private boolean draggingLeft, draggingTop, draggingRight, draggingBottom;
    private float lastTouchX, lastTouchY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        dimPaint.setColor(Color.argb(136, 0, 0, 0));
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        if (bitmap != null) {
            resetCropRect();
            invalidate();
        }
    }

    /** Whether a progress bar shows while a picture loads. */
    public void setShowProgressBar(boolean showProgressBar) {
        this.showProgressBar = showProgressBar;
        if (!showProgressBar) progressBar.setVisibility(GONE);
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        onSetImageUriCompleteListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        onCropImageCompleteListener = listener;
    }

    /**
     * Reads the picture off the main thread, turned upright by its EXIF orientation, then shows it with
     * the frame reset and tells the listener (with the error when it could not be read).
     */
    public void setImageUriAsync(final Uri uri) {
        if (showProgressBar) progressBar.setVisibility(VISIBLE);
        final ContentResolver resolver = getContext().getContentResolver();
        worker.execute(() -> {
            Bitmap loaded = null;
            Exception error = null;
            try {
                loaded = decode(resolver, uri);
            } catch (Exception e) {
                error = e;
            }
            final Bitmap result = loaded;
            final Exception failure = error;
            mainHandler.post(() -> {
                progressBar.setVisibility(GONE);
                if (result != null) {
                    bitmap = result;
                    resetCropRect();
                    invalidate();
                }
                if (onSetImageUriCompleteListener != null) {
                    onSetImageUriCompleteListener.onSetImageUriComplete(this, uri, failure);
                }
            });
        });
    }

    /** Turns the picture clockwise by the given degrees (negative: counter-clockwise); the frame resets. */
    public void rotateImage(int degrees) {
        if (bitmap == null) return;
        bitmap = rotate(bitmap, degrees);
        resetCropRect();
        invalidate();
    }

    /** Crops the picture shown now to the frame off the main thread, then hands the result to the listener. */
    public void getCroppedImageAsync() {
        final Bitmap source = bitmap;
        final Rect frame = new Rect();
        cropRect.round(frame);
        worker.execute(() -> {
            Bitmap cropped = null;
            if (source != null && frame.intersect(0, 0, source.getWidth(), source.getHeight())) {
                cropped = Bitmap.createBitmap(source, frame.left, frame.top, frame.width(), frame.height());
            }
            final CropResult result = new CropResult(cropped);
            mainHandler.post(() -> {
                if (onCropImageCompleteListener != null) onCropImageCompleteListener.onCropImageComplete(this, result);
            });
        });
    }

    private static Bitmap decode(ContentResolver resolver, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded;
        try (InputStream in = resolver.openInputStream(uri)) {
            decoded = BitmapFactory.decodeStream(in, null, options);
        }
        if (decoded == null) throw new IOException("Not a picture: " + uri);
        int degrees;
        try (InputStream in = resolver.openInputStream(uri)) {
            degrees = new ExifInterface(in).getRotationDegrees();
        }
        return degrees == 0 ? decoded : rotate(decoded, degrees);
    }

    private static Bitmap rotate(Bitmap source, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /** The whole picture, or with an aspect ratio the largest centred frame of that ratio. */
    private void resetCropRect() {
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        cropRect.set(0, 0, width, height);
        if (aspectRatioX > 0 && aspectRatioY > 0) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            if (width / height > ratio) {
                cropRect.inset((width - height * ratio) / 2, 0);
            } else {
                cropRect.inset(0, (height - width / ratio) / 2);
            }
        }
    }

    /** Fits the picture into the view, centred; returns the scale from bitmap to view pixels. */
    private float updateImageMatrix() {
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2,
                (getHeight() - bitmap.getHeight() * scale) / 2);
        imageOnScreen.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        imageMatrix.mapRect(imageOnScreen);
        imageMatrix.mapRect(frameOnScreen, cropRect);
        return scale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        updateImageMatrix();
        canvas.drawBitmap(bitmap, imageMatrix, null);
        RectF image = imageOnScreen;
        RectF frame = frameOnScreen;
        canvas.drawRect(image.left, image.top, image.right, frame.top, dimPaint);
        canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, dimPaint);
        canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, dimPaint);
        canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, dimPaint);
        canvas.drawRect(frame, framePaint);
    }

    /**
     * A touch near an edge of a free frame drags that edge (two at a corner); a touch inside the frame
     * moves it. The frame stays on the picture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) return false;
        float scale = updateImageMatrix();
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF frame = frameOnScreen;
                float slop = 24 * getResources().getDisplayMetrics().density;
                if (x < frame.left - slop || x > frame.right + slop || y < frame.top - slop || y > frame.bottom + slop) {
                    return false;
                }
                boolean free = aspectRatioX <= 0 || aspectRatioY <= 0;
                draggingLeft = free && Math.abs(x - frame.left) < slop;
                draggingRight = free && !draggingLeft && Math.abs(x - frame.right) < slop;
                draggingTop = free && Math.abs(y - frame.top) < slop;
                draggingBottom = free && !draggingTop && Math.abs(y - frame.bottom) < slop;
                boolean draggingEdge = draggingLeft || draggingRight || draggingTop || draggingBottom;
                movingFrame = !draggingEdge && frame.contains(x, y);
                if (!draggingEdge && !movingFrame) return false;
                getParent().requestDisallowInterceptTouchEvent(true);
                lastTouchX = x;
                lastTouchY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                dragFrame((x - lastTouchX) / scale, (y - lastTouchY) / scale);
                lastTouchX = x;
                lastTouchY = y;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private void dragFrame(float dx, float dy) {
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        if (movingFrame) {
            cropRect.offset(clamp(dx, -cropRect.left, width - cropRect.right), clamp(dy, -cropRect.top, height - cropRect.bottom));
            return;
        }
        float minSide = Math.min(width, height) / 10;
        if (draggingLeft) cropRect.left = clamp(cropRect.left + dx, 0, cropRect.right - minSide);
        if (draggingRight) cropRect.right = clamp(cropRect.right + dx, cropRect.left + minSide, width);
        if (draggingTop) cropRect.top = clamp(cropRect.top + dy, 0, cropRect.bottom - minSide);
        if (draggingBottom) cropRect.bottom = clamp(cropRect.bottom + dy, cropRect.top + minSide, height);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
