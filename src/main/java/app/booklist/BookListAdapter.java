/*
 * Adapts a list of KindleSync books into a scrolling list. setBooks stores a copy and asks for a
 * refresh, and getItemCount sizes the list from that copy. onCreateViewHolder inflates one book
 * row per item, and onBindViewHolder fills that row and wires its click to the listener given at
 * construction.
 */
package app.booklist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.underline.booktracker.R;

import app.ui2.ListViewHolder;
import app.ui2.NamedItem;
import app.util.KindleSync;

import java.util.ArrayList;

public class BookListAdapter extends NamedItem<ListViewHolder> {
    BookViewHolder.OnBookClickListener listener;
    ArrayList<KindleSync.KindleBook> books;

    public BookListAdapter (String tagName, BookViewHolder.OnBookClickListener listener) {
        super(tagName);
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, int position) {
        BookViewHolder h = (BookViewHolder) holder;

        // The cast always holds because onCreateViewHolder builds a BookViewHolder for every view
        // type.
        h.bind(books.get(position), listener, position);
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.item_kindle_book, viewGroup, false);

        BookViewHolder holder = new BookViewHolder(getName(),  view);
        return holder;
    }

    public void setBooks(ArrayList<KindleSync.KindleBook> newBooks) {
        // Copying means later edits to the caller's list are not seen until setBooks is called
        // again; null is kept as is and reads as an empty list.
        this.books = newBooks == null ? null : new ArrayList<KindleSync.KindleBook>(newBooks);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return books == null ? 0 : books.size();
    }
}
