/*
 * Turns an incoming link into a path inside MainActivity, opens that path and then closes itself.
 * onCreate keeps the intent's VIEW data as a fallback and asks Firebase Dynamic Links for a
 * pending link. resolveDynamicLink picks whichever link exists and passes it to resolveLink, which
 * waits for the session or the login check. processLink then handles campaign tracking and the
 * Kindle import shortcut, and dispatchDeepLink matches the URI to a document type and loads that
 * document asynchronously. processLink turns the document and type into a path through
 * DeepLinkRouter, and its failure branches report the root path so the callback still fires and
 * the activity finishes.
 */
package com.veldenex.activities.main

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import androidx.annotation.Keep
import com.veldenex.MainApplication
import com.veldenex.core.db.BVDocument
import com.veldenex.core.db.DB
import com.veldenex.core.db.documents.Action
import com.veldenex.core.db.documents.Book
import com.veldenex.core.db.documents.Highlight
import com.veldenex.core.db.documents.Idea
import com.veldenex.core.db.documents.Quote
import com.veldenex.core.db.documents.User
import com.veldenex.core.db.documents.Vital
import com.google.android.gms.tasks.Task
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import app.binding.ActivityBvBinding
import data.request.RequestManager
import app.tapfiliate.TapfiliateTracker
import app.ui2.BaseActivity

class DeepLinkActivity : BaseActivity() {

    companion object {
        private const val WATCHDOG_PREFIX = "DeepLinkActivity"

        /**
         * Order matters here: linkedMapOf keeps insertion order, and dispatchDeepLink tries the
         * patterns in that order and stops at the first match. Each pattern is anchored with $ and
         * captures the last segment when it is made of letters, digits or hyphens. For user, the
         * captured group is the single segment after /discover/user/. For example,
         * ".../discover/user/u1/idea/some-title/abc-123" matches idea with id abc-123.
         */
        private val DEEP_LINK_PATTERNS = linkedMapOf(
            DeepLinkDocumentType.volume to Regex("/discover/book/[^/]+/([A-Za-z0-9\\-]+)$"),
            DeepLinkDocumentType.book to Regex("/discover/user/[^/]+/book/[^/]+/([A-Za-z0-9\\-]+)$"),
            DeepLinkDocumentType.action to Regex("/discover/user/[^/]+/action/[^/]+/([A-Za-z0-9\\-]+)$"),
            DeepLinkDocumentType.highlights to Regex("/discover/user/[^/]+/highlights/[^/]+/([A-Za-z0-9\\-]+)$"),
            DeepLinkDocumentType.idea to Regex("/discover/user/[^/]+/idea/[^/]+/([A-Za-z0-9\\-]+)$"),
            DeepLinkDocumentType.quote to Regex("/discover/user/[^/]+/quote/[^/]+/([A-Za-z0-9\\-]+)$"),
            DeepLinkDocumentType.story to Regex("/discover/user/[^/]+/story/[^/]+/([A-Za-z0-9\\-]+)$"),
            DeepLinkDocumentType.user to Regex("/discover/user/([^/]+)$"),
        )

        // Resolves the pending dynamic link, or else the intent's own deep link, into a
        // MainActivity landing path and opens it.
        private fun resolveDynamicLink(
            fallBackDeepLink: Uri?,
            activity: DeepLinkActivity,
            task: Task<PendingDynamicLinkData?>,
        ) {
            // A failed Firebase task is treated like having no pending link, so the intent's own
            // data is still tried.
            val pendingData = if (task.isSuccessful()) task.getResult() else null
            var deepLink = if (pendingData == null) null else pendingData.getLink()
            if (deepLink == null) {
                deepLink = fallBackDeepLink
            }
            // With neither link there is nothing to route, so the activity closes without opening
            // MainActivity.
            if (deepLink == null) {
                activity.finish()
                return
            }
            resolveLink(activity, deepLink, object : DeepLinkCallback {
                override fun onResult(pathInMain: String) {
                    // The lookup is asynchronous; if the activity is no longer alive by then,
                    // nothing is started and finish is skipped.
                    if (!activity.isAlive) {
                        return
                    }
                    // An empty path opens nothing but still closes this activity.
                    // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing MainActivity
                    // instead of stacking another copy over them.
                    if (!TextUtils.isEmpty(pathInMain)) {
                        activity.startActivity(
                            MainActivity.createIntent(
                                activity,
                                pathInMain,
                                Intent.FLAG_ACTIVITY_CLEAR_TOP,
                            ),
                            MainActivity.makeTransitionBundle(activity),
                        )
                    }
                    activity.finish()
                }
            })
        }

        /**
         * Reports (document, type) through onDeepLinkData, or (null, null) when the link cannot be
         * parsed. For story, the "document" is the id string itself, because nothing is loaded.
         * Every other type gets its document from a query, so the callback runs later, from the
         * query's listener.
         */
        private fun dispatchDeepLink(
            deepLink: Uri,
            onDeepLinkData: (document: Any?, type: DeepLinkDocumentType?) -> Unit,
        ) {
            // Matching runs on the whole URI string, including scheme and host, with the query
            // removed so that the id patterns can match.
            val path = deepLink.buildUpon().clearQuery().build().toString()
            if (TextUtils.isEmpty(path)) {
                onDeepLinkData.invoke(null, null)
                return
            }

            for ((modelType, pattern) in DEEP_LINK_PATTERNS) {
                if (!pattern.containsMatchIn(path)) {
                    continue
                }
                // containsMatchIn has just succeeded, so find returns a match and the !! holds;
                // group 1 is the id captured by the pattern.
                val documentId = pattern.find(path, 0)!!.groupValues[1]
                if (modelType == DeepLinkDocumentType.story) {
                    onDeepLinkData.invoke(documentId, DeepLinkDocumentType.story)
                } else {
                    // The book type loads a Vital under "vital/", while volume loads a Book under
                    // "book/"; the prefix passed to getQuery goes with the document class. For
                    // example, id abc-123 with type idea becomes "idea/abc-123".
                    val documentQuery = when (modelType) {
                        DeepLinkDocumentType.action ->
                            BVDocument.getQuery(WATCHDOG_PREFIX, "action/$documentId", false, Action::class.java)
                        DeepLinkDocumentType.book,
                        -> BVDocument.getQuery(WATCHDOG_PREFIX, "vital/$documentId", false, Vital::class.java)
                        DeepLinkDocumentType.highlights ->
                            BVDocument.getQuery(WATCHDOG_PREFIX, "highlights/$documentId", false, Highlight::class.java)
                        DeepLinkDocumentType.idea ->
                            BVDocument.getQuery(WATCHDOG_PREFIX, "idea/$documentId", false, Idea::class.java)
                        DeepLinkDocumentType.quote ->
                            BVDocument.getQuery(WATCHDOG_PREFIX, "quote/$documentId", false, Quote::class.java)
                        DeepLinkDocumentType.user ->
                            BVDocument.getQuery(WATCHDOG_PREFIX, "user/$documentId", false, User::class.java)
                        DeepLinkDocumentType.volume ->
                            BVDocument.getQuery(WATCHDOG_PREFIX, "book/$documentId", false, Book::class.java)
                        else -> null
                    }
                    if (documentQuery != null) {
                        // The query is cleared on its first result before the document is passed
                        // on.
                        documentQuery.addListener { _, document ->
                            documentQuery.clear()
                            onDeepLinkData.invoke(document, modelType)
                        }
                    }
                }
                // Only the first matching pattern counts; the split-based fallback below runs only
                // when no pattern matched.
                return
            }

            // The segment count is checked on non-empty parts, the id and type are read from the raw split
            val pathParts = path.split("/")
            val pathSegments = pathParts.filter { !TextUtils.isEmpty(it) }
            if (pathSegments.size != 4) {
                onDeepLinkData.invoke(null, null)
                return
            }

            val documentId = pathParts[pathParts.size - 1]
            // find compares names exactly, so the type segment must be lowercase, as the enum
            // constants are written.
            val modelType = DeepLinkDocumentType.find(pathParts[pathParts.size - 2])
            if (TextUtils.isEmpty(documentId) || modelType == null) {
                onDeepLinkData.invoke(null, null)
                return
            }
            if (modelType == DeepLinkDocumentType.story) {
                onDeepLinkData.invoke(documentId, DeepLinkDocumentType.story)
            } else {
                // Same id-to-query mapping as in the pattern branch above.
                val documentQuery = when (modelType) {
                    DeepLinkDocumentType.action ->
                        BVDocument.getQuery(WATCHDOG_PREFIX, "action/$documentId", false, Action::class.java)
                    DeepLinkDocumentType.book,
                    -> BVDocument.getQuery(WATCHDOG_PREFIX, "vital/$documentId", false, Vital::class.java)
                    DeepLinkDocumentType.highlights ->
                        BVDocument.getQuery(WATCHDOG_PREFIX, "highlights/$documentId", false, Highlight::class.java)
                    DeepLinkDocumentType.idea ->
                        BVDocument.getQuery(WATCHDOG_PREFIX, "idea/$documentId", false, Idea::class.java)
                    DeepLinkDocumentType.quote ->
                        BVDocument.getQuery(WATCHDOG_PREFIX, "quote/$documentId", false, Quote::class.java)
                    DeepLinkDocumentType.user ->
                        BVDocument.getQuery(WATCHDOG_PREFIX, "user/$documentId", false, User::class.java)
                    DeepLinkDocumentType.volume ->
                        BVDocument.getQuery(WATCHDOG_PREFIX, "book/$documentId", false, Book::class.java)
                    else -> null
                }
                if (documentQuery != null) {
                    documentQuery.addListener { _, document ->
                        documentQuery.clear()
                        onDeepLinkData.invoke(document, modelType)
                    }
                }
            }
        }

        /**
         * Works out the MainActivity path for a link and delivers it through callback. callback
         * may be null, in which case the work still runs but no result is delivered.
         */
        private fun processLink(
            application: MainApplication,
            deepLink: Uri,
            callback: DeepLinkCallback?,
        ) {
            // Campaign tracking happens first, for every link that carries trackingId, including
            // the Kindle import link.
            val trackingId = deepLink.getQueryParameter("trackingId")
            if (trackingId != null) {
                trackCampaign(application, trackingId)
            }

            if (isKindleImport(deepLink)) {
                callback?.onResult(".Main/kindle_import")
                return
            }

            // rootPath is computed once, before the document loads, and is the answer for every
            // failure below.
            val isAuthenticated = application.currentUser != null
            val rootPath = DeepLinkRouter.discoverOrWelcomePath(isAuthenticated)
            dispatchDeepLink(deepLink) { document, type ->
                if (document == null || type == null) {
                    callback?.onResult(rootPath)
                    return@dispatchDeepLink
                }

                // Even with a loaded document, routing needs a session user; without one the link
                // falls back to rootPath.
                val user = application.sessionManager.getUser()
                if (user == null) {
                    callback?.onResult(rootPath)
                    return@dispatchDeepLink
                }

                // user and volume documents open directly and story opens by its id. Every other
                // type must be tied to a vital through DB.getDocumentVital, and an empty vital id
                // sends the link to rootPath.
                when (type) {
                    DeepLinkDocumentType.user,
                    DeepLinkDocumentType.volume,
                    ->
                        callback?.onResult(
                            DeepLinkRouter.documentPath(document as BVDocument, rootPath),
                        )
                    DeepLinkDocumentType.story ->
                        callback?.onResult(DeepLinkRouter.storyPath(document as String))
                    else -> {
                        val vitalId = DB.getDocumentVital(document as BVDocument)
                        if (TextUtils.isEmpty(vitalId)) {
                            callback?.onResult(rootPath)
                            return@dispatchDeepLink
                        }
                        // If the vital is already in the session, the document opens through
                        // documentPath. Otherwise the vital is added to the user's shared vitals.
                        // The user's write job is submitted only when addSharedVital returns true,
                        // and the shared path is used in both cases.
                        if (application.sessionManager.getVital(vitalId) != null) {
                            callback?.onResult(DeepLinkRouter.documentPath(document, rootPath))
                        } else {
                            if (user.addSharedVital(DB.getDbIdFromId(vitalId))) {
                                RequestManager.getInstance().submit(user.getWriteJob(WATCHDOG_PREFIX, false))
                            }
                            callback?.onResult(DeepLinkRouter.sharedPath(document, rootPath))
                        }
                    }
                }
            }
        }

        /**
         * Called from resolveLink's runWhenReady block; it only forwards to processLink with the
         * same arguments.
         */
        private fun processLinkLater(
            application: MainApplication,
            deepLink: Uri,
            callback: DeepLinkCallback?,
        ) {
            processLink(application, deepLink, callback)
        }

        /**
         * A visitor whose login check reports false goes straight to the unauthenticated root
         * path, and the link is not parsed or tracked.
         */
        private fun processLinkWhenReady(
            application: MainApplication,
            deepLink: Uri,
            callback: DeepLinkCallback?,
            isAuthenticated: Boolean,
        ) {
            if (isAuthenticated) {
                processLink(application, deepLink, callback)
            } else {
                callback?.onResult(DeepLinkRouter.discoverOrWelcomePath(false))
            }
        }

        private fun trackCampaign(application: MainApplication, trackingId: String) {
            TapfiliateTracker.track(application, trackingId)
        }

        private fun isKindleImport(link: Uri): Boolean {
            // Exact string equality on the whole URI, so a query such as trackingId, a trailing
            // slash or another host makes this false, and the link goes through normal matching.
            return TextUtils.equals(link.toString(), "https://reader.example/discover/kindle_import")
        }

        /**
         * Public entry point, callable from Java as a static method. A null link returns at once
         * and the callback is never called. A signed-in user waits until the session manager is
         * ready. Otherwise the login state is checked first, and its result decides whether the
         * link is processed.
         */
        @JvmStatic
        fun resolveLink(
            context: Context,
            deepLink: Uri?,
            callback: DeepLinkCallback?,
        ) {
            val link = deepLink ?: return
            val application = context.applicationContext as MainApplication
            if (application.currentUser != null) {
                application.sessionManager.runWhenReady {
                    processLinkLater(application, link, callback)
                }
            } else {
                BaseActivity.checkLoginState(
                    application,
                ) { authenticated ->
                    processLinkWhenReady(application, link, callback, authenticated)
                }
            }
        }
    }

    @Keep
    enum class DeepLinkDocumentType {
        book,
        highlights,
        idea,
        quote,
        action,
        user,
        volume,
        story,
        ;

        companion object {
            /**
             * Case-sensitive match on the constant name; null or unknown text gives null.
             */
            fun find(value: String?): DeepLinkDocumentType? {
                for (type in entries) {
                    if (TextUtils.equals(type.name, value)) {
                        return type
                    }
                }
                return null
            }
        }
    }

    /**
     * Set in initViews; because it is lateinit, reading it before then throws.
     */
    lateinit var binding: ActivityBvBinding

    /**
     * Declared as a fun interface, so callers can pass a lambda.
     */
    fun interface DeepLinkCallback {
        fun onResult(pathInMain: String)
    }

    override fun getScreenId(): String = "deep_link"

    override fun getWatchDogPrefix(): String = WATCHDOG_PREFIX

    override fun initViews() {
        binding = ActivityBvBinding.inflate(LayoutInflater.from(this))
        contentView = binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var deepLink: Uri? = null
        // A relaunch from recents carries the old intent, so its data is ignored then, and only
        // ACTION_VIEW intents supply a fallback link.
        val launchedFromHistory = (intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0
        if (!launchedFromHistory && TextUtils.equals(intent.action, Intent.ACTION_VIEW)) {
            deepLink = intent.data
        }
        // Despite its name, this refers to the activity, which resolveDynamicLink needs for
        // isAlive, startActivity and finish.
        val application = this
        // The listener runs when the task completes, whether it succeeded or failed, and
        // resolveDynamicLink handles both outcomes.
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(intent)
            .addOnCompleteListener { task ->
                resolveDynamicLink(deepLink, application, task)
            }
    }
}
