/*
 * Tracks the highest viewed fraction for each document id and reports them as one view_detail
 * event merged with an AnalyticsContext. update is called as viewing progresses, and report then
 * counts the documents and the completed ones.
 */
package com.veldenex.core.analytics.detail.view

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.veldenex.core.analytics.Analytics
import com.veldenex.core.analytics.AnalyticsContext
import java.util.HashMap

@Suppress("UNCHECKED_CAST")
data class AnalyticsViewDetail(
    var viewed: HashMap<String, Float> = hashMapOf()
) : Parcelable {

    fun report(analyticsContext: AnalyticsContext) {
        Bundle().apply {
            analyticsContext.applyTo(this)

            // A document counts as complete only above 0.9: 0.95 counts, 0.9 does not.
            val complete = viewed.values.fold(0) { acc, next ->
                if (next > 0.9f) acc + 1 else acc + 0
            }

            putInt(Analytics.Params.count.name, viewed.values.size)
            putInt(Analytics.Params.complete_count.name, complete)

            Analytics.getInstance().log(Analytics.ViewDetailEvent.view_detail, this)
        }
    }

    fun update(dbId: String, percentage: Float) {
        // Keeps the larger fraction, so 0.5f followed by 0.3f for one id leaves 0.5; the first
        // update for an id compares against 0.
        viewed[dbId] = Math.max(percentage, viewed[dbId] ?: 0f)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.let {
        it.writeSerializable(viewed)
    }

    override fun describeContents() = 0

    /**
     * The map is stored with writeSerializable, so it is read back as a Serializable and cast,
     * which the class-level Suppress covers.
     */
    constructor(source: Parcel) : this(
        source.readSerializable() as HashMap<String, Float>
    )

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AnalyticsViewDetail> = object : Parcelable.Creator<AnalyticsViewDetail> {
            override fun createFromParcel(source: Parcel): AnalyticsViewDetail = AnalyticsViewDetail(source)

            override fun newArray(size: Int): Array<AnalyticsViewDetail?> = arrayOfNulls(size)
        }
    }
}
