package app.bitmapcache

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.exifinterface.media.ExifInterface
import app.util.FileUtils
import app.util.ImageUtils
import java.io.File
import java.io.FileOutputStream
import kotlin.math.max

class GalleryImage(
  /** The path of the image this thumbnail is made from. */
  val image: String,
  /** Url to the thumbnail being drawn. */
  var thumbnailUri: String? = null
) {
  companion object

  /**
   * Builds a thumbnail from the [image], scales the image down and applies a rotation matrix if
   * it was rotated in the camera.
   *
   * @param context The context to use to get the cache directory
   */
  fun createThumbnail(context: Context) {
    // The file name comes from the path's hashCode. Paths with equal hashes share one file, and a
    // changed image at the same path keeps its old thumbnail.
    val cacheFile: File = FileUtils.getCacheFile(
        context,
        "gallery_thumbnails",
        image.hashCode().toString(),
        ".jpg"
    )

    // An existing cache file is reused without decoding.
    if (!cacheFile.exists()) {
      val option = BitmapFactory.Options().apply {
        // This pass reads only the dimensions and allocates no pixels.
        inJustDecodeBounds = true
      }
      BitmapFactory.decodeFile(image, option)
      val option2 = BitmapFactory.Options().apply {
        // Aims the longer side at about 256 px. For 4000 px this gives 15, which the decoder
        // rounds down to 8, so 500 px. Below 256 px it gives 0, which is treated as 1.
        inSampleSize = max(option.outWidth, option.outHeight) / 256
      }
      val thumbnailBitmap: Bitmap? = BitmapFactory.decodeFile(image, option2)

      // If decoding fails, thumbnailUri is left unchanged.
      if (thumbnailBitmap != null) {
        // Check to see if we rotated the image and update if necessary
        val exif = ExifInterface(image)
        val orientation = exif.getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            0
        )
        val finalBitmap = when (orientation) {
          ExifInterface.ORIENTATION_ROTATE_90 -> ImageUtils.rotateBitmap(
              thumbnailBitmap,
              90
          )
          ExifInterface.ORIENTATION_ROTATE_180 -> ImageUtils.rotateBitmap(
              thumbnailBitmap,
              180
          )
          ExifInterface.ORIENTATION_ROTATE_270 -> ImageUtils.rotateBitmap(
              thumbnailBitmap,
              270
          )
          else -> thumbnailBitmap
        }
        // Write image to file cache
        val out: FileOutputStream = FileOutputStream(cacheFile)
        try {
          finalBitmap.compress(
              Bitmap.CompressFormat.JPEG,
              90,
              out
          )
          out.flush()
          out.close()
        } catch (e: Exception) {
          out.close()
          cacheFile.delete()
          throw e
        }
        thumbnailBitmap.recycle()
        thumbnailUri = "file://" + cacheFile.absolutePath
      }
    } else {
      thumbnailUri = "file://" + cacheFile.absolutePath
    }
  }
}
