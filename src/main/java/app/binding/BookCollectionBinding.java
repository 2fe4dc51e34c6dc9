/*
 * Ties the views of the activity_book_collection layout to typed fields so callers can reach them
 * without repeated lookups. Callers either pass an already inflated root to bind, or call an
 * inflate overload, which inflates the layout and then runs bind on the result. bind looks up
 * fifteen child views by ID in a fixed order. It stops with a NullPointerException naming the
 * first ID it cannot find. Once built, the binding's final fields keep pointing to the same view
 * objects, and getRoot returns the top ConstraintLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.veldenex.views.font.AssetFontButton;
import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

public final class BookCollectionBinding
{
    public final AssetFontButton addBook;
    public final ImageView addToCollection;
    public final AssetFontTextView collectionTitle;
    public final ImageView deleteSelectedBooks;
    public final ImageView dismiss;
    public final LinearLayout emptyCollection;
    public final ConstraintLayout header;
    public final ConstraintLayout multiSelectBottom;
    public final ConstraintLayout multiSelectHeader;
    public final ImageView multiSelectX;
    public final ImageView newBook;
    public final FrameLayout newBookFrame;
    public final ImageView threeDots;
    public final FrameLayout threeDotsFrame;
    public final RecyclerView vitals;
    /**
     * Holds the view passed to bind, cast to ConstraintLayout. It is the only private field and is
     * reached through getRoot.
     */
    private final ConstraintLayout root;

    /**
     * Arguments are assigned purely by position, and six of them are ImageView. A swapped pair in
     * the bind call would still compile but bind the wrong views, so this order must match the
     * order bind passes them in.
     */
    private BookCollectionBinding(ConstraintLayout constraintlayout, AssetFontButton assetfontbutton, ImageView imageview, AssetFontTextView assetfonttextview, ImageView imageview1, ImageView imageview2, LinearLayout linearlayout, 
            ConstraintLayout constraintlayout1, ConstraintLayout constraintlayout2, ConstraintLayout constraintlayout3, ImageView imageview3, ImageView imageview4, FrameLayout framelayout, ImageView imageview5, FrameLayout framelayout1, 
            RecyclerView recyclerview)
    {
        root = constraintlayout;
        addBook = assetfontbutton;
        addToCollection = imageview;
        collectionTitle = assetfonttextview;
        deleteSelectedBooks = imageview1;
        dismiss = imageview2;
        emptyCollection = linearlayout;
        header = constraintlayout1;
        multiSelectBottom = constraintlayout2;
        multiSelectHeader = constraintlayout3;
        multiSelectX = imageview3;
        newBook = imageview4;
        newBookFrame = framelayout;
        threeDots = imageview5;
        threeDotsFrame = framelayout1;
        vitals = recyclerview;
    }

    /**
     * Resolves every required child of view by ID, with each lookup nested inside the null check
     * of the one before, so the constructor runs only when all fifteen are present. Each result is
     * cast to its declared type. A view that has the right ID but a different class makes the cast
     * throw ClassCastException instead of the NullPointerException below.
     */
    public static BookCollectionBinding bind(View view)
    {
        // i always holds the ID of the lookup in progress. When a lookup returns null, control
        // falls out of the nest to the throw with i still naming that ID.
        int i = R.id.add_book;
        AssetFontButton assetfontbutton = (AssetFontButton)ViewBindings.findChildViewById(view, R.id.add_book);
        if(assetfontbutton != null)
        {
            i = R.id.add_to_collection;
            ImageView imageview = (ImageView)ViewBindings.findChildViewById(view, R.id.add_to_collection);
            if(imageview != null)
            {
                i = R.id.collection_title;
                AssetFontTextView assetfonttextview = (AssetFontTextView)ViewBindings.findChildViewById(view, R.id.collection_title);
                if(assetfonttextview != null)
                {
                    i = R.id.delete_selected_books;
                    ImageView imageview1 = (ImageView)ViewBindings.findChildViewById(view, R.id.delete_selected_books);
                    if(imageview1 != null)
                    {
                        i = R.id.dismiss;
                        ImageView imageview2 = (ImageView)ViewBindings.findChildViewById(view, R.id.dismiss);
                        if(imageview2 != null)
                        {
                            i = R.id.empty_collection;
                            LinearLayout linearlayout = (LinearLayout)ViewBindings.findChildViewById(view, R.id.empty_collection);
                            if(linearlayout != null)
                            {
                                i = R.id.header;
                                ConstraintLayout constraintlayout = (ConstraintLayout)ViewBindings.findChildViewById(view, R.id.header);
                                if(constraintlayout != null)
                                {
                                    i = R.id.multi_select_bottom;
                                    ConstraintLayout constraintlayout1 = (ConstraintLayout)ViewBindings.findChildViewById(view, R.id.multi_select_bottom);
                                    if(constraintlayout1 != null)
                                    {
                                        i = R.id.multi_select_header;
                                        ConstraintLayout constraintlayout2 = (ConstraintLayout)ViewBindings.findChildViewById(view, R.id.multi_select_header);
                                        if(constraintlayout2 != null)
                                        {
                                            i = R.id.multi_select_x;
                                            ImageView imageview3 = (ImageView)ViewBindings.findChildViewById(view, R.id.multi_select_x);
                                            if(imageview3 != null)
                                            {
                                                i = R.id.new_book;
                                                ImageView imageview4 = (ImageView)ViewBindings.findChildViewById(view, R.id.new_book);
                                                if(imageview4 != null)
                                                {
                                                    i = R.id.new_book_frame;
                                                    FrameLayout framelayout = (FrameLayout)ViewBindings.findChildViewById(view, R.id.new_book_frame);
                                                    if(framelayout != null)
                                                    {
                                                        i = R.id.three_dots;
                                                        ImageView imageview5 = (ImageView)ViewBindings.findChildViewById(view, R.id.three_dots);
                                                        if(imageview5 != null)
                                                        {
                                                            i = R.id.three_dots_frame;
                                                            FrameLayout framelayout1 = (FrameLayout)ViewBindings.findChildViewById(view, R.id.three_dots_frame);
                                                            if(framelayout1 != null)
                                                            {
                                                                i = R.id.vitals;
                                                                RecyclerView recyclerview = (RecyclerView)ViewBindings.findChildViewById(view, R.id.vitals);
                                                                // The root itself is cast to ConstraintLayout only
                                                                // here, after all children are found. A root of
                                                                // another class is therefore reported by
                                                                // ClassCastException, and only once every child ID
                                                                // has resolved.
                                                                if(recyclerview != null)
                                                                    return new BookCollectionBinding((ConstraintLayout)view, assetfontbutton, imageview, assetfonttextview, imageview1, imageview2, linearlayout, constraintlayout, constraintlayout1, constraintlayout2, imageview3, imageview4, framelayout, imageview5, framelayout1, recyclerview);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Only the first missing ID in lookup order is reported. For example, if add_book and
        // add_to_collection are found but collection_title is not, i equals R.id.collection_title
        // and getResourceName turns it into a package:id/collection_title string for the message.
        // Later IDs are never checked.
        throw new NullPointerException((new StringBuilder()).append("Missing required view with ID: ").append(view.getResources().getResourceName(i)).toString());
    }

    /**
     * Inflates with no parent and without attaching, so the layout's root gets no layout params
     * from a parent.
     */
    public static BookCollectionBinding inflate(LayoutInflater layoutinflater)
    {
        return inflate(layoutinflater, null, false);
    }

    public static BookCollectionBinding inflate(LayoutInflater layoutinflater, ViewGroup viewgroup, boolean flag)
    {
        // attachToRoot is always false here, even when flag is true. Passing viewgroup still lets
        // the inflater build layout params for it. Attaching is done by hand below so that inflate
        // returns the layout's own root, which bind needs, rather than the parent.
        View view = layoutinflater.inflate(R.layout.activity_book_collection, viewgroup, false);
        // When flag is true, viewgroup must not be null, since addView is called on it. The view
        // is added before bind runs, so a missing child still throws after the view is already in
        // the parent.
        if(flag)
            viewgroup.addView(view);
        return bind(view);
    }

    /**
     * Returns the view originally passed to bind.
     */
    public ConstraintLayout getRoot()
    {
        return root;
    }
}
