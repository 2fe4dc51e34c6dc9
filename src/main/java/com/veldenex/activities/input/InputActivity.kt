/*
 * Runs a capture screen with three pages, Photo, Record and Write, chosen from a snap tab strip or
 * by a horizontal swipe, and cross-faded by one shared animator. On Photo, the shutter triggers a
 * flash and a sound. The picture is then cropped on a background thread to the on-screen frame,
 * stored in the shared source holder, resized, rotated and uploaded, and a branch screen fragment
 * opens; a gallery pick fills the same holder and opens the same screen. Record and Write open an
 * input fragment, and while any fragment is on the back stack the camera, pages and tabs are
 * hidden. The vital being edited comes from the intent or from a preferences cache that expires
 * after an hour, and the last page is remembered there too. Results return to the caller through
 * finishWithVital or finishWithText and are read back with the companion's parse helpers.
 */
package com.veldenex.activities.input

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.RectF
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager

import app.ui2.BaseActivity
import app.bitmapcache.SavedBitmap
import app.binding.ActivityInputBinding
import app.dialogs.PermissionOpenDialog
import androidx.core.graphics.transform
import data.request.Request
import data.request.RequestListener
import data.request.RequestManager
import app.highlight.input.AnalyticsBaseScreen
import app.highlight.input.InputPhotoBranchFragment
import app.highlight.input.InputWriteScreen
import app.util.FileUtils
import app.util.ImageUtils
import app.util.PermissionRequester
import app.util.TextCapture
import app.util.ViewUtils
import util.VisibilityDialog

import com.veldenex.activities.common.onboarding.Onboarding
import com.veldenex.core.analytics.Analytics
import com.veldenex.core.db.documents.Vital
import com.veldenex.views.input.TouchDetectConstraintLayout
import com.veldenex.views.input.ViewCircleButton
import com.veldenex.views.snap_tab.ViewSnapTabContainer
import com.veldenex.views.snap_tab.ViewSnapTabFrame
import com.google.gson.Gson
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Flash
import com.underline.booktracker.R

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Implements the tab, back-stack, touch and orientation callbacks itself, so each listener
 * registered in onCreate is this activity.
 */
class InputActivity : BaseActivity(),
        ViewSnapTabFrame.OnSnapTabListener,
        FragmentManager.OnBackStackChangedListener,
        TouchDetectConstraintLayout.TouchListener,
        VisibilityDialog.OrientationListener {

    /**
     * Declaration order matters: ordinals are saved as the last page and compared in switchPage to
     * pick the fade direction. path becomes the analytics screen name on each switch.
     */
    enum class PageTab(val path: String) {
        Photo("input/image"),
        Record("input/audio"),
        Write("input/write");

        /**
         * Write is the fallback branch, so every value maps to a tab view id.
         */
        fun getTabId() = when (this) {
            Photo -> R.id.tab_photo
            Record -> R.id.tab_record
            else -> R.id.tab_write
        }

        companion object {
            /**
             * Any id other than the photo or record tab, an unknown one included, resolves to
             * Write.
             */
            fun fromTabId(tabId: Int) = when (tabId) {
                R.id.tab_photo -> Photo
                R.id.tab_record -> Record
                else -> Write
            }
        }
    }

    /**
     * Set from the intent, the preferences cache, cacheVital or setVital; its documentId is passed
     * to every screen opened here and used as the analytics tag.
     */
    private var vital: Vital? = null
    /**
     * Becomes true in onCreate whenever the intent carries no vital, and in cacheVital; read
     * through isRestoredFromCache.
     */
    private var restoredFromCache: Boolean = false
    /**
     * The record, write and photo branch paths assert this non-null, so the activity must be
     * started with the extra set, as createIntent does.
     */
    private var analyticsContent: String? = null
    /**
     * Null only until the first switchPage call in onCreate; switchPage treats null as "show the
     * first page without a fade".
     */
    private var currentPage: PageTab? = null
    /**
     * One animator reused for every page switch; cancelAnimator clears its listeners before new
     * ones are attached, so fades from earlier switches never pile up.
     */
    private val pageAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 200
        interpolator = DecelerateInterpolator()
    }

    private lateinit var shutterSound: MediaPlayer

    private lateinit var binding: ActivityInputBinding

    private val rootLayout get() = binding.root

    private lateinit var orientationDetector: VisibilityDialog
    /**
     * Last orientation that stayed stable for a second; its degrees are added to the photo
     * rotation in saveCapturedPhoto, and orientationType is logged with each capture.
     */
    private var orientation = VisibilityDialog.Orientation.Up
    private var orientationType = Analytics.OrientationType.portrait

    private val cameraListener = object : CameraListener() {

        override fun onPictureTaken(result: PictureResult) {
            result.toBitmap {
                // A failed decode gives null and the picture is dropped; the orientation is read
                // when decoding completes, not when the shutter fired.
                processCameraPicture(it ?: return@toBitmap, orientationDetector.getCurrentOrientation().getDegrees())
            }
        }

        // Fires at the shutter, before the picture itself is delivered, so the flash and sound
        // come without waiting for decoding.
        override fun onPictureShutter() {
            playShutterAndFlash()
        }
    }

    /**
     * binding is lateinit, so every member that touches it needs this to have run first.
     */
    override fun initViews() {
        binding = ActivityInputBinding.inflate(LayoutInflater.from(this))
        contentView = binding.root
    }

    override fun isLightStatusBar(): Boolean = false

    override fun getWatchDogPrefix(): String = "InputActivity"

    override fun getStatusBarColor(): Int = Color.BLACK

    override fun createTransition(): BaseActivity.ScreenTransition = BaseActivity.ScreenTransition(
            R.anim.screen_fade_in,
            R.anim.screen_fade_out,
            R.anim.screen_fade_in,
            R.anim.screen_fade_out)

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // Built here but only listening between onResume and onPause, and only on devices that can
        // detect orientation.
        orientationDetector = VisibilityDialog(this, this)

        restoredFromCache = false
        // apply runs on whatever loadCachedVital returns, null included, so the flag is set
        // whenever the intent has no vital.
        vital = intent.getParcelableExtra(EXTRA_VITAL) ?: loadCachedVital().apply { restoredFromCache = true }
        analyticsContent = intent.getStringExtra(EXTRA_ANALYTICS_CONTENT)

        binding.snapTabs.listener = this

        // Without a speech recognizer the Record tab view is removed, leaving two tabs; a saved
        // Record page then finds no tab and selectTab falls back to the first one.
        if (!TextCapture.hasSpeechRecognizer(this)) {
            binding.snapTabsContainer.removeView(binding.tabRecord)
        }

        // Both calls are needed: selectPageTab moves the strip, while switchPage, with currentPage
        // still null, shows the page at once.
        val startPageTab = loadSavedPage()
        selectPageTab(startPageTab)
        switchPage(startPageTab)

        // Tying the camera to this activity's lifecycle lets it open and close with it.
        binding.camera.setLifecycleOwner(this)
        binding.camera.addCameraListener(cameraListener)

        loadGalleryThumbnail()

        binding.pagePhotoDismiss.setOnClickListener(object: ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                finish()
            }
        })

        binding.pageRecordDismiss.setOnClickListener(object: ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                finish()
            }
        })

        binding.pageWriteDismiss.setOnClickListener(object: ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                finish()
            }
        })

        binding.record.setOnClickListener(object: ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                onRecordClick()
            }
        })

        binding.recordGuide.setOnClickListener(object: ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                onRecordClick()
            }
        })

        // A second tap within two seconds is ignored, so one press starts one capture.
        binding.takePhoto.setOnClickListener(object: ViewUtils.DebouncedClickListener(2000) {
            override fun onDebouncedClick(v: View) {
                Analytics.getInstance().logClick(Analytics.ClickId.capture, getAnalyticsContext())
                animateInnerRatio(binding.takePhoto)
                binding.camera.takePicture()
            }
        })

        binding.galleryClick.setOnClickListener(object: ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                Analytics.getInstance().logClick(Analytics.ClickId.gallery, getAnalyticsContext())
                requestGalleryPermission()
            }
        })

        // The write button, the Write page and its guide all lead to the same write screen.
        binding.write.setOnClickListener(object: ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                onWriteClick()
            }
        })

        binding.pageWrite.setOnClickListener(object: ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                onWriteClick()
            }
        })

        binding.writeGuide.setOnClickListener(object: ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                onWriteClick()
            }
        })

        supportFragmentManager.addOnBackStackChangedListener(this)

        // The flash toggle is shown only if the camera already reports flash on; each tap flips
        // the checkbox and sets the camera flash to match.
        binding.flash.visibility = if (binding.camera.getFlash() == Flash.ON) View.VISIBLE else View.GONE
        binding.flash.setOnClickListener {
            binding.flash.isChecked = !binding.flash.isChecked
            binding.camera.setFlash(if (binding.flash.isChecked) Flash.ON else Flash.OFF)
        }

        (rootLayout as TouchDetectConstraintLayout).listener = this

        // Released in onDestroy.
        shutterSound = MediaPlayer.create(this, R.raw.shutter)
    }

    /**
     * Shows the shutter overlay at full opacity and fades it by -1 over 100 ms, making it
     * invisible at the end so it no longer covers the preview.
     */
    fun playShutterAndFlash() {
        binding.shutter.visibility = View.VISIBLE
        binding.shutter.alpha = 1f
        binding.shutter.animate()
                .alphaBy(-1f)
                .setDuration(100)
                .setListener(object: Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) { /* EMPTY */ }

                    override fun onAnimationEnd(animation: Animator) {
                        binding.shutter.visibility = View.INVISIBLE
                    }

                    override fun onAnimationCancel(animation: Animator) { /* EMPTY */ }

                    override fun onAnimationStart(animation: Animator) { /* EMPTY */ }
                }).start()

        shutterSound.start()
    }

    /**
     * Only a successful gallery result with data is handled: the path in its out_image extra is
     * loaded into source, and 300 ms later the same branch screen as a camera capture opens.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (data != null && requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            source.setFromFile(this, data.getStringExtra("out_image").toString())
            rootLayout.postDelayed({
                showScreen(InputPhotoBranchFragment.newInstance(analyticsContent!!, vital?.documentId), false)
            }, 300)
        }
    }

    /**
     * source is a companion-level holder shared by every instance, so clearing it here drops the
     * last photo; removing the back-stack listener stops callbacks into this destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()

        source.clear()
        supportFragmentManager.removeOnBackStackChangedListener(this)
        shutterSound.release()
    }

    /**
     * Orientation events are received only while the activity is resumed; onResume turns them back
     * on.
     */
    override fun onPause() {
        super.onPause()

        if (orientationDetector.canDetectOrientation()) {
            orientationDetector.disable()
        }
    }

    override fun onResume() {
        super.onResume()

        if (orientationDetector.canDetectOrientation()) {
            orientationDetector.enable()
        }
    }

    /**
     * A change is committed only if, 1000 ms later, the activity is alive, the detector still
     * reports the same analytics type, and that type differs from the stored one. Turning to
     * landscape and back within the second leaves portrait stored; orientations with no analytics
     * type are ignored.
     */
    override fun onOrientationChanged(orientation: VisibilityDialog.Orientation) {
        val type = orientation.getAnalyticsType() ?: return
        if (type != orientationType) {
            // Only applied if the orientation is still the same a second later
            Handler(Looper.getMainLooper()).postDelayed({
                if (!isAlive()) return@postDelayed
                val detected = orientationDetector.getCurrentOrientation().getAnalyticsType() ?: return@postDelayed
                if (detected != type) {
                    return@postDelayed
                }

                if (this.orientationType == type) {
                    /*  already logged */
                    return@postDelayed
                }

                this.orientation = orientation
                this.orientationType = type

                // The orientation is stored on every page but logged only while Photo is shown.
                if (currentPage == PageTab.Photo) {
                    Analytics.getInstance().logOrientation(getAnalyticsContext(), orientationType)
                }
            }, 1000)
        }
    }

    /**
     * With no fragment left, the camera and tabs return at once; when one is pushed they are
     * hidden 400 ms later.
     */
    override fun onBackStackChanged() {
        if (supportFragmentManager.backStackEntryCount == 0) {
            setCaptureMode(false)
        } else {
            rootLayout?.postDelayed({ setCaptureMode(true) }, 400)
        }
    }

    override fun getScreenId(): String {
        return "input"
    }

    override fun shouldLogScreen(): Boolean = false

    override fun getAnalyticsScreenName(): String? = analyticsContent

    override fun getAnalyticsTag(): String? = vital?.documentId

    /**
     * The view id of activeChild, not the index i, picks the page, so removing the Record tab does
     * not shift the mapping.
     */
    override fun onTabSelected(i: Int, activeChild: View, parent: ViewSnapTabContainer) {
        switchPage(PageTab.fromTabId(activeChild.id))
    }

    /**
     * While dragging, the cursor width and tab alphas follow the scroll progress between the
     * active and the next tab.
     */
    override fun onTabScrolled(i: Int, direction: Int, activeChild: View, child: View, progress: Float, parent: ViewSnapTabContainer) {
        updateCursorWidth(activeChild, child, progress)
        updateTabAlphas(i, direction, activeChild, progress, child, parent)
    }

    /**
     * Snapping after a release drives the same cursor and alpha updates as dragging.
     */
    override fun onSnapScrolled(i: Int, direction: Int, activeChild: View, child: View, progress: Float, parent: ViewSnapTabContainer) {
        updateCursorWidth(activeChild, child, progress)
        updateTabAlphas(i, direction, activeChild, progress, child, parent)
    }

    override fun onTouchStart(motion: MotionEvent) {
        /* EMPTY */
    }

    override fun onTouchMove(start: MotionEvent, current: MotionEvent) {
        /* EMPTY */
    }

    /**
     * Touches that start at or below the top of the write container are left to the views beneath.
     */
    override fun onTouchEnd(start: MotionEvent, end: MotionEvent): Boolean {
        val top = binding.writeContainer.y
        val y = start.y
        if (y > top) {
            return false
        }

        // While a fragment is shown, swipes must not change the page underneath it.
        if (currentFragment != null) {
            /* Don't swipe */
            return false
        }

        // A horizontal move over 20 dp steps exactly one tab, however long the swipe; returning
        // true marks the gesture as consumed.
        val dX = end.x - start.x
        val threshold = ViewUtils.dpToPx(this, 20f)
        if (Math.abs(dX) > threshold) {
            // Swiping right goes back, left goes forward, clamped to the ends: from tab 0 a right
            // swipe computes -1 and stays on 0, and with three tabs a left swipe from 2 computes 3
            // and stays on 2.
            val direction = if (dX > 0) -1 else 1
            val idx = binding.snapTabs.current + direction
            var value = if (idx < 0) 0 else idx
            value = if (value > binding.snapTabs.numTabs - 1) binding.snapTabs.numTabs - 1 else value
            binding.snapTabs.selectTab(value)
            return true
        }

        return false
    }

    /**
     * Keyboard changes are passed on to the fragment shown on top, if any.
     */
    override fun onKeyboardToggled(isOpen: Boolean, height: Int) {
        super.onKeyboardToggled(isOpen, height)

        (currentFragment as AnalyticsBaseScreen?)?.onStateChanged(isOpen, height)
    }

    /**
     * Applies the exit animation that pairs with the enter animation from createOptionsBundle.
     */
    override fun finish() {
        super.finish()

        overridePendingTransition(R.anim.screen_stay, R.anim.screen_vertical_out)
    }

    /**
     * The cursor width is interpolated linearly: an active tab 100 px wide, a next tab 200 px wide
     * and progress 0.25 give 125 px.
     */
    private fun updateCursorWidth(activeChild: View, nextChild: View, progress: Float) = binding.snapTabsCursor.setViewWidth((activeChild.getWidth() + progress * (nextChild.getWidth() - activeChild.getWidth())).toInt())

    /**
     * Reassigning layoutParams makes the view lay itself out again; changing the width field alone
     * would not.
     */
    private fun View.setViewWidth(width: Int) {
        val params = this.layoutParams
        params.width = width
        this.layoutParams = params
    }

    /**
     * Tabs other than i and direction are dimmed to 0.5. When i equals direction, the active tab
     * is fully opaque. Otherwise the alpha passes from the active tab to the next by progress to
     * the fifth power, so the switch happens late in the scroll.
     */
    private fun updateTabAlphas(i: Int, direction: Int, activeChild: View, progress: Float, nextChild: View, parent: ViewSnapTabContainer) {
        for (j in 0 until parent.childCount) {
            if (j != i && j != direction) {
                parent.getChildAt(j).alpha = 0.5f
            }
        }

        if (i == direction) {
            activeChild.alpha = 1f
        } else {
            // At progress 0.5 the weight is 0.03125, so the active tab stays at about 0.98 and the
            // next is at about 0.52. At 0.9 the weight is about 0.59, giving about 0.70 and 0.80.
            val weight = Math.pow(progress.toDouble(), 5.0).toFloat()
            activeChild.alpha = 0.5f + 0.5f * (1f - weight)
            nextChild.alpha = 0.5f + 0.5f * weight
        }
    }

    /**
     * Asks for storage access with a rationale dialog. On acceptance the gallery thumbnail is
     * refreshed and the gallery picker is opened; denial does nothing.
     */
    private fun requestGalleryPermission() {
        val content = PermissionOpenDialog.PermissionContent(R.string.permission_photo_library_title,
                R.string.permission_photo_library_description,
                R.string.permission_photo_library_action,
                R.drawable.open_gallery)

        permissionHelper.requestWithRationale(Analytics.Name.perm_gallery,
                getAnalyticsContext(),
                this,
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                content,
                "gallery",
                R.string.permission_photo_library_title,
                Analytics.Name.hgh_txt_create,
                R.string.permission_photo_library_description,
                object : PermissionRequester.PermissionCallback {

                    override fun onAccepted() {
                        // A gallery view tagged managed is left as it is; otherwise the thumbnail
                        // is loaded now that permission exists.
                        if (binding.gallery.getTag() != "managed") {
                            loadGalleryThumbnail()
                        }

                        // The picker opens after a one-second delay, and its result comes back in
                        // onActivityResult under REQUEST_IMAGE.
                        rootLayout?.postDelayed(
                                {
                                    try {
                                        startActivityForResult(InputGalleryActivity.buildIntent(this@InputActivity),
                                                REQUEST_IMAGE,
                                                InputGalleryActivity.makeTransitionBundle(this@InputActivity))
                                    } catch (e: Throwable) {
                                        /* EMPTY */
                                    }
                                },
                                1000)
                    }

                    override fun onDenied() {
                        /* EMPTY */
                    }
                })
    }

    /**
     * Record and Write have their own page views; every other value falls to the Write page.
     */
    private fun getPageView(page: PageTab) = when (page) {
        PageTab.Photo -> binding.pagePhoto
        PageTab.Record -> binding.pageRecord
        else -> binding.pageWrite
    }

    /**
     * Entering capture mode moves cameraContainer three root widths to the right, off the screen,
     * and hides the pages, tab strip, guide, cursor and write container. Leaving it puts the
     * camera back at x 0 and shows them again.
     */
    private fun setCaptureMode(captureMode: Boolean) {
        if (!isAlive() && !isActivityResumed()) {
            return
        }

        binding.cameraContainer.x = if (captureMode) rootLayout.width * 3f else 0f
        binding.pages?.visibility = if (captureMode) View.INVISIBLE else View.VISIBLE

        binding.snapTabsGuide?.visibility = if (captureMode) View.INVISIBLE else View.VISIBLE
        binding.snapTabs?.visibility = if (captureMode) View.INVISIBLE else View.VISIBLE
        binding.snapTabsCursor?.visibility = if (captureMode) View.INVISIBLE else View.VISIBLE

        binding.writeContainer.visibility = if (captureMode) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Repeating the current page does nothing. Each real change logs the page's path as the screen
     * name.
     */
    private fun switchPage(page: PageTab) {
        if (currentPage == page) {
            return
        }

        getAnalyticsContext().name = page.path
        Analytics.getInstance().logScreen(getAnalyticsContext())

        // Inside apply, this is the old page, and currentPage still holds it too, because the
        // field is only updated at the end.
        currentPage?.apply {
            cancelAnimator(pageAnimator)

            // Moving to a later tab fades the new page in over the old one; moving back fades the
            // old page out over the new one. Both stay visible during the fade, and the old page
            // is hidden when it ends.
            if (page.ordinal > this.ordinal) {
                val nextPageView = getPageView(page)
                val currentPageView = getPageView(this)

                nextPageView.visibility = View.VISIBLE
                currentPageView.visibility = View.VISIBLE
                currentPageView.alpha = 1f

                pageAnimator.addUpdateListener { animation ->
                    nextPageView.alpha = animation.animatedValue as Float
                }

                pageAnimator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        currentPageView.visibility = View.INVISIBLE
                    }
                })
                pageAnimator.start()
            } else {
                val currentPageView = getPageView(this)
                val nextPageView = getPageView(page)

                currentPageView.visibility = View.VISIBLE
                nextPageView.visibility = View.VISIBLE
                nextPageView.alpha = 1f

                pageAnimator.addUpdateListener { animation ->
                    currentPageView.alpha = 1f - animation.animatedValue as Float
                }

                pageAnimator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        currentPageView.visibility = View.INVISIBLE
                    }
                })
                pageAnimator.start()
            }

            // Going to Write animates the write button to its Write color, starting from the color
            // it has on Record, or from white when coming from Photo.
            if (page == PageTab.Write) {
                if (currentPage == PageTab.Record) {
                    binding.write.animateBetween(Color.parseColor("#D56565"), Color.parseColor("#2B81F7"), 0.88f, 0.88f, 400)
                } else {
                    binding.write.animateBetween(Color.WHITE, Color.parseColor("#2B81F7"), 0.88f, 0.88f, 400)
                }
            }

            // Leaving Write returns the button to the Record color, or to white for any other
            // page.
            if (currentPage == PageTab.Write) {
                when (page) {
                    PageTab.Record -> binding.write.animateTo(Color.parseColor("#D56565"), 0.88f, 400)
                    else -> {
                        binding.write.animateTo(Color.WHITE, 0.88f, 400)
                    }
                }
            }
        }

        // On the first call the page appears at once, and the write button change takes 10 ms
        // instead of 400.
        if (currentPage == null) {
            val pageView = getPageView(page)

            pageView.visibility = View.VISIBLE
            pageView.alpha = 1f

            if (page == PageTab.Write) {
                binding.write.animateBetween(Color.WHITE, Color.parseColor("#2B81F7"), 0.88f, 0.88f, 10)
            }
        }

        currentPage = page
    }

    /**
     * Writes the vital as JSON, with the current time, into the input_activity preferences that
     * loadCachedVital reads; it also marks the activity as restored from cache.
     */
    fun cacheVital(vital: Vital) {
        this.vital = vital
        this.restoredFromCache = true

        val now = System.currentTimeMillis()
        val json = Gson().toJson(vital)
        getSharedPreferences("input_activity", Context.MODE_PRIVATE)
                .edit()
                .putString("vital", json)
                .putLong("time", now)
                .apply()
    }

    /**
     * Returns null when nothing is saved, because the time defaults to 0, or when the entry is
     * over one hour old: saved at t and read at t plus 61 minutes gives null. The JSON only
     * supplies the document id; the vital returned is the session manager's current copy for that
     * id.
     */
    private fun loadCachedVital(): Vital? {
        val now = System.currentTimeMillis()
        val prefs = getSharedPreferences("input_activity", Context.MODE_PRIVATE)
        val time = prefs.getLong("time", 0)
        // 1 hour
        if (now > time + 1000 * 60 * 60) {
            return null
        }

        val json = prefs.getString("vital", null) ?: return null
        val vitalDoc = Gson().fromJson(json, Vital::class.java) ?: return null
        return mainApplication.getSessionManager().getVital(vitalDoc.documentId)
    }

    /**
     * Returns the page ordinal saved by savePage; with none saved it defaults to 0, which is
     * Photo.
     */
    private fun loadSavedPage(): PageTab {
        val pageIndex = getSharedPreferences("input_activity", Context.MODE_PRIVATE)
                .getInt("page", 0)

        return PageTab.values()[pageIndex]
    }

    /**
     * Called before a capture, record or write screen opens, so the next launch starts on the same
     * page.
     */
    private fun savePage(page: PageTab) {
        getSharedPreferences("input_activity", Context.MODE_PRIVATE)
                .edit()
                .putInt("page", page.ordinal)
                .apply()
    }

    /**
     * Needs the storage permission. When a latest image exists, the gallery view is enlarged to
     * 1.5 times its dimen size and shows that image's thumbnail, with the gallery drawable as
     * placeholder; otherwise nothing changes.
     */
    private fun loadGalleryThumbnail() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            val image = InputGalleryActivity.findLatestImage(mainApplication)

            if (image != null) {
                val layoutParams = binding.gallery.layoutParams
                layoutParams.width = (resources.getDimension(R.dimen.input_gallery_width) * 1.5f).toInt()
                layoutParams.height = (resources.getDimension(R.dimen.input_gallery_height) * 1.5f).toInt()
                binding.gallery.layoutParams = layoutParams

                ImageUtils.loadImageWithPlaceholder(requestTag, image.thumbnailUri, false, R.drawable.input_method_gallery, binding.gallery)
            }
        }
    }

    private fun selectPageTab(page: PageTab) {
        selectTab(page.getTabId())
    }

    /**
     * Only the container's current children are searched, so a removed tab is never matched and
     * the strip falls back to the first tab.
     */
    private fun selectTab(tabId: Int) {
        for (i in 0 until binding.snapTabsContainer.childCount) {
            val view = binding.snapTabsContainer.getChildAt(i)

            if (view.id == tabId) {
                binding.snapTabs.selectTabView(view)
                return
            }
        }

        binding.snapTabs.selectTab(0)
    }

    /**
     * Saves the page, then crops the bitmap off the main thread. Once back on the UI thread it
     * saves and uploads the crop and opens the branch screen.
     */
    fun processCameraPicture(bitmap: Bitmap, orientation: Int) {
        Log.v("InputActivity", "onCameraPicture")
        currentPage?.let(this::savePage)

        cropBitmap(bitmap, orientation) {
            saveCapturedPhoto(it, orientation)
            showScreen(InputPhotoBranchFragment.newInstance(getAnalyticsContent()!!, getVital()?.documentId), false)
        }
    }

    /**
     * Maps the visible capture frame back to bitmap pixels. The frame is the rectangle between the
     * inner edges of the four pagePhoto edge views. Inverting the preview matrix from
     * computeImageMatrix takes it from screen space into bitmap space.
     */
    private fun cropBitmap(bitmap: Bitmap, orientation: Int, callback: (Bitmap) -> Unit) = doAsync {
        val matrix = computeImageMatrix(bitmap, orientation)
        val invertedMatrix = Matrix()
        matrix.invert(invertedMatrix)

        val rect = RectF(
                binding.pagePhotoLeft.right.toFloat(),
                binding.pagePhotoTop.bottom.toFloat(),
                binding.pagePhotoRight.left.toFloat(),
                binding.pagePhotoBottom.top.toFloat())

        // With a scale of 0.5 and a translation of (0, -100), the view rect (0, 100, 500, 700)
        // becomes (0, 400, 1000, 1600). Each edge is then clamped into the bitmap's bounds.
        rect.transform(invertedMatrix)
        var left = Math.max(0, Math.min(bitmap.width, rect.left.toInt()))
        var right = Math.max(0, Math.min(bitmap.width, rect.right.toInt()))
        var top = Math.max(0, Math.min(bitmap.height, rect.top.toInt()))
        var bottom = Math.max(0, Math.min(bitmap.height, rect.bottom.toInt()))

        // For a quarter-turn orientation the axes are swapped, so the rect's top and bottom become
        // the bitmap's left and right.
        if (orientation % 180 != 0) {
            left = Math.max(0, Math.min(bitmap.width, rect.top.toInt()))
            top = Math.max(0, Math.min(bitmap.height, rect.left.toInt()))

            right = Math.max(0, Math.min(bitmap.width, rect.bottom.toInt()))
            bottom = Math.max(0, Math.min(bitmap.height, rect.right.toInt()))
        }

        // The original is recycled right after being copied from, so callers must not reuse it.
        // The crop is put into source before the callback runs.
        val croppedImage = Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top)
        bitmap.recycle()

        source.set(this@InputActivity, croppedImage, orientation)

        uiThread {
            callback(croppedImage)
        }
    }

    /**
     * Sends the capture through a resize-and-rotate request, saves it as a JPEG in the cache, then
     * uploads it.
     */
    private fun saveCapturedPhoto(bitmap: Bitmap, orientation: Int) {
        Analytics.getInstance().logPhotoCapture(getAnalyticsContext(), orientationType)
        // The capture is logged even with no signed-in user, but nothing is saved or uploaded in
        // that case.
        val document = mainApplication.getSessionManager().getUser() ?: return
        val documentDbId = document.documentDbId

        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        val now = Calendar.getInstance()
        val date = dateFormat.format(now.time)
        val time = timeFormat.format(now.time)

        // The paths use the local date and time, one folder per day and user, so two captures
        // within the same second get the same file name.
        val remotePath = "highlights_raw/" + date + "/" + documentDbId + "/" + time + ".jpg"
        val localFile = FileUtils.getCacheFile(this, "highlights_raw", date + "_" + time, ".jpg")

        // Scale and rotate the photo, then store it locally and upload it
        val request = Request(requestTag,
                ImageUtils.resizeTexture(requestTag, 512, false).getRoot()
                        .then(ImageUtils.rotateTexture(requestTag, orientation + this.orientation.getDegrees(), true).getRoot())
                        .getRoot())
                .setData(bitmap)
                .addListener(object : RequestListener<Bitmap>() {
                    // A null result stops the chain. Otherwise the scaled bitmap is written to the
                    // cache file and uploaded to remotePath, as a second request.
                    override fun onSuccess(result: Bitmap?) {
                        super.onSuccess(result)
                        if (result == null) {
                            return
                        }

                        val uploadManager = mainApplication.getDataStore()
                        val saveRequest = Request(requestTag,
                                ImageUtils.saveBitmapAsJpeg(requestTag, result, localFile).getRoot()
                                        .then(uploadManager.newFileUploadTask(requestTag, mainApplication, localFile, remotePath).getRoot())
                                        .getRoot())
                        RequestManager.getInstance().submit(saveRequest)
                    }
                })
        RequestManager.getInstance().submit(request)
    }

    /**
     * Returns a centre-crop matrix: the image is scaled by the larger ratio so it covers the
     * container, then centred. For a 1000x2000 bitmap at orientation 0 in a 500x800 container, the
     * scale is max(0.4, 0.5) = 0.5 and the image is 500x1000, translated by (0, -100).
     */
    private fun computeImageMatrix(bitmap: Bitmap, orientation: Int): Matrix {
        val imageWidth = if (orientation % 180 == 0) bitmap.width else bitmap.height
        val imageHeight = if (orientation % 180 == 0) bitmap.height else bitmap.width

        val scaleX = binding.cameraContainer.getHeight() / imageHeight.toFloat()
        val scaleY = binding.cameraContainer.getWidth() / imageWidth.toFloat()

        val maxScale = Math.max(scaleX, scaleY)

        val matrix = Matrix()

        val translateX = (binding.cameraContainer.getWidth() - maxScale * imageWidth) * 0.5f
        val translateY = (binding.cameraContainer.getHeight() - maxScale * imageHeight) * 0.5f

        // The scale is applied before the translation, so the offsets are in container pixels.
        matrix.preScale(maxScale, maxScale)
        matrix.postTranslate(translateX, translateY)

        return matrix
    }

    /**
     * Removing every listener makes sure a cancelled fade's end handler is not left attached for
     * the next switch.
     */
    private fun cancelAnimator(animator: ValueAnimator) {
        animator.cancel()
        animator.removeAllUpdateListeners()
        animator.removeAllListeners()
    }

    /**
     * Shrinks the button's inner ratio to 90% over 200 ms, for example from 0.8 to 0.72, then
     * snaps it back when the animation ends.
     */
    private fun animateInnerRatio(view: ViewCircleButton) {
        val innerRatio = view.innerRatio
        val animator = ValueAnimator.ofFloat(innerRatio, 0.9f * innerRatio)
        animator.addUpdateListener { animation ->
            view.innerRatio = animation.animatedValue as Float
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                view.innerRatio = innerRatio
            }
        })
        animator.duration = 200
        animator.interpolator = DecelerateInterpolator()
        animator.start()
    }

    /**
     * Completes the highlights onboarding step if the user is on it, then opens the input screen
     * in voice mode.
     */
    private fun onRecordClick() {
        currentPage?.let(this::savePage)

        if (Onboarding.getInstance().getStage2(this) == Onboarding.Stage.HIGHLIGHTS) {
            Onboarding.getInstance().updateDoneState(this, Analytics.OnboardingDoneState.v2t)
            Onboarding.getInstance().completeHighlights(this)
        }

        animateInnerRatio(binding.record)
        showScreen(InputWriteScreen.newInstance(null, true, true, analyticsContent!!, vital?.documentId, Analytics.HighlightPath.v2t), false)
    }

    /**
     * Same as onRecordClick, but for typing: it records the write done state and opens the input
     * screen without voice.
     */
    private fun onWriteClick() {
        currentPage?.let(this::savePage)

        if (Onboarding.getInstance().getStage2(this) == Onboarding.Stage.HIGHLIGHTS) {
            Onboarding.getInstance().updateDoneState(this, Analytics.OnboardingDoneState.write)
            Onboarding.getInstance().completeHighlights(this)
        }

        Analytics.getInstance().logClick(Analytics.ClickId.type, getAnalyticsContext())
        showScreen(InputWriteScreen.newInstance(null, false, false, analyticsContent!!, vital?.documentId, Analytics.HighlightPath.write), false)
    }

    fun getAnalyticsContent() = analyticsContent

    fun getVital() = vital

    fun isRestoredFromCache() = restoredFromCache

    /**
     * setVital and setRestoredFromCache let screens opened from here replace the vital and its
     * cache flag.
     */
    fun setVital(vital: Vital?) {
        this.vital = vital
    }

    fun setRestoredFromCache(restoredFromCache: Boolean) {
        this.restoredFromCache = restoredFromCache
    }

    /**
     * Hands the photo in [source], the cropped capture or the picked image, on to
     * [returnImageHelper], where the caller fetches it once the result arrives, then runs [then].
     * A copy is handed on, because [source] recycles its bitmap when this activity is destroyed.
     */
    fun returnSourceImage(then: () -> Unit) {
        source.fetch(this) { bitmap, rotation ->
            returnImageHelper.set(this, bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, false), rotation)
            then()
        }
    }

    /**
     * Returns the vital with the image path's ordinal; the photo itself reaches the caller through
     * returnImageHelper, not through this intent.
     */
    fun finishWithVital(vital: Vital) {
        val intent = Intent()
        intent.putExtra(RET_VITAL, vital)
        intent.putExtra(RET_ANALYTICS_CONTENT, Analytics.HighlightPath.image.ordinal)

        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Returns the text, its HTML form, the vital and the path ordinal, which parseHighlightPath
     * maps back.
     */
    fun finishWithText(vital: Vital, text: String, textHtml: String, analyticsPath: Analytics.HighlightPath) {
        val intent = Intent()
        intent.putExtra(RET_TEXT, text)
        intent.putExtra(RET_TEXT_HTML, textHtml)
        intent.putExtra(RET_VITAL, vital)
        intent.putExtra(RET_ANALYTICS_CONTENT, analyticsPath.ordinal)

        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    companion object {
        const val EXTRA_VITAL = "vital"
        const val EXTRA_ANALYTICS_CONTENT = "analytics_content"

        const val RET_VITAL = "ret_vital"
        const val RET_TEXT = "ret_text"
        const val RET_TEXT_HTML = "ret_text_html"
        const val RET_IMAGE = "ret_image"
        const val RET_ANALYTICS_CONTENT = "ret_analytics"

        /**
         * Request code that onActivityResult matches for the gallery pick.
         */
        private const val REQUEST_IMAGE = 791

        /**
         * Static holders outlive any one activity. source is cleared in onDestroy, while the
         * return holder is left for the caller to read.
         */
        private var sourceHandler: SavedBitmap? = null
        private var returnImageHandler: SavedBitmap? = null

        /**
         * Created on first access under the RET_IMAGE key, then reused.
         */
        @JvmStatic
        val returnImageHelper: SavedBitmap
            get() {
                if (returnImageHandler == null) {
                    returnImageHandler = SavedBitmap(RET_IMAGE)
                }
                return returnImageHandler!!
            }

        /**
         * Created on first access under its own key, then reused.
         */
        @JvmStatic
        val source: SavedBitmap
            get() {
                if (sourceHandler == null) {
                    sourceHandler = SavedBitmap("source")
                }
                return sourceHandler!!
            }

        /**
         * Puts in the two extras that onCreate reads; a null vital makes onCreate try the
         * preferences cache.
         */
        @JvmStatic
        fun createIntent(context: Context, analyticsContent: String, vital: Vital?): Intent {
            val intent = Intent(context, InputActivity::class.java)
            intent.putExtra(EXTRA_VITAL, vital)
            intent.putExtra(EXTRA_ANALYTICS_CONTENT, analyticsContent)

            return intent
        }

        /**
         * Enter animation for starting this activity, paired with the exit animation in finish.
         */
        @JvmStatic
        fun createOptionsBundle(context: Context): Bundle {
            return ActivityOptions.makeCustomAnimation(context, R.anim.screen_vertical_in, R.anim.screen_stay).toBundle()
        }

        /**
         * Reads the ordinal written by finishWithVital or finishWithText; a missing extra gives
         * ordinal 0, the first HighlightPath value.
         */
        @JvmStatic
        fun parseHighlightPath(intent: Intent): Analytics.HighlightPath {
            return Analytics.HighlightPath.values()[intent.getIntExtra(RET_ANALYTICS_CONTENT, 0)]
        }

        /**
         * Each parse helper returns null when its extra is absent from the result intent.
         */
        @JvmStatic
        fun parseReturnVital(intent: Intent): Vital? {
            return intent.getParcelableExtra(RET_VITAL)
        }

        @JvmStatic
        fun parseReturnText(intent: Intent): String? {
            return intent.getStringExtra(RET_TEXT)
        }

        @JvmStatic
        fun parseReturnTextHtml(intent: Intent): String? {
            return intent.getStringExtra(RET_TEXT_HTML)
        }
    }
}
