package app.bitmapcache

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import androidx.exifinterface.media.ExifInterface
import app.util.FileUtils
import app.util.ImageUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.util.concurrent.locks.ReentrantLock
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Threadsafe class for saving bitmap, with rotation, on the disk and keeping a copy in memory, for quick reference
 */
class SavedBitmap internal constructor(name: String)
{
    /** access only with [lock] locked */
    private var bitmap: Bitmap? = null

    /** access only with [lock] locked */
    private var rotation = 0 // in degrees: 0, 90, 180, 270

    val name: String
    private val lock = ReentrantLock()


    fun interface BitmapListener
    {
        fun onBitmapLoaded(bitmap: Bitmap, rotation: Int)
    }

    init
    {
        this.name = name
    }

    /**
     * Read the bitmap from local storage if needed
     * [listener] will be called on main thread with bitmap and rotation - never mentions failure
     */
    fun fetch(context: Context, listener: BitmapListener)
    {
        Log.v(TAG, "get $name")
        lock.lock()
        val current = bitmap
        if (current != null)
        {
            listener.onBitmapLoaded(current, rotation)
            lock.unlock()
        }
        else
        {
            // Without a cached bitmap the lock stays held through the disk read and is released
            // on the main thread after the listener has run, or, when nothing was read, without it.
            doAsync {
                try {
                    loadFromDisk(context)
                } finally {
                    uiThread { bitmap?.let { listener.onBitmapLoaded(it, rotation) }
                        lock.unlock() }
                }
            }
        }
    }

    fun getFile(context: Context) = FileUtils.getCacheFile(context, "SavedBitmap", name, ".jpg")

    fun clear()
    {
        lock.lock()
        bitmap?.let {
            Log.v(TAG, "recycle $name")
            it.recycle()
        }
        bitmap = null

        lock.unlock()
    }

    /** set the bitmap to keep in memory and save to disk */
    operator fun set(context: Context, bitmap: Bitmap, rotation: Int)
    {
        Log.v(TAG, "set $name ${bitmap.width} x ${bitmap.height}")

        // The previous bitmap is recycled before the new one is stored.
        clear()
        lock.lock()
        this.bitmap = bitmap
        this.rotation = rotation

        ImageUtils.logLargeBitmap(name, bitmap)

        lock.unlock()

        // Saving runs off the caller's thread and any failure is dropped, so the file may be
        // absent or stale afterwards.
        Thread {
            try {
                saveToDisk(context)
            } catch (ignored: Throwable) {
            }
        }.start()
    }

    /** load the bitmap in memory from saved [imagePath] and then save to disk */
    fun setFromFile(context: Context, imagePath: String)
    {
        Log.v(TAG, "set $name $imagePath")

        clear()
        Thread {
            lock.lock()
            try {
                // Decode bounds
                val options = BitmapFactory.Options()
                // Bounds-only decode returns no bitmap and fills just outWidth and outHeight.
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(imagePath, options)

                // Set inSampleSize to keep bitmap smaller in memory for saving
                val options2 = BitmapFactory.Options()
                // Scales the longer side to roughly 2000 px or less, e.g. 4000 x 3000 gives 2 and
                // decodes at 2000 x 1500; under 2000 px gives 0, which BitmapFactory treats as 1.
                options2.inSampleSize = Math.max(options.outWidth, options.outHeight) / 2000

                Log.v(TAG, "set $name $imagePath loaded header ${options.outWidth} x ${options.outHeight}")

                // Save
                bitmap = BitmapFactory.decodeFile(imagePath, options2)

                Log.v(TAG, "set $name $imagePath loaded ${bitmap!!.width} x ${bitmap!!.height}")

                // Rotation
                val exif = ExifInterface(imagePath)
                val orientation: Int = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
                // Only the plain rotation tags count; flipped, transposed or missing orientation
                // gives 0.
                rotation = when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_180 -> { 180 }
                    ExifInterface.ORIENTATION_ROTATE_90 -> { 90 }
                    ExifInterface.ORIENTATION_ROTATE_270 -> { 270 }
                    else -> { 0 }
                }

                saveToDisk(context)
            } catch (ignored: Throwable) {
            } finally {
                lock.unlock()
            }
        }.start()
    }


    // Loading and saving to disk

    /** called from [fetch] when no bitmap is in memory */
    private fun loadFromDisk(context: Context)
    {
        Log.v(TAG, "load $name")
        val file = getFile(context)
        val byteArray = readFile(file)!!
        // null crashes on read


        bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
        // Defaults to 0 when nothing was ever saved under this name.
        rotation = context.getSharedPreferences("bitmap_$name", Context.MODE_PRIVATE).getInt("rot", 0)
    }

    private fun readFile(file: File): ByteArray? {
        // lock.lock() already
        val f = RandomAccessFile(file, "r")
        try {
            val longlength = f.length()
            val length = longlength.toInt()
            // A length that does not fit in an Int cannot back a ByteArray, so it is rejected
            // before allocating.
            if (length.toLong() != longlength) throw IOException("File size >= 2 GB")
            val data = ByteArray(length)
            f.readFully(data)
            f.close()
            return data
        } catch (e: Exception) {
            f.close()
            // Any read failure gives null, which the !! in loadFromDisk turns into an exception.
            return null
        }
    }

    /** called after [set] call */
    private fun saveToDisk(context: Context)
    {
        val current = bitmap
        if (current != null)
        {
            Log.v(TAG, "save $name")
            val file = getFile(context)
        	val out = FileOutputStream(file)
            try {
                current.compress(Bitmap.CompressFormat.JPEG, 100, out)
                out.flush()
                out.close()
            } catch (e: Exception) {
                out.close()
                file.delete()
                throw e
            }

            // The JPEG holds pixels only; rotation is kept in preferences keyed by name, and
            // loadFromDisk reads it back.
            context.getSharedPreferences("bitmap_$name", Context.MODE_PRIVATE).edit().putInt("rot", rotation).apply()
            Log.v(TAG, "saveFinish $name")
        }
    }

    companion object
    {
        private const val TAG = "SavedBitmap"
    }

}
