/*
 * Binds the activity_remember layout, whose only required child is the screen FrameLayout under a
 * ConstraintLayout root. The inflate overloads inflate it and delegate to bind, and getRoot
 * returns that root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.underline.booktracker.R;

public final class RememberBinding
{
    public final FrameLayout screen;
    private final ConstraintLayout root;

    private RememberBinding(ConstraintLayout constraintlayout, FrameLayout framelayout)
    {
        root = constraintlayout;
        screen = framelayout;
    }

    public static RememberBinding bind(View view)
    {
        // With a single lookup, i never changes. It exists so the message reports the screen ID
        // when that FrameLayout is absent.
        int i = R.id.screen;
        FrameLayout framelayout = (FrameLayout)ViewBindings.findChildViewById(view, R.id.screen);
        if(framelayout != null)
            return new RememberBinding((ConstraintLayout)view, framelayout);
        throw new NullPointerException((new StringBuilder()).append("Missing required view with ID: ").append(view.getResources().getResourceName(i)).toString());
    }

    public static RememberBinding inflate(LayoutInflater layoutinflater)
    {
        return inflate(layoutinflater, null, false);
    }

    /**
     * Inflates without attaching so the returned view is the layout root. A true flag requires a
     * non-null viewgroup.
     */
    public static RememberBinding inflate(LayoutInflater layoutinflater, ViewGroup viewgroup, boolean flag)
    {
        View view = layoutinflater.inflate(R.layout.activity_remember, viewgroup, false);
        if(flag)
            viewgroup.addView(view);
        return bind(view);
    }

    public ConstraintLayout getRoot()
    {
        return root;
    }
}
