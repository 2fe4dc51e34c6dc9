/*
 * Reuses the text highlight page's lifecycle and revisit tracking, but swaps in an image editor,
 * the image layout and its own analytics names.
 */
package highlights;

import app.highlight.edit.HighlightEditor;
import app.highlight.edit.ImageHighlightEditor;

import com.veldenex.core.analytics.Analytics;
import com.underline.booktracker.R;

public class HighlightImageFragment extends HighlightTextFragment {
    /**
     * Runs from the superclass field initializer, before this class's own fields are set.
     */
    @Override
    protected HighlightEditor createPresenter () {
        return new ImageHighlightEditor(this);
    }

    @Override
    public String getScreenName () {
        return Analytics.HighlightScreenName.img_hgh.name();
    }

    @Override
    protected int getLayoutId () {
        return R.layout.highlight_image;
    }

    @Override
    public String getFragmentName () {
        return "PageHighlightImage";
    }


}
