/*
 * Binds the activity_remember_vital layout, which has nine required children. They are a title; an
 * empty-state image, container and text; a header with a left arrow; a ViewCustomViewPager; a
 * TabLayout; and a plain view under the tabs. Callers get the binding from an inflate overload,
 * which inflates that layout and hands it to bind, or by calling bind on a view they inflated
 * themselves. bind reports the first missing child in a NullPointerException, and getRoot returns
 * the root ConstraintLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.veldenex.views.ViewCustomViewPager;
import com.veldenex.views.font.AssetFontTextView;
import com.google.android.material.tabs.TabLayout;
import com.underline.booktracker.R;

public final class RememberVitalBinding
{
    public final AssetFontTextView bookTitle;
    public final ImageView emptyImage;
    public final LinearLayout emptyState;
    public final AssetFontTextView emptyText;
    public final ConstraintLayout header;
    public final ImageView leftArrow;
    public final ViewCustomViewPager pages;
    public final TabLayout tabs;
    /**
     * Declared as a plain View, so any view class with the under_tabs ID is accepted; bind applies
     * no cast to it.
     */
    public final View underTabs;
    private final ConstraintLayout root;

    /**
     * Parameters come in the same order bind finds them. Because AssetFontTextView, ImageView and
     * ConstraintLayout each appear twice, a swap within a pair still compiles, so this order must
     * be kept in step with bind.
     */
    private RememberVitalBinding(ConstraintLayout constraintlayout, AssetFontTextView assetfonttextview, ImageView imageview, LinearLayout linearlayout, AssetFontTextView assetfonttextview1, 
            ConstraintLayout constraintlayout1, ImageView imageview1, ViewCustomViewPager viewcustomviewpager, TabLayout tablayout, View view)
    {
        root = constraintlayout;
        bookTitle = assetfonttextview;
        emptyImage = imageview;
        emptyState = linearlayout;
        emptyText = assetfonttextview1;
        header = constraintlayout1;
        leftArrow = imageview1;
        pages = viewcustomviewpager;
        tabs = tablayout;
        underTabs = view;
    }

    /**
     * Lookups nest in the order book_title, empty_image, empty_state, empty_text, header,
     * left_arrow, pages, tabs, under_tabs. Each one runs only if every earlier one found a view.
     */
    public static RememberVitalBinding bind(View view)
    {
        // i carries the ID being searched. If pages is missing, for example, i is R.id.pages when
        // control reaches the throw, and tabs and under_tabs are never searched.
        int i = R.id.book_title;
        AssetFontTextView assetfonttextview = (AssetFontTextView)ViewBindings.findChildViewById(view, R.id.book_title);
        if(assetfonttextview != null)
        {
            i = R.id.empty_image;
            ImageView imageview = (ImageView)ViewBindings.findChildViewById(view, R.id.empty_image);
            if(imageview != null)
            {
                i = R.id.empty_state;
                LinearLayout linearlayout = (LinearLayout)ViewBindings.findChildViewById(view, R.id.empty_state);
                if(linearlayout != null)
                {
                    i = R.id.empty_text;
                    AssetFontTextView assetfonttextview1 = (AssetFontTextView)ViewBindings.findChildViewById(view, R.id.empty_text);
                    if(assetfonttextview1 != null)
                    {
                        i = R.id.header;
                        ConstraintLayout constraintlayout = (ConstraintLayout)ViewBindings.findChildViewById(view, R.id.header);
                        if(constraintlayout != null)
                        {
                            i = R.id.left_arrow;
                            ImageView imageview1 = (ImageView)ViewBindings.findChildViewById(view, R.id.left_arrow);
                            if(imageview1 != null)
                            {
                                i = R.id.pages;
                                ViewCustomViewPager viewcustomviewpager = (ViewCustomViewPager)ViewBindings.findChildViewById(view, R.id.pages);
                                if(viewcustomviewpager != null)
                                {
                                    i = R.id.tabs;
                                    TabLayout tablayout = (TabLayout)ViewBindings.findChildViewById(view, R.id.tabs);
                                    if(tablayout != null)
                                    {
                                        i = R.id.under_tabs;
                                        // There is no cast here, so this lookup can fail only by
                                        // returning null, never with ClassCastException.
                                        View view1 = ViewBindings.findChildViewById(view, R.id.under_tabs);
                                        if(view1 != null)
                                            return new RememberVitalBinding((ConstraintLayout)view, assetfonttextview, imageview, linearlayout, assetfonttextview1, constraintlayout, imageview1, viewcustomviewpager, tablayout, view1);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException((new StringBuilder()).append("Missing required view with ID: ").append(view.getResources().getResourceName(i)).toString());
    }

    public static RememberVitalBinding inflate(LayoutInflater layoutinflater)
    {
        return inflate(layoutinflater, null, false);
    }

    /**
     * The layout is inflated against viewgroup without attaching, so bind receives the layout
     * root. It is then added to viewgroup by hand when flag is true, which requires viewgroup to
     * be non-null.
     */
    public static RememberVitalBinding inflate(LayoutInflater layoutinflater, ViewGroup viewgroup, boolean flag)
    {
        View view = layoutinflater.inflate(R.layout.activity_remember_vital, viewgroup, false);
        if(flag)
            viewgroup.addView(view);
        return bind(view);
    }

    /**
     * Returns the view that was passed to bind.
     */
    public ConstraintLayout getRoot()
    {
        return root;
    }
}
