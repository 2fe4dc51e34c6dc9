/*
 * Holds app settings that can be tuned remotely: each field starts from a bundled string resource
 * or a fixed default, and update() overwrites all of them in one pass from Firebase Remote Config,
 * so any read before update() sees only defaults. The needsLogin methods combine MainApplication's
 * current user with the lock flags and return true when there is no user. isCountryBlocked checks
 * the device country against the parsed block list, and toMap exports current values under the
 * fetch keys.
 */
package app.config

import android.content.Context
import android.text.TextUtils
import util.DeviceUtils
import com.veldenex.MainApplication
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.underline.booktracker.R
import com.google.gson.Gson

class AppConfig(context: Context) {

    var quotesTemplatesText =
        context.getString(R.string.quotes_templates_text)
        private set
    var vitalEmptyText =
        context.getString(R.string.vital_empty_text)
        private set
    private var onboardingType = OnboardingType.search
    var showOnboarding = true
        private set
    private var lockedFeatureSaveDocument = true
    private var lockedFeatureCommentDocument = true
    private var lockedFeatureShareBook = true
    private var lockedFeatureUserProfile = true
    /**
     * Library-size threshold for the save gate; with the default of 1, an anonymous user is gated
     * once a single vital exists.
     */
    private var lockedFeatureAddBookCount = 1L
    private var lockedFeatureAddBook = true
    var androidUpdateMessage =
        context.getString(R.string.android_update_message)
        private set
    var forceUpdate = false
        private set
    var androidVersion = "1.0"
        private set
    var followBookToastMessage =
        context.getString(R.string.follow_book_message)
        private set
    var followUserToastMessage =
        context.getString(R.string.follow_user_message)
        private set
    private var storyPopup = false
    var storyFeedbackMessage =
        context.getString(R.string.why_read_summaries)
        private set
    /**
     * Empty until update() runs, so isCountryBlocked returns false before the first fetch.
     */
    private var paywallBlockCountries: Array<String> = emptyArray()

    /**
     * Replaces every field with what the Remote Config instance returns, so the constructor
     * defaults do not survive this call.
     */
    fun update(remoteConfig: FirebaseRemoteConfig) {
        quotesTemplatesText =
            remoteConfig.getString("quotes_templates_text")
        vitalEmptyText =
            remoteConfig.getString("vital_empty_text")
        onboardingType =
            OnboardingType.fromValue(remoteConfig.getString("onboarding_type"))
        showOnboarding =
            remoteConfig.getBoolean("show_onboarding")
        lockedFeatureSaveDocument =
            remoteConfig.getBoolean("locked_feature_save_document")
        lockedFeatureCommentDocument =
            remoteConfig.getBoolean("locked_feature_comment_document")
        lockedFeatureShareBook =
            remoteConfig.getBoolean("locked_feature_share_book")
        lockedFeatureUserProfile =
            remoteConfig.getBoolean("locked_feature_user_profile")
        lockedFeatureAddBookCount =
            remoteConfig.getLong("locked_feature_add_book_count")
        lockedFeatureAddBook =
            remoteConfig.getBoolean("locked_feature_add_book")
        androidUpdateMessage =
            remoteConfig.getString("android_update_message")
        forceUpdate =
            remoteConfig.getBoolean("android_force_update")
        androidVersion =
            remoteConfig.getString("android_version")
        followBookToastMessage =
            remoteConfig.getString("follow_book_toast_message")
        followUserToastMessage =
            remoteConfig.getString("follow_user_toast_message")
        storyPopup =
            remoteConfig.getBoolean("story_popup")
        storyFeedbackMessage =
            remoteConfig.getString("story_feedback_message")
        // Parses a JSON array string such as ["DE","FR"] and then appends "US", giving DE, FR, US;
        // the array is rebuilt on each call, so repeated updates do not stack extra "US" entries.
        paywallBlockCountries = Gson()
            .fromJson(remoteConfig.getString("paywall_block_countries"), Array<String>::class.java)
        paywallBlockCountries += "US"
    }

    /**
     * For a signed-in user the result is true only if the account is anonymous, the save lock is
     * on and the vitals count has reached the threshold. With a threshold of 3, an anonymous user
     * with 2 vitals gets false and one with 3 gets true.
     */
    fun needsLoginToSaveDocument(application: MainApplication): Boolean {
        return application.currentUser?.let { user ->
            user.isAnonymous && lockedFeatureSaveDocument && (application.sessionManager.vitals.size >= lockedFeatureAddBookCount)
        } ?: true
    }

    /**
     * No count applies here: any anonymous user is gated while the share lock is on.
     */
    fun needsLoginToShareBook(application: MainApplication): Boolean {
        return application.currentUser?.let { user ->
            user.isAnonymous && lockedFeatureShareBook
        } ?: true
    }

    fun needsLoginToCommentDocument(application: MainApplication): Boolean {
        return application.currentUser?.let { user ->
            user.isAnonymous && lockedFeatureCommentDocument
        } ?: true
    }

    /**
     * Same rule as needsLoginToSaveDocument: true without a user, otherwise it also needs the library size
     * to reach lockedFeatureAddBookCount.
     */
    fun needsLoginToSaveDocumentWithLimit(application: MainApplication): Boolean {
        return application.currentUser?.let { user ->
            user.isAnonymous && lockedFeatureSaveDocument && (application.sessionManager.vitals.size >= lockedFeatureAddBookCount)
        } ?: true
    }

    enum class OnboardingType {
        search;

        companion object {
            /**
             * Matches names exactly and case-sensitively; unknown or empty input falls back to
             * search, and with search as the only constant every input resolves to it.
             */
            fun fromValue(value: String): OnboardingType {
                return values().firstOrNull { onboardingType: OnboardingType ->
                    TextUtils.equals(value, onboardingType.name)
                } ?: search
            }
        }
    }

    fun isCountryBlocked(context: Context): Boolean {
        // Uses exact string equality, so "us" would not match the appended "US".
        return paywallBlockCountries.contains(DeviceUtils.getCountryCode(context))
    }

    /**
     * No remote value grants full access: it comes only from the store's "unlock_all"
     * entitlement, which the caller checks itself.
     */
    fun hasFullAccess(context: Context): Boolean {
        return false
    }

    /**
     * Builds a new map on each call; it leaves out paywallBlockCountries and stores
     * onboarding_type as the enum value, not as a string.
     */
    fun toMap(): HashMap<String, Any> {
        val config = HashMap<String, Any>()
        config["quotes_templates_text"] = quotesTemplatesText
        config["vital_empty_text"] = vitalEmptyText
        config["onboarding_type"] = onboardingType
        config["show_onboarding"] = showOnboarding
        config["locked_feature_save_document"] = lockedFeatureSaveDocument
        config["locked_feature_comment_document"] = lockedFeatureCommentDocument
        config["locked_feature_share_book"] = lockedFeatureShareBook
        config["locked_feature_user_profile"] = lockedFeatureUserProfile
        config["locked_feature_add_book_count"] = lockedFeatureAddBookCount
        config["locked_feature_add_book"] = lockedFeatureAddBook
        config["android_update_message"] = androidUpdateMessage
        config["android_force_update"] = forceUpdate
        config["android_version"] = androidVersion
        config["follow_book_toast_message"] = followBookToastMessage
        config["follow_user_toast_message"] = followUserToastMessage
        config["story_popup"] = storyPopup
        config["story_feedback_message"] = storyFeedbackMessage
        return config
    }

    companion object

}
