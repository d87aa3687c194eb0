/*
 * Loads, orients, resizes, stores and merges photo bitmaps using the Android graphics and EXIF
 * APIs. The readBitmapIn overloads decode from a content URI or a file. They can subsample after a
 * first bounds-only pass and recompress to a JPEG quality, then hand the result to
 * correctRotation, which reads the EXIF orientation through getImageRotation and swaps in a
 * rotated copy. Photo names resolve through getPhotoPath to JPEG files in the app's external
 * Pictures directory, and the name-based read, write, resize and delete calls all share that path.
 * Sharing writes a PNG into the cache and wraps it in a FileProvider URI, while the combine
 * methods layer one bitmap over another.
 */
package com.pi.general.images

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.location.Location
import android.net.Uri
import android.os.Environment
import androidx.annotation.IntRange
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

object ImageUtils {
    @JvmStatic
    fun getImageRotation(exif: ExifInterface): Int {
        // Only the three pure rotations map to degrees; a missing tag defaults to normal, and
        // mirrored or transposed orientations also fall to 0, so those images stay unrotated.
        return when (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    }

    @JvmStatic
    fun getImageRotation(imageUri: Uri, context: Context): Int {
        return try {
            // A null stream from the resolver and any failure while opening or parsing both yield
            // 0, so an unreadable image looks the same as an upright one.
            context.contentResolver.openInputStream(imageUri)?.use { input ->
                getImageRotation(ExifInterface(input))
            } ?: 0
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    @JvmStatic
    fun getImageRotation(file: File): Int {
        return try {
            // Same fallback as the URI overload: a missing or unparsable file yields 0.
            FileInputStream(file).use { input ->
                getImageRotation(ExifInterface(input))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    @JvmStatic
    fun correctRotation(bitmap: Bitmap, exif: ExifInterface, options: BitmapFactory.Options? = null): Bitmap {
        val rotation = getImageRotation(exif)
        if (rotation == 0) return bitmap

        // The input is recycled once the copy exists, so callers must use only the returned bitmap
        // afterwards; with rotation 0 the same instance comes back untouched.
        return rotate(bitmap, rotation, options).also { bitmap.recycle() }
    }

    @Throws(IOException::class)
    @JvmStatic
    fun getImageLatLong(exif: ExifInterface): Location? {
        // latLong is null when the GPS tags are absent; the size check guards the latitude,
        // longitude pair before indexing.
        exif.latLong?.let { latLong ->
            if (latLong.size == 2) {
                return Location("").apply {
                    latitude = latLong[0]
                    longitude = latLong[1]
                }
            }
        }
        return null
    }

    @Throws(IOException::class)
    @JvmStatic
    fun getImageLatLong(context: Context, imageUri: Uri): Location? {
        return try {
            // A null stream makes the result null, as does any exception, which is printed rather
            // than thrown.
            context.contentResolver.openInputStream(imageUri)?.use { input ->
                getImageLatLong(ExifInterface(input))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    @JvmStatic
    fun getPhotoPath(context: Context, photoName: String): String? {
        // Builds the Pictures directory path plus photoName plus .jpg, so callers pass the name
        // without an extension.
        return StringBuilder()
                .append(context.applicationContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absoluteFile.toString())
                .append("/")
                .append(photoName)
                .append(".jpg")
                .toString()
    }

    @JvmStatic
    fun deletePhoto(context: Context, photoName: String) {
        // The result of delete is dropped, so a missing file goes unreported.
        File(getPhotoPath(context, photoName)!!).delete()
    }

    @Throws(IOException::class)
    @JvmStatic
    fun saveImageToInternalStorage(c: Context, imageUri: Uri, destinationFile: File): File {
        val inputStream: InputStream? = c.contentResolver.openInputStream(imageUri)

        // use on a nullable stream closes it when present; if the resolver returns null, the copy
        // loop ends at once and destinationFile is left created but empty.
        inputStream.use {
            FileOutputStream(destinationFile).use { outputStream ->
                val buf = ByteArray(1024)

                // Copies in 1024-byte chunks until read returns -1.
                var len: Int = inputStream?.read(buf) ?: -1
                while (len != -1) {
                    outputStream.write(buf, 0, len)
                    len = inputStream?.read(buf) ?: -1
                }
            }
        }
        return destinationFile
    }

    @JvmStatic
    fun resizeImageFile(file: File, width: Int, height: Int, @IntRange(from = 0, to = 100) quality: Int = 30) {
        // The decode applies EXIF rotation, so the rewritten file holds upright pixels; nothing
        // happens when the file cannot be decoded.
        readBitmapIn(file)?.let { bitmap ->
            val resizedBitmap: Bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false)
            // The original is recycled right after scaling; width and height are used as given,
            // ignoring aspect ratio, and the file is overwritten as JPEG at quality 30 by default.
            bitmap.recycle()
            writeBitmapToFile(resizedBitmap, file, quality)
        }
    }

    @JvmStatic
    fun resizeImageFile(context: Context, filename: String, width: Int, height: Int, @IntRange(from = 0, to = 100) quality: Int = 30) {
        // Same as the File overload, with filename resolved through getPhotoPath for both the read
        // and the write.
        readBitmapIn(filename, context = context)?.let { bitmap ->
            val resizedBitmap: Bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false)
            bitmap.recycle()
            writeBitmapToFile(resizedBitmap, context, filename, quality)
        }
    }

    @JvmStatic
    fun readBitmapIn(imageUri: Uri, targetImageSize: Int? = null, targetImageQuality: Int? = null, context: Context): Bitmap? {
        return try {
            var myOptions: BitmapFactory.Options? = null
            targetImageSize?.let { targetSize ->
                myOptions = BitmapFactory.Options().apply {
                    // This first pass reads only the dimensions; the stream is then closed and a
                    // new one is opened for the real decode, since this one has been consumed.
                    inJustDecodeBounds = true
                    context.contentResolver.openInputStream(imageUri).also {
                        BitmapFactory.decodeStream(it, null, this)
                        it?.close()
                    }
                    // The return inside this inline lambda exits readBitmapIn itself, giving null
                    // when the stream is not a decodable image.
                    if (outWidth == -1 || outHeight == -1)
                        return null
                    // originalSize is the shorter side, so the min always equals that side divided
                    // by targetSize; e.g. 4000x3000 with target 1000 gives min(4, 3) = 3, and a
                    // target larger than the short side yields 0, which BitmapFactory treats like
                    // 1.
                    val originalSize = if (outHeight > outWidth) outWidth else outHeight
                    inSampleSize = Math.min(outWidth / targetSize, originalSize / targetSize)
                    inJustDecodeBounds = false
                }
            }

            // myOptions stays null when no target size is given, which means a full-resolution
            // decode.
            var bitmap = context.contentResolver.openInputStream(imageUri).let { input ->
                BitmapFactory.decodeStream(input, null, myOptions).also {
                    input?.close()
                }
            }

            // Round-trips the bitmap through an in-memory JPEG at targetQuality so the returned
            // pixels carry that compression; bitmap then refers to the re-decoded copy.
            targetImageQuality?.let { targetQuality ->
                val stream = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, targetQuality, stream)
                bitmap = BitmapFactory.decodeStream(ByteArrayInputStream(stream.toByteArray()))
                System.gc()
            }

            // EXIF is read from a third, fresh stream because the earlier ones are closed;
            // correctRotation may recycle the decoded bitmap and return a rotated one.
            correctRotation(bitmap, context.contentResolver.openInputStream(imageUri).use { exif -> ExifInterface(exif) })
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    @JvmStatic
    fun readBitmapIn(filename: String, targetImageSize: Int? = null, targetImageQuality: Int? = null, context: Context): Bitmap? {
        // Resolves the name to its photo path and delegates to the File overload, so the context
        // serves only to locate the directory.
        return readBitmapIn(File(getPhotoPath(context, filename)), targetImageSize, targetImageQuality)
    }

    @JvmStatic
    fun readBitmapIn(file: File, targetImageSize: Int? = null, targetImageQuality: Int? = null): Bitmap? {
        return try {
            var myOptions: BitmapFactory.Options? = null
            targetImageSize?.let { targetSize ->
                myOptions = BitmapFactory.Options().apply {
                    inJustDecodeBounds = true
                    // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without
                    // allocating pixels; the sample size then follows the same rule as the URI
                    // overload.
                    BitmapFactory.decodeFile(file.absolutePath, this)
                    val originalSize = if (outHeight > outWidth) outWidth else outHeight
                    inSampleSize = Math.min(outWidth / targetSize, originalSize / targetSize)
                    inJustDecodeBounds = false
                }
            }

            var bitmap = BitmapFactory.decodeFile(file.absolutePath, myOptions)

            targetImageQuality?.let { targetQuality ->
                val stream = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, targetQuality, stream)
                bitmap = BitmapFactory.decodeStream(ByteArrayInputStream(stream.toByteArray()))
                System.gc()
            }

            // ExifInterface reads the orientation straight from the path; any exception anywhere
            // in this chain is printed and the method returns null.
            correctRotation(bitmap, ExifInterface(file.absolutePath))
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    @JvmStatic
    fun getAspectScaledBitmap(context: Context, imageId: Int, width: Int, height: Int): Bitmap {
        val bitmap = BitmapFactory.decodeResource(context.resources, imageId)

        var widthTemp = bitmap.width
        var heightTemp = bitmap.height

        // Only images taller than height are scaled down, keeping their aspect ratio; e.g.
        // 800x1200 with height 600 gives ratio 2 and a 400x600 result.
        if (heightTemp > height) {
            val ratio = heightTemp.toFloat() / height.toFloat()
            widthTemp = (widthTemp / ratio).toInt()
            heightTemp = (heightTemp / ratio).toInt()
        }

        return Bitmap.createScaledBitmap(bitmap, widthTemp, heightTemp, false)
    }

    @JvmStatic
    private fun calculateInSampleSize(
            options: BitmapFactory.Options,
            reqWidth: Int,
            reqHeight: Int): Int {
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        // For example, a 4000x3000 image requested at 1000x1000 gives heightRatio round(3.0) = 3
        // and widthRatio 4, so 3 is returned; an image within both bounds keeps 1.
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            var heightRatio = Math.round(height.toFloat() / reqHeight.toFloat())
            val widthRatio = Math.round(width.toFloat() / reqWidth.toFloat())

            if (widthRatio < heightRatio)
                heightRatio = widthRatio

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio
        }

        return inSampleSize
    }

    @Throws(IOException::class)
    @JvmStatic
    fun getBitmapUriForShare(context: Context, bitmapToShare: Bitmap, cachePathName: String, fileName: String, fileProviderName: String): Uri {
        // A failed write is logged and thrown on, so no URI to a missing or stale file is returned.
        try {
            val cachePath = File(context.cacheDir, cachePathName)
            cachePath.mkdirs()
            // The file sits under cacheDir/cachePathName and is overwritten on each call with the
            // same name, so with the defaults every share reuses images/images.png.
            val stream = FileOutputStream("$cachePath/$fileName")
            bitmapToShare.compress(Bitmap.CompressFormat.PNG, 100, stream)
            stream.close()
        } catch (e: IOException) { e.printStackTrace(); throw e }

        val imagePath = File(context.cacheDir, cachePathName)
        val newImagePath = File(imagePath, fileName)
        // The authority is packageName, a dot, then fileProviderName; it must match a FileProvider
        // declared in the manifest whose paths cover this cache directory, or getUriForFile
        // throws.
        return FileProvider.getUriForFile(context, context.packageName + ".$fileProviderName", newImagePath)
    }

    @Throws(IOException::class)
    @JvmStatic
    fun getBitmapUriForShare(context: Context, bitmapToShare: Bitmap) = getBitmapUriForShare(context,bitmapToShare, "images", "images.png", "fileprovider")

    @JvmStatic
    fun combineBitmaps(backgroundBitmap: Bitmap, foregroundBitmap: Bitmap): Bitmap {
        // The canvas spans the larger width and the larger height; e.g. a 100x50 background with
        // an 80x80 foreground gives 100x80.
        val combinedWidth: Int = listOf(backgroundBitmap, foregroundBitmap).map { it.width }.maxOrNull() ?: 0
        val combinedHeight: Int = listOf(backgroundBitmap, foregroundBitmap).map { it.height }.maxOrNull() ?: 0
        val combinedBitmap = Bitmap.createBitmap(combinedWidth, combinedHeight, Bitmap.Config.ARGB_8888)
        Canvas(combinedBitmap).apply {
            drawBitmap(backgroundBitmap, 0f, 0f, null)
            // Drawing order matters: SRC_ATOP paints the foreground only where the background
            // already has coverage, so in the 100x80 example rows 50 to 79 stay transparent.
            drawBitmap(foregroundBitmap, 0f, 0f, getSrcAtopPaint())
        }
        return combinedBitmap
    }

    @JvmStatic
    fun combineBitmapToSameSize(backgroundBitmap: Bitmap, foregroundBitmap: Bitmap): Bitmap {
        // Both layers are fitted to the smaller width and smaller height, per axis, so aspect
        // ratios can change; e.g. 200x100 and 150x150 give 150x100 and rescale both.
        val sameSizeBitmapWidth: Int = listOf(backgroundBitmap, foregroundBitmap).map { it.width }.minOrNull() ?: 0
        val sameSizeBitmapHeight: Int = listOf(backgroundBitmap, foregroundBitmap).map { it.height }.minOrNull() ?: 0

        // A bitmap is rescaled when its width or its height differs from the target.
        val sameSizeBitmapForeground = if (foregroundBitmap.width != sameSizeBitmapWidth || foregroundBitmap.height != sameSizeBitmapHeight)
            foregroundBitmap.scaleTo(sameSizeBitmapWidth, sameSizeBitmapHeight) else foregroundBitmap

        val sameSizeBitmapBackground = if (backgroundBitmap.width != sameSizeBitmapWidth || backgroundBitmap.height != sameSizeBitmapHeight)
            backgroundBitmap.scaleTo(sameSizeBitmapWidth, sameSizeBitmapHeight) else backgroundBitmap

        val combinedBitmap = Bitmap.createBitmap(sameSizeBitmapWidth, sameSizeBitmapHeight, Bitmap.Config.ARGB_8888)
        Canvas(combinedBitmap).apply {
            drawBitmap(sameSizeBitmapBackground, 0f, 0f, null)
            drawBitmap(sameSizeBitmapForeground, 0f, 0f, getSrcAtopPaint())
        }
        return combinedBitmap
    }

    /**
     * Builds a new Paint on each call; SRC_ATOP keeps the destination's alpha and shows source
     * pixels only where the destination is not transparent.
     */
    private fun getSrcAtopPaint() = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP) }

    /**
     * Returns a rotated copy, turned clockwise by the given degrees. The options are those the
     * bitmap was decoded with; the copy keeps the bitmap's own config.
     */
    @JvmStatic
    fun rotate(bitmap: Bitmap, degrees: Int, options: BitmapFactory.Options? = null): Bitmap {
        // For 90 or 270 degrees the returned width and height are swapped; filtering smooths the
        // rotated pixels.
        val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * Writes the bitmap as a JPEG of the given quality, replacing the file's content.
     */
    @Throws(IOException::class)
    @JvmStatic
    fun writeBitmapToFile(bitmap: Bitmap, file: File, @IntRange(from = 0, to = 100) quality: Int) {
        // use closes the stream even when compress throws.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
    }

    /**
     * Writes to the photo path of the filename, where readBitmapIn(filename) reads it back.
     */
    @Throws(IOException::class)
    @JvmStatic
    fun writeBitmapToFile(bitmap: Bitmap, context: Context, filename: String, @IntRange(from = 0, to = 100) quality: Int) {
        // getPhotoPath appends .jpg, which matches the JPEG format written here.
        writeBitmapToFile(bitmap, File(getPhotoPath(context, filename)), quality)
    }

    /**
     * Filters while scaling, unlike the unfiltered createScaledBitmap calls in the resize methods.
     */
    private fun Bitmap.scaleTo(width: Int, height: Int): Bitmap = Bitmap.createScaledBitmap(this, width, height, true)
}
