/*
 * Worker for SaveBitmapTask. It compresses the owner's bitmap at quality 100 into the owner's file
 * and closes the stream in finally. It then calls succeed, or calls fail with any error thrown
 * along the way.
 */
package app.util;

import java.io.FileOutputStream;

class SaveBitmapThread extends Thread
{

    final SaveBitmapTask owner;

    SaveBitmapThread(SaveBitmapTask owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        super.run();
        try
        {
            FileOutputStream out = new FileOutputStream(owner.file.getAbsolutePath());
            try
            {
                owner.bitmap.compress(owner.format, 100, out);
            } finally
            {
                out.close();
            }
            owner.succeed(null);
        } catch (Throwable throwable)
        {
            owner.fail(null, throwable);
        }
    }
}
