package adapters;

import app.util.BookSearch;

/**
 * Callbacks of the book search list (BookListAdapter) to its screen.
 */
public interface BookAdapterListener {

    interface OnBookClickListener {
        /**
         * A result row was tapped; position -1 stands for a book entered by hand.
         */
        void onBookSelected(BookSearch.Book2 book, int position);

        /**
         * The row that ends the results was tapped: enter the book by hand.
         */
        default void openManualVital() {
        }

        default void onSearchCleared() {
        }

        default void onLoadMore() {
        }
    }
}
