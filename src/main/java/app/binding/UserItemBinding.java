/*
 * Wraps an already inflated user item view, giving typed access to a following CheckedTextView, a
 * user AssetFontTextView, and a thumbnail ImageView inside a CardView. bind is the sole factory.
 * It finds the four children in order and builds the binding only if all exist, throwing a
 * NullPointerException that names the first absent ID.
 */
package app.binding;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

public final class UserItemBinding
{
    public final CheckedTextView following;
    public final AssetFontTextView user;
    public final ImageView userThumbnail;
    public final CardView userThumbnailContainer;
    private final ConstraintLayout root;

    private UserItemBinding(ConstraintLayout constraintlayout, CheckedTextView checkedtextview, AssetFontTextView assetfonttextview, ImageView imageview, CardView cardview)
    {
        root = constraintlayout;
        following = checkedtextview;
        user = assetfonttextview;
        userThumbnail = imageview;
        userThumbnailContainer = cardview;
    }

    /**
     * The view passed in must itself be a ConstraintLayout. That cast happens only after all four
     * children are found, so a different root class throws ClassCastException at that point.
     */
    public static UserItemBinding bind(View view)
    {
        // i is moved to each ID before its lookup. If only user_thumbnail_container is missing,
        // the message names it after the first three views were already found.
        int i = R.id.following;
        CheckedTextView checkedtextview = (CheckedTextView)ViewBindings.findChildViewById(view, R.id.following);
        if(checkedtextview != null)
        {
            i = R.id.user;
            AssetFontTextView assetfonttextview = (AssetFontTextView)ViewBindings.findChildViewById(view, R.id.user);
            if(assetfonttextview != null)
            {
                i = R.id.user_thumbnail;
                ImageView imageview = (ImageView)ViewBindings.findChildViewById(view, R.id.user_thumbnail);
                if(imageview != null)
                {
                    i = R.id.user_thumbnail_container;
                    CardView cardview = (CardView)ViewBindings.findChildViewById(view, R.id.user_thumbnail_container);
                    if(cardview != null)
                        return new UserItemBinding((ConstraintLayout)view, checkedtextview, assetfonttextview, imageview, cardview);
                }
            }
        }
        throw new NullPointerException((new StringBuilder()).append("Missing required view with ID: ").append(view.getResources().getResourceName(i)).toString());
    }

}
