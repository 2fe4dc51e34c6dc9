/*
 * Stand-in for Cloud Firestore (served by no registry): the field filter of a query, with its Operator.
 */
package com.google.firebase.firestore.core;

public final class FieldFilter {

    private FieldFilter() {
    }

    public enum Operator {
        LESS_THAN,
        LESS_THAN_OR_EQUAL,
        EQUAL,
        GREATER_THAN,
        GREATER_THAN_OR_EQUAL,
        ARRAY_CONTAINS
    }
}
