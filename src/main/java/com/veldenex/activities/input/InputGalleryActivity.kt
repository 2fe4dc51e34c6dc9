/*
 * Lets the user pick a device image from MediaStore, newest first by DATE_TAKEN. The image path
 * and thumbnail URI are returned as the activity result under RESULT_IMAGE and RESULT_THUMBNAIL.
 * loadImages runs on a background thread and builds thumbnails one row at a time into the shared
 * images list, posting progress and list snapshots to the UI thread. While loading is true, a
 * thumbnail click or back press only sets stopRequested, and the worker thread later finishes the
 * activity. findLatestImage runs the same query but builds only the newest image.
 */
package com.veldenex.activities.input

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import app.bitmapcache.GalleryAdapter
import app.bitmapcache.GalleryImage
import app.bitmapcache.GalleryViewHolder
import com.veldenex.MainApplication
import com.veldenex.core.analytics.Analytics
import com.veldenex.views.scrollers.recycler.BVGridLayoutManager
import com.underline.booktracker.R
import app.binding.InputGalleryBinding
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import app.ui2.BaseActivity
import app.util.ViewUtils

/**
 * Implements the thumbnail click listener, so the adapter, which receives this activity in
 * onCreate, routes taps to onThumbnailClick.
 */
class InputGalleryActivity/** Default constructor */ ()
    : BaseActivity(), GalleryViewHolder.OnThumbnailClickListener {

    /** Gallery view adapter */
    private lateinit var adapter: GalleryAdapter

    /** Layout manager */
    private lateinit var layoutManager: BVGridLayoutManager

    /** Activity binding */
    private lateinit var binding: InputGalleryBinding

    /** List of so far fetched images */
    private val images = ArrayList<GalleryImage>()

    /** Flag that indicates loading is in-progress */
    private var loading = false

    /** Set to true when cancel is requested */
    private var stopRequested = false



    /** Loads images */
    private fun loadImages() {
        // Set before the thread starts, so a click that arrives before the first query still
        // defers finishing.
        loading = true
        doAsync {
            val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val projection = arrayOf(MediaStore.Images.Media.DATA)
            var cursor = mainApplication.contentResolver.query(uri, projection, null, null,
                    MediaStore.Images.Media.DATE_TAKEN + " DESC")
            var count = 0
            // This pass only counts rows to size the progress bar; the cursor is then closed, so
            // the rows are queried again below.
            cursor?.apply { while (moveToNext()) count++; close() }
            // UI posts happen only while the activity is resumed; the row counting itself runs
            // regardless.
            if (isActivityResumed) {
                uiThread {
                    binding.progressBar.visibility = View.VISIBLE
                    binding.progressBar.max = count
                    binding.progressBar.progress = 0
                }
            }
            cursor = mainApplication.contentResolver.query(uri, projection, null, null,
                    MediaStore.Images.Media.DATE_TAKEN + " DESC")
            var i = 0
            if (cursor != null) {
                var column = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                while (cursor.moveToNext()) {
                    ++i
                    Log.v("InputGalleryActivity", "generate $i / $count")
                    val path = cursor.getString(column)
                    var image = GalleryImage(path)
                    image.createThumbnail(this@InputGalleryActivity)
                    // Rows without a thumbnail are skipped, but i still counts them, so the
                    // progress bar tracks rows, not kept images. For example, 30 rows with 2
                    // failures gives progress 30 and 28 images.
                    if (image.thumbnailUri != null) {
                        images.add(image)
                    }
                    // The check comes after the add, so the row just processed is kept before the
                    // loop stops.
                    if (stopRequested) break
                    // Pushes an update on every 12th row (12, 24, 36, …). The snapshot copy keeps
                    // later appends from changing the list the adapter holds.
                    if (isActivityResumed && i % 12 == 0) {
                        val copy = ArrayList(images)
                        uiThread {
                            binding.progressBar.progress = i
                            adapter.setItems(copy)
                        }
                    }
                }
                cursor.close()
            }
            // Cleared before the final post, so if the activity is not resumed here, onResume
            // later sees loading false and shows the collected images.
            loading = false
            if (isActivityResumed) {
                uiThread {
                    // If a thumbnail click caused the stop, the result was already set in
                    // onThumbnailClick; a back press sets no result.
                    if (stopRequested) {
                        finish()
                    } else {
                        binding.progressBar.progress = i
                        binding.progressBar.visibility = View.GONE
                        showImages(images)
                    }
                }
            }
        }
    }

    /** Shows images */
    private fun showImages(images: ArrayList<GalleryImage>) {
        adapter.setItems(ArrayList(images))
        // An empty list swaps the grid for the noImages message.
        binding.noImages.visibility = if (images.size == 0) View.VISIBLE else View.GONE
        binding.thumbnails.visibility = if (images.size == 0) View.GONE else View.VISIBLE
    }


    /** Returns the chosen image as the activity result */
    override fun onThumbnailClick(item: GalleryImage, i: Int) {
        Analytics.getInstance().logClick(Analytics.ClickId.gallery_item, analyticsContext,
                Analytics.ClickType.grid, layoutManager.scrollFractionAt(i), i)
        val intent = Intent()
        intent.putExtra(RESULT_IMAGE, item.image)
        intent.putExtra(RESULT_THUMBNAIL, item.thumbnailUri)
        setResult(Activity.RESULT_OK, intent)
        // During loading, finishing is left to the worker thread, which stops after its current
        // row.
        if (loading) stopRequested = true else finish()
    }




    /** Called upon creating a view */
    override fun initViews() {
        binding = InputGalleryBinding.inflate(LayoutInflater.from(this))
        contentView = binding.root
    }

    /** Logging tag */
    override fun getWatchDogPrefix(): String = "InputGalleryActivity"

    /** ID of the view based on Analytics index*/
    override fun getScreenId(): String = "input/gallery"



    /** Supports exit transition */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.screen_stay, R.anim.screen_vertical_out)
    }

    /** Blocks back press */
    override fun onBackPressed() {
        // The worker sees the flag, breaks out of its loop and then calls finish, but only if the
        // activity is resumed at that point.
        if (loading) {
            stopRequested = true
        } else {
            super.onBackPressed()
        }
    }


    /** Called upon activity creation */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = GalleryAdapter(instanceName, this)
        // A three-column vertical grid, not reversed.
        layoutManager = BVGridLayoutManager(this, 3, androidx.recyclerview.widget.GridLayoutManager.VERTICAL, false)
        binding.thumbnails.adapter = adapter
        binding.thumbnails.layoutManager = layoutManager
        binding.dismiss.setOnClickListener(object : ViewUtils.DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                // Goes through onBackPressed, so the dismiss button follows the same deferral rule
                // while loading.
                onBackPressed()
            }
        })
        loadImages()
    }

    /** Called upon activity resume */
    override fun onResume() {
        super.onResume()
        // While loading, the worker thread owns the progress bar and adapter updates, so resume
        // leaves them alone.
        if (!loading) {
            binding.progressBar.visibility = View.GONE
            showImages(images)
        }
    }




    companion object Launcher {
        /** Sets up the intent */
        fun buildIntent(context: Context) = Intent(context, InputGalleryActivity::class.java)

        /** Builds a bundle for "static" launch animation */
        fun makeTransitionBundle(context: Context): Bundle {
            // Mirrors finish: this screen slides in with screen_vertical_in while the caller stays
            // put.
            return ActivityOptions.makeCustomAnimation(context,
                    R.anim.screen_vertical_in, R.anim.screen_stay).toBundle()
        }

        /** Returns latest image (or null) */
        fun findLatestImage(mainApplication: MainApplication): GalleryImage? {
            val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val projection = arrayOf(MediaStore.Images.Media.DATA)
            val cursor = mainApplication.contentResolver.query(uri, projection, null, null,
                    MediaStore.Images.Media.DATE_TAKEN + " DESC")
            // use closes the cursor even when the block returns from inside.
            if (cursor != null) cursor.use {
                var column = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                // Reads only the first row, the newest by DATE_TAKEN, and returns it even when no
                // thumbnail was created, unlike loadImages.
                if (cursor.moveToNext()) {
                    val path = cursor.getString(column)
                    var image = GalleryImage(path)
                    image.createThumbnail(mainApplication)
                    return image
                }
            }
            // Reached when the query returns no cursor or the cursor has no rows.
            return null
        }

        /** Image result key */
        const val RESULT_IMAGE = "out_image"

        /** Image thumbnail key */
        const val RESULT_THUMBNAIL = "out_thumbnail"
    }
}
