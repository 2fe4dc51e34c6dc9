/*
 * Shows the signed-in user's "following" and "followers" lists on one screen, with two tab
 * capsules that switch between them. FollowingFollowersModel supplies two live data sources, which
 * are observed together through CombinedLiveData. Each change goes through onLiveDataChanged into
 * showDocuments, which fills the two adapters and then calls showPage to set tab states and list
 * visibility. currentPage is shared state: it selects the adapter that item clicks and check
 * toggles read from. onResume and showDocuments both keep a hash of the users that pass
 * isSharedWith, so that returning to the screen redraws the lists only when that set has changed.
 */
package com.veldenex.activities.following_followers

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import app.binding.FollowingFollowersBinding
import app.models.CombinedLiveData
import app.social.FollowingFollowersModel
import app.ui2.BaseActivity
import com.veldenex.activities.user_profile.UserProfileActivity
import com.veldenex.core.db.BVDocument
import com.veldenex.core.db.BVDocuments
import com.veldenex.core.db.DB
import com.veldenex.core.db.documents.User
import com.veldenex.views.capsule.ViewTextCapsule
import com.veldenex.views.scrollers.recycler.BVLinearLayoutManager
import com.underline.booktracker.R
import data.request.RequestManager
import useritems.UserAdapter
import useritems.UserViewHolder

class FollowingFollowersActivity : BaseActivity(), UserViewHolder.ItemListener {
    enum class Page {
        Following, Followers
    }

    companion object {
        private const val PAGE_ID = "page"

        fun createIntent(context: Context, page: Page): Intent {
            return Intent(context, FollowingFollowersActivity::class.java).apply {
                // The page is stored as its enum ordinal, and onCreate turns it back with
                // Page.values(). Reordering the enum therefore changes which tab an existing
                // intent opens.
                putExtra(PAGE_ID, page.ordinal)
            }
        }

        fun makeAnimationBundle(context: Context): Bundle {
            return ActivityOptions.makeCustomAnimation(
                context,
                R.anim.screen_vertical_in,
                R.anim.screen_stay
            ).toBundle()
        }
    }

    override fun getScreenId(): String = "following_followers"

    override fun getWatchDogPrefix(): String = "FollowingFollowersActivity"

    lateinit var binding: FollowingFollowersBinding
    /**
     * These adapters are indexed by Page.ordinal: index 0 is Following and index 1 is Followers.
     * Every lookup in this class depends on that order matching the enum.
     */
    private val adapters = arrayOf(
        UserAdapter(watchDogName, this),
        UserAdapter(watchDogName, this)
    )
    /**
     * This is the hash of the isSharedWith-filtered documents, taken at the last showDocuments or
     * onResume that saw a change. It lets onResume skip redrawing when nothing differs.
     */
    private var documentsHash = 0
    private var currentPage: Page = Page.Following

    override fun initViews() {
        binding = FollowingFollowersBinding.inflate(LayoutInflater.from(this))
        contentView = binding.root
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.screen_stay, R.anim.screen_vertical_out)
    }

    override fun onItemClick2(position: Int) {
        // The position is read from the adapter of the page currently shown. The !! assumes
        // documents have been delivered before any row can be clicked.
        val document = adapters[currentPage.ordinal].documents!![position] as BVDocument
        startActivity(
            UserProfileActivity.createIntent(this, document.documentId),
            UserProfileActivity.makeEnterAnimationBundle(this)
        )
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The model is removed only on the back path, which the dismiss button also uses. A plain
        // finish() leaves it registered.
        clearModel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra defaults to 0, which is Following. An ordinal outside 0..1 would throw
        // here.
        currentPage = Page.values()[intent.getIntExtra(PAGE_ID, 0)]

        val user = mainApplication.sessionManager.user
        if (user == null) {
            // With no session user, the screen closes after 500 ms. It returns before any
            // listeners, adapters or observers are set up.
            Handler().postDelayed({
                finish()
            }, 500)
            return
        }

        binding.dismiss.setOnClickListener(::onBackClicked)
        binding.userName.text = DB.getDisplayName(this, user.displayName)

        binding.followingStats.setOnClickListener(::onFollowingTabClicked)
        binding.followersStats.setOnClickListener(::onFollowersTabClicked)

        binding.followingList.adapter = adapters[Page.Following.ordinal]
        binding.followingList.layoutManager = BVLinearLayoutManager(
            this, RecyclerView.VERTICAL, false
        )

        binding.followersList.adapter = adapters[Page.Followers.ordinal]
        binding.followersList.layoutManager = BVLinearLayoutManager(
            this, RecyclerView.VERTICAL, false
        )

        observeLiveData()
    }

    override fun onResume() {
        super.onResume()

        // The same filter that showDocuments uses is rebuilt here across both adapters. For
        // example, if a user from either list stopped passing isSharedWith while the screen was in
        // the background, the hash differs and both adapters redraw.
        val documents = ArrayList<BVDocument>()
        for (adapter in adapters) {
            adapter.documents?.let {
                for (doc in it) {
                    if (mainApplication.sessionManager.isSharedWith(doc as User)) {
                        documents.add(doc)
                    }
                }
            }
        }

        if (documents.hashCode() != documentsHash) {
            documentsHash = documents.hashCode()
            for (adapter in adapters) {
                adapter.notifyDataSetChanged()
            }
        }
    }

    private fun observeLiveData() {
        val model = FollowingFollowersModel().also {
            mainApplication.viewModelProvider.addModel(it)
        }

        // The array order matches the Page ordinals. onLiveDataChanged and showDocuments pass
        // index 0 to Following and index 1 to Followers.
        val liveDatas = arrayOf<MutableLiveData<BVDocuments?>>(
            model.getLiveData(FollowingFollowersModel.FollowType.Following),
            model.getLiveData(FollowingFollowersModel.FollowType.Followers)
        )
        CombinedLiveData(watchDogName, liveDatas).observe(this, ::onLiveDataChanged)
    }

    private fun onLiveDataChanged(liveDatas: Array<MutableLiveData<BVDocuments?>>) {
        // The !! assumes both sources already hold a value whenever the combined observer fires.
        showDocuments(arrayOf(
            liveDatas[0].value!! as BVDocuments,
            liveDatas[1].value!! as BVDocuments
        ))
    }

    private fun clearModel() {
        mainApplication.viewModelProvider.remove("FollowingFollowersActivityModel")
    }

    private fun onBackClicked(view: View) {
        onBackPressed()
    }

    private fun onFollowingTabClicked(view: View) {
        // Tapping the tab that is already checked does nothing, so the page is not rebuilt.
        if ((view as ViewTextCapsule).isChecked) {
            return
        }
        showPage(Page.Following)
    }

    private fun onFollowersTabClicked(view: View) {
        if ((view as ViewTextCapsule).isChecked) {
            return
        }
        showPage(Page.Followers)
    }

    private fun showDocuments(documents: Array<BVDocuments>) {
        binding.content.visibility = View.VISIBLE

        for (page in Page.values()) {
            adapters[page.ordinal].documents = documents[page.ordinal]
        }

        showPage(currentPage)

        // This hash is taken here so that the next onResume compares against the data just shown,
        // not against an older baseline.
        val fastCheckDocuments = ArrayList<BVDocument>()
        for (listDocuments in documents) {
            for (document in listDocuments) {
                if (mainApplication.sessionManager.isSharedWith(document as User)) {
                    fastCheckDocuments.add(document)
                }
            }
        }

        documentsHash = fastCheckDocuments.hashCode()
    }

    private fun showPage(page: Page) {
        currentPage = page

        when (page) {
            Page.Following -> {
                binding.followingStats.isChecked = true
                binding.followersStats.isChecked = false

                // Documents that are still null count as empty, so the empty state shows until
                // data arrives.
                val isEmpty = adapters[page.ordinal].documents?.isEmpty() ?: true
                binding.followingList.visibility = if (isEmpty) View.INVISIBLE else View.VISIBLE
                binding.emptyState.visibility = if (isEmpty) View.VISIBLE else View.GONE
                binding.emptyStateText.setText(R.string.empty_following)
                binding.followersList.visibility = View.INVISIBLE
            }
            Page.Followers -> {
                binding.followingStats.isChecked = false
                binding.followersStats.isChecked = true

                val isEmpty = adapters[page.ordinal].documents?.isEmpty() ?: true
                binding.followersList.visibility = if (isEmpty) View.INVISIBLE else View.VISIBLE
                binding.emptyState.visibility = if (isEmpty) View.VISIBLE else View.GONE
                binding.emptyStateText.setText(R.string.empty_followers)
                binding.followingList.visibility = View.INVISIBLE
            }
        }

        // Only the adapter of the visible page is refreshed here.
        adapters[page.ordinal].notifyDataSetChanged()
    }

    override fun onCheckedChange(position: Int, isChecked: Boolean) {
        val bvDocument = adapters[currentPage.ordinal].documents!![position] as BVDocument
        // Without a users live data value the toggle is dropped: nothing is added or removed and
        // no write is submitted. The checkbox state in the row is not reverted.
        val user = mainApplication.sessionManager.usersLiveData.value ?: return

        if (isChecked) {
            user.add(bvDocument.documentDbId)
            Toast.makeText(this, userSettings.followUserToastMessage, Toast.LENGTH_SHORT).show()
        } else {
            user.remove(bvDocument.documentDbId)
        }

        // The write job is submitted after both an add and a remove, and it persists the whole
        // updated collection.
        RequestManager.getInstance().submit(user.getWriteJob(watchDogName, this))
    }
}
