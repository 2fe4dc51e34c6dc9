/*
 * Wraps InputMethodManager calls that hide or show the soft keyboard for a view, and sets an
 * activity window's soft-input mode to either resize or pan.
 */
package app.util;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils
{
    public static long animationDuration = 400;

    public static void hideKeyboard(View who)
    {
        // Any error, for example a null view, is swallowed, so the call never throws.
        try
        {
            InputMethodManager imm = (InputMethodManager) who.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(who.getWindowToken(), 0);
        } catch (Throwable ignored)
        {
        }
    }

    /**
     * Change the soft input mode of an activity immediatelly
     *
     * @param activity
     *
     */
    public static void setAdjustPanMode(Activity activity)
    {
        setAdjustMode(activity, false);
    }

    public static void setAdjustMode(Activity activity, boolean isViewContextVisible)
    {
        int setMode;
        // true picks adjust-resize, which shrinks the window to make room for the keyboard; false
        // pans the window so the focused field stays visible.
        if (isViewContextVisible)
        {
            setMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        } else
        {
            setMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        }
        activity.getWindow().setSoftInputMode(setMode);
    }

    /**
     * Show the virtual keyboard for a view
     */
    public static void showKeyboard(final View who)
    {
        try
        {
            InputMethodManager imm = (InputMethodManager) who.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            // SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
            imm.showSoftInput(who, InputMethodManager.SHOW_FORCED);
        } catch (Throwable ignored)
        {
        }
    }
}
