package com.veldenex.core.db.documents;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.veldenex.MainApplication;
import com.veldenex.activities.main.DeepLinkRouter;
import com.veldenex.activities.main.MainActivity;
import com.veldenex.core.db.BVDocument;
import com.veldenex.core.db.documents.inlined.remember.Remember;
import com.veldenex.core.db.documents.kindle.KindleHighlight;
import com.google.firebase.firestore.Exclude;

import java.io.File;

import data.request.Request;

import app.tasks.ParallelTask;
import app.tasks.Task;
import app.tasks.TaskListener;

import app.util.FileUtils;
import app.util.ImageUtils;
import app.util.ObjectUtils;
import app.util.UploadManager;

public class Highlight extends KindleHighlight
{
    protected Remember    remember;

    public Highlight()
    {
    }

    /**
     * Builds a request that saves a text highlight. The content and contentHtml fields are
     * assigned directly, without going through setters.
     */
    @Exclude
    public static Request<BVDocument> getSaveJob(
        String dataNamespace,
        final MainApplication application,
        Vital vital,
        String text,
        String html,
        final boolean openAfterSave)
    {
        // The two-string constructor receives the session user's path and the Vital's document id.
        final Highlight highlight = new Highlight(
            application.getSessionManager().getUserPath(),
            vital.getDocumentId());

        highlight.content = text;
        highlight.contentHtml = html;

        ParallelTask<BVDocument> writeTask =
            new ParallelTask<>(ParallelTask.FailurePolicy.IF_ANY_FAILED,
                highlight.getWriteJob(dataNamespace, application).getRoot());

        // The Vital's own write joins the same parallel task only when isDocumentInDatabase
        // reports false.
        if (!vital.isDocumentInDatabase())
            writeTask.addTask(vital.getWriteJob(dataNamespace, application).getRoot());

        if (openAfterSave)
        {
            // The listener runs only on success. FLAG_ACTIVITY_NEW_TASK is included because the
            // activity is started from the Application context rather than from an Activity.
            writeTask.addListener(new TaskListener<BVDocument>()
            {
                @Override
                public void onSuccess(BVDocument value)
                {
                    application.startActivity(
                        MainActivity.createIntent(
                            application,
                            DeepLinkRouter.highlightPath(highlight.getVital(), highlight.getDocumentId()),
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            });
        }

        return new Request<BVDocument>(dataNamespace, writeTask);
    }

    public Remember getRemember()
    {
        return remember;
    }

    public void setRemember(Remember remember)
    {
        this.remember = remember;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof Highlight)) return false;
        if (!super.equals(o)) return false;

        Highlight highlight = (Highlight) o;

        return ObjectUtils.equalsNullSafe(remember, highlight.remember);
    }

    @Override
    public int hashCode()
    {
        return ObjectUtils.hashAll(super.hashCode(), remember);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        // remember is written after the superclass part, and the Parcel constructor reads it last.
        dest.writeParcelable(this.remember, flags);
    }

    public Highlight(String bookUid, String titleUid)
    {
        super(bookUid, titleUid);
    }

    public Highlight(String contentHash, String sessionId,
        String content, String contentHtml)
    {
        super(contentHash, sessionId, content, contentHtml);
    }

    protected Highlight(Parcel in)
    {
        super(in);
        // readParcelable uses Remember's class loader so Android can find its CREATOR, and it
        // returns null when null was written.
        this.remember = in.readParcelable(Remember.class.getClassLoader());
    }

    public static final Parcelable.Creator<Highlight> CREATOR = new Parcelable.Creator<Highlight>()
    {
        @Override
        public Highlight createFromParcel(Parcel source)
        {
            return new Highlight(source);
        }

        @Override
        public Highlight[] newArray(int size)
        {
            return new Highlight[size];
        }
    };

    /**
     * Convenience overload that forwards everything to the full bitmap variant with no extra
     * listener.
     */
    @Exclude
    public static Request<BVDocument> getSaveJob(
        String dataNamespace,
        final MainApplication application,
        Vital vital,
        com.veldenex.core.db.documents.ReadingSession session,
        String text,
        Bitmap bitmap,
        final boolean openAfterSave)
    {
        return getSaveJob(
            dataNamespace,
            application,
            vital,
            session,
            text,
            bitmap,
            openAfterSave,
            null);
    }

    @Exclude
    public static Request<BVDocument> getSaveJob(
        String dataNamespace,
        final MainApplication application,
        Vital vital,
        com.veldenex.core.db.documents.ReadingSession session,
        String text,
        Bitmap bitmap,
        final boolean openAfterSave,
        final TaskListener<BVDocument> listener)
    {
        final Highlight highlight = new Highlight(
            application.getSessionManager().getUserPath(),
            vital.getDocumentId());

        // The cast comes before the division, so 1200x800 gives 1.5 rather than the integer result
        // 1. A height of 0 yields Infinity or NaN, and a null bitmap throws NullPointerException.
        highlight.ratio = (float)bitmap.getWidth()/bitmap.getHeight();

        // Both cache files are named from the highlight's database id, with the thumbnail adding
        // "_thumbnail", so each highlight gets its own pair of files.
        File imageFile = FileUtils.getCacheFile(
            application,
            "highlights",
            highlight.getDocumentDbId(),
            ".jpg");

        // The stored URL points at the local cache copy, so the document refers to the image
        // before any upload happens.
        String imageUrl = "file://" + imageFile.getAbsolutePath();

        File thumbnailImageFile = FileUtils.getCacheFile(
            application,
            "highlights",
            highlight.getDocumentDbId() + "_thumbnail",
            ".jpg");

        String thumbnailImageUrl = "file://" + thumbnailImageFile.getAbsolutePath();

        // The session is optional, and only its database id is stored on the highlight.
        if (session != null)
            highlight.setSession(session.getDocumentDbId());

        // When text is null, the content keeps whatever value the constructor set.
        if (text != null)
            highlight.setContent(text);

        highlight.setImageUrl(imageUrl);
        highlight.setThumbnailUrl(thumbnailImageUrl);

        UploadManager uploadManager = application.getDataStore();

        // Full-size image and thumbnail are written in parallel before the document is saved
        Task resizeManyTask =
            new ParallelTask<>(ParallelTask.FailurePolicy.IF_ANY_FAILED,
                ImageUtils.saveBitmapAsJpeg(
                    dataNamespace,
                    bitmap,
                    imageFile).getRoot(),
                ImageUtils.saveResizedTextureAsJpeg(
                    dataNamespace,
                    bitmap,
                    512,
                    thumbnailImageFile).getRoot());

        // The highlight write, plus the Vital write when needed, forms the second stage of the
        // chain below and runs after both image files are saved.
        ParallelTask<BVDocument> writeTask =
            new ParallelTask<>(ParallelTask.FailurePolicy.IF_ANY_FAILED,
                highlight.getWriteJob(dataNamespace, application).getRoot());

        if (!vital.isDocumentInDatabase())
            writeTask.addTask(vital.getWriteJob(dataNamespace, application).getRoot());

        if (openAfterSave)
        {
            writeTask.addListener(new TaskListener<BVDocument>()
            {
                @Override
                public void onSuccess(BVDocument value)
                {
                    application.startActivity(
                        MainActivity.createIntent(
                            application,
                            DeepLinkRouter.highlightPath(highlight.getVital(), highlight.getDocumentId()),
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                });
        }

        // The caller's listener is added after the open-screen listener, so both are attached when
        // openAfterSave is true.
        if (listener != null)
            writeTask.addListener(listener);

        // The chain runs in this order: save both images, write the documents, then upload the
        // full-size image file under the highlight's document id. The thumbnail file is not part
        // of this upload step.
        Request<BVDocument> request = new Request<BVDocument>(
            dataNamespace,
            resizeManyTask
                .then(writeTask)
                .then(uploadManager
                    .newFileUploadTask(
                        dataNamespace,
                        application,
                        imageFile,
                        highlight.getDocumentId()).getRoot())
                .getRoot());

        return request;
    }

    /**
     * Returns 0 because the Parcel holds no file descriptors.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }
}
