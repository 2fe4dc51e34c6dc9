package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns the Uri of a picked image into a file path that the crop screen can open. A file Uri is
 * used as it is; the content of any other Uri (such as a gallery's content://) is copied into the
 * cache file "picked/image.jpg", which the next pick overwrites.
 */
public class FilePathResolver
{
    public String resolve(Context context, Uri uri) throws IOException
    {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
        {
            return uri.getPath();
        }
        File file = FileUtils.getCacheFile(context, "picked", "image", ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file))
        {
            if (in == null)
            {
                throw new IOException("No content for " + uri);
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, read);
            }
        }
        return file.getAbsolutePath();
    }
}
