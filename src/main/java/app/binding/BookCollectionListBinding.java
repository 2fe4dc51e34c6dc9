/*
 * Holds typed references to the six required children of the activity_book_collection_list layout
 * plus its root. The inflate overloads inflate that layout and hand the result to bind. bind looks
 * up collection_title, collections, dismiss, header, new_book_frame and new_collection in that
 * order, and builds the binding only when every one is found. A missing child stops the lookup and
 * raises a NullPointerException naming its ID; getRoot gives back the root ConstraintLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

public final class BookCollectionListBinding
{
    public final AssetFontTextView collectionTitle;
    public final RecyclerView collections;
    public final ImageView dismiss;
    public final ConstraintLayout header;
    public final FrameLayout newBookFrame;
    public final ImageView newCollection;
    private final ConstraintLayout root;

    /**
     * Two ImageView and two ConstraintLayout parameters share a type. Only the positional order
     * used by bind keeps dismiss apart from newCollection and the root apart from header.
     */
    private BookCollectionListBinding(ConstraintLayout constraintlayout, AssetFontTextView assetfonttextview, RecyclerView recyclerview, ImageView imageview, ConstraintLayout constraintlayout1, FrameLayout framelayout, 
            ImageView imageview1)
    {
        root = constraintlayout;
        collectionTitle = assetfonttextview;
        collections = recyclerview;
        dismiss = imageview;
        header = constraintlayout1;
        newBookFrame = framelayout;
        newCollection = imageview1;
    }

    public static BookCollectionListBinding bind(View view)
    {
        // i follows the current lookup so the final throw can name the ID that came back null. For
        // example, if only new_collection is absent, i ends as R.id.new_collection.
        int i = R.id.collection_title;
        AssetFontTextView assetfonttextview = (AssetFontTextView)ViewBindings.findChildViewById(view, R.id.collection_title);
        if(assetfonttextview != null)
        {
            i = R.id.collections;
            RecyclerView recyclerview = (RecyclerView)ViewBindings.findChildViewById(view, R.id.collections);
            if(recyclerview != null)
            {
                i = R.id.dismiss;
                ImageView imageview = (ImageView)ViewBindings.findChildViewById(view, R.id.dismiss);
                if(imageview != null)
                {
                    i = R.id.header;
                    ConstraintLayout constraintlayout = (ConstraintLayout)ViewBindings.findChildViewById(view, R.id.header);
                    if(constraintlayout != null)
                    {
                        i = R.id.new_book_frame;
                        FrameLayout framelayout = (FrameLayout)ViewBindings.findChildViewById(view, R.id.new_book_frame);
                        if(framelayout != null)
                        {
                            i = R.id.new_collection;
                            ImageView imageview1 = (ImageView)ViewBindings.findChildViewById(view, R.id.new_collection);
                            // The root is cast to ConstraintLayout only after all six children are
                            // found.
                            if(imageview1 != null)
                                return new BookCollectionListBinding((ConstraintLayout)view, assetfonttextview, recyclerview, imageview, constraintlayout, framelayout, imageview1);
                        }
                    }
                }
            }
        }
        throw new NullPointerException((new StringBuilder()).append("Missing required view with ID: ").append(view.getResources().getResourceName(i)).toString());
    }

    public static BookCollectionListBinding inflate(LayoutInflater layoutinflater)
    {
        return inflate(layoutinflater, null, false);
    }

    /**
     * attachToRoot stays false so the inflater returns the layout root, which bind expects. A true
     * flag with a null viewgroup fails at addView.
     */
    public static BookCollectionListBinding inflate(LayoutInflater layoutinflater, ViewGroup viewgroup, boolean flag)
    {
        View view = layoutinflater.inflate(R.layout.activity_book_collection_list, viewgroup, false);
        if(flag)
            viewgroup.addView(view);
        return bind(view);
    }

    public ConstraintLayout getRoot()
    {
        return root;
    }
}
