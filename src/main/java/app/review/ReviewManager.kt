package app.review

import android.app.Activity
import android.content.Context
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory

/**
 * The app's one door to the store's in-app review sheet. requestReviewInfo prepares a review ahead
 * of time; launchReviewFlow shows it, preparing one first when none is ready. A prepared review is
 * used once. The store decides whether the sheet really shows.
 */
class ReviewManager private constructor(context: Context) {
    private val manager = ReviewManagerFactory.create(context)
    private var reviewInfo: ReviewInfo? = null

    fun requestReviewInfo() {
        manager.requestReviewFlow().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                reviewInfo = task.result
            }
        }
    }

    fun launchReviewFlow(activity: Activity) {
        val info = reviewInfo
        if (info != null) {
            reviewInfo = null
            manager.launchReviewFlow(activity, info)
            return
        }
        manager.requestReviewFlow().addOnCompleteListener { task ->
            if (task.isSuccessful && !activity.isFinishing) {
                manager.launchReviewFlow(activity, task.result)
            }
        }
    }

    companion object {
        private var instance: ReviewManager? = null

        @JvmStatic
        fun get(context: Context): ReviewManager {
            return instance ?: ReviewManager(context.applicationContext).also { instance = it }
        }
    }
}
