/*
 * Turns a dotted path string into a chain of screens and starts them together as one back stack,
 * and also builds such paths for documents. The constructor splits the path into PathSegment
 * objects and keeps only the resolvable ones. openSegments then calls load on every segment of a
 * known type and waits until each has reported back before handing over to startActivities. That
 * method checks the segments, calls resolve so each can build a view model (often from a Vital or
 * RememberVital segment earlier in the path), and collects one intent per screen. The companion
 * functions write the paths that this parser reads.
 */
package com.veldenex.activities.main

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.veldenex.MainApplication
import com.veldenex.activities.actions.ActionsActivity
import com.veldenex.activities.books.book_profile.BookProfileActivity
import com.veldenex.activities.highlights.HighlightsActivity
import com.veldenex.activities.ideas.IdeasActivity
import com.veldenex.activities.quotes.QuotesActivity
import com.veldenex.activities.remember_vital.RememberVitalActivity
import com.veldenex.activities.stories.StoryActivity
import com.veldenex.activities.user_profile.UserProfileActivity
import com.veldenex.activities.vital.VitalActivity
import com.veldenex.core.db.BVDocument
import com.veldenex.core.db.DB
import com.veldenex.core.db.documents.Action
import com.veldenex.core.db.documents.Book
import com.veldenex.core.db.documents.Highlight
import com.veldenex.core.db.documents.Idea
import com.veldenex.core.db.documents.Quote
import com.veldenex.core.db.documents.Story
import com.veldenex.core.db.documents.User
import com.veldenex.core.db.documents.Vital
import com.veldenex.core.db.documents.inlined.Resource
import com.veldenex.core.db.documents.inlined.ResourceType
import com.veldenex.core.db.documents.inlined.discover.DiscoverStory
import app.models.Model
import app.vital.model.VitalViewModel
import app.vital.model.VitalActivityViewModel
import app.vital.model.BaseDocumentsViewModel
import app.vitals.RememberVitalModel
import app.highlights2.VitalHighlightsModel
import ideas.model.IdeasDocumentModel
import quotesmodel.QuotesDocumentModel
import actionsmodel.ActionsDocumentModel

// Opens the chain of screens described by a dotted path such as ".Main/main/page_discover.BookProfile/<id>".
class DeepLinkRouter(private val path: String) {
    /**
     * Holds only segments whose isResolvable returned true, in path order; findSegment and
     * openSegments both walk this list.
     */
    private val segments: ArrayList<PathSegment>

    init {
        segments = ArrayList()

        // Example: ".Main/main/page_discover.BookProfile/abc" splits into "",
        // "Main/main/page_discover" and "BookProfile/abc"; an id containing a dot would be cut
        // into a separate piece here.
        val pathSegments = path.split(".")

        for (p in pathSegments) {
            val segment = PathSegment(p)
            // The empty piece before a leading dot has an empty type and is dropped here, as are
            // unknown types and known types without a first param.
            if (segment.isResolvable()) {
                segments.add(segment)
            }
        }
    }

    /**
     * Returns the first segment whose type matches exactly, or null, so with duplicate types the
     * later ones are never found; resolve uses it to reach the parent Vital or RememberVital
     * segment.
     */
    fun findSegment(activity: String): PathSegment? {
        for (segment in segments) {
            if (TextUtils.equals(activity, segment.type)) {
                return segment
            }
        }
        return null
    }

    /**
     * Lets callers add screens after the path's own; startActivities places their intents after
     * all segment intents, and a nonzero count of them is enough for openSegments to go on.
     */
    interface IntentFactory {
        fun createIntent(ctx: Context): Intent?
    }

    /**
     * Receives false when Main is missing, a segment is invalid, nothing is left to open or a
     * resolve fails, and true otherwise; on success it runs before the activities are started.
     */
    fun interface ResultCallback {
        fun onResult(status: Boolean)
    }

    /**
     * One dot-separated piece: the text before the first slash is the type, the rest are
     * positional params. Its state is filled in order: load sets vital or payload and the loaded
     * and valid flags, resolve sets model, and createIntent reads them all.
     */
    class PathSegment(private val path: String) {
        var type: String = ""
            private set
        private val params: ArrayList<String> = ArrayList()
        /**
         * After load this holds a DiscoverStory for Story and a Book for BookProfile; createIntent
         * casts it back to those types.
         */
        var payload: Any? = null
        /**
         * Set by load for Vital and RememberVital, and copied from the parent segment in resolve
         * for Quote, Highlight, Action and Idea; createIntent uses it for isPrivate and hasShared.
         */
        var vital: Vital? = null
        // true when the segment could not be loaded; such segments are not opened
        var loaded = false
        /**
         * Cleared only when fail_if_private is present and the loaded vital is not public; one
         * invalid segment makes startActivities report false for the whole chain.
         */
        var valid = true
        /**
         * Built by resolve; child segments read the parent segment's model, so the parent must be
         * resolved first.
         */
        var model: Model? = null

        init {
            // Example: "Vital/abc/page_highlights/h1" gives type Vital and params abc,
            // page_highlights, h1; a piece with no slash has no params.
            val components = path.split("/")

            var idx = 0
            for (component in components) {
                val comp = component

                if (idx == 0) type = comp.replace(".", "")
                else params.add(comp)

                idx += 1
            }
        }

        /**
         * Types for which openSegments calls load and for which a screen may be opened; Main is
         * not among them, so it is checked for presence but never loaded or given an intent.
         */
        val isKnownType: Boolean
            get() = when (type) {
                "RememberVital", "Idea", "Quote", "Story", "Vital", "UserProfile",
                "Highlight", "BookProfile", "Action" -> true
                else -> false
            }

        /**
         * Main needs nothing more; the other known types need a non-empty first param, so "Vital"
         * or "Vital/" alone is not kept.
         */
        fun isResolvable(): Boolean = when (type) {
            "Main" -> true
            "RememberVital", "Idea", "Quote", "Story", "Vital", "UserProfile",
            "Highlight", "BookProfile", "Action" -> !TextUtils.isEmpty(getParam(0))
            else -> false
        }

        /**
         * A missing position reads as an empty string instead of throwing.
         */
        fun getParam(index: Int): String = if (index < params.size) params[index] else ""
        /**
         * Flags such as detect_pages, locked, summary and fail_if_private are matched at any param
         * position.
         */
        fun hasParam(value: String): Boolean = value in params
        /**
         * Example: with params abc, page_ideas, i1 index 1 gives page_ideas; with abc,
         * detect_pages it gives null.
         */
        fun getPageParam(index: Int): String? {
            val param = getParam(index)
            return if (param.startsWith("page_")) param else null
        }

        /**
         * Returns false only when a required parent segment is missing or its model has the wrong
         * type; types without a branch return true untouched. Vital and RememberVital dereference
         * vital with !!, so load must have set it.
         */
        fun resolve(parent: DeepLinkRouter, context: Context): Boolean {
            val app = (context.applicationContext as MainApplication)

            when (type) {
                "Vital" -> {
                    // bookmarked is true when the session manager holds no vital with this
                    // document id.
                    val bookmarked = (app.sessionManager.getVital(vital!!.documentId) == null)
                    model = VitalActivityViewModel(vital!!, bookmarked)
                }
                "RememberVital" -> {
                    model = RememberVitalModel(vital!!)
                }
                "Quote" -> {
                    // Quote and Action accept only a Vital parent, since they need a
                    // VitalActivityViewModel.
                    val vvm = parent.findSegment("Vital") ?: return false
                    this.vital = vvm.vital
                    model = QuotesDocumentModel(vvm.model as? VitalActivityViewModel ?: return false)
                }
                "Highlight" -> {
                    // Highlight and Idea accept either parent; when both exist the RememberVital
                    // check runs second, so its vital and model are the ones kept.
                    var vvm = parent.findSegment("Vital")
                    if (vvm != null) {
                        vital = vvm.vital
                        model = VitalHighlightsModel(vvm.model as? VitalViewModel ?: return false)
                    }
                    vvm = parent.findSegment("RememberVital")
                    if (vvm != null) {
                        vital = vvm.vital
                        model = VitalHighlightsModel(vvm.model as? VitalViewModel ?: return false)
                    }
                }
                "Action" -> {
                    val vvm = parent.findSegment("Vital") ?: return false
                    vital = vvm.vital
                    model = ActionsDocumentModel(vvm.model as? VitalActivityViewModel ?: return false)
                }
                "Idea" -> {
                    var vvm = parent.findSegment("Vital")
                    if (vvm != null) {
                        vital = vvm.vital
                        model = IdeasDocumentModel(vvm.model as? VitalViewModel ?: return false)
                    }
                    vvm = parent.findSegment("RememberVital")
                    if (vvm != null) {
                        vital = vvm.vital
                        model = IdeasDocumentModel(vvm.model as? VitalViewModel ?: return false)
                    }
                }
            }

            return true
        }

        /**
         * Every branch ends by calling onLoaded, which openSegments counts. Vital, Story,
         * BookProfile and RememberVital may call it later from a query listener, while the others
         * call it at once; a loaded value of true means the segment gets no screen.
         */
        fun load(context: Context, onLoaded: () -> Unit) {
            when (type) {
                "Vital" -> loadVital(context, vitalKey(getParam(0))) {
                    if (it == null) {
                        loaded = true
                    } else {
                        vital = it

                        if (hasParam("fail_if_private") && !it.isPublic) {
                            valid = false
                            loaded = true
                        }
                    }
                    onLoaded()
                }
                "Story" -> loadStory(context, getParam(0)) {
                    if (it == null) loaded = true
                    else payload = it
                    onLoaded()
                }
                "BookProfile" -> queryDocument("book/" + getParam(0), Book::class.java) {
                    if (it == null) loaded = true
                    else payload = it
                    onLoaded()
                }
                "RememberVital" -> loadVital(context, vitalKey(getParam(0))) {
                    vital = it
                    // Same outcome as the Vital branch: a null vital gives loaded true.
                    loaded = (it == null)

                    if (hasParam("fail_if_private") && it != null && !it.isPublic) {
                        valid = false
                        loaded = true
                    }
                    onLoaded()
                }
                "Quote" -> onLoaded()
                "Idea" -> onLoaded()
                "Highlight" -> onLoaded()
                "Action" -> onLoaded()
                "UserProfile" -> onLoaded()
                else -> {
                    // Only types outside isKnownType reach this branch, and openSegments never
                    // loads those.
                    loaded = false
                    onLoaded()
                }
            }
        }

        /**
         * Uses the session manager's vital synchronously when it has one; otherwise queries by the
         * given key and delivers the result, possibly null, from the listener after clearing the
         * query.
         */
        private fun loadVital(ctx: Context, vitalId: String, onVitalLoaded: (Vital?) -> Unit) {
            val app = (ctx.applicationContext as MainApplication)
            val vital = app.sessionManager.getVital(vitalId)
            if (vital != null) onVitalLoaded(vital)
            else {
                val query = BVDocument.getQuery("PathToOpenHelper", vitalId, false, Vital::class.java)
                query.addListener { _, document ->
                    query.clear()
                    onVitalLoaded(document as Vital?)
                }
            }
        }

        /**
         * The story document is read at vital/<id>/story/<id>, using the same id twice, and only
         * its inner DiscoverStory is passed on.
         */
        private fun loadStory(ctx: Context, storyId: String, cb: (DiscoverStory?) -> Unit) {
            queryDocument(
                "vital/$storyId/story/$storyId", Story::class.java
            ) {
                if (it == null) {
                    cb(null)
                } else {
                    cb((it as Story).discoverStory)
                }
            }
        }

        private fun vitalKey(id: String) = "vital/$id"

        /**
         * Shared by Story and BookProfile: delivers the document, possibly null, from the first
         * listener call after clearing the query.
         */
        private fun queryDocument(pathString: String, cls: Class<out BVDocument>, onDocumentLoaded: (BVDocument?) -> Unit) {
            val query = BVDocument.getQuery("PathToOpenHelper", pathString, false, cls)
            query.addListener { _, document ->
                query.clear()
                onDocumentLoaded(document)
            }
        }

        /**
         * Returns null for types without a branch. Vital, Highlight, Idea, Quote, Action and
         * RememberVital need the model from resolve; Story and BookProfile need the payload from
         * load.
         */
        fun createIntent(context: Context): Intent? {
            val app = (context.applicationContext as MainApplication)
            val firUser = app.currentUser
            val uid = firUser?.uid
            val user = app.sessionManager.user

            // True when there is no vital, or the vital's user differs from user/<uid> of the
            // signed-in user, which also holds when no one is signed in.
            val isPrivate = if (vital == null) true else (!TextUtils.equals(vital!!.user, "user/$uid"))
            // True when the session user or the vital is missing, or when the user's sharedVitals
            // lists this vital's db id.
            val hasShared = user == null || vital == null || user.sharedVitals.contains(vital!!.documentDbId)

            when (type) {
                "UserProfile" -> {
                    return UserProfileActivity.createIntent(context, "user/" + getParam(0))
                }
                "Story" -> {
                    val story = payload as DiscoverStory
                    return StoryActivity.createIntent(context, story)
                }
                "BookProfile" -> {
                    val book = (payload as Book).makeItem()
                    return BookProfileActivity.makeIntent(context, book)
                }
                "Vital" -> {
                    // Example: for params abc, page_highlights, h1, detect_pages this gives page
                    // page_highlights, highlight h1 and the timer flag on.
                    val pageId = getPageParam(1)
                    val highlightId = getParam(2)
                    val startTimer = hasParam("detect_pages")
                    val screenShot = hasParam("locked")
                    val isSummary = hasParam("summary")

                    return VitalActivity.createIntent(context, model!! as VitalActivityViewModel, isPrivate, startTimer, screenShot, isSummary, VitalActivity.SelectInfo(pageId, highlightId))
                }
                "Highlight" -> {
                    return HighlightsActivity.createIntent(context, model!! as BaseDocumentsViewModel, "highlights/" + getParam(0), true, isPrivate, hasShared, isPrivate, null)
                }
                "Idea" -> {
                    return IdeasActivity.createIntent(context, model!! as BaseDocumentsViewModel, "idea/" + getParam(0), true, isPrivate, hasShared, isPrivate, null)
                }
                "Quote" -> {
                    return QuotesActivity.newIntent(context, model!! as BaseDocumentsViewModel, "quote/" + getParam(0), isPrivate, hasShared, isPrivate, null)
                }
                "Action" -> {
                    return ActionsActivity.createIntent(context, model!! as BaseDocumentsViewModel, "action/" + getParam(0), isPrivate, hasShared, isPrivate, null)
                }
                "RememberVital" -> {
                    val pageId = getPageParam(1)
                    val highlightId = getParam(2)
                    return RememberVitalActivity.newIntent(context, model as RememberVitalModel, RememberVitalActivity.SelectInfo(pageId, highlightId))
                }
            }
            return null
        }
    }

    /**
     * Needs a Main segment, then loads every known-type segment and starts screens once the last
     * one reports back. With no such segments and no extras it reports true without starting
     * anything, so a path with only a Main segment opens nothing by itself.
     */
    fun openSegments(context: Context, extraOpenIntents: ArrayList<IntentFactory>, cb: ResultCallback?) {
        if (findSegment("Main") == null) {
            cb?.onResult(false)
            return
        }

        val segsToLoad: ArrayList<PathSegment> = ArrayList()

        for (segment in segments) {
            if (segment.isKnownType) {
                segsToLoad.add(segment)
            }
        }

        if (segsToLoad.size == 0 && extraOpenIntents.size == 0) {
            cb?.onResult(true)
            return
        }

        val pxsToLoad = segsToLoad.size
        if (pxsToLoad != 0) {
            var numLoaded = 0

            for (segmentToLoad in segsToLoad) {
                // the activities are started once the last segment has finished loading
                val s = segment@{
                    // All closures share numLoaded, so whichever load finishes last, synchronously
                    // inside this loop or later in a listener, starts the activities; with three
                    // segments, the third completion does it.
                    if (++numLoaded != pxsToLoad) return@segment

                    startActivities(context, segsToLoad, extraOpenIntents, cb)
                }

                segmentToLoad.load(context, s)
            }
        } else if (pxsToLoad == 0) {
            startActivities(context, segsToLoad, extraOpenIntents, cb)
        }
    }

    /**
     * Makes three passes over the segments in path order (checking and counting, resolving, then
     * creating intents), so a Quote or Idea segment finds its parent's model only if that parent
     * comes earlier in the path.
     */
    private fun startActivities(context: Context, segmentsToOpen: ArrayList<PathSegment>, otherOpenIntents: ArrayList<IntentFactory>, cb: ResultCallback?) {
        var allValid = true
        var unloaded = 0
        for (segment in segmentsToOpen) {
            allValid = allValid and segment.valid
            if (!segment.loaded) unloaded += 1
        }

        // Example: a Vital and a Quote that both loaded, plus one extra, give 3 intents; a segment
        // whose load failed adds nothing.
        val numActivities: Int = unloaded + otherOpenIntents.size

        if (!allValid || numActivities == 0) {
            cb?.onResult(false)
            return
        }

        var index = 0

        for (segment in segmentsToOpen) {
            if (!segment.loaded && !segment.resolve(this, context)) {
                cb?.onResult(false)
                return
            }
        }

        // Slots fill in path order, then the extras; Context.startActivities puts the last intent
        // on top, with the earlier ones forming the back stack beneath it.
        val intents = arrayOfNulls<Intent>(numActivities)

        for (segment in segmentsToOpen) {
            if (!segment.loaded) {
                intents[index] = segment.createIntent(context)
                index += 1
            }
        }

        for (i in otherOpenIntents) {
            intents[index] = i.createIntent(context)
            index += 1
        }

        // The callback hears of success before the activities are launched.
        cb?.onResult(true)
        context.startActivities(intents)
    }

    companion object {
        @JvmStatic
        fun discoverOrWelcomePath(isLoggedIn: Boolean): String {
            return if (isLoggedIn) {
                ".Main/main/page_discover"
            } else {
                ".Main/welcome/create_account"
            }
        }

        /**
         * Picks a builder by runtime type: Highlight, Idea, Quote and Action use the document's
         * vital and documentId, Vital uses vitalPath, User and Book use documentDbId, and any
         * other type keeps fallbackPath.
         */
        fun documentPath(document: BVDocument, fallbackPath: String): String {
            var path = fallbackPath
            if (document is Vital) {
                path = vitalPath(document.documentId)
            } else if (document is Highlight) {
                path = highlightPath(document.vital, document.documentId)
            } else if (document is Idea) {
                path = ideaPath(document.vital, document.documentId)
            } else if (document is Quote) {
                path = quotePath(document.vital, document.documentId)
            } else if (document is Action) {
                path = actionPath(document.vital, document.documentId)
            } else if (document is User) {
                path = userProfilePath(document.documentDbId)
            } else if (document is Book) {
                path = bookProfilePath(document.documentDbId)
            }
            return path
        }

        /**
         * Adds detect_pages and fail_if_private to the Vital segment so that a private vital
         * invalidates the chain, and appends a child segment for Highlight, Idea, Quote and
         * Action; other types keep fallbackPath.
         */
        fun sharedPath(document: BVDocument, fallbackPath: String): String {
            var path = fallbackPath
            if (document is Vital) {
                val vitalId = document.documentDbId
                path = ".Main/main/page_my_books/page_shared/$vitalId.Vital/$vitalId/detect_pages/fail_if_private"
            } else if (document is Highlight) {
                val highlight = document
                val vitalID = DB.getDbIdFromId(document.getVital())
                path = ".Main/main/page_my_books/page_shared/$vitalID.Vital/$vitalID/page_highlights/${highlight.documentDbId}/detect_pages/fail_if_private.Highlight/${highlight.documentDbId}"
            } else if (document is Idea) {
                val idea = document
                val vitalID = DB.getDbIdFromId(document.getVital())
                path = ".Main/main/page_my_books/page_shared/$vitalID.Vital/$vitalID/page_ideas/${idea.documentDbId}/detect_pages/fail_if_private.Idea/${idea.documentDbId}"
            } else if (document is Quote) {
                val quote = document
                val vitalID = DB.getDbIdFromId(document.getVital())
                path = ".Main/main/page_my_books/page_shared/$vitalID.Vital/$vitalID/page_quotes/${quote.documentDbId}/detect_pages/fail_if_private.Quote/${quote.documentDbId}"
            } else if (document is Action) {
                val action = document
                val vitalID = DB.getDbIdFromId(document.getVital())
                path = ".Main/main/page_my_books/page_shared/$vitalID.Vital/$vitalID/page_actions/${action.documentDbId}/detect_pages/fail_if_private.Action/${action.documentDbId}"
            }

            return path
        }

        /**
         * The RememberVital segment carries the vital id and the ideas page, and the Idea segment
         * after it resolves against that parent.
         */
        fun rememberIdeaPath(vitalId: String, id: String): String {
            val vitalID = DB.getDbIdFromId(vitalId)
            val ideaID = DB.getDbIdFromId(id)
            return ".Main/main/page_my_books/page_remember.RememberVital/$vitalID/page_ideas/$ideaID.Idea/$ideaID"
        }

        /**
         * Produces only a RememberVital segment, so only that screen opens.
         */
        fun rememberIdeasPath(vitalId: String): String {
            val vitalID = DB.getDbIdFromId(vitalId)
            return ".Main/main/page_my_books/page_remember.RememberVital/$vitalID/page_ideas"
        }

        fun rememberHighlightsPath(vitalId: String): String {
            val vitalID = DB.getDbIdFromId(vitalId)
            return ".Main/main/page_my_books/page_remember.RememberVital/$vitalID/page_highlights"
        }

        fun rememberHighlightPath(vitalId: String, id: String): String {
            val vitalID = DB.getDbIdFromId(vitalId)
            val hID = DB.getDbIdFromId(id)
            return ".Main/main/page_my_books/page_remember.RememberVital/$vitalID/page_highlights/$hID.Highlight/$hID"
        }

        fun bookProfilePath(dbid: String): String {
            return ".Main/main/page_discover.BookProfile/$dbid"
        }

        fun storyPath(storyId: String): String {
            return ".Main/main/page_discover/page_popular.Story/$storyId"
        }

        fun userProfilePath(dbid: String): String {
            return ".Main/main/page_discover.UserProfile/$dbid"
        }

        /**
         * The vital id is a Main param here, so no Vital segment is produced and nothing is loaded
         * for it.
         */
        fun vitalPath(vitalId: String): String {
            return ".Main/main/page_my_books/page_books/" + DB.getDbIdFromId(vitalId)
        }

        @JvmStatic
        fun highlightPath(vitalId: String, id: String): String {
            val vitalID = DB.getDbIdFromId(vitalId)
            val highlightID = DB.getDbIdFromId(id)
            return vitalPath(vitalId) + ".Vital/$vitalID/page_highlights/${highlightID}"
        }

        @JvmStatic
        fun ideaPath(vitalId: String, id: String): String {
            val vitalID = DB.getDbIdFromId(vitalId)
            val ideaID = DB.getDbIdFromId(id)
            return vitalPath(vitalId) + ".Vital/$vitalID/page_ideas/${ideaID}"
        }

        @JvmStatic
        fun quotePath(vitalId: String, id: String): String {
            val vitalID = DB.getDbIdFromId(vitalId)
            val quoteID = DB.getDbIdFromId(id)
            return vitalPath(vitalId) + ".Vital/$vitalID/page_quotes/${quoteID}"
        }

        @JvmStatic
        fun actionPath(vitalId: String, id: String): String {
            val vitalID = DB.getDbIdFromId(vitalId)
            val actionID = DB.getDbIdFromId(id)
            return vitalPath(vitalId) + ".Vital/$vitalID/page_actions/${actionID}"
        }

        @JvmStatic
        fun resourcePath(vitalId: String, resource: Resource): String {
            return when (resource.type!!) {
                ResourceType.Action -> actionPath(vitalId, resource.id)
                ResourceType.Idea -> ideaPath(vitalId, resource.id)
                ResourceType.Quote -> quotePath(vitalId, resource.id)
                ResourceType.Vital -> vitalPath(vitalId)
                ResourceType.Highlight -> highlightPath(vitalId, resource.id)
            }
        }
    }
}
