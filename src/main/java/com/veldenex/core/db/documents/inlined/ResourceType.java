/*
 * Constant order matters because Resource parcels a type by its ordinal.
 */
package com.veldenex.core.db.documents.inlined;

public enum ResourceType {
    Vital, Idea, Action, Quote, Highlight
}
