/*
 * Shows a pager of quote templates loaded from the quote_templates.json asset, each filled with
 * the text from the launching intent, plus one final page with no template. The pages list is
 * filled through addPage or addPageAndSelect under a lock, and onPageSelected uses it to tell the
 * old page it is hidden and the new one it is shown. Choosing to design a new quote starts
 * NewQuoteActivity with the same Vital.
 */
package com.veldenex.activities.quote_new.template

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.ui2.BaseActivity
import com.veldenex.activities.quote_new.NewQuoteActivity
import com.veldenex.activities.quote_new.params.QuoteParams
import com.veldenex.core.db.documents.Vital
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.underline.booktracker.R
import app.binding.NewQuoteTemplateBinding
import page.quotetemplate.PageQuoteTemplateFragment
import app.util.ViewUtils
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Locale
import java.util.concurrent.locks.ReentrantLock

class NewQuoteTemplateActivity : BaseActivity(), ViewPager.OnPageChangeListener {

    // Carries the generic list type for Gson
    class ParamsListType: TypeToken<ArrayList<QuoteParams>>()

    /**
     * Both flags start false and are set only by syncUser, and finish hands them back as result
     * extras.
     */
    private var ownVitalDirty: Boolean = false
    private var migrateToNewUser: Boolean = false

    /**
     * Builds a fresh fragment for each position from its index and params, passing a null entry
     * through as that page's params.
     */
    class ParamsPagerAdapter(fm: FragmentManager, private val params: ArrayList<QuoteParams?>):
            FragmentPagerAdapter(fm) {

        override fun getCount(): Int {
            return params.size
        }

        override fun getItem(position: Int): PageQuoteTemplateFragment {
            return PageQuoteTemplateFragment.newInstance(position, params[position])
        }
    }

    lateinit var vital: Vital
    private lateinit var binding: NewQuoteTemplateBinding
    private var text: String = ""
    /**
     * -1 means no page has been selected yet, so onPageSelected skips hiding a previous page.
     */
    private var currentPage: Int = -1;
    private val pages = ArrayList<PageQuoteTemplateFragment>()
    private val pagesLock = ReentrantLock()
    /**
     * Returns the registered fragment whose own page index matches position, or null if none has
     * been added for it yet.
     */
    private fun findPage(position: Int): PageQuoteTemplateFragment? {
        try {
            pagesLock.lock()
            return pages.firstOrNull { it.getPageIndex() == position }
        } finally {
            pagesLock.unlock()
        }
    }

    /**
     * Points the Vital at the current session user and marks it both changed and migrated, so
     * finish reports both to the caller.
     */
    fun syncUser() {
        val user = getApp().getSessionManager().getUserPath()
        vital.user = user
        ownVitalDirty = true
        migrateToNewUser = true
    }

    fun openNewQuote() {
        val quote = QuoteParams(null, text)
        val intent = NewQuoteActivity.createIntent(this,
                vital,
                quote,
                true)

        startActivityForResult(intent, RC_NEW_QUOTE)
    }

    fun addPage(page: PageQuoteTemplateFragment) {
        pagesLock.lock()
        pages.add( page)
        pagesLock.unlock()
    }

    /**
     * Closes this screen only when the editor returns OK and reports ResultState.New, while any
     * other result leaves the template pager open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK)
            return

        when (requestCode) {
            RC_NEW_QUOTE -> {
                if (NewQuoteActivity.getResultState(data) == NewQuoteActivity.ResultState.New)
                    finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.closeIcon.setOnClickListener {
            onCloseClick(this, it)
        }

        binding.designNew.setOnClickListener (object: ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                openNewQuote();
            }
        })
		text = "${intent.getStringExtra(INTENT_TEXT)}"

        vital = intent.getParcelableExtra<Vital>(INTENT_VITAL)!!
        val gson = Gson()
        val assets = application.assets
        val json =  BufferedReader(InputStreamReader(assets.open("quote_templates.json"),
                Charsets.UTF_8)).use(BufferedReader::readText)


        // ParamsListType supplies the generic ArrayList type that Gson cannot infer at runtime,
        // and JSON null entries stay as null items.
        val list = gson.fromJson<ArrayList<QuoteParams?>>(json, ParamsListType().type)

        list.forEach {item ->
            if (item == null)
                return@forEach
            // Color.parseColor throws IllegalArgumentException for an unknown color string, which
            // would stop onCreate, and a parsed value replaces any color read from JSON.
            item.colorText?.apply {
                item.color = Color.parseColor(this)
            }
            // Each template gets the caller's text, upper-cased with the default locale when
            // allCaps is set, so "Hello" becomes "HELLO".
            item.text = if (item.allCaps)
                text.toUpperCase(Locale.getDefault())
            else
                text
        }
        // Extra last page that gets no template parameters
        list.add(null)
        val manager = supportFragmentManager
        binding.pager.adapter = ParamsPagerAdapter(manager, list)
        binding.pager.addOnPageChangeListener(this)
        // Setting the limit to the page count keeps every page's fragment alive; five templates
        // plus the last page give a limit of six.
        binding.pager.offscreenPageLimit = list.size





    }

    override fun initViews() {
        binding = NewQuoteTemplateBinding.inflate(LayoutInflater.from(this))
        contentView = binding.root
    }

    /**
     * Sets RESULT_OK with the Vital and both flags on every exit, including the close icon, then
     * plays the slide-out that pairs with makeAnimationBundle.
     */
    override fun finish() {
        val intent = Intent()
        intent.putExtra("own_vital_dirty", ownVitalDirty)
        intent.putExtra("migrate_to_new_user", migrateToNewUser)
        intent.putExtra("ret_vital", vital)
        setResult(RESULT_OK, intent)

        super.finish()
        overridePendingTransition(R.anim.screen_stay, R.anim.screen_vertical_out)
    }

    override fun getWatchDogPrefix() = "NewQuoteTemplateActivity"

    override fun getScreenId(): String {
        return "quote_template"
    }

    override fun onPageScrollStateChanged(state: Int) {

    }


    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * When the added page is already the pager's current item, this runs onPageSelected so the
     * page gets onPageShown; for example, the first page with currentPage -1 just becomes current
     * and is shown.
     */
    fun addPageAndSelect(page: PageQuoteTemplateFragment) {
        pagesLock.lock()
        pages.add( page)
        pagesLock.unlock()
        val position = page.getPageIndex()
        if (position == binding.pager.currentItem)
            onPageSelected(page.getPageIndex())
    }

    /**
     * onPageShown runs even when position equals currentPage, so a repeated call shows the same
     * page again without hiding it.
     */
    public override fun onPageSelected(position: Int) {
        if ( currentPage != position) {
            if (currentPage != -1) {
                findPage(currentPage)?.onPageHidden()
            }
            currentPage = position;
        }

        findPage(position)?.onPageShown();
    }




    companion object {
        private const val INTENT_TEXT = "text"
        private const val INTENT_VITAL = "vital"
        private const val RC_NEW_QUOTE = 795

        /**
         * Vertical slide-in for starting this screen, matched by the vertical slide-out in finish.
         */
        @JvmStatic
        fun makeAnimationBundle(context: Context): Bundle =
                ActivityOptions.makeCustomAnimation(
                        context,
                        R.anim.screen_vertical_in, R.anim.screen_stay).toBundle()

        @JvmStatic
        fun newIntent(context: Context, vital: Vital, text: String): Intent {
            val intent = Intent(context, NewQuoteTemplateActivity::class.java)

            intent.putExtra(INTENT_TEXT, text)
            intent.putExtra(INTENT_VITAL, vital)

            return intent
        }

        private fun onCloseClick(activity: NewQuoteTemplateActivity, view: View) {
            activity.finish()
        }


    }
}
