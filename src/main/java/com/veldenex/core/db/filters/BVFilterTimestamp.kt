/*
 * Matches documents whose timestamp lies between startTime and endTime, both ends inclusive, by
 * comparing Date values.
 */
package com.veldenex.core.db.filters

import com.veldenex.core.db.BVDocument
import com.veldenex.core.db.BVDocuments
import java.util.Date

class BVFilterTimestamp(val startTime: Date, val endTime: Date) : BVDocuments.BVFilter {
    override fun match(document: BVDocument): Boolean {
        return document.timestamp >= startTime && document.timestamp <= endTime
    }
}
