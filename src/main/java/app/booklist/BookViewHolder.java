/*
 * Holds one book row's thumbnail, title and authors views, found once in the constructor. bind
 * fills them and sends a click on the whole row to an OnBookClickListener, together with the book
 * and its current position.
 */
package app.booklist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.underline.booktracker.R;

import app.ui2.ListViewHolder;
import app.util.ImageUtils;
import app.util.KindleSync;
import app.util.ViewUtils;

public class BookViewHolder extends ListViewHolder {
    ImageView thumbnailView;
    TextView titleView;
    TextView authorsView;

    public interface OnBookClickListener{
        /**
         * Callback triggered when a Book is clicked
         * @param book - the selected Book
         * @param position - the clicked item's adapter position
         */
        void onBookClick(KindleSync.KindleBook book, int position);
    }

    public BookViewHolder(String tagName, View itemView) {
        super(tagName, itemView);

        thumbnailView = itemView.findViewById(R.id.thumbnail);
        titleView = itemView.findViewById(R.id.title);
        authorsView = itemView.findViewById(R.id.authors);
    }

    public void bind(final KindleSync.KindleBook book, final OnBookClickListener listener, final int position) {
        ImageUtils.loadImageWithPlaceholder(
                getTagName(), book.image, false, R.drawable.placeholder_book, thumbnailView);

        titleView.setText(book.title);
        authorsView.setText(book.joinAuthors());

        // Each bind replaces the row's previous click listener, so a recycled row never reports
        // the book it showed before.
        itemView.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The position is read when the click happens rather than taken from bind's
                // argument, so it follows the item after inserts or moves.
                listener.onBookClick(book, getAdapterPosition());
            }
        });
    }
}
