package app.highlight.edit;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.underline.booktracker.R;

import com.squareup.picasso.Callback;
import app.ui2.BaseFragment;
import app.util.DocumentPaths;

public class ImageHighlightEditor extends HighlightEditor {

    ImageView backgroundImage;
    View loadingView;

    public ImageHighlightEditor(BaseFragment host) {
        super(host);
    }

    private void loadImage() {
        app.util.ImageUtils.loadImageFull(host.getFragmentTag(), DocumentPaths.cachedImageUrl(highlight), true,
                R.drawable.white_placeholder, false, backgroundImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        loadingView.setVisibility(View.GONE);
                        backgroundImage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Exception e) {
                        loadingView.setVisibility(View.GONE);
                        backgroundImage.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void readArguments(Bundle arguments, Bundle savedInstanceState) {
        super.readArguments(arguments, savedInstanceState);
        loadImage();
    }

    @Override
    public void clearHighlight() {
        super.clearHighlight();

        backgroundImage = null;
        loadingView = null;
    }

    @Override
    public void bindView(View view, Bundle savedInstanceState) {
        super.bindView(view, savedInstanceState);

        backgroundImage = view.findViewById(R.id.background_image);
        loadingView = view.findViewById(R.id.loading);
    }

    @Override
    public float getViewRatio2() {
        return 1;
    }

}
