/*
 * Drives a WebView over the notebook pages matched by isNotebookPageUrl to read a user's books and
 * highlights, and turns one parsed book into a batch of database documents. The constructor
 * installs KindleWebViewClient and exposes KindleJsBridge to page scripts as Android. Once a
 * notebook page finishes loading outside a login, injectedScript is evaluated; the script reports
 * through the bridge, which parses JSON with Gson and posts KindleCallback methods to the main
 * thread. callback, currentPageUrl and the two counters are shared by these paths, and
 * openNotebook, startImport and importBook2 each set callback before the page reports back.
 * buildWriteJob is static and does not use the WebView.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veldenex.MainApplication;
import com.veldenex.core.analytics.Analytics;
import com.veldenex.core.db.BVDocuments;
import com.veldenex.core.db.DB;
import com.veldenex.core.db.documents.Vital;
import com.veldenex.core.db.documents.kindle.BVKindleVital;
import com.veldenex.core.db.documents.kindle.KindleHighlight;
import data.request.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class to handle syncing data from Kindle's website.
 */
public class KindleSync {

    /**
     * Gson target for one highlight in the script's JSON; it is Serializable so KindleBook can put
     * it into a Parcel through writeList.
     */
    public static class KindleHighlightData implements java.io.Serializable {
        @com.google.gson.annotations.SerializedName("id")
        public String id;

        @com.google.gson.annotations.SerializedName("text")
        public String text;

        @com.google.gson.annotations.SerializedName("location")
        public String location;

        @com.google.gson.annotations.SerializedName("note")
        public String note;
    }

    /**
     * One book as reported by the script, filled by Gson from JSON and also transferable through
     * the Parcel methods below.
     */
    public static class KindleBook implements android.os.Parcelable {
        @com.google.gson.annotations.SerializedName("id")
        public String id;

        @com.google.gson.annotations.SerializedName("title")
        public String title;

        @com.google.gson.annotations.SerializedName("authors")
        public ArrayList<String> authors;

        @com.google.gson.annotations.SerializedName("image")
        public String image;

        @com.google.gson.annotations.SerializedName("book_key")
        public String bookKey;

        /**
         * These keys are compared with stored Vital documents by findMatchingVital to find an
         * existing book.
         */
        @com.google.gson.annotations.SerializedName("compare_book_keys")
        public ArrayList<String> compareBookKeys;

        @com.google.gson.annotations.SerializedName("timestamp")
        public String timestamp;

        @com.google.gson.annotations.SerializedName("highlights")
        public List<KindleHighlightData> highlights;

        // This is important, we need the original JSON object that was parsed
        public String rawJson;

        public KindleBook(){
            // Do nothing
        }

        /**
         * Joins the authors with comma and space, so [A, B] gives "A, B"; a null list gives an
         * empty string.
         */
        public String joinAuthors() {
            StringBuilder result = new StringBuilder();
            if (authors == null) {
                return result.toString();
            }

            for (int i = 0; i < authors.size(); i++) {
                if (i != 0) {
                    result.append(", ");
                }
                result.append(authors.get(i));
            }

            return result.toString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields are written in this exact order, and the Parcel constructor reads them back
            // in the same order, so adding a field means changing both.
            dest.writeString(this.id);
            dest.writeString(this.title);
            dest.writeStringList(this.authors);
            dest.writeString(this.image);
            dest.writeString(this.bookKey);
            dest.writeStringList(this.compareBookKeys);
            dest.writeString(this.timestamp);
            dest.writeString(this.rawJson);
            dest.writeList(this.highlights);
        }


        protected KindleBook(Parcel in) {
            this.id = in.readString();
            this.title = in.readString();
            this.authors = in.createStringArrayList();
            this.image = in.readString();
            this.bookKey = in.readString();
            this.compareBookKeys = in.createStringArrayList();
            this.timestamp = in.readString();
            this.rawJson = in.readString();
            // readList appends into an existing list, so the list has to be created first.
            this.highlights = new ArrayList<KindleHighlightData>();
            in.readList(this.highlights, KindleHighlightData.class.getClassLoader());
        }

        public static final Parcelable.Creator<KindleBook> CREATOR = new Parcelable.Creator<KindleBook>() {
            @Override
            public KindleBook createFromParcel(Parcel source) {
                return new KindleBook(source);
            }

            @Override
            public KindleBook[] newArray(int size) {
                return new KindleBook[size];
            }
        };
    }

    /**
     * Every method is posted to the main looper, either by the bridge or by the web view client,
     * so implementations run on the main thread.
     */
    public interface KindleCallback {
        void onNotLoggedIn();
        void onJustLoggedIn();
        void onBeginBook(int index, KindleBook book);
        void onEndBook(int index, KindleBook book);
        void onBookCount(int count);
        void onBooks(ArrayList<KindleBook> books);
        void onFinished();
    }

    class KindleJsBridge {
        @JavascriptInterface
        public void setBooks(String json) {
            if (!isNotebookPageUrl(currentPageUrl)) {
                return;
            }
            Log.v("KindleUtils", "onKindleBooks");
            com.google.gson.Gson parser = new com.google.gson.Gson();
            // The anonymous TypeToken keeps the generic type, so Gson builds KindleBook elements
            // instead of maps.
            final ArrayList<KindleBook> books = parser.fromJson(json, new com.google.gson.reflect.TypeToken<ArrayList<KindleBook>>(){}.getType());

            final Handler mainHandler = new Handler(Looper.getMainLooper());

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onBooks(books);
                }
            });

        }

        @JavascriptInterface public void setBookCount(int count) {
            if (!isNotebookPageUrl(currentPageUrl)) {
                return;
            }
            Log.v("KindleUtils", "onKindleBookCount");
            final Handler mainHandler = new Handler(Looper.getMainLooper());

            final int finalCount = count;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onBookCount(finalCount);
                }
            });
        }


        @JavascriptInterface public void beginParseProgress(final int index, String json) {
            if (!isNotebookPageUrl(currentPageUrl)) {
                return;
            }
            Log.v("KindleUtils", "onKindleBeginBook");
            com.google.gson.Gson parser = new com.google.gson.Gson();
            final KindleSync.KindleBook book = parser.fromJson(json, KindleSync.KindleBook.class);
            // The exact JSON string is kept so that buildWriteJob can hash it and detect books
            // that have not changed.
            book.rawJson = json;
            // Get a handler that can be used to post to the main thread
            final Handler mainHandler = new Handler(Looper.getMainLooper());

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onBeginBook(index, book);

                }
            });
        }

        @JavascriptInterface public void setParseProgress(final int index, String json) {
            if (!isNotebookPageUrl(currentPageUrl)) {
                return;
            }
            Log.v("KindleUtils", "onKindleEndBook");
            com.google.gson.Gson parser = new com.google.gson.Gson();
            final KindleSync.KindleBook book = parser.fromJson(json, KindleSync.KindleBook.class);
            book.rawJson = json;

            // The counters are updated here on the bridge thread and read through
            // getParsedBookCount and getHighlightCount; startImport resets them.
            parsedBookCount++;
            highlightCount += book.highlights.size();

            // Get a handler that can be used to post to the main thread
            final Handler mainHandler = new Handler(Looper.getMainLooper());

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onEndBook(index,book);
                }
            });
        }

        @JavascriptInterface public void postResult(String json) {
            if (!isNotebookPageUrl(currentPageUrl)) {
                return;
            }
            Log.v("KindleUtils", "onKindleFinish");
            final Handler mainHandler = new Handler(Looper.getMainLooper());

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinished();
                }
            });
        }

        @JavascriptInterface public void toast(final String message) {
            Log.v("KindleUtils", message);
        }

        @JavascriptInterface public void log(final String message) {
            Log.v("KindleUtils", message);
        }
    }

    /**
     * Tracks a login detour: a sign-in navigation sets awaitingLogin, and the next navigation back
     * to a notebook page clears it and reports onJustLoggedIn. No script is injected while the
     * flag is set.
     */
    class KindleWebViewClient extends WebViewClient {

        private boolean awaitingLogin = false;

        private boolean isNotebookUrl(String url) {
            return isNotebookPageUrl(url);
        }

        private boolean isSignInUrl(String url){
            // String.matches must match the whole URL, hence the leading and trailing wildcards;
            // any URL containing /signin counts.
            return url.matches(".*/signin.*");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.v("KindleUtils", "onPageFinished " + " + " + url);
            String s = view.getSettings().getUserAgentString();

            // Injection runs only on notebook pages and only once a pending login is cleared:
            // sign-in sets the flag, the navigation back to the notebook clears it in
            // shouldOverrideUrlLoading, and that page's load then injects.
            if (isNotebookUrl(url) && !awaitingLogin) {
                Log.v("KindleUtils", "Start to evaluate JS");
                view.evaluateJavascript(injectedScript, null);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Set here on the main thread and read by the bridge on its own thread, hence the
            // volatile field.
            currentPageUrl = url;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v("KindleUtils", "shouldOverrideUrlLoading " + url);

            final Handler mainHandler = new Handler(Looper.getMainLooper());

            if (isSignInUrl(url)) {
                awaitingLogin = true;

                Log.v("KindleUtils", "onKindleNotLoggedIn");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onNotLoggedIn();
                    }
                });

            }
            else if (awaitingLogin && isNotebookUrl(url)) {
                // The user just logged in
                awaitingLogin = false;

                Log.v("KindleUtils", "onKindleJustLoggedIn");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onJustLoggedIn();
                    }
                });

                // The script is evaluated in onPageFinished once the notebook page has loaded
            }

            // The client loads every intercepted URL itself and returns true so the WebView does
            // not load it a second time; the checks above only observe the navigation.
            view.loadUrl(url);

            return true;
        }
    }


    /**
     * Returns the first vital, in list order, whose keys intersect the book's compareBookKeys, or
     * null when none matches or the list is empty.
     */
    public static Vital findMatchingVital(KindleBook kindleBook, ArrayList<Vital> vitals) {
        for (final Vital vital : vitals) {
            if (vital.keysIntersects(kindleBook.compareBookKeys)) {
                return vital;
            }
        }
        return null;
    }

    public interface HighlightListener {
        void onHighlightBuilt(BVKindleVital bookDoc, KindleHighlight highlightDoc);
    }

    /**
     * Builds the document batch for one parsed book. A matching Vital is reused, otherwise a new
     * BVKindleVital is created. The book's raw JSON is hashed and compared with the UUID stored on
     * that vital, and when they match nothing is added to the batch, although the highlight
     * documents and listener calls are still made. Any exception, such as a matching Vital that is
     * not a BVKindleVital, is sent to Crashlytics and gives null, so callers must handle a null
     * result.
     */
    public static Request<BVDocuments> buildWriteJob(String collection, boolean forceUpdate, String userId, ArrayList<Vital> vitals, KindleBook book, HighlightListener listener) {
        try {
            SimpleDateFormat simpleDateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date timestamp = null;

            // A null or unparsable timestamp is swallowed and leaves the date null for every
            // document built below.
            try {
                timestamp = simpleDateFormatter.parse(book.timestamp);
            }
            catch (Throwable t) {
                // Do nothing
            }

            BVKindleVital bookDoc = (BVKindleVital) findMatchingVital(book, vitals);

            // The timestamp and highlight count are set only on a newly created vital; a matched
            // one keeps its stored values.
            if (bookDoc == null) {
                bookDoc = new BVKindleVital(userId, book.compareBookKeys, book.image, book.title, book.authors, false);
                bookDoc.setTimestamp(timestamp);
                bookDoc.setHighlight_count(book.highlights == null ? 0 : book.highlights.size());
            }

            String incomingBookHash = DB.makeUUID(book.rawJson);
            boolean doWrite = true;
            Log.v("KindleUtils", String.format("Book uuid %s Vital uuid %s", incomingBookHash, bookDoc.getKindleHighlightsUUID()));
            if (TextUtils.equals(bookDoc.getKindleHighlightsUUID(), incomingBookHash)) {
                // Do not do a write
                doWrite = false;
                Log.v("KindleUtils", "\tSkipped");
            }
            else {
                doWrite = true;
            }

            // The hash and the kindle flag are set in both cases, so a matched vital in the
            // caller's list is updated even when nothing is written.
            bookDoc.setKindleHighlightsUUID(incomingBookHash);
            bookDoc.setKindle(true);

            BVDocuments batch = new BVDocuments();
             if (doWrite) {
                 batch.add(bookDoc);
             }

            for (KindleHighlightData highlight : book.highlights == null ? new ArrayList<KindleHighlightData>() : book.highlights) {
                // Each highlight document gets an id derived from the user and the highlight id,
                // and is tied to the vital through getDocumentId.
                String highlightId = makeHighlightId(bookDoc, highlight);
                KindleHighlight doc = new KindleHighlight(highlightId, highlight.text, userId, bookDoc.getDocumentId());
                doc.setTimestamp(timestamp);
                doc.setNote(highlight.note);
                // The listener sees each document before its location and kindle flag are set, and
                // it is called even when doWrite is false.
                if (listener != null) {
                    listener.onHighlightBuilt(bookDoc, doc);
                }
                doc.setLocation(highlight.location);
                doc.setKindle(true);
                if (doWrite) {
                    batch.add(doc);
                }
            }

            return batch.getWriteJob(collection, forceUpdate);
        } catch (Throwable t) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(t);
            return null;
        }
    }


    // Highlight ids combine the owning user with the Kindle highlight id
    public static String makeHighlightId(BVKindleVital doc, KindleHighlightData highlight) {
        return DB.makeId("highlights", doc.getUser() + highlight.id);
    }

    WebView webView;

    volatile String currentPageUrl;

    /**
     * The pattern must match the whole URL, so anything under the notebook path, query strings
     * included, qualifies; null counts as no match.
     */
    private static boolean isNotebookPageUrl(String url) {
        return url != null && url.matches("https://read\\.amazon\\.com/kp/notebook.*");
    }

    int parsedBookCount, highlightCount;

    KindleCallback callback;

    String injectedScript = "";

    /**
     * Registers the client and the bridge on the given WebView and turns JavaScript on, which both
     * the bridge and the injection need.
     */
    public KindleSync(WebView webView) {
        this.webView = webView;
        webView.setWebViewClient(new KindleWebViewClient());

        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);

        KindleJsBridge bridge = new KindleJsBridge();

        webView.addJavascriptInterface(bridge, "Android");
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Catch once the layout is ready
        webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Remove the listener
                webView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Save the start layout
                ViewGroup.LayoutParams params = webView.getLayoutParams();
                // The first layout pass records size and position once, and the listener then
                // removes itself; restoreLayout returns to these values, which are still zero if
                // it runs before any layout.
                savedWidth = params.width;
                savedHeight = params.height;
                savedX = webView.getX();
                savedY = webView.getY();
            }
        });

        // Called last in the constructor, so an override in a subclass runs before that subclass's
        // own field initializers.
        loadInjectedScript(webView.getContext());
    }

    public void clearWebData() {
        webView.clearCache(true);
        webView.clearHistory();

        // From API 22 the asynchronous removal plus flush is used; below that, cookies are removed
        // through the legacy calls between startSync and sync.
        if (Build.VERSION.SDK_INT >= 22) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr=CookieSyncManager.createInstance(webView.getContext());
            cookieSyncMngr.startSync();
            CookieManager cookieManager=CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();

        }

        webView.loadUrl("");
    }

    public int getParsedBookCount() {
        return parsedBookCount;
    }

    public int getHighlightCount() {
        return highlightCount;
    }

    public int getVisibility() {
        // Reports GONE when there is no WebView.
        return webView == null ? View.GONE : webView.getVisibility();
    }


    /**
     * Sets the callback, queues a call to the page function autoImportHighlights on the WebView's
     * thread and zeroes the counters; when startImport is called from the main thread, the reset
     * runs before the queued script call.
     */
    public void startImport(KindleCallback callback) {
        this.callback = callback;
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:autoImportHighlights()");
            }
        });

        parsedBookCount = 0;
        highlightCount = 0;
    }

    public void importBook2(String id, KindleCallback callback) {
        this.callback = callback;
        // The id is placed inside single quotes in a javascript: URL that calls the page function
        // importBook.
        final String url = "javascript:importBook('" + id + "')";
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    /**
     * Loads the notebook page directly; the client then follows later navigations and handles
     * injection.
     */
    public void openNotebook(KindleCallback callback) {
        this.callback = callback;
        webView.loadUrl("https://read.amazon.com/kp/notebook");
    }

    public void adjustLayout(View scrollView, float dpPadding) {
        // Set the height of the web view to to be the height of the space between the end of the scroll view
        // + the dp padding and the end of the screen
        int padding = (int) ViewUtils.dpToPx(scrollView.getContext(), dpPadding);
        int usableHeight = ViewUtils.getUsableHeight(scrollView.getContext());
        // Example: a usable height of 1800 px, a scroll view bottom of 1200 px and padding of 32
        // px give a height of 568 px and a top offset of 1232 px.
        int height = usableHeight - scrollView.getBottom() - padding;

        // Set the height for the web view
        setHeight(height);

        // Set the Y position
        setTopOffset(scrollView.getBottom() + padding);

    }

    /**
     * The notebook-scraping script is not part of this program: no session member, remote-config
     * key or asset holds it. injectedScript stays empty, so the notebook pages load but are not
     * read; a subclass can supply the script here.
     */
    protected void loadInjectedScript(Context context) {
    }


    int savedWidth, savedHeight;
    float savedX, savedY;

    /**
     * Restores the size and position captured at first layout and then hides the view.
     */
    public void restoreLayout() {
        ViewGroup.LayoutParams params = webView.getLayoutParams();
        params.width = savedWidth;
        params.height = savedHeight;
        webView.setLayoutParams(params);
        webView.setX(savedX);
        webView.setY(savedY);
        webView.setVisibility(View.GONE);
    }

    /**
     * setLayoutParams is needed so the new height triggers a layout.
     */
    void setHeight(int height) {
        ViewGroup.LayoutParams params = webView.getLayoutParams();
        params.height = height;
        webView.setLayoutParams(params);
    }

    public void onVisibilityChanged(Analytics.KindleSource source,
                                    int visibility) {
        // Returning early keeps analytics from logging repeated visible events.
        if (visibility == webView.getVisibility()) {
            // Already in that state
            return;
        }

        webView.setVisibility(visibility);

        if (visibility == View.VISIBLE) {
            String url = webView.getUrl();

            // The non-greedy group keeps everything before the first '?', so a/b?c=d is logged as
            // a/b; a URL without a query that is over 30 characters long is cut to its first 29.
            Matcher matcher = Pattern.compile("^(.*?)\\?").matcher(url);
            if (matcher.find()) {
                url = matcher.group(1);
            }
            else if (url.length() > 30) {
                // Truncate
                url = url.substring(0, 29);
            }

            Analytics.getInstance().logKindleVisible(source, url);

        }
    }

    /**
     * Moves the view through its Y property without changing its layout params.
     */
    void setTopOffset(float topOffset) {
        webView.setY(topOffset);
    }
}
