/*
 * Gives typed access to the view_keyboard_bar layout: the keyboard_bar_back ImageView, a
 * HorizontalScrollView and a LinearLayout container inside a ConstraintLayout root. inflate
 * produces the layout and passes it to bind. bind requires all three children and builds the
 * binding only when every lookup succeeds.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.underline.booktracker.R;

public final class KeyboardBarBinding
{
    public final ImageView keyboardBarBack;
    public final LinearLayout keyboardBarContainer;
    public final HorizontalScrollView keyboardBarScroll;
    private final ConstraintLayout root;

    private KeyboardBarBinding(ConstraintLayout constraintlayout, ImageView imageview, LinearLayout linearlayout, HorizontalScrollView horizontalscrollview)
    {
        root = constraintlayout;
        keyboardBarBack = imageview;
        keyboardBarContainer = linearlayout;
        keyboardBarScroll = horizontalscrollview;
    }

    public static KeyboardBarBinding bind(View view)
    {
        // Lookups run in the order keyboard_bar_back, keyboard_bar_container, keyboard_bar_scroll.
        // i is updated before each one, so the exception names whichever ID came back null first.
        int i = R.id.keyboard_bar_back;
        ImageView imageview = (ImageView)ViewBindings.findChildViewById(view, R.id.keyboard_bar_back);
        if(imageview != null)
        {
            i = R.id.keyboard_bar_container;
            LinearLayout linearlayout = (LinearLayout)ViewBindings.findChildViewById(view, R.id.keyboard_bar_container);
            if(linearlayout != null)
            {
                i = R.id.keyboard_bar_scroll;
                // Each view is cast to the type its field declares. An ID attached to a view of
                // another class throws ClassCastException rather than the missing-view
                // NullPointerException.
                HorizontalScrollView horizontalscrollview = (HorizontalScrollView)ViewBindings.findChildViewById(view, R.id.keyboard_bar_scroll);
                if(horizontalscrollview != null)
                    return new KeyboardBarBinding((ConstraintLayout)view, imageview, linearlayout, horizontalscrollview);
            }
        }
        throw new NullPointerException((new StringBuilder()).append("Missing required view with ID: ").append(view.getResources().getResourceName(i)).toString());
    }

    /**
     * Shortcut for inflating with no parent and without attaching.
     */
    public static KeyboardBarBinding inflate(LayoutInflater layoutinflater)
    {
        return inflate(layoutinflater, null, false);
    }

    public static KeyboardBarBinding inflate(LayoutInflater layoutinflater, ViewGroup viewgroup, boolean flag)
    {
        View view = layoutinflater.inflate(R.layout.view_keyboard_bar, viewgroup, false);
        if(flag)
            viewgroup.addView(view);
        return bind(view);
    }
}
