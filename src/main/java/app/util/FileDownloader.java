/*
 * Downloads a URL into a local file as a Task wrapped in a Request. When started, the task
 * enqueues an OkHttp call on the application's shared client and returns at once. The callback
 * then streams the body into the file on OkHttp's thread and reports the outcome through succeed
 * or fail. copyStream is the byte-copy loop it uses.
 */
package app.util;

import android.content.Context;

import com.veldenex.MainApplication;
import com.veldenex.core.db.BVDocument;
import data.request.Request;
import app.tasks.Task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class FileDownloader {

    /**
     * Copies in 1 KB chunks until the end of the stream; it closes neither stream.
     */
    public static void copyStream(InputStream is, OutputStream os)
            throws IOException {
        final int buffer_size = 1024;
        byte[] bytes = new byte[buffer_size];
        while (true) {
            // read may return fewer than 1024 bytes, so only count bytes are written.
            int count = is.read(bytes, 0, buffer_size);
            if (count == -1)
                break;
            os.write(bytes, 0, count);
        }
    }

    /**
     * The application context must be a MainApplication, or the cast in start2 throws. The file is
     * overwritten from its start.
     */
    public static Request<BVDocument> createDownloadTask(String id, final Context context, final String url, final File file){
        class DownloadTask extends Task<BVDocument>{

            @Override
            public String getName() {
                return super.getName() + " " + url;
            }

            @Override
            public Task<BVDocument> start2(BVDocument in) {
                // start2 returns this without waiting; the result arrives later through succeed or
                // fail.
                super.start2(in);
                okhttp3.Request request = new okhttp3.Request.Builder()
                        .url(url)
                        .build();
                ((MainApplication)context.getApplicationContext()).getHttpClient().newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        fail(null, e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // For a non-success status, the response is closed to release the
                        // connection and the task fails without writing the file.
                        if (!response.isSuccessful()) {
                            response.close();
                            fail(null, new IOException("Unexpected HTTP status " + response.code()));
                            return;
                        }
                        FileOutputStream fos = null;
                        try {
                            InputStream is = response.body().byteStream();
                            fos = new FileOutputStream(file);
                            copyStream(is, fos);
                            is.close();
                            fos.close();
                            // Setting fos to null keeps the finally block from closing it a second
                            // time.
                            fos = null;
                        } catch (IOException e) {
                            // A partly written file can remain. The finally block still closes the
                            // response and the stream before this return takes effect.
                            fail(null, e);
                            return;
                        } finally {
                            response.close();
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException ignored) {
                                }
                            }
                        }
                        // Reached only when the copy finished and the finally block has closed the
                        // response.
                        succeed(null);
                    }
                });

                return this;
            }
        }

        return new Request<>(id, new DownloadTask());
    }

}
