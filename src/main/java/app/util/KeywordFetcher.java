/*
 * Sends a text to the backend keywords endpoint and delivers the returned keywords through the
 * Task and Request types. fetchKeywords only builds the Request, and nothing is sent until the
 * task's start2 runs. start2 posts the text asynchronously and returns at once. The OkHttp
 * callback later completes the task with succeed or fail on OkHttp's worker thread, not on the
 * caller's thread.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import app.tasks.Task;
import com.veldenex.MainApplication;
import data.request.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class KeywordFetcher {

    public static Request<List<String>> fetchKeywords(final Context context, final String text) {

        // A local class, so start2 can read the context and text captured from fetchKeywords.
        class KeywordsTask extends Task<List<String>> {
            @Override
            public Task<List<String>> start2(List<String> arg) {
                super.start2(arg);

                // Reuses the HTTP cache of the application's shared client, so context must belong
                // to a MainApplication or this cast throws.
                okhttp3.Cache cache = ((MainApplication)context.getApplicationContext()).getHttpClient().cache();

                okhttp3.logging.HttpLoggingInterceptor logging = new okhttp3.logging.HttpLoggingInterceptor();
                logging.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY);

                okhttp3.OkHttpClient client = new okhttp3.OkHttpClient.Builder()
                        .cache(cache)
                        .connectTimeout(10L, TimeUnit.SECONDS)
                        .readTimeout(10L, TimeUnit.SECONDS)
                        .writeTimeout(10L, TimeUnit.SECONDS)
                        .build();


                okhttp3.RequestBody reqBody = okhttp3.RequestBody.create(
                        okhttp3.MediaType.parse("text/plain"),
                        text);
                okhttp3.Request request = new okhttp3.Request.Builder()
                        .url(BackendUrl.or("https://api.readerapp.example") + "/api/text/keywords")
                        .post(reqBody)
                        .build();

                // enqueue returns immediately; network errors and timeouts after the 10 second
                // limits arrive in onFailure, and every other outcome goes through onResponse.
                client.newCall(request)
                        .enqueue(new okhttp3.Callback() {
                            @Override
                            public void onFailure(okhttp3.Call call, IOException e) {
                                fail(null, e);
                            }

                            @Override
                            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                                try {
                                    // A non-2xx status closes the response and fails with its
                                    // code, for example an IOException with message HTTP 500.
                                    if (!response.isSuccessful()) {
                                        response.close();
                                        fail(null, new IOException("HTTP " + response.code()));
                                        return;
                                    }
                                    // The response body is a JSON array
                                    String responseJson  = response.body().string()
                                            .replace("[","")
                                            .replace("]","")
                                            .replace("\"","");
                                    // body().string() also closes the body. Trace: the body
                                    // ["alpha","beta"] loses its brackets and quotes, becomes
                                    // alpha,beta and splits into two keywords; the body [] becomes
                                    // an empty string whose single empty piece is dropped below,
                                    // giving an empty list.
                                    String[] components = responseJson.split(",");
                                    List<String> result = new ArrayList<>();
                                    for (String keyword : components) {
                                        if (!TextUtils.isEmpty(keyword)) {
                                            result.add(keyword);
                                        }
                                    }

                                    succeed(result);
                                }
                                catch (Throwable t) {
                                    // Any read or parse error, including a missing body, is
                                    // reported as a task failure instead of escaping into OkHttp.
                                    fail(null, t);
                                }


                            }
                        });

                return this;
            }
        }

        // "GetKeywords" labels the Request; the network call happens only when start2 is invoked
        // on the task.
        return new Request<>("GetKeywords", new KeywordsTask());

    }

}
