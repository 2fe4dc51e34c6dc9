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

        class KeywordsTask extends Task<List<String>> {
            @Override
            public Task<List<String>> start2(List<String> arg) {
                super.start2(arg);

                uh.c_2 cache = ((MainApplication)context.getApplicationContext()).getHttpClient().g();

                ii.a_2 logging = new ii.a_2();
                logging.e(ii.a_2.a_3.BODY);

                uh.z_2 client = new uh.z_2.a_2()
                        .b(cache)
                        .d(10L, TimeUnit.SECONDS)
                        .I(10L, TimeUnit.SECONDS)
                        .O(10L, TimeUnit.SECONDS)
                        .a();


                uh.c0_2 reqBody = uh.c0_2.c(
                        uh.x_2.g("text/plain"),
                        text);
                uh.b0_2 request = new uh.b0_2.a_2()
                        .q("https://api.readerapp.example/api/text/keywords")
                        .i(reqBody)
                        .b();

                client.a(request)
                        .v(new uh.f_2() {
                            @Override
                            public void a(uh.e_2 call, IOException e) {
                                fail(null, e);
                            }

                            @Override
                            public void b(uh.e_2 call, uh.d0_2 response) {
                                try {
                                    // The response body is a JSON array
                                    String responseJson  = response.e().J()
                                            .replace("[","")
                                            .replace("]","")
                                            .replace("\"","");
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
                                    fail(null, t);
                                }


                            }
                        });

                return this;
            }
        }

        return new Request<>("GetKeywords", new KeywordsTask());

    }

}
