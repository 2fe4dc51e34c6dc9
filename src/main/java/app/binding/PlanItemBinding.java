/*
 * Wraps an already inflated plan item view, exposing its container FrameLayout, discount TextView,
 * plan_container CardView and two AssetFontTextViews. With a private constructor, bind is the only
 * way to build it, and it must be given a view that is a ConstraintLayout. bind checks the five
 * children in order and throws a NullPointerException naming the first missing ID.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

public final class PlanItemBinding
{
    public final FrameLayout container;
    public final TextView discount;
    public final CardView planContainer;
    public final AssetFontTextView subtitle;
    public final AssetFontTextView title;
    private final ConstraintLayout root;

    /**
     * subtitle comes before title in the parameter list, and both are AssetFontTextView. Swapping
     * them in bind would compile and silently exchange the two texts.
     */
    private PlanItemBinding(ConstraintLayout constraintlayout, FrameLayout framelayout, TextView textview, CardView cardview, AssetFontTextView assetfonttextview, AssetFontTextView assetfonttextview1)
    {
        root = constraintlayout;
        container = framelayout;
        discount = textview;
        planContainer = cardview;
        subtitle = assetfonttextview;
        title = assetfonttextview1;
    }

    /**
     * i names the ID under lookup. For example, if container, discount and plan_container resolve
     * but subtitle does not, i is R.id.subtitle and the message ends with its resource name, while
     * title is never looked up.
     */
    public static PlanItemBinding bind(View view)
    {
        int i = R.id.container;
        FrameLayout framelayout = (FrameLayout)ViewBindings.findChildViewById(view, R.id.container);
        if(framelayout != null)
        {
            i = R.id.discount;
            TextView textview = (TextView)ViewBindings.findChildViewById(view, R.id.discount);
            if(textview != null)
            {
                i = R.id.plan_container;
                CardView cardview = (CardView)ViewBindings.findChildViewById(view, R.id.plan_container);
                if(cardview != null)
                {
                    i = R.id.subtitle;
                    AssetFontTextView assetfonttextview = (AssetFontTextView)ViewBindings.findChildViewById(view, R.id.subtitle);
                    if(assetfonttextview != null)
                    {
                        i = R.id.title;
                        AssetFontTextView assetfonttextview1 = (AssetFontTextView)ViewBindings.findChildViewById(view, R.id.title);
                        // Only when all five children exist is the root cast to ConstraintLayout
                        // and the binding built.
                        if(assetfonttextview1 != null)
                            return new PlanItemBinding((ConstraintLayout)view, framelayout, textview, cardview, assetfonttextview, assetfonttextview1);
                    }
                }
            }
        }
        throw new NullPointerException((new StringBuilder()).append("Missing required view with ID: ").append(view.getResources().getResourceName(i)).toString());
    }

}
