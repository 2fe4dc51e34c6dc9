/*
 * Task that writes a given bitmap to a file in a given compression format. start2 hands the task
 * to a new SaveBitmapThread and returns at once; the thread then calls succeed or fail.
 */
package app.util;

import android.graphics.Bitmap;

import app.tasks.Task;

import com.veldenex.core.db.BVDocument;

import java.io.File;

class SaveBitmapTask extends Task<BVDocument>
{

    final File file;
    final Bitmap bitmap;
    final Bitmap.CompressFormat format;

    SaveBitmapTask(File file, Bitmap bitmap, Bitmap.CompressFormat format)
    {

        this.file = file;
        this.bitmap = bitmap;
        this.format = format;
    }

    @Override
    public Task<BVDocument> start2(BVDocument param)
    {
        super.start2(param);
        new SaveBitmapThread(this).start();
        return this;
    }
}
