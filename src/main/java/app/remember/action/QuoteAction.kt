/*
 * Links a remember entry to a Quote document and either opens that quote or starts the new-quote
 * editor. load and save copy the quote id between Remember.quote and actionId. performAction first
 * resolves the vital from the session. With a stored id, it fetches the quote once and shows it in
 * QuotesActivity, falling back to the editor if it was deleted. With no id, it reserves a new
 * Firestore path and opens the editor at once, seeded with either text or an image from the
 * content data.
 */
package app.remember.action

import android.content.Context
import android.text.TextUtils
import android.widget.Toast
import app.quotes.DocumentPair
import app.ui2.BaseFragment
import app.util.SpanUtils
import com.veldenex.MainApplication
import com.veldenex.activities.quote_new.NewQuoteActivity
import com.veldenex.activities.quote_new.params.QuoteParams
import com.veldenex.activities.quotes.QuotesActivity
import com.veldenex.core.analytics.Analytics
import com.veldenex.core.db.BVDocument
import com.veldenex.core.db.BVDocuments
import com.veldenex.core.db.documents.Quote
import com.veldenex.core.db.documents.Vital
import com.veldenex.core.db.documents.inlined.Resource
import com.veldenex.core.db.documents.inlined.remember.Remember
import com.veldenex.core.db.documents.inlined.remember.Remember.State
import com.veldenex.views.remember.ViewContentHelper
import com.google.firebase.firestore.FirebaseFirestore
import com.underline.booktracker.R

/**
 * Defaults describe the design activity; Quote::class.java is the class the stored-quote query
 * deserializes into.
 */
class QuoteAction(
    activity: String = "design",
    titleRes: Int = R.string.design,
    descriptionRes: Int = R.string.design_desc,
    startLabelRes: Int = R.string.create_quote,
    doneLabelRes: Int = R.string.view_quote,
    pinned: Boolean = false,
    state: State = State.Started,
    remembered: Boolean = false,
    hasDescription: Boolean = false,
) : RememberActivity2(
    activity,
    titleRes,
    descriptionRes,
    startLabelRes,
    doneLabelRes,
    pinned,
    Quote::class.java,
    state,
    remembered,
    hasDescription,
) {
    /**
     * A null remember leaves actionId as the base load set it.
     */
    override fun load(context: Context, remember: Remember?) {
        super.load(context, remember)
        if (remember == null) return
        actionId = remember.quote
    }

    /**
     * Persists actionId, including a path newly reserved by performAction, into remember.quote.
     */
    override fun save(remember: Remember?) {
        super.save(remember)
        if (remember == null) return
        remember.quote = actionId
    }

    override fun copy(): QuoteAction {
        return QuoteAction(
            activityName,
            titleRes,
            descriptionRes,
            startLabelRes,
            doneLabelRes,
            isPinned,
            state,
            isRemembered,
            hasDescription,
        )
    }

    override fun performAction(
        owner: BaseFragment,
        context: Context,
        remember: Remember?,
        vitalId: String?,
        resource: Resource?,
        contentData: ViewContentHelper.Data?
    ) {
        super.performAction(owner, context, remember, vitalId, resource, contentData)
        // Logged before the null checks, so every click counts even when nothing opens.
        Analytics.getInstance().logClick(Analytics.ClickId.create_quote, owner.getAnalyticsContext())
        if (remember == null) return
        if (vitalId == null) return
        if (contentData == null) return

        val vitalsApp = context.applicationContext as MainApplication
        // An unknown vital id ends the action silently, because the quote editor and the intent
        // both need the Vital object.
        val vital: Vital = vitalsApp.sessionManager.getVital(vitalId) ?: return
        if (!TextUtils.isEmpty(actionId)) {
            val query = BVDocument.getQuery(owner.instanceName, actionId, false, documentClass)
            query.addListener(object : BVDocument.Query.Listener {
                override fun onDocumentChange(e: Throwable?, document: BVDocument?) {
                    query.removeListener(this)
                    // Load errors are dropped with no message, unlike a deleted document, which
                    // shows a toast below.
                    if (e != null) return
                    when {
                        document != null -> {
                            openExistingQuote(context, document as Quote)
                        }
                        else -> {
                            // A missing quote is recreated under the same actionId rather than
                            // a new id.
                            Toast.makeText(context, R.string.document_was_deleted, Toast.LENGTH_SHORT).show()
                            startNewQuoteActivity(owner, context, vital, contentData)
                        }
                    }
                }
            })
        } else {
            // Reserves a fresh auto-id path of the form quote/<id> without writing;
            // startNewQuoteActivity passes it into QuoteParams.
            actionId = FirebaseFirestore.getInstance().collection("quote").document().path
            startNewQuoteActivity(owner, context, vital, contentData)
        }
    }

    private fun startNewQuoteActivity(
        owner: BaseFragment,
        context: Context,
        vital: Vital,
        contentData: ViewContentHelper.Data
    ) {
        val content: String? = contentData.contentHtml
        // The HTML is reduced to plain text through SpanUtils; null content becomes an empty
        // string.
        val newContent = if (content != null) SpanUtils.helper.fromHtml(context, content).toString() else ""

        val imageUrl = contentData.imageUrl
        val thumbnailUrl = contentData.thumbnailUrl
        // Image params are chosen only when there is an image URL and no text. For example,
        // contentHtml <b>Hi</b> plus an image yields text params with Hi, while an image with null
        // or empty HTML yields image params.
        val params1 = when {
            !TextUtils.isEmpty(imageUrl) && TextUtils.isEmpty(newContent) -> {
                QuoteParams(actionId, imageUrl, thumbnailUrl)
            }
            else -> {
                QuoteParams(actionId, newContent)
            }
        }
        // 795 is the request code for the editor's result on the owner fragment.
        owner.startActivityForResult(NewQuoteActivity.createIntent(context, vital, params1, false), 795)
    }

    private fun openExistingQuote(context: Context, quote: Quote) {
        val vitalsApp = context.applicationContext as MainApplication
        val localVitalDocuments = BVDocuments(vitalsApp.sessionManager.getVital(quote.vital))
        val localQuoteDocuments = BVDocuments(quote)
        // Started from the context rather than the owner, so no result comes back; the vital is
        // looked up again from the session by quote.vital.
        context.startActivity(QuotesActivity.newIntent(context, DocumentPair(localVitalDocuments, localQuoteDocuments), quote.documentId, false, false, false, null))
    }
}
