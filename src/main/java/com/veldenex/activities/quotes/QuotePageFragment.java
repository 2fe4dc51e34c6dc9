/*
 * Shows one quote as a full-page background image and keeps a loading view up until the image load
 * ends. newInstance writes the arguments bundle, and onActivityCreated reads it back and then
 * starts the load, so the views found in onViewCreated are already set. Each lifecycle step
 * returns early when wasHidden reports true. Otherwise onResume and onPause add this page to the
 * hosting QuotesActivity and remove it again. The analytics getters derive the category, flag,
 * subtype and extra from the quote and the arguments.
 */
package com.veldenex.activities.quotes;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import app.ui2.PageFragment;
import app.util.ImageUrlCache;
import app.util.ImageUtils;

import com.veldenex.core.analytics.Analytics;
import com.veldenex.core.db.documents.Quote;
import com.underline.booktracker.R;

import com.squareup.picasso.Callback;

public class QuotePageFragment extends PageFragment {
    ImageView backgroundImage;
    View loadingView;
    Quote quote;
    boolean readOnly;
    boolean shared;
    String analyticsContent;

    /**
     * These keys must match the ones read back in onCreate. The index is written under "page_index" but
     * is not read in this class.
     */
    static QuotePageFragment newInstance(Quote quote, boolean readOnly, boolean shared, int index, String analyticsContent) {
        QuotePageFragment f = new QuotePageFragment();
        Bundle args = new Bundle();
        args.putInt("page_index", index);
        args.putParcelable("quote", quote);
        args.putBoolean("READ_ONLY", readOnly);
        args.putBoolean("shared", shared);
        args.putString("analytics_content", analyticsContent);
        f.setArguments(args);
        return f;
    }

    /**
     * Both callbacks do the same thing: the loading view is hidden and the image view shown
     * whether or not the load worked, so a failure leaves the black placeholder on screen.
     */
    private void loadImage() {
        String imageUrl = ImageUrlCache.cachedImageUrl(quote);
        ImageUtils.loadImageFull(getFragmentTag(),
                imageUrl, true, R.drawable.black_placeholder, false, backgroundImage, new Callback() {
                    @Override
                    public void onError(Exception error) {
                        loadingView.setVisibility(View.GONE);
                        backgroundImage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess() {
                        loadingView.setVisibility(View.GONE);
                        backgroundImage.setVisibility(View.VISIBLE);
                    }
                });
    }

    // ----------------------- lifeCycle --------------------------------------------------------

    @Override
    public void onPageShown() {
        super.onPageShown();
        QuotesActivity activity = (QuotesActivity) getHostActivity();
        if (activity != null) {
            // Reports the quote's id with a value of 1.0 to the host's analytics detail each time
            // the page is shown.
            activity.getAnalyticsDetail().update(quote.getDocumentDbId(), 1.0F);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (wasHidden()) { return; }
        // Clearing these references lets the views and the quote be collected while the fragment
        // outlives its view.
        backgroundImage = null;
        loadingView = null;
        quote = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (wasHidden()) { return; }
        QuotesActivity activity = (QuotesActivity) getHostActivity();
        if (activity != null) {
            // Undoes the addFragment done in onResume.
            activity.removeFragment(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (wasHidden()) { return; }
        QuotesActivity activity = (QuotesActivity) getHostActivity();
        if (activity != null) {
            // Registers this page with the host. onPause removes it again.
            activity.addFragment(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (wasHidden()) { return; }
        backgroundImage = (ImageView) findView(R.id.background_image);
        loadingView = findView(R.id.loading);
    }


    @Override
    public String getAnalyticsCategory() {
        // Strips the "book/" prefix from the book path, so "book/abc" gives "abc". The result is
        // null when the quote or its book is missing.
        return quote != null && quote.getBook() != null ? quote.getBook().replace("book/", "") : null;
    }

    @Override
    public String getPageName() {
        // Empty or missing analytics content falls back to the default page name.
        if (TextUtils.isEmpty(analyticsContent)) {
            return super.getPageName();
        }
        return analyticsContent;
    }

    @Override
    public Boolean getAnalyticsFlag() {
        // True only for a read-only page that was not shared.
        return readOnly && !shared;
    }

    @Override
    public String getAnalyticsSubtype() {
        return Analytics.getId(quote);
    }

    @Override
    public String getAnalyticsExtra() {
        return quote.getVital();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (wasHidden()) { return; }
        Bundle args = getArguments();
        quote = args.getParcelable("quote");
        readOnly = args.getBoolean("READ_ONLY");
        shared = args.getBoolean("shared");
        analyticsContent = args.getString("analytics_content");
        // The image load must come after the quote is read, because loadImage looks up its url
        // from the quote.
        loadImage();
    }

    @Override
    public String getFragmentName() {
        return "PageQuote";
    }

    @Override
    public String getScreenName() {
        return "quote";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.page_quote;
    }

}
