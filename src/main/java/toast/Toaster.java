package toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.binding.RememberToastBinding;
import app.util.ViewUtils;

/**
 * Shows a message card inside a screen's view group, at a given height, with one action. The card
 * removes itself after a few seconds, or at once when its action is tapped.
 */
public final class Toaster {
    /**
     * How long the card stays when its action is not tapped.
     */
    static final long SHOW_MILLIS = 3500;

    public interface ToastAction {
        void onAction();
    }

    private Toaster() {
    }

    /**
     * y is the top of the card in parent's coordinates.
     */
    public static void show(Context context, float y, ViewGroup parent, int messageRes, ToastAction action) {
        RememberToastBinding binding = RememberToastBinding.inflate(LayoutInflater.from(context), parent, true);
        final View card = binding.getRoot();
        card.setY(y);
        binding.toastText.setText(messageRes);
        final Runnable hide = new Runnable() {
            @Override
            public void run() {
                parent.removeView(card);
            }
        };
        binding.toastAction.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                hide.run();
                if (action != null) {
                    action.onAction();
                }
            }
        });
        new Handler(Looper.getMainLooper()).postDelayed(hide, SHOW_MILLIS);
    }
}
