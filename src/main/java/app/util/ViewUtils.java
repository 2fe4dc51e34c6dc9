package app.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui2.BaseActivity;

import com.veldenex.views.CheckableImageView;
import com.veldenex.views.ViewEditTextInsertDelete;
import com.underline.booktracker.R;

import java.util.Locale;

/**
 * Static helpers for binding save counters, measuring views and the screen, interpolating view
 * bounds, and detaching listeners from view trees.
 */
public class ViewUtils
{
    public static void bindSavedState(boolean savedByCurrentUser, int saveCount,
                                      CheckableImageView markImg,
                                      TextView numMarksText, TextView markText)
    {
        markImg.setChecked(savedByCurrentUser);

        // Someone who saved counts as at least one saver. Without this, a checked icon would sit
        // next to the zero-count "Save" prompt.
        if (saveCount == 0 && savedByCurrentUser)
            saveCount = 1;

        // Zero shows only the prompt text. One uses the singular word from R.string.one. Any other
        // value, negatives included, falls to the plural branch, with the numeral formatted in the
        // default locale.
        switch (saveCount)
        {
            case 0:
                markImg.setVisibility(View.VISIBLE);
                numMarksText.setVisibility(View.GONE);
                markText.setVisibility(View.VISIBLE);
                markText.setText(R.string.save);
                break;
            case 1:
                markImg.setVisibility(View.VISIBLE);
                numMarksText.setVisibility(View.VISIBLE);
                markText.setVisibility(View.VISIBLE);
                numMarksText.setText(numMarksText.getContext().getString(R.string.one));
                markText.setText(R.string.lower_case_save);
                break;
            default:
                markImg.setVisibility(View.VISIBLE);
                numMarksText.setVisibility(View.VISIBLE);
                markText.setVisibility(View.VISIBLE);
                numMarksText.setText(String.format(Locale.getDefault(), "%d", saveCount));
                markText.setText(R.string.lower_case_saves);
                break;
        }
    }

    /**
     * Display-only counterpart of bindSavedState. The icon is always checked, and a zero count
     * hides all three views instead of offering a prompt.
     */
    public static void bindSaveCount(int saveCount,
                                     CheckableImageView markImg,
                                     TextView numMarksText, TextView markText)
    {
        markImg.setChecked(true);

        switch (saveCount)
        {
            case 0:
                markImg.setVisibility(View.GONE);
                numMarksText.setVisibility(View.GONE);
                markText.setVisibility(View.GONE);
                break;
            case 1:
                markImg.setVisibility(View.VISIBLE);
                numMarksText.setVisibility(View.VISIBLE);
                markText.setVisibility(View.VISIBLE);
                numMarksText.setText(numMarksText.getContext().getString(R.string.one));
                markText.setText(R.string.lower_case_save);
                break;
            default:
                markImg.setVisibility(View.VISIBLE);
                numMarksText.setVisibility(View.VISIBLE);
                markText.setVisibility(View.VISIBLE);
                numMarksText.setText(String.format(Locale.getDefault(), "%d", saveCount));
                markText.setText(R.string.lower_case_saves);
                break;
        }
    }

    /**
     * Detaches listeners from rootView and every view below it; clearListeners says what is
     * cleared.
     */
    public static void clearViewListeners(String tag, View rootView)
    {
        long t0 = System.currentTimeMillis();
        clearListeners(rootView);
        long t1 = System.currentTimeMillis();
    }

    /**
     * Values inside [min, max] pass through unchanged. Outside, the overshoot is raised to the
     * power c, so c below 1 damps the pull. With min 0, max 100 and c 0.5, x 116 gives 100 + 4 =
     * 104, and x -9 gives 0 - 3 = -3.
     */
    public static float rubberBandClamp(float x, float min, float max, float c)
    {
        if (x < min)
        {
            return min - power(min - x, c);
        }
        else if (x > max)
            return max + power(x - max, c);
        else
            return x;
    }

    public static float power(float x, float y)
    {
        return (float)Math.pow(x, y);
    }

    /**
     * Walks down the ContextWrapper chain, because a view's context may wrap the activity. Returns
     * null when no BaseActivity is found, for example for an application context.
     */
    public static BaseActivity findActivity(View view)
    {
        Context context = view.getContext();
        while (context instanceof ContextWrapper)
        {
            if (context instanceof BaseActivity)
            {
                return (BaseActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Shared scratch arrays. Every call that fills them overwrites the previous result, so callers
     * read values out before the next call.
     */
    static float[] offsetBuffer = new float[2];
    static int[] locationBuffer = new int[2];
    /**
     * Adds getX/getY of the view and of each ancestor below parent, giving the view's position in
     * parent's coordinates. For example, x 10 inside a group at x 40 gives 50. Ancestors that are
     * not ViewGroups add nothing. If parent is not an ancestor, the walk reaches a null parent and
     * throws NullPointerException.
     */
    public static void computeOffsetInParent(View view, ViewParent parent, float[] offsetInParent)
    {
        offsetInParent[0] = view.getX();
        offsetInParent[1] = view.getY();
        ViewParent parentView = view.getParent();
        while (parentView != parent)
        {
            if (parentView instanceof ViewGroup)
            {
                ViewGroup parentGroup = (ViewGroup)parentView;
                offsetInParent[0] += parentGroup.getX();
                offsetInParent[1] += parentGroup.getY();
            }
            parentView = parentView.getParent();
        }
    }

    /**
     * Returns offsetBuffer itself, not a copy; the next call here or in morphView overwrites it.
     */
    public static float[] getOffsetInParent(View view, ViewParent parent)
    {
        computeOffsetInParent(view, parent, offsetBuffer);
        return offsetBuffer;
    }

    /**
     * For example, 16 dp at density 2.0 is 32 px. The result is not rounded.
     */
    public static float dpToPx(Context ctx, float dp)
    {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        return (dp * scale);
    }

    /**
     * getQuantityString picks a form by the language's plural rules, and in English 0 selects
     * "other". A separate string is used for zero instead.
     */
    public static String getPluralString(Resources res, int pluralRes, int strRes, int val)
    {
        if (val == 0)
            return res.getString(strRes);
        return res.getQuantityString(pluralRes, val, val);
    }

    public static int getScreenHeight(Context context)
    {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getUsableHeight(Context context)
    {
        // If the status bar dimension is not found, 0 is subtracted.
        return getScreenHeight(context) - getStatusBarHeight(context);
    }

    public static int getScreenWidth(Context context)
    {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getStatusBarHeight(Context context)
    {
        // getIdentifier returns 0 when the platform has no such dimension, and the result then
        // stays 0.
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static int getRootHeight(View view)
    {
        return view.getRootView().getHeight();
    }

    /**
     * Calls clearListeners on each direct child, which gives a depth-first walk of the whole
     * subtree.
     */
    static void clearChildListeners(ViewGroup group)
    {
        int count = group.getChildCount();
        for (int i = 0; i < count; ++i)
        {
            View child = group.getChildAt(i);
            clearListeners(child);
        }
    }

    /**
     * Ignores clicks that arrive within minIntervalMillis (default 500) of the last accepted
     * click. Because lastClickTime starts at 0, the first click passes. Only accepted clicks reset
     * the timer: tapping every 300 ms with a 500 ms interval accepts every other tap.
     */
    public abstract static class DebouncedClickListener implements View.OnClickListener
    {
        long minIntervalMillis = 500;
        long lastClickTime;

        public DebouncedClickListener()
        {

        }

        public DebouncedClickListener(long minIntervalMillis)
        {
            this.minIntervalMillis = minIntervalMillis;
        }

        /**
         * Final, so subclasses implement onDebouncedClick and cannot bypass the interval check.
         */
        @Override
        public final void onClick(View v)
        {
            long t1 = System.currentTimeMillis();
            long delta = t1 - lastClickTime;
            if (delta < minIntervalMillis)
                return;

            lastClickTime = t1;
            onDebouncedClick(v);
        }

        public abstract void onDebouncedClick(View v);
    }

    /**
     * Interpolates target's position and size linearly between the bounds of the two views,
     * measured in target's parent. Values outside 0..1 extrapolate. For example, widths 100 and
     * 300 at 0.25 give 150. Sizes are truncated to int.
     */
    public static void morphView(View target, View startState, View endState, float frameNumber)
    {
        // frameNumber 0 gives the bounds of startState, 1 gives the bounds of endState

        // bounds of start view
        ViewUtils.computeOffsetInParent(startState, target.getParent(), ViewUtils.offsetBuffer);
        // Read out now, because the next computeOffsetInParent call overwrites offsetBuffer.
        float x2 = ViewUtils.offsetBuffer[0];
        float y2 = ViewUtils.offsetBuffer[1];
        float w2 = startState.getMeasuredWidth();
        float h2 = startState.getMeasuredHeight();

        // end state
        ViewUtils.computeOffsetInParent(endState, target.getParent(), ViewUtils.offsetBuffer);
        float x3 = ViewUtils.offsetBuffer[0];
        float y3 = ViewUtils.offsetBuffer[1];
        float w3 = endState.getMeasuredWidth();
        float h3 = endState.getMeasuredHeight();

        // current frame
        float x4 = x2 + (x3 - x2) * frameNumber;
        float y4 = y2 + (y3 - y2) * frameNumber;
        float w4 = w2 + (w3 - w2) * frameNumber;
        float h4 = h2 + (h3 - h2) * frameNumber;

        target.setX(x4);
        target.setY(y4);
        // The size goes through layout params so a new layout is requested; setX/setY alone only
        // move the view.
        ViewGroup.LayoutParams endParams = target.getLayoutParams();
        endParams.width = (int)w4;
        endParams.height = (int)h4;
        target.setLayoutParams(endParams);
    }

    /**
     * Replaces %terms and %privacy in the full string with the link words, then makes each link
     * word clickable. Each span covers the first occurrence found by indexOf. If a link word is
     * not found, it gets no span.
     */
    public static void setTermsAndPrivacyLinks(TextView textView) {
        final Context context = textView.getContext();
        String terms_and_conditions_text_pattern = context.getString(R.string.term_and_conditions_text_full);
        String terms_and_conditions_terms_linkable_text = context.getString(R.string.term_and_conditions_terms_linkable_text);
        String str = terms_and_conditions_text_pattern.replace("%terms", terms_and_conditions_terms_linkable_text);
        int idxTerms = str.indexOf(terms_and_conditions_terms_linkable_text);
        int idxTermsEnd = idxTerms + terms_and_conditions_terms_linkable_text.length();
        ClickableSpan termsSpan = new ClickableSpan() {

            @Override
            public void onClick(View textView) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-host.example/terms-and-conditions/"));
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super sets the default link style, so it runs first and the colour and underline
                // set afterwards are kept.
                super.updateDrawState(ds);
                ds.setColor(0xFF2B81F7);
                ds.setUnderlineText(false);
            }

        };
        String terms_and_conditions_privacy_linkable_text = context.getString(R.string.term_and_conditions_privacy_linkable_text);
        str = str.replace("%privacy", terms_and_conditions_privacy_linkable_text);
        idxTerms = str.indexOf(terms_and_conditions_terms_linkable_text);
        idxTermsEnd = idxTerms + terms_and_conditions_terms_linkable_text.length();
        int idxPrivacy = str.indexOf(terms_and_conditions_privacy_linkable_text);
        int idxPrivacyEnd = idxPrivacy + terms_and_conditions_privacy_linkable_text.length();
        ClickableSpan privacySpan = new ClickableSpan() {

            @Override
            public void onClick(View textView) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-host.example/privacy-policy/"));
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(0xFF2B81F7);
                ds.setUnderlineText(false);
            }

        };
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(str);
        if (idxPrivacy >= 0) {
            spannable.setSpan(privacySpan, idxPrivacy, idxPrivacyEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (idxTerms >= 0) {
            spannable.setSpan(termsSpan, idxTerms, idxTermsEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        textView.setText(spannable, TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod, taps never reach ClickableSpan.onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    static void clearListeners(View v)
    {
        // The type checks below are exclusive. Children are visited only for a ViewGroup that is
        // neither ViewEditTextInsertDelete nor ImageView.
        v.setOnLongClickListener(null);
        v.setOnClickListener(null);
        v.setOnFocusChangeListener(null);
        if (v.getAnimation() != null)
        {
            // The listener is removed first so that clearAnimation delivers no end callback to it.
            v.getAnimation().setAnimationListener(null);
            v.clearAnimation();
        }

        if (v instanceof ViewEditTextInsertDelete)
        {
            ViewEditTextInsertDelete textInsertDelete = (ViewEditTextInsertDelete)v;
            textInsertDelete.setInsertDeleteListener(null);
        }
        else if (v instanceof ImageView)
        {
            ImageView imgView = (ImageView)v;
            // Only images tagged "managed" have their load cancelled through ImageUtils.
            if (imgView.getTag() == "managed")
            {
                ImageUtils.cancelLoad(imgView);
            }
        }
        else if (v instanceof ViewGroup)
        {
            clearChildListeners((ViewGroup)v);
        }


    }

}
