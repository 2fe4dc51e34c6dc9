/*
 * Shows and edits the comment thread of one discover story. The story comes in as a parcelable
 * extra, and a listener on a timestamp-ordered query of the story's comments subcollection
 * replaces the shared comments list. Each change goes to the adapter through refreshComments,
 * which also hides the empty state, scrolls to the last item and retitles the screen. Posting and
 * deleting submit jobs to RequestManager and then edit the local list at once, without waiting for
 * the query. On leaving, the adapter's item count and the number of comments posted here are set
 * as the result.
 */
package com.veldenex.activities.comments

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.binding.CommentsActivityBinding
import app.comments.CommentAdapter
import app.comments.CommentViewHolder
import app.ui2.BaseActivity
import app.util.ViewUtils
import com.veldenex.activities.login.LoginActivity
import com.veldenex.core.analytics.Analytics
import com.veldenex.core.db.BVDocument
import com.veldenex.core.db.BVDocuments
import com.veldenex.core.db.documents.Comment
import com.veldenex.core.db.documents.inlined.discover.DiscoverStoryItem
import com.veldenex.views.scrollers.recycler.BVLinearLayoutManager
import com.google.firebase.firestore.Query
import com.underline.booktracker.R
import data.request.RequestManager

class CommentsActivity: BaseActivity(), CommentViewHolder.OnCommentClickListener {
	companion object {
		private const val PATH_KEY = "ITEM"

		/**
		 * Callers pair this intent with makeOpenAnimation so the screen slides in vertically;
		 * finish plays the matching slide out.
		 */
		fun createIntent(context: Context, item: DiscoverStoryItem): Intent {
			val intent = Intent(context, CommentsActivity::class.java)
			intent.putExtra(PATH_KEY, item)
			return intent
		}

		fun makeOpenAnimation(context: Context): Bundle {
			return ActivityOptions.makeCustomAnimation(context, R.anim.screen_vertical_in, R.anim.screen_stay)
					.toBundle()
		}
	}

	/**
	 * Each snapshot replaces the whole list, so any local edits are overwritten by the query's
	 * view. A null document set becomes an empty list.
	 */
	private val queryListener: BVDocuments.Query.Listener = BVDocuments.Query.Listener { e, documents ->
		comments = documents ?: BVDocuments()
		refreshComments()
	}

	private var storyItem: DiscoverStoryItem? = null
	private var query: BVDocuments.Query? = null
	private lateinit var binding: CommentsActivityBinding
	private var commentsAdapter: CommentAdapter? = null
	private var comments: BVDocuments = BVDocuments()
	/**
	 * Counts comments posted from this instance; deletions do not lower it.
	 */
	private var addedCount = 0


	override fun getScreenId(): String {
		return "comments"
	}


	override fun getAnalyticsFlag(): Boolean {
		return true
	}


	override fun getAnalyticsTag(): String? {
		return null
	}


	override fun getAnalyticsSubtitle(): String? {
		return storyItem?.id
	}


	override fun getWatchDogPrefix(): String {
		return "CommentShowActivity"
	}


	override fun initViews() {
		binding = CommentsActivityBinding.inflate(LayoutInflater.from(this))
		contentView = binding.root
	}


	override fun shouldHideSystemUi(): Boolean {
		return true
	}


	/**
	 * Needs the adapter created in onCreate, since it is dereferenced with !!. Both onBackPressed
	 * and finish call this.
	 */
	fun returnResult() {
		val intent = Intent()
		intent.putExtra("total_comments", commentsAdapter!!.itemCount)
		intent.putExtra("added_comments", addedCount)
		setResult(RESULT_OK, intent)
	}


	override fun finish() {
		super.finish()

		returnResult()
		overridePendingTransition(R.anim.screen_stay, R.anim.screen_vertical_out)
	}


	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)

		if (resultCode != RESULT_OK) {
			return
		}

		when (requestCode) {
			// Only request code 796 with RESULT_OK posts the current input.
			796 -> submitComment()
		}
	}


	/**
	 * Does nothing unless there is a story, a signed-in user and non-empty text. The new comment
	 * is appended locally so it shows before the query reports it.
	 */
	private fun submitComment() {
		val item = storyItem ?: return
		val self = mainApplication.sessionManager.user ?: return
		val text = binding.commentInput.text.toString()
		if (text.isEmpty()) {
			return
		}

		// new comment submission.
		val comment = Comment(item.getPath(), self.displayName ?: "", self.thumbnailUrl, self.documentId, text)
		RequestManager.getInstance().submit(comment.getWriteJob(instanceName, this))

		// reset the input
		binding.commentInput.text.clear()
		addedCount++

		comments.add(comment)
		refreshComments()
	}


	override fun onBackPressed() {
		returnResult()

		super.onBackPressed()
	}


	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		intent?.let { readStoryItem(it) }
		binding.dismiss.setOnClickListener { onBackPressed() }

		commentsAdapter = CommentAdapter(instanceName, this)
		binding.commentsList.adapter = commentsAdapter
		binding.commentsList.layoutManager = BVLinearLayoutManager(this, RecyclerView.VERTICAL, false)

		// listen for the comments of the story.
		val item = storyItem ?: return
		// For example, a story path of "stories/42" listens to "stories/42/comments".
		val parentPath = item.getPath() + "/comments"
		val query = BVDocuments.getQuery("UserAlarms", parentPath, arrayOf(BVDocuments.Order("timestamp", Query.Direction.ASCENDING)), false, Comment::class.java)
		// Paired with removeListener in onDestroy so the listener stops updating this screen.
		query.addListener(queryListener)
		this.query = query

		binding.commentButton.setOnClickListener(object: ViewUtils.DebouncedClickListener() {
			override fun onDebouncedClick(v: View) {
				Analytics.getInstance().logClick(Analytics.ClickId.post_comment, analyticsContext)
				// Also returns true when userSettings is null, so posting is blocked without them.
				if (showLoginPrompt()) {
					return
				}

				submitComment()
			}
		})
		binding.commentInput.setOnFocusChangeListener { v, hasFocus -> scrollToEndIfNeeded(hasFocus) }
	}


	override fun onDestroy() {
		query?.removeListener(queryListener)
		super.onDestroy()
	}

	private fun showLoginPrompt(): Boolean {
		val userSettings = userSettings ?: return true

		if (!userSettings.needsLoginToCommentDocument(mainApplication)) {
			return false
		}

		startLogin(R.string.comment_lock, R.string.comment_need_account, R.string.login_or_signup_with_email_button_title,
				LoginActivity.LoginMode.LoginOrRegister, LoginActivity.LoginParams(0, 0, 0), analyticsContext,
				Analytics.RequestLoginType.comment)
		return true
	}


	override fun onNewIntent(intent: Intent?) {
		super.onNewIntent(intent)

		intent?.let { readStoryItem(intent) }
	}


	private fun readStoryItem(intent: Intent) {
		this.storyItem = intent.getParcelableExtra(PATH_KEY)
	}


	/**
	 * A click on any comment deletes it. The local copy drops every document sharing its id.
	 */
	override fun onCommentClick(comment: Comment) {
		Analytics.getInstance().logClick(Analytics.ClickId.delete_comment, analyticsContext)

		// delete on the server
		RequestManager.getInstance().submit(comment.getDeleteJob(instanceName, this))

		// delete locally
		val documents = commentsAdapter?.documents ?: return
		val filtered = ArrayList<BVDocument>()
		for (document in documents) {
			if (document.documentId == comment.documentId) {
				continue
			}

			filtered.add(document)
		}
		comments = BVDocuments(filtered)

		refreshComments()
	}


	private fun refreshComments() {
		commentsAdapter?.documents = comments
		commentsAdapter?.notifyDataSetChanged()

		// The views switch to list mode only here; an empty list leaves their visibility
		// unchanged.
		if (comments.size > 0) {
			binding.emptyState.visibility = View.GONE
			binding.commentsList.visibility = View.VISIBLE
			scrollToEndIfNeeded(true)
		}

		updateCountTitle()
	}


	private fun scrollToEndIfNeeded(forceScroll: Boolean) {
		val itemCount = commentsAdapter?.itemCount ?: return

		if (forceScroll && itemCount > 0) {
			// Posted so the scroll runs after the RecyclerView has laid out the new items.
			binding.commentsList.post { binding.commentsList.scrollToPosition(itemCount - 1) }
		}
	}


	private fun updateCountTitle() {
		// A count of zero uses its own string rather than the plural resource.
		binding.screenTitle.text = ViewUtils.getPluralString(resources, R.plurals.comments_title, R.string.comments_title_zero, commentsAdapter?.itemCount ?: 0)
	}
}
