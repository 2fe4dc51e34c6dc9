/*
 * Stand-in for Cloud Firestore (served by no registry): how set() treats the fields already stored.
 */
package com.google.firebase.firestore;

public final class SetOptions {

    private static final SetOptions MERGE = new SetOptions(true);

    private final boolean merge;

    private SetOptions(boolean merge) {
        this.merge = merge;
    }

    /** Only the given fields are written; the others stay. */
    public static SetOptions merge() {
        return MERGE;
    }

    public boolean isMerge() {
        return merge;
    }
}
