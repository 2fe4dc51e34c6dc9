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

    /**
     * Sends a POST with an empty JSON body for the given photo id and ignores the response. Only a
     * failure is shown to the user, as a toast.
     */
    public static void downloadPhoto(final Context activity,  String photoId)
    {
        MainApplication application = (MainApplication) activity.getApplicationContext();
        uh.c_2 okClient = application.getHttpClient().getClientConfig();
        uh.z_2.a_2 builder = new uh.z_2.a_2();
        builder.b(okClient);
        // These three builder settings are each set to 10 seconds.
        builder.d(10, TimeUnit.SECONDS);
        builder.I(10, TimeUnit.SECONDS);
        builder.O(10, TimeUnit.SECONDS);
        uh.z_2 client = builder.a();

        uh.c0_2 body = uh.c0_2.c(uh.x_2.g("application/json; charset=utf-8"), "");
        String url = "https://api.backend.example/api/unsplash/download/photo?photoid=" + photoId;
        uh.b0_2 request = new uh.b0_2.a_2()
                .q(url)
                .i(body)
                .b();
        client.a(request).v(new uh.f_2()
        {
            @Override
            public void a(uh.e_2 call, IOException e)
            {
                // Toast needs a looper thread, so showing it is posted to the main looper whatever
                // thread runs this callback.
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
                        } catch (Throwable fatal)
                        {
                        }
                    }
                });
            }

            @Override
            public void b(uh.e_2 call, uh.d0_2 response)
            {
            }
        });
    }

    /**
     * Searches photos through the backend and hands the parsed response body to succeed. Transport
     * errors go to fail.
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
                uh.c_2 okClient = application.getHttpClient().getClientConfig();
                ii.a_2 logging = new ii.a_2();
                logging.e(ii.a_2.a_3.BODY);
                uh.z_2.a_2 builder = new uh.z_2.a_2();
                builder.b(okClient);
                uh.z_2 client = builder.a();
                String url = "https://api.backend.example";
                UnsplashApi service = new mi.u_2.b_2()
                        .f(client)
                        .b(url)
                        .a(ni.a_2.f())
                        .d().b(UnsplashApi.class);
                service.searchUnsecuredPhotos(query).E(new mi.d_2<SearchResponse>()
                {
                    @Override
                    public void a(mi.b_2<SearchResponse> call, mi.t_2<SearchResponse> response)
                    {
                        succeed(response.a());
                    }

                    @Override
                    public void b(mi.b_2<SearchResponse> call, Throwable t)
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

    /**
     * The path is relative to the base URL set in searchPhotos. The argument is sent as the
     * "query" parameter.
     */
    public interface UnsplashApi
    {
        @oi.f_2("api/unsplash/search/unsecured-photos/")
        mi.b_2<SearchResponse> searchUnsecuredPhotos(@oi.t_2("query") String mensagem);
    }

    /**
     * Holds the "results" list from the search response. Each PhotoItem carries only an "id".
     */
    public static class SearchResponse
    {
        @qd.c_2("results")
        public List<PhotoItem> results;
    }

    public static class PhotoItem
    {
        @qd.c_2("id")
        public String id;
    }
}
