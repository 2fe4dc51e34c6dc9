/*
 * Stand-in for Cloud Firestore (served by no registry): the field filter of a query, under the obfuscated name the
 * callers write (com.google.firebase.firestore.core.FieldFilter); b_2 is its Operator.
 */
package nc;

public final class q_2 {

    private q_2() {
    }

    public enum b_2 {
        LESS_THAN,
        LESS_THAN_OR_EQUAL,
        EQUAL,
        GREATER_THAN,
        GREATER_THAN_OR_EQUAL,
        ARRAY_CONTAINS
    }
}
