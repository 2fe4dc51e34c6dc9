package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.underline.booktracker.R;

import app.ui2.ListViewHolder;
import app.ui2.NamedItem;
import app.util.BookSearch;
import app.util.ImageUtils;
import app.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a book search: one per result, with cover, title and authors. A null entry, which
 * the search screens append after the results, is the row that offers to enter the book by hand.
 */
public class BookListAdapter extends NamedItem<ListViewHolder> {
    BookAdapterListener.OnBookClickListener listener;
    ArrayList<BookSearch.Book2> books;
    /**
     * An existing book is being updated, so the hand-entry row offers an update.
     */
    boolean updating;

    public BookListAdapter(String name, BookAdapterListener.OnBookClickListener listener) {
        super(name);
        this.listener = listener;
    }

    /**
     * Copies the list, so later changes by the caller do not change the rows shown. Null counts as
     * no rows.
     */
    public void setBooks(List<BookSearch.Book2> newBooks, boolean updating) {
        this.books = newBooks == null ? null : new ArrayList<BookSearch.Book2>(newBooks);
        this.updating = updating;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return books == null ? 0 : books.size();
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_kindle_book, viewGroup, false);
        return new BookHolder(getName(), view);
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, int position) {
        ((BookHolder) holder).bind(books.get(position));
    }

    class BookHolder extends ListViewHolder {
        ImageView thumbnailView;
        TextView titleView;
        TextView authorsView;

        BookHolder(String tagName, View itemView) {
            super(tagName, itemView);
            thumbnailView = itemView.findViewById(R.id.thumbnail);
            titleView = itemView.findViewById(R.id.title);
            authorsView = itemView.findViewById(R.id.authors);
        }

        /**
         * Every view is set again, since the holder is recycled between result and hand-entry
         * rows.
         */
        void bind(final BookSearch.Book2 book) {
            if (book == null) {
                thumbnailView.setVisibility(View.GONE);
                titleView.setText(updating ? R.string.update : R.string.add_book);
                authorsView.setText("");
                itemView.setOnClickListener(new ViewUtils.DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        listener.openManualVital();
                    }
                });
                return;
            }
            thumbnailView.setVisibility(View.VISIBLE);
            ImageUtils.loadImageWithPlaceholder(getTagName(), book.thumbnail, false, R.drawable.placeholder_book, thumbnailView);
            titleView.setText(book.title);
            authorsView.setText(book.getAuthorsText());
            itemView.setOnClickListener(new ViewUtils.DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    listener.onBookSelected(book, getAdapterPosition());
                }
            });
        }
    }
}
