/*
 * Provides static image helpers for Android: Picasso loading into an ImageView, with a transform
 * that shrinks any bitmap whose side exceeds maxTextureSize; background resize, rotate and save
 * jobs, each a Task subclass wrapped in a Request; and a camera, gallery and crop flow driven by
 * startActivityForResult. The pick flow shares the static pending fields. requestImageFrom and
 * startImageCrop claim them only while pendingSource is null. onActivityResult sends results for
 * request codes 778 and 779 on to the crop screen under 785. notifySuccess and notifyFailure
 * report to the listener and to analytics, then clear the fields. Each background job does its
 * work on a new Thread and finishes through succeed or fail.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import app.registry.ObjectRegistry;
import app.tasks.Task;
import data.request.Request;

import com.veldenex.MainApplication;
import com.veldenex.activities.crop.CropActivity;
import com.veldenex.core.analytics.Analytics;
import com.veldenex.core.analytics.AnalyticsContext;
import com.veldenex.core.db.BVDocument;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.underline.booktracker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Recycle Images and monitor lost images
 */
public class ImageUtils
{
    /**
     * JPEG format used by saveResizedTextureAsJpeg, saveBitmapAsJpeg and saveDrawableTexture.
     */
    public static final Bitmap.CompressFormat defaultFormat = Bitmap.CompressFormat.JPEG;
    /**
     * Longest side, in pixels, that maxTextureTransform lets through; it is read on every
     * transform and can be changed at runtime through setMaxTextureSize.
     */
    public static int maxTextureSize = 2048;
    static ObjectRegistry picassoWatchDog = new ObjectRegistry("Watch dog for Picasso");
    /**
     * Receives bitmaps passed to logLargeBitmap and each bitmap taken back from the crop screen in
     * onActivityResult, registered under the request name.
     */
    static ObjectRegistry largeBitmapWatchDog = new ObjectRegistry("Watch dog for Large Bitmaps");

    /**
     * Texture size Transform (without this you may be unable to show a large bitmap )
     */
    private static com.squareup.picasso.Transformation maxTextureTransform = new com.squareup.picasso.Transformation()
    {
        @Override
        public Bitmap transform(Bitmap source)
        {
            Bitmap bitmap = source;
            // Only a bitmap with a side above the limit is scaled; any other bitmap is returned
            // unchanged, as the same instance.
            if ((bitmap.getWidth() > maxTextureSize) || (bitmap.getHeight() > maxTextureSize))
            {
                float imageWidth = bitmap.getWidth();
                float imageHeight = bitmap.getHeight();
                float ratio = imageWidth / imageHeight;
                int newWidth, newHeight;
                // The longer side becomes maxTextureSize and the other side keeps the aspect
                // ratio: 4000x3000 gives ratio 1.333 and 2048x1536, while 3000x4000 gives ratio
                // 0.75 and 1536x2048. A square has ratio 1 and takes the first branch.
                if (ratio >= 1)
                {
                    newWidth = maxTextureSize;
                    newHeight = (int) (newWidth / ratio);
                } else
                {
                    newHeight = maxTextureSize;
                    newWidth = (int) (ratio * newHeight);
                }
                Log.v("ImageUtils", String.format("Resize Texture %dx%d to %dx%d for GPU usage", (int) imageWidth, (int) imageHeight, newWidth, newHeight));
                // filter is false, so the scaling samples pixels without smoothing.
                bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
                // Picasso requires a transform that returns a new bitmap to recycle the source.
                // createScaledBitmap can return the source itself, and that instance is the
                // result, so it must not be recycled.
                if (bitmap != source)
                {
                    source.recycle();
                }
            }
            return bitmap;
        }

        @Override
        public String key()
        {
            // Picasso folds this key into the cache key of every request that uses the transform.
            return "MaxTextureSizeTransform";
        }
    };
    /**
     * Crop option handed to CropActivity.createIntent. It is set from scaleUp or allowCrop and
     * reset to false by the notify methods.
     */
    static boolean pendingFlag;
    /**
     * Most recently created save target. Concurrent saves overwrite it, so saveTargets is what
     * keeps each target reachable.
     */
    static com.squareup.picasso.Target saveTarget;
    /**
     * Keeps the target of every drawable save strongly reachable while its load runs.
     */
    static final Set<com.squareup.picasso.Target> saveTargets = Collections.synchronizedSet(new HashSet<com.squareup.picasso.Target>());
    /**
     * Kind of the running pick or crop request; null means none is in progress. While it is set,
     * requestImageFrom and startImageCrop report failure instead of starting. It is also the
     * RequestType given to the listener and the one that selects the analytics event.
     */
    static RequestType pendingSource;
    /**
     * Request name, used to register the cropped bitmap in largeBitmapWatchDog.
     */
    static String pendingName;
    /**
     * Camera output file created by launchCamera; it stays null for gallery and direct crop
     * requests.
     */
    static File pendingFile;

    /**
     * Save a bitmap to a jpeg file with a resize
     *
     * @param name     of the request
     * @param bitmap   to resize and save
     * @param maxSize  for resize
     * @param output   file for saving
     * @return Task Request of the save operation
     */
    public static Request<BVDocument> saveResizedTextureAsJpeg(String name, Bitmap bitmap, int maxSize, File output)
    {
        return saveResizedTextureWithFormat(name, bitmap, defaultFormat, maxSize, output);
    }

    /**
     * Save a bitmap to a file with a resize
     *
     * @param name         of the request
     * @param bitmap       to resize and save
     * @param imageFormat  compression format of the saved file
     * @param maxSize      for resize
     * @param output       file for saving
     * @return Task Request of the save operation
     */
    public static Request<BVDocument> saveResizedTextureWithFormat(String name, Bitmap bitmap, Bitmap.CompressFormat imageFormat, int maxSize, File output)
    {
        // Logs the source size and its memory in megabytes (getByteCount / 1024 / 1024) on the
        // caller's thread, before the task is created.
        Log.v("ImageUtils", "Save resized texture " + bitmap.getWidth() + "x" + bitmap.getHeight() + " maxSize " + maxSize + " " + bitmap.getByteCount() / 1024f / 1024f + " MB " + output.getAbsolutePath());
        class SaveResizedTask extends Task<BVDocument>
        {
            @Override
            public Task<BVDocument> start2(BVDocument param)
            {
                super.start2(param);
                // start2 returns right away; the scaling and the file write run on this thread and
                // end in succeed or fail.
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        super.run();
                        try
                        {
                            int imageWidth = bitmap.getWidth();
                            int imageHeight = bitmap.getHeight();
                            float ratio = (float) imageWidth / (float) imageHeight;
                            int newWidth, newHeight;
                            // The longer side becomes maxSize even when the bitmap is smaller, so
                            // images can be scaled up: 800x600 with maxSize 1024 gives 1024x768. A
                            // square, with ratio 1, takes the else branch and becomes maxSize by
                            // maxSize.
                            if (ratio > 1)
                            {
                                newWidth = maxSize;
                                newHeight = (int) (newWidth / ratio);
                            } else
                            {
                                newHeight = maxSize;
                                newWidth = (int) (ratio * newHeight);
                            }
                            // filter true smooths the scaled result; the source bitmap is neither
                            // recycled nor changed.
                            Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                            // try-with-resources closes the stream before succeed is called, so
                            // the file is complete when the task succeeds.
                            try (FileOutputStream out = new FileOutputStream(output.getAbsolutePath()))
                            {
                                // Quality 100 is the highest JPEG or WEBP quality; PNG ignores the
                                // quality value.
                                newBitmap.compress(imageFormat, 100, out);
                            }
                            succeed(null);
                        } catch (Throwable t)
                        {
                            error = t;
                            fail(null, t);
                        }
                    }
                }.start();
                return this;
            }
        }
        ;
        return new Request<BVDocument>(name, new SaveResizedTask());
    }

    /**
     * The new limit applies from the next maxTextureTransform run on.
     */
    public static void setMaxTextureSize(int maxTextureSize)
    {
        Log.v("ImageUtils", "MaxTextureSize = " + maxTextureSize);
        ImageUtils.maxTextureSize = maxTextureSize;
    }

    /**
     * Setup for a large bitmap to be transfered in memory
     *
     * @param name
     *            of the registered large object (for debugging)
     * @param bitmap
     *            large bitmap
     */
    public static void logLargeBitmap(String name, Bitmap bitmap)
    {
        largeBitmapWatchDog.register(bitmap, name);
    }

    public static void cancelLoad(ImageView view)
    {
        // Cancels any pending Picasso request whose target is this view, so an older load cannot
        // overwrite a newer one.
        com.squareup.picasso.Picasso.get().cancelRequest(view);
    }

    /**
     * Sends the picked or photographed file to the crop screen under request code 785, which
     * onActivityResult handles; the pending fields stay set until that result comes back.
     */
    private static void startCrop(AnalyticsContext context, Context activity, LoginView launcher, File file)
    {
        Intent intent = CropActivity.createIntent(activity, context, file.getAbsolutePath(), pendingFlag);
        launcher.startActivityForResult(intent, 785);
    }

    public static void startImageCrop(String name, AnalyticsContext context, Context activity, LoginView launcher, boolean scaleUp, File imageFile, ImageResultListener listener)
    {
        // Direct crop entry point. It claims the pending slot the same way requestImageFrom does,
        // with IMAGE_CROP as the source, so the crop analytics events are the ones logged.
        if (pendingSource == null)
        {
            pendingSource = RequestType.IMAGE_CROP;
            pendingName = name;
            pendingFile = null;
            pendingFlag = scaleUp;
            Intent intent = CropActivity.createIntent(activity, context, imageFile.getAbsolutePath(), pendingFlag);
            launcher.startActivityForResult(intent, 785);

        } else
        {
            notifyFailure(context, listener, activity, RequestType.IMAGE_CROP, launcher, new Throwable("Another Crop task is already in process"));
        }
    }

    /**
     * Prefetch a remote image
     *
     * @param context
     * @param url
     */
    public static void prefetchImage(String context, String url)
    {
        // An empty or null URL is ignored. fetch downloads the image into Picasso's caches without
        // a target, so a later load of the same URL can be served from the cache.
        if (TextUtils.isEmpty(url))
            return;
        com.squareup.picasso.Picasso.get().load(url).fetch();
    }

    /**
     * Only the three image request types map to an event. null and every other RequestType return
     * null, and notifyFailure then logs nothing.
     */
    static Analytics.ErrorEvent toErrorEvent(RequestType requestType)
    {
        if (requestType == null)
        {
            return null;
        }
        switch (requestType)
        {
            case IMAGE_CROP:
                return Analytics.ErrorEvent.crop_fail;
            case IMAGE_FROM_CAMERA:
                return Analytics.ErrorEvent.photo_camera_fail;
            case IMAGE_FROM_GALLERY:
                return Analytics.ErrorEvent.photo_gallery_fail;
            default:
                break;
        }
        return null;
    }

    /**
     * Same mapping as toErrorEvent, for success events. A camera photo that goes on to cropping
     * keeps IMAGE_FROM_CAMERA as pendingSource, so it logs photo_camera_success rather than
     * crop_success.
     */
    static Analytics.SuccessEvent toSuccessEvent(RequestType requestType)
    {
        if (requestType == null)
        {
            return null;
        }
        switch (requestType)
        {
            case IMAGE_CROP:
                return Analytics.SuccessEvent.crop_success;
            case IMAGE_FROM_CAMERA:
                return Analytics.SuccessEvent.photo_camera_success;
            case IMAGE_FROM_GALLERY:
                return Analytics.SuccessEvent.photo_gallery_success;
            default:
                break;
        }
        return null;
    }

    /**
     * Resizes a bitmap
     *
     * @param name
     * @param maxSize
     * @param recycle
     * @return
     */
    public static Request<Bitmap> resizeTexture(String name, int maxSize, boolean recycle)
    {
        // The bitmap arrives as the start2 parameter, not as an argument of resizeTexture.
        class ResizeTask extends Task<Bitmap>
        {
            @Override
            public Task<Bitmap> start2(Bitmap param)
            {
                super.start2(param);
                Bitmap bitmap = param;
                Log.v("ImageUtils", "Get resized texture " + bitmap.getWidth() + "x" + bitmap.getHeight() + " maxSize " + maxSize + " " + bitmap.getByteCount() / 1024f / 1024f + " MB ");
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        super.run();
                        try
                        {
                            int imageWidth = bitmap.getWidth();
                            int imageHeight = bitmap.getHeight();
                            float ratio = (float) imageWidth / (float) imageHeight;
                            int newWidth, newHeight;
                            // Same sizing as saveResizedTextureWithFormat: 600x1200 with maxSize
                            // 300 gives ratio 0.5 and 150x300.
                            if (ratio > 1)
                            {
                                newWidth = maxSize;
                                newHeight = (int) (newWidth / ratio);
                            } else
                            {
                                newHeight = maxSize;
                                newWidth = (int) (ratio * newHeight);
                            }
                            Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                            // The input is recycled whenever recycle is true, so after starting
                            // the task with that flag the caller must not touch the input bitmap.
                            if (recycle)
                            {
                                bitmap.recycle();
                            }
                            succeed(newBitmap);
                        } catch (Throwable t)
                        {
                            fail(null, t);
                        }
                    }
                }.start();
                return this;
            }
        }
        ;
        return new Request<Bitmap>(name, new ResizeTask());
    }

    /**
     * Rotate a bitmap
     *
     * @param name
     * @param degrees
     * @param recycle
     * @return
     */
    public static Request<Bitmap> rotateTexture(String name, int degrees, boolean recycle)
    {
        // The bitmap to rotate arrives as the start2 parameter; degrees and recycle are captured
        // from rotateTexture.
        class RotateTask extends Task<Bitmap>
        {
            @Override
            public Task<Bitmap> start2(Bitmap param)
            {
                super.start2(param);
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        super.run();
                        try
                        {
                            Matrix matrix = new Matrix();
                            matrix.postRotate(degrees);
                            // Rotating by 90 or 270 degrees swaps the sides, so 400x300 becomes
                            // 300x400. filter is false here, unlike in rotateBitmap.
                            Bitmap newBitmap = Bitmap.createBitmap(param, 0, 0, param.getWidth(), param.getHeight(), matrix, false);
                            // createBitmap can return the input itself, for example at 0 degrees,
                            // and that instance is then the result, so the input is recycled only
                            // when a new bitmap was made.
                            if (recycle && newBitmap != param)
                            {
                                param.recycle();
                            }
                            succeed(newBitmap);
                        } catch (Throwable t)
                        {
                            fail(null, t);
                        }
                    }
                }.start();
                return this;
            }
        }
        ;
        return new Request<Bitmap>(name, new RotateTask());
    }

    /**
     * Invalidate a cached image
     *
     * @param filePath
     *            like http://....
     */
    public static void invalidateImage(String filePath)
    {
        // Removes the path from Picasso's memory cache so the next load fetches it again.
        com.squareup.picasso.Picasso.get().invalidate(filePath);
    }

    /**
     * Check if this filePath is a Drawable name
     *
     * @param filePath
     * @return
     */
    public static boolean isDrawableName(String filePath)
    {
        return !filePath.contains("http") && !filePath.contains("file:");
    }

    /**
     * Load a Bitmap image from a filePath using Picasso
     *
     * @param context
     * @param filePath
     * @param view
     */
    public static void loadImage(String context, String filePath, ImageView view)
    {
        // Uses the white placeholder, keeps caching on and reports to no callback.
        loadImageFull(context, filePath, false, R.drawable.white_placeholder, false, view, null);
    }

    public static void loadImageWithPlaceholder(String context, String filePath, boolean shouldNotCache, int placeholder, ImageView view)
    {
        loadImageFull(context, filePath, shouldNotCache, placeholder, false, view, null);
    }

    /**
     * Load an Image
     *
     * @param context
     *            name of the request
     * @param filePath
     *            to load
     * @param shouldNotCache
     *            whether to bypass the cache with the no-cache/no-store policy
     * @param placeholder
     *            resource to load on view before content
     * @param shouldSkipMemoryCache
     *            whether to set the extra request option
     * @param view
     *            to load image into
     * @param callback
     *            to report errors and success
     */
    public static void loadImageFull(String context, String filePath, boolean shouldNotCache, int placeholder, boolean shouldSkipMemoryCache, final ImageView view, final com.squareup.picasso.Callback callback)
    {
        // A null view ends the call silently, without calling the callback.
        if (view == null)
            return;
        // For an empty path the placeholder is shown if one is given and "No Url" goes to onError;
        // no Picasso request is made.
        if (TextUtils.isEmpty(filePath))
        {
            if (placeholder != 0)
            {
                view.setImageResource(placeholder);
            }
            if (callback != null)
            {
                callback.onError(new Exception("No Url"));
            }
            return;
        }
        view.setTag("managed");
        // Forwards Picasso's result to the caller's callback, which may be null.
        com.squareup.picasso.Callback internalCallback = new com.squareup.picasso.Callback()
        {
            @Override
            public void onSuccess()
            {
                if (callback != null)
                    callback.onSuccess();
            }

            @Override
            public void onError(Exception e)
            {
                if (callback != null)
                    callback.onError(e);
            }
        };
        // A drawable name is resolved synchronously. This branch ignores the cache flags and the
        // placeholder and does not call the callback. An unknown name leaves the view as it was.
        if (isDrawableName(filePath.toLowerCase()))
        {
            Context filePathContext = view.getContext();
            // getIdentifier gets the path in its original case, not lowercased, and returns 0 when
            // no drawable has that name.
            int id = filePathContext.getResources().getIdentifier(filePath, "drawable",
                    filePathContext.getPackageName());
            if (id > 0)
            {
                view.setImageResource(id);
            } else
            {
                return;
            }
        } else
        {
            // Every URL load is capped at maxTextureSize before it is displayed.
            com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.get().load(filePath)
                    .transform(maxTextureTransform);
            if (placeholder != 0)
            {
                request.placeholder(placeholder);
            } else
            {
                // With placeholder 0, Picasso sets no placeholder, so the view keeps its previous
                // image while loading.
                request.noPlaceholder();
            }
            if (shouldNotCache)
            {
                // NO_CACHE skips reading the disk cache and NO_STORE skips writing the response to
                // it.
                request.networkPolicy(com.squareup.picasso.NetworkPolicy.NO_STORE, com.squareup.picasso.NetworkPolicy.NO_CACHE);
            }
            if (shouldSkipMemoryCache)
            {
                // The same for Picasso's memory cache: it is neither read nor written.
                request.memoryPolicy(com.squareup.picasso.MemoryPolicy.NO_CACHE, com.squareup.picasso.MemoryPolicy.NO_STORE);
            }
            request.into(view, internalCallback);
        }
    }

    /**
     * Load a Bitmap image from a Drawable resource or a URL using Picasso
     * applying the texture size transform followed by the given transform
     *
     */

    public static void loadImageWithTransform(String context, String path, ImageView view, int placeholder, com.squareup.picasso.Transformation transform)
    {
        // Without a transform this is a plain loadImage, so the white placeholder replaces the
        // placeholder argument.
        if (transform == null)
        {
            loadImage(context, path, view);
            return;
        }
        if (view == null)
            return;
        if (TextUtils.isEmpty(path))
        {
            if (placeholder != 0)
            {
                view.setImageResource(placeholder);
            }
            return;
        }
        view.setTag("managed");
        final String key = context;
        com.squareup.picasso.Callback callback = new com.squareup.picasso.Callback()
        {
            @Override
            public void onSuccess()
            {
                BitmapDrawable drawable = (BitmapDrawable) view.getDrawable();
                picassoWatchDog.register(drawable.getBitmap(), key);
            }

            @Override
            public void onError(Exception e)
            {
            }
        };
        // Unlike loadImageFull, this method also loads drawable names through Picasso, so both
        // transforms apply to them too.
        if (isDrawableName(path.toLowerCase()))
        {
            Context pathContext = view.getContext();
            int id = pathContext.getResources().getIdentifier(path, "drawable", pathContext.getPackageName());
            if (id > 0)
            {
                // maxTextureTransform runs first, so the given transform never receives a bitmap
                // with a side larger than maxTextureSize.
                com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.get().load(id).transform(maxTextureTransform).transform(transform);
                if (placeholder != 0)
                {
                    request.placeholder(placeholder);
                } else
                {
                    request.noPlaceholder();
                }
                request.into(view, null);
            } else
            {
                return;
            }
        } else
        {
            com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.get().load(path).transform(maxTextureTransform).transform(transform);
            if (placeholder != 0)
            {
                request.placeholder(placeholder);
            } else
            {
                request.noPlaceholder();
            }
            request.into(view, null);
        }
    }

    /**
     * Just like loadImage but with a Texture size transform applied
     *
     * @param context
     * @param path
     * @param view
     * @param transform
     */
    public static void loadTransformedImage(String context, String path, ImageView view, com.squareup.picasso.Transformation transform)
    {
        // Fixes the placeholder to the black placeholder.
        loadImageWithTransform(context, path, view, R.drawable.black_placeholder, transform);
    }

    /**
     * The launcher's own activity results have to be passed here for the flow to finish. Only
     * request codes 778, 779 and 785 are handled; any other code is ignored.
     */
    public static void onActivityResult(AnalyticsContext analyticsContext, Context activity, int requestCode, int resultCode, Intent data, final LoginView launcher, final ImageResultListener listener)
    {
        if (Activity.RESULT_OK == resultCode)
        {
            switch (requestCode)
            {
                case 778: //TAKE PHOTO
                    // The camera wrote into pendingFile, so that file goes to the crop screen;
                    // nothing is started when launchCamera recorded no file.
                    if (pendingFile != null)
                    {
                        startCrop(analyticsContext, activity, launcher, pendingFile);
                    }
                    break;
                case 779: //SELECT FROM GALLERY
                    // A missing Intent, or a Uri that cannot be resolved, throws here and is
                    // reported through notifyFailure with the current pendingSource.
                    try
                    {
                        //1)Resolve the data into a image file
                        Uri returnUri = data.getData();
                        FilePathResolver resolver = new FilePathResolver();
                        String fileResolved = resolver.resolve(activity, returnUri);
                        startCrop(analyticsContext, activity, launcher, new File(fileResolved));
                    } catch (Throwable t)
                    {
                        notifyFailure(analyticsContext, listener, activity, pendingSource, launcher, t);
                    }
                    break;
                case 785:
                    // A null bitmap fails the request with the low-memory message. Either way, the
                    // notify call clears the pending fields.
                    Bitmap bitmap = CropActivity.takePendingBitmap(true);
                    largeBitmapWatchDog.register(bitmap, pendingName);
                    if (bitmap != null)
                    {
                        notifySuccess(analyticsContext, listener, activity, pendingSource, launcher, bitmap);
                    } else
                    {
                        notifyFailure(analyticsContext, listener, activity, pendingSource, launcher, new Throwable("Low memory for fast large data communication"));
                    }
                    break;
            }
        } else
        {
            switch (requestCode)
            {
                case 778:
                case 779:
                case 785:
                    // RESULT_CANCELED is reported as "Canceled". Any other result that is not OK is
                    // reported as "Error".
                    notifyFailure(analyticsContext, listener, activity, pendingSource, launcher, new Throwable((Activity.RESULT_CANCELED == resultCode) ? "Canceled" : "Error"));
                    break;
            }
        }
    }

    /**
     * Reports t to the listener and, for the three image request types, logs the matching error
     * event with t's message. If the listener or analytics throws, the error is recorded to
     * Crashlytics and the remaining steps are skipped. The finally block clears the pending fields
     * in every case, so a new request can start.
     */
    static void notifyFailure(AnalyticsContext analyticsContext, ImageResultListener listener, Context activity, RequestType
            requestType, LoginView launcher, Throwable t)
    {
        try
        {
            if (listener != null)
            {
                listener.onError2(activity, requestType, t);
            }
            Analytics.ErrorEvent errorEvent = toErrorEvent(requestType);
            if (errorEvent != null)
            {
                Analytics.getInstance().log(errorEvent, analyticsContext, t.getMessage());
            }
        } catch (Throwable ft)
        {
            FirebaseCrashlytics.getInstance().recordException(ft);
        } finally
        {
            pendingSource = null;
            pendingName = null;
            pendingFlag = false;
            pendingFile = null;
        }
    }

    /**
     * Mirror of notifyFailure for a finished bitmap: the listener is called first, then the
     * success event is logged, with the same Crashlytics catch and the same clearing of the
     * pending fields.
     */
    static void notifySuccess(AnalyticsContext analyticsContext, ImageResultListener listener, Context activity, RequestType
            requestType, LoginView launcher, Bitmap bitmap)
    {

        try
        {
            if (listener != null)
            {
                listener.onSuccess(activity, requestType, bitmap);
            }
            Analytics.SuccessEvent successEvent = toSuccessEvent(requestType);
            if (successEvent != null)
            {
                Analytics.getInstance().log(successEvent, analyticsContext, null, null);
            }
        } catch (Throwable fatal)
        {
            FirebaseCrashlytics.getInstance().recordException(fatal);
        } finally
        {
            pendingSource = null;
            pendingName = null;
            pendingFlag = false;
            pendingFile = null;
        }
    }

    public static void requestImage(String name, AnalyticsContext analyticsContext, Context activity, RequestType request, LoginView launcher, final ImageResultListener listener)
    {
        requestImageFrom(name, analyticsContext, activity, request, launcher, false, listener);
    }

    /**
     * Claims the pending slot only when no request is running. Only IMAGE_FROM_CAMERA and
     * IMAGE_FROM_GALLERY launch an activity. allowCrop is stored in pendingFlag and later given to
     * the crop screen.
     */
    public static void requestImageFrom(String name, AnalyticsContext context, Context activity, RequestType request, LoginView launcher, boolean allowCrop, final ImageResultListener listener)
    {
        if (pendingSource == null)
        {
            pendingSource = request;
            pendingName = name;
            pendingFile = null;
            pendingFlag = allowCrop;
            switch (request)
            {
                case IMAGE_FROM_CAMERA:
                    launchCamera(context, activity, launcher, listener);
                    break;
                case IMAGE_FROM_GALLERY:
                    launchGallery(context, activity, launcher, listener);
                    break;
            }

        } else
        {
            notifyFailure(context, listener, activity, request, launcher, new Throwable("Another Get Image task is already in process"));
        }
    }

    /**
     * Creates the target file first, so it can be kept in pendingFile and shared with the camera
     * app through FileProvider; the authority string must match the provider declared in the app
     * manifest. Any failure, such as no activity to handle the capture intent, ends the request
     * through notifyFailure.
     */
    private static void launchCamera(AnalyticsContext context, Context activity, LoginView launcher, final ImageResultListener listener)
    {
        try
        {
            pendingFile = ((MainApplication) activity.getApplicationContext()).getRepository().createImageFile(activity, ".jpg");
            Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, "com.underline.booktracker.fileprovider", pendingFile));
            launcher.startActivityForResult(photoIntent, 778);
        } catch (Throwable e)
        {
            notifyFailure(context, listener, activity, pendingSource, launcher, e);
        }
    }

    private static void launchGallery(AnalyticsContext context, Context activity, LoginView launcher, final ImageResultListener listener)
    {
        try
        {
            Intent selectImage = new Intent(Intent.ACTION_GET_CONTENT);
            selectImage.setType("image/*");
            launcher.startActivityForResult(selectImage, 779);
        } catch (Throwable e)
        {
            notifyFailure(context, listener, activity, pendingSource, launcher, e);
        }
    }

    /**
     * Runs synchronously with filtering on. The source is recycled unless it is itself returned, so
     * the caller must use only the returned bitmap.
     */
    public static Bitmap rotateBitmap(Bitmap source, int degRotation)
    {
        Matrix rotationMatrix = new Matrix();
        rotationMatrix.postRotate(degRotation);
        Bitmap bmpRotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), rotationMatrix, true);
        if (bmpRotated != source)
        {
            source.recycle();
        }
        return bmpRotated;
    }

    /**
     * Save the Image from a drawable or a URL as JPEG
     *
     * @param name     of the request
     * @param activity
     * @param filePath of the drawable resource (either drawable/aa.png or http://aaa.png)
     * @param output   file for saving
     * @return Task Request of the save operation
     */
    public static Request<BVDocument> saveDrawableTexture(String name, Context activity, String filePath, File output)
    {

        // start2 begins a Picasso load into a Target. Once the bitmap arrives, the file is written
        // on a new thread, and the task finishes through succeed or fail from there.
        class SaveDrawableTask extends Task<BVDocument>
        {
            @Override
            public Task<BVDocument> start2(BVDocument param)
            {
                super.start2(param);
                saveTarget = new com.squareup.picasso.Target()
                {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom from)
                    {
                        Log.v("ImageUtils", "Save texture " + bitmap.getWidth() + "x" + bitmap.getHeight() + " " + bitmap.getByteCount() / 1024f / 1024f + " MB " + output.getAbsolutePath());
                        saveTarget = null;
                        // Removing the target from saveTargets lets it be collected now that the
                        // load is over.
                        saveTargets.remove(this);
                        // Picasso delivers onBitmapLoaded on the main thread, so the compression
                        // moves off it.
                        new Thread()
                        {
                            @Override
                            public void run()
                            {
                                super.run();
                                try
                                {
                                    try (FileOutputStream out = new FileOutputStream(output.getAbsolutePath()))
                                    {
                                        // The loaded bitmap is compressed as it is, with
                                        // defaultFormat at quality 100; it is not recycled.
                                        bitmap.compress(defaultFormat, 100, out);
                                    }
                                    succeed(null);
                                } catch (Throwable t)
                                {
                                    fail(null, t);
                                }
                            }
                        }.start();
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable)
                    {
                        saveTarget = null;
                        saveTargets.remove(this);
                        fail(null, e);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable)
                    {
                    }
                };
                // The target is added before the load starts, because Picasso holds targets only
                // weakly and could otherwise lose it before a callback.
                saveTargets.add(saveTarget);
                if (isDrawableName(filePath.toLowerCase()))
                {
                    int id = activity.getResources().getIdentifier(filePath, "drawable", activity.getPackageName());
                    if (id > 0)
                    {
                        // NO_STORE and NO_CACHE, as in loadImageFull, keep this one-off save out
                        // of the disk cache, for both drawable and URL sources.
                        com.squareup.picasso.Picasso.get().load(id).networkPolicy(com.squareup.picasso.NetworkPolicy.NO_STORE, com.squareup.picasso.NetworkPolicy.NO_CACHE).into(saveTarget);
                    } else
                    {
                        // The target never reaches Picasso in this case, so it is dropped from the
                        // set before the task fails.
                        saveTargets.remove(saveTarget);
                        fail(null, new Throwable("Drawable " + filePath + " not found"));
                        return this;
                    }
                } else
                {
                    com.squareup.picasso.Picasso.get().load(filePath).networkPolicy(com.squareup.picasso.NetworkPolicy.NO_STORE, com.squareup.picasso.NetworkPolicy.NO_CACHE).into(saveTarget);
                }

                return this;
            }
        }
        ;
        return new Request<BVDocument>(name, new SaveDrawableTask());
    }

    /**
     * The log runs on the caller's thread; the write itself runs in SaveBitmapThread once the task
     * starts.
     */
    public static Request<BVDocument> saveBitmapWithFormat(String name, Bitmap bitmap, Bitmap.CompressFormat imageFormat, File output)
    {
        Log.v("ImageUtils", "Save texture " + bitmap.getWidth() + "x" + bitmap.getHeight() + " " + bitmap.getByteCount() / 1024f / 1024f + " MB " + output.getAbsolutePath());
        return new Request<BVDocument>(name, new SaveBitmapTask(output, bitmap, imageFormat));
    }

    public static Request<BVDocument> saveBitmapAsJpeg(String name, Bitmap bitmap, File output)
    {
        return saveBitmapWithFormat(name, bitmap, defaultFormat, output);
    }

    /**
     * Receives the outcome from notifySuccess or notifyFailure together with the request's
     * pendingSource. Either call may come from onActivityResult or, for early failures, from the
     * request method itself.
     */
    public interface ImageResultListener
    {
        void onSuccess(Context activity, RequestType requestType, Bitmap bitmap);

        void onError2(Context activity, RequestType requestType, Throwable t);
    }
}
