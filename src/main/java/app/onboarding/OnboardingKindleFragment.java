/*
 * Shows the Kindle books handed in through the arguments as a grid, with an info line built from
 * the chosen book's title, and opens the import screen for whichever Kindle book is tapped.
 * onViewCreated looks up the two views; onActivityCreated then reads the arguments, wires the
 * adapter and layout manager and fills the list. A tap uses the adapter's item count and the
 * layout manager's scroll position, so it relies on onActivityCreated having set both fields.
 */
package app.onboarding;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.booklist.BookListAdapter;
import app.booklist.BookViewHolder;
import app.ui2.AnalyticsFragment;
import app.ui2.BaseActivity;
import app.util.BookSearch;
import app.util.KindleSync;

import com.veldenex.core.analytics.Analytics;
import com.veldenex.views.scrollers.recycler.BVGridLayoutManager;
import com.underline.booktracker.R;

import java.util.ArrayList;

public class OnboardingKindleFragment extends AnalyticsFragment implements BookViewHolder.OnBookClickListener {

    TextView infoText;
    RecyclerView booksRecycler;

    BVGridLayoutManager layoutManager;
    BookListAdapter adapter;

    BookSearch.Book2 book;
    ArrayList<KindleSync.KindleBook> kindleBooks;

    public static OnboardingKindleFragment newInstance(BookSearch.Book2 book, ArrayList<KindleSync.KindleBook> kindleBooks) {
        OnboardingKindleFragment fragment = new OnboardingKindleFragment();
        Bundle args = new Bundle();
        args.putParcelable("book", book);
        args.putParcelableArrayList("kindle_books", new ArrayList<>(kindleBooks));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getScreenName() {
        return "onboarding/kindle/choose";
    }

    @Override
    public String getFragmentName() {
        return "ScreenOnboardingListKindle";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.screen_onboarding_list_kindle;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // When wasHidden() is true the view fields stay unset, and onActivityCreated checks the
        // same flag before touching them.
        if (wasHidden()) {
            return;
        }

        infoText = (TextView) findView(R.id.info);
        booksRecycler = (RecyclerView) findView(R.id.books);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (wasHidden()) {
            return;
        }

        Bundle args = getArguments();
        book = (BookSearch.Book2) args.getParcelable("book");
        ArrayList<KindleSync.KindleBook> books = args.getParcelableArrayList("kindle_books");
        kindleBooks = new ArrayList<>(books);
        // Relies on infoText from onViewCreated, which the fragment lifecycle runs before
        // onActivityCreated.
        infoText.setText(getString(R.string.no_kindle_highlights_for_book, book.title));

        adapter = new BookListAdapter(getFragmentTag(), this);
        layoutManager = new BVGridLayoutManager(getContext(), 2, 1, false);
        booksRecycler.setAdapter(adapter);
        booksRecycler.setLayoutManager(layoutManager);

        adapter.setBooks(kindleBooks);
    }

    @Override
    public void onBookClick(KindleSync.KindleBook book, int position) {
        BaseActivity activity = getMainActivity();
        // With no activity attached, the tap is dropped without navigating or logging.
        if (activity == null) {
            return;
        }

        // The import screen is given the total number of listed books, not the tapped position.
        activity.showScreen(KindleBooksImportFragment.newInstance(book, adapter.getItemCount(), "onboarding/kindle/import", Analytics.KindleSource.onboarding), false);
        // The click is logged with the tapped index and the layout manager's scroll fraction at
        // that index.
        Analytics.getInstance().logClick(Analytics.ClickId.book, getAnalyticsContext(), Analytics.ClickType.grid, layoutManager.scrollFractionAt(position), position);
    }

}
