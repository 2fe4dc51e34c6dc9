/*
 * Static pass-throughs forwarding node wrapping to Target and fallback lookup to BaseHelper.
 */
package app.util2;

import model.Node;

public final class Delegates extends BaseHelper {
    public static Node wrap(Node node) {
        return Target.wrap(node);
    }

    public static Object fallback() {
        return BaseHelper.fallback();
    }
}
