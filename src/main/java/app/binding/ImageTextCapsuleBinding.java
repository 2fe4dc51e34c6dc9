/*
 * Binds the view_image_text_capsule layout: a Guideline, a CheckableImageView and a
 * CheckedTextView found under a ConstraintLayout root. Both inflate overloads inflate that layout
 * and pass the result to bind. bind looks the three children up in order and throws a
 * NullPointerException naming the first ID that is missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.veldenex.views.CheckableImageView;
import com.underline.booktracker.R;

public final class ImageTextCapsuleBinding
{
    public final Guideline guide;
    public final CheckableImageView image;
    public final CheckedTextView text;
    private final ConstraintLayout root;

    private ImageTextCapsuleBinding(ConstraintLayout constraintlayout, Guideline guideline, CheckableImageView checkableimageview, CheckedTextView checkedtextview)
    {
        root = constraintlayout;
        guide = guideline;
        image = checkableimageview;
        text = checkedtextview;
    }

    /**
     * The Guideline is looked up and required like the visible views. A layout lacking the guide
     * ID therefore fails here, before image or text is checked.
     */
    public static ImageTextCapsuleBinding bind(View view)
    {
        int i = R.id.guide;
        Guideline guideline = (Guideline)ViewBindings.findChildViewById(view, R.id.guide);
        if(guideline != null)
        {
            i = R.id.image;
            CheckableImageView checkableimageview = (CheckableImageView)ViewBindings.findChildViewById(view, R.id.image);
            if(checkableimageview != null)
            {
                i = R.id.text;
                CheckedTextView checkedtextview = (CheckedTextView)ViewBindings.findChildViewById(view, R.id.text);
                if(checkedtextview != null)
                    return new ImageTextCapsuleBinding((ConstraintLayout)view, guideline, checkableimageview, checkedtextview);
            }
        }
        throw new NullPointerException((new StringBuilder()).append("Missing required view with ID: ").append(view.getResources().getResourceName(i)).toString());
    }

    public static ImageTextCapsuleBinding inflate(LayoutInflater layoutinflater)
    {
        return inflate(layoutinflater, null, false);
    }

    /**
     * The view is inflated against viewgroup without attaching, then added only if flag is true. A
     * true flag with a null viewgroup throws at addView.
     */
    public static ImageTextCapsuleBinding inflate(LayoutInflater layoutinflater, ViewGroup viewgroup, boolean flag)
    {
        View view = layoutinflater.inflate(R.layout.view_image_text_capsule, viewgroup, false);
        if(flag)
            viewgroup.addView(view);
        return bind(view);
    }
}
