/*
 * Holds three integer layout identifiers as compile-time constants.
 */
package resources;

public final class ResourceIds {
    public static final int layoutPrimary = 2131493048;
    public static final int layoutSecondary = 2131493049;
    public static final int layoutTertiary = 2131493050;
}
