/*
 * Builds the tracker's book page with three lists: a horizontal reading shelf, a horizontal list
 * of the other documents, and a vertical list of book collections. onViewCreated looks up the
 * views. onActivityCreated attaches layout managers, adapters and click listeners, then starts
 * observing a MyBookModel. Each documents change in onChanged refills both book lists and the
 * collection list. onResume registers the page with a parent MainFragment and refreshes the
 * collections again. Taps open a book profile, a collection, the collection list, or the book
 * selection screen under request code 786.
 */
package app.feed;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import app.documents.list.SelectableViewHolder;
import app.lists.BookCollectionAdapter;
import app.lists.BookCollectionViewHolder;
import app.util.ViewUtils;
import app.viewmodel.MyBookModel;
import app.vitals.list.VitalAdapter;
import app.vitals.list.VitalViewHolder;

import com.veldenex.MainApplication;
import com.veldenex.activities.main.MainActivity;
import com.veldenex.activities.tracker.BookCollectionActivity;
import com.veldenex.activities.tracker.BookCollectionListActivity;
import com.veldenex.activities.tracker.MyBookProfileActivity;
import com.veldenex.activities.vital_create.SelectVitalActivity;
import com.veldenex.core.db.BVDocuments;
import com.veldenex.core.db.documents.User;
import com.veldenex.core.db.documents.Vital;
import com.veldenex.core.db.documents.inlined.bookCollections.BookCollection;
import com.veldenex.core.db.documents.inlined.bookCollections.StatusBookCollection;
import com.veldenex.core.db.filters.BVFilterStatus;
import com.veldenex.views.scrollers.recycler.BVLinearLayoutManager;

import main.ui.MainFragment;

import java.util.ArrayList;
import java.util.List;

public class TrackerBooksFeedFragment extends ParcelableHolder implements Observer<BVDocuments>, BookCollectionViewHolder.CollectionClickListener
{
    private View newBookButton;
    private RecyclerView collectionRecycler;
    private RecyclerView readingRecycler;
    private RecyclerView recentRecycler;
    private View viewAllButton;
    private View recentSection;

    /**
     * Adapters are built in field initializers, so getFragmentName runs before the constructor
     * body and must not depend on instance state.
     */
    private BookCollectionAdapter collectionAdapter = new BookCollectionAdapter(getFragmentName(), this);
    /**
     * Selection and action callbacks do nothing here and selection mode is reported off, so in
     * this listener only item taps have an effect.
     */
    private VitalAdapter readingAdapter = new VitalAdapter(getFragmentName(), VitalViewHolder.VitalListMode.Book_Info, new SelectableViewHolder.SelectionListener()
    {
        @Override
        public void onSelectionToggle(int position)
        {

        }

        @Override
        public boolean isSelectionMode()
        {
            return false;
        }

        @Override
        public void onShareClicked(int position) {


        }

        @Override
        public void onSaveClicked(int position) {

        }

        @Override
        public void onDoubleTap2(int position) {

        }

        @Override
        public void onItemClick(int position) {
            MainActivity mainActivity = getMainActivity();

            if (mainActivity == null)
            {
                return;
            }

            // position indexes the adapter's current items, so it must come from a row bound to
            // this adapter's present list.
            Vital vital = readingAdapter.getItems().get(position).getDocument();

            // A stored document opens its profile with a shared transition; otherwise the tap
            // starts book selection with a reading status collection, using the same request code
            // 786 as onAddBookClicked.
            if (vital.isDocumentInDatabase())
            {
                startActivity(MyBookProfileActivity.createIntent(mainActivity, vital), MyBookProfileActivity.makeTransitionBundle(mainActivity));
            }
            else
            {
                startActivityForResult(SelectVitalActivity.createIntent(getContext(), null, new StatusBookCollection(Vital.Status.reading, "", 0), null, null, null, null), 786);
            }
        }

        @Override
        public void onBookClick(int position) {

        }

        @Override
        public void onUserClick(int position) {

        }

        @Override
        public void onItemAction(int position) {

        }
    });

    private VitalAdapter recentAdapter = new VitalAdapter(getFragmentName(), VitalViewHolder.VitalListMode.Book_Info, new SelectableViewHolder.SelectionListener()
    {
        @Override
        public void onSelectionToggle(int position)
        {

        }

        @Override
        public boolean isSelectionMode()
        {
            return false;
        }

        @Override
        public void onShareClicked(int position) {


        }

        @Override
        public void onSaveClicked(int position) {

        }

        @Override
        public void onDoubleTap2(int position) {

        }

        @Override
        public void onItemClick(int position)
        {
            MainActivity mainActivity = getMainActivity();

            if (mainActivity == null)
            {
                return;
            }

            // Every recent item opens its profile, with no database check as there is on the
            // reading shelf.
            Vital vital = recentAdapter.getItems().get(position).getDocument();
            startActivity(MyBookProfileActivity.createIntent(mainActivity, vital), MyBookProfileActivity.makeTransitionBundle(mainActivity));
        }

        @Override
        public void onBookClick(int position) {

        }

        @Override
        public void onUserClick(int position) {

        }

        @Override
        public void onItemAction(int position) {

        }
    });

    /**
     * Does nothing without a host activity. Each call creates a new MyBookModel, registers it with
     * the application's view model provider and observes it with the view lifecycle owner, so
     * deliveries stop once the view is destroyed.
     */
    private void observeBookCollections()
    {
        if (getHostActivity() == null)
        {
            return;
        }

        MainApplication mainApplication = getMainApplication();
        MyBookModel myBookModel = new MyBookModel(mainApplication.getSessionManager());
        mainApplication.getViewModelProvider().addModel(myBookModel);
        myBookModel.getDocumentsLiveData().observe(getViewLifecycleOwner(), this);
    }

    private void updateCollectionList()
    {
        User user = getMainApplication().getSessionManager().getUser();

        // Without a session user the adapter keeps whatever collections it last had.
        if (user == null)
        {
            return;
        }

        // Status collections are always kept, even when empty; other collections are kept only
        // with a positive count. For example, a reading status collection with count 0 stays,
        // while a custom collection with count 0 is dropped.
        List<BookCollection> bookCollections = user.getBookCollectionList(getActivity(), false);
        List<BookCollection> filteredList = new ArrayList<BookCollection>();

        for (BookCollection bookCollection : bookCollections)
        {
            if (bookCollection instanceof StatusBookCollection)
            {
                filteredList.add(bookCollection);
            }
            else if (bookCollection.count > 0)
            {
                filteredList.add(bookCollection);
            }
        }

        collectionAdapter.setCollections(filteredList);
        collectionAdapter.notifyDataSetChanged();
    }

    public void onAddBookClicked()
    {
        // Returns without starting selection if the page is not attached to a MainActivity. All
        // selection arguments are null, unlike the reading-shelf tap, which passes a reading
        // status collection.
        MainActivity mainActivity = getMainActivity();

        if (mainActivity == null)
        {
            return;
        }

        getNavigator();
        startActivityForResult(SelectVitalActivity.createIntent(getContext(), null, null, null, null, null, null), 786);
    }

    @Override
    public void onChanged(BVDocuments documents)
    {
        Log.d("TOBIN", "TEST2");
        // The reading shelf gets documents matching the reading status; the recent list gets the
        // result of the same status filter with the extra true flag.
        BVDocuments readingDocuments = documents.filterBy(new BVFilterStatus("reading"));

        // Pad the reading shelf with empty placeholders up to three entries.
        for (int i = readingDocuments.size(); i < 3; ++i)
        {
            // For example, one reading document gets two blanks appended; five reading documents
            // get none and are not trimmed.
            readingDocuments.add(new Vital());
        }

        readingAdapter.setDocumentsOrdered(readingDocuments, new ArrayList<>());
        recentAdapter.setDocumentsOrdered(documents.filterBy(new BVFilterStatus("reading", true)), new ArrayList<>());

        // Visibility is decided from the adapter's items after setDocumentsOrdered, hiding the
        // whole recent section when the filter left nothing. recentSection is set here because
        // observation only starts in onActivityCreated, after the same wasHidden check that guards
        // the view lookups.
        if (recentAdapter.getItems().size() == 0)
        {
            recentSection.setVisibility(View.GONE);
        }
        else
        {
            recentSection.setVisibility(View.VISIBLE);
        }

        // The collection list is refreshed on every documents change, not just in onResume.
        updateCollectionList();
    }

    public void openBookCollectionList()
    {
        startActivity(BookCollectionListActivity.createIntent(getActivity(), false), BookCollectionListActivity.createTransitionOptions(getActivity()));
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // A MainFragment parent is told about this page on every resume, not only the first.
        Fragment parentFragment = getParentFragment();

        if (parentFragment instanceof MainFragment)
        {
            ((MainFragment) parentFragment).addFragment(this);
        }

        // Rereads the session user's collections so the list reflects changes made while another
        // screen was in front.
        updateCollectionList();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // A hidden page leaves every view field null. onActivityCreated returns on the same condition, so those
        // fields are never dereferenced.
        if (wasHidden())
        {
            return;
        }

        readingRecycler = (RecyclerView) findView(com.underline.booktracker.R.id.readinglist);
        recentRecycler = (RecyclerView) findView(com.underline.booktracker.R.id.recentlist);
        recentSection = findView(com.underline.booktracker.R.id.recent_list_section);
        newBookButton = findView(com.underline.booktracker.R.id.new_book);
        collectionRecycler = (RecyclerView) findView(com.underline.booktracker.R.id.book_collection_list);
        viewAllButton = findView(com.underline.booktracker.R.id.view_all_collections);
    }

    @Override
    public void onCollectionClick(BookCollection bookCollection)
    {
        startActivity(BookCollectionActivity.createIntent(getActivity(), bookCollection), BookCollectionActivity.makeTransitionBundle(getActivity()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Matches the early return in onViewCreated: the view fields are null for a hidden page,
        // so nothing below may run.
        if (wasHidden())
        {
            return;
        }

        // Reading and recent lists scroll horizontally with separate layout managers, because a
        // RecyclerView layout manager can serve only one RecyclerView; the collection list is
        // vertical.
        BVLinearLayoutManager bookLayoutManager = new BVLinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        BVLinearLayoutManager recentLayoutManager = new BVLinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        BVLinearLayoutManager collectionLayoutManager = new BVLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);

        collectionRecycler.setLayoutManager(collectionLayoutManager);
        collectionRecycler.setAdapter(collectionAdapter);
        collectionRecycler.setNestedScrollingEnabled(false);

        readingRecycler.setLayoutManager(bookLayoutManager);
        readingRecycler.setAdapter(readingAdapter);
        // Row layouts are set per adapter, so the reading and recent lists use the same
        // VitalAdapter class with different item views.
        readingAdapter.setLayoutRes(com.underline.booktracker.R.layout.item_vital_reading);

        recentRecycler.setLayoutManager(recentLayoutManager);
        recentRecycler.setAdapter(recentAdapter);
        recentAdapter.setLayoutRes(com.underline.booktracker.R.layout.item_vital_recent);

        // Observation starts only after all three recyclers have their adapters, so onChanged
        // fills adapters that are already attached.
        observeBookCollections();

        newBookButton.setOnClickListener(new ViewUtils.DebouncedClickListener()
        {
            @Override
            public void onDebouncedClick(View v)
            {
                onAddBookClicked();
            }
        });

        viewAllButton.setOnClickListener(new ViewUtils.DebouncedClickListener()
        {
            @Override
            public void onDebouncedClick(View v)
            {
                openBookCollectionList();
            }
        });
    }

    @Override
    protected int getLayoutId()
    {
        return com.underline.booktracker.R.layout.page_my_books_tracker;
    }

    @Override
    public String getFragmentName()
    {
        return "PageTrackerBooks";
    }

    @Override
    public String getPageName()
    {
        return "feed";
    }

    @Override
    public String getScreenName()
    {
        return "feed";
    }
}
