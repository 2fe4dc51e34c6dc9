/*
 * Helpers that grow android.graphics.Rect bounds in place, with no overflow checks.
 */
package app.util;

import android.graphics.Rect;

public class RectUtils {

    public static void expandTo(Rect r, int x, int y){
        if (x > r.right) r.right = x;
        if (x < r.left) r.left = x;
        if (y > r.bottom) r.bottom = y;
        if (y < r.top) r.top = y;
    }

    /**
     * Expands r to take in both corners of addition, which covers all of it when addition is well
     * ordered.
     */
    public static void union(Rect r, Rect addition){
        expandTo(r, addition.left, addition.top);
        expandTo(r, addition.right, addition.bottom);
    }

    public static void inflate(Rect r, int amount){
        r.left -= amount;
        r.right += amount;
        r.top -= amount;
        r.bottom += amount;
    }

    /**
     * Inverted bounds make the first expandTo set every edge to that point. For example,
     * expandTo(r, 5, 7) gives left = right = 5 and top = bottom = 7.
     */
    public static void setEmpty(Rect r){
        r.left   = Integer.MAX_VALUE;
        r.right  = Integer.MIN_VALUE;
        r.top    = Integer.MAX_VALUE;
        r.bottom = Integer.MIN_VALUE;
    }
}
