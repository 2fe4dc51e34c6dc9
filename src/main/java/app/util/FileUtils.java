/*
 * Builds File handles in the app cache directory: one under a named subdirectory that is created
 * on demand, and one uniquely named temp file whose prefix is the current local time.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtils {

    public static File getCacheFile(Context context, String dir, String name, String ext) {
        File cacheDir = context.getCacheDir();
        File resultDir = new File(cacheDir, dir);
        resultDir.mkdirs();
        // ext is appended as is, so it must carry its own dot; name "a" with ext ".json" gives
        // a.json.
        return new File(resultDir, name + ext);
    }

    public static File createTempLogFile(Context context, String suffix) {
        File result = null;
        try {
            final String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            result = File.createTempFile(timestamp, suffix, context.getCacheDir());

            Log.v("LclFileUtils", "newFile " + result.getAbsolutePath());
            return result;
        } catch (Throwable t) {
            // sneakyThrow never returns, and this throw only satisfies the compiler, so a checked
            // IOException from createTempFile reaches the caller unwrapped.
            throw sneakyThrow(t);
        }
    }

    // Rethrows the original throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
