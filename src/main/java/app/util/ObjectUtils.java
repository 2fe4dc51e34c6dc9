package app.util;

import java.util.Arrays;

public class ObjectUtils
{
    /**
     * True for two nulls; otherwise decided by a.equals(b).
     */
    public static boolean equalsNullSafe(Object a, Object b)
    {
        return (a==b) || (a!=null && b!=null && a.equals(b));
    }

    /**
     * Order matters; null entries are allowed.
     */
    public static int hashAll(Object... vals)
    {
        return Arrays.hashCode(vals);
    }

}
