/*
 * Calls the app backend's photo endpoints through OkHttp and Retrofit. downloadPhoto sends a
 * one-way POST for a photo id and surfaces only transport failures, as a toast. searchPhotos wraps
 * a GET search in a Task inside a Request, which finishes with the parsed SearchResponse or an
 * error. Both methods build a new client on the cache of the application's shared OkHttp client
 * and take the base address from BackendUrl.or with the same default. The Gson classes at the end
 * mirror the JSON of the search response.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.tasks.Task;
import data.request.Request;

import com.veldenex.MainApplication;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class UnsplashClient
{

    public static void downloadPhoto(final Context activity,  String photoId)
    {
        MainApplication application = (MainApplication) activity.getApplicationContext();
        // Only the cache is taken from the shared client; no other setting is copied, and each
        // call builds a new client.
        okhttp3.Cache okClient = application.getHttpClient().cache();
        okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();
        builder.cache(okClient);
        // Connecting, reading and writing each give up after 10 seconds, and the call then ends in
        // onFailure.
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(10, TimeUnit.SECONDS);
        builder.writeTimeout(10, TimeUnit.SECONDS);
        okhttp3.OkHttpClient client = builder.build();

        // The endpoint is called with a POST and an empty JSON body; the photo id travels in the
        // query string.
        okhttp3.RequestBody body = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), "");
        String url = BackendUrl.or("https://api.backend.example") + "/api/unsplash/download/photo?photoid=" + photoId;
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(url)
                .post(body)
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback()
        {
            @Override
            public void onFailure(okhttp3.Call call, IOException e)
            {
                // OkHttp runs its callbacks on a background thread, so the toast is posted to the
                // main looper.
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // Any error thrown while showing the toast is ignored.
                            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
                        } catch (Throwable fatal)
                        {
                        }
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response)
            {
                // The body is never read; closing the response releases its connection.
                response.close();
            }
        });
    }

    /**
     * Searches photos through the backend and hands the parsed response body to succeed. Transport
     * errors and non-2xx answers go to fail.
     */
    public static Request<SearchResponse> searchPhotos(String name, final Context activity, String query)
    {
        class SearchTask extends Task<SearchResponse>
        {
            @Override
            public Task<SearchResponse> start2(SearchResponse param)
            {
                super.start2(param);
                MainApplication application = (MainApplication) activity.getApplicationContext();
                okhttp3.Cache okClient = application.getHttpClient().cache();
                okhttp3.logging.HttpLoggingInterceptor logging = new okhttp3.logging.HttpLoggingInterceptor();
                logging.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY);
                okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();
                builder.cache(okClient);
                // No timeouts are set here, so OkHttp's defaults apply.
                okhttp3.OkHttpClient client = builder.build();
                String url = BackendUrl.or("https://api.backend.example");
                // Retrofit resolves the relative path in UnsplashApi against this base URL, and
                // Gson turns the JSON body into a SearchResponse.
                UnsplashApi service = new retrofit2.Retrofit.Builder()
                        .client(client)
                        .baseUrl(url)
                        .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                        .build().create(UnsplashApi.class);
                // On Android, Retrofit delivers these callbacks on the main thread.
                service.searchUnsecuredPhotos(query).enqueue(new retrofit2.Callback<SearchResponse>()
                {
                    @Override
                    public void onResponse(retrofit2.Call<SearchResponse> call, retrofit2.Response<SearchResponse> response)
                    {
                        // A non-2xx answer fails with its status code; a 404, for example, gives
                        // IOException "HTTP 404".
                        if (!response.isSuccessful())
                        {
                            fail(null, new IOException("HTTP " + response.code()));
                            return;
                        }
                        // A successful answer without a body passes null to succeed.
                        succeed(response.body());
                    }

                    @Override
                    public void onFailure(retrofit2.Call<SearchResponse> call, Throwable t)
                    {
                        fail(null, t);
                    }
                });
                return this;
            }
        }
        ;
        return new Request<SearchResponse>(name, new SearchTask());
    }

    public interface UnsplashApi
    {
        /**
         * The argument becomes the query parameter, so "dune" requests
         * api/unsplash/search/unsecured-photos/?query=dune relative to the base URL.
         */
        @retrofit2.http.GET("api/unsplash/search/unsecured-photos/")
        retrofit2.Call<SearchResponse> searchUnsecuredPhotos(@retrofit2.http.Query("query") String mensagem);
    }

    /**
     * Holds the "results" list from the search response. Each PhotoItem carries an "id" and the
     * "urls" of its picture.
     */
    public static class SearchResponse
    {
        @com.google.gson.annotations.SerializedName("results")
        public List<PhotoItem> results;
    }

    /**
     * One search hit; Gson leaves a field null when its key is missing from the JSON.
     */
    public static class PhotoItem
    {
        @com.google.gson.annotations.SerializedName("id")
        public String id;

        @com.google.gson.annotations.SerializedName("urls")
        public PhotoUrls urls;
    }

    /**
     * The picture's addresses: "small" for a list row, "regular" for a full background.
     */
    public static class PhotoUrls
    {
        @com.google.gson.annotations.SerializedName("small")
        public String small;

        @com.google.gson.annotations.SerializedName("regular")
        public String regular;
    }
}
