/*
 * Robolectric tests of the file, image, intent and media-capture helpers. Files go to the
 * activity's own storage or to Robolectric's external storage, content URIs are served by the
 * shadow ContentResolver, and started activities are read back from the shadow activity's queue.
 * Each helper is therefore judged by what it leaves on disk or by the Intent it starts.
 */
package com.pi.general

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.StrictMode
import android.provider.MediaStore
import com.pi.general.images.ImageUtils
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
class FilesAndIntentsTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun filesKeepObjectsAndRefuseToOverwrite() {
        // The object is stored under a name and read back by that name. A list holding a plain
        // Any, tried below, cannot be saved, and the write returns false.
        FileUtils.writeObjectToFile(activity, arrayListOf("a", "b"), "list")
        assertTrue(FileUtils.fileExists(activity, "list"))
        assertEquals(arrayListOf("a", "b"), FileUtils.readObjectFromFile(activity, "list"))
        // a save that fails keeps what was saved before
        assertFalse(FileUtils.writeObjectToFile(activity, arrayListOf(Any()), "list"))
        assertEquals(arrayListOf("a", "b"), FileUtils.readObjectFromFile(activity, "list"))
        assertTrue(FileUtils.deleteFile(activity, "list"))
        // After deletion, reading by the same name gives null rather than throwing.
        assertNull(FileUtils.readObjectFromFile(activity, "list"))

        // External storage is marked mounted before writeToFile writes under its directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        FileUtils.writeToFile("notes.txt", "hello", "pi")
        // The third argument is a folder under external storage, so the text lands in
        // pi/notes.txt.
        assertEquals("hello", File(Environment.getExternalStorageDirectory(), "pi/notes.txt").readText())
        // A second write to the same path must throw IOException. If it returns normally, the
        // AssertionError is raised, and it is not an IOException, so the catch does not swallow
        // it.
        try {
            FileUtils.writeToFile("notes.txt", "again", "pi")
            throw AssertionError("overwrote")
        } catch (expected: IOException) {
        }
    }

    @Test
    fun imagesAreStoredResizedRotatedCombinedAndDeleted() {
        // A 40 by 20 image lets rotation, resizing and combining be told apart by width and
        // height.
        val photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)
        ImageUtils.writeBitmapToFile(photo, activity, "photo", 90)
        // Resizing to 10 by 5 keeps the 2:1 shape, and the image is read back from its file to
        // check the stored size.
        ImageUtils.resizeImageFile(activity, "photo", 10, 5)
        val resized = ImageUtils.readBitmapIn("photo", context = activity)!!
        assertEquals(10 to 5, resized.width to resized.height)

        // a photo from another app is read through streams that are all closed again
        val jpeg = ByteArrayOutputStream().also { photo.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        val shared = Uri.parse("content://photos/1")
        var open = 0
        // The supplier runs once for each open, adding one per stream, and each close subtracts
        // one. So 0 at the end holds however many times readBitmapIn opened the URI.
        shadowOf(activity.contentResolver).registerInputStreamSupplier(shared) {
            open++
            object : ByteArrayInputStream(jpeg) { override fun close() { open-- } }
        }
        // A width of 40 shows the shared image is read at its full size.
        assertEquals(40, ImageUtils.readBitmapIn(shared, context = activity)!!.width)
        assertEquals(0, open)

        // A 90 degree turn swaps the sides: 40 by 20 becomes 20 by 40.
        val rotated = ImageUtils.rotate(photo, 90)
        assertEquals(20 to 40, rotated.width to rotated.height)
        // 40 by 20 with 10 by 30 gives 40 by 30, the larger of each side.
        val combined = ImageUtils.combineBitmaps(photo, Bitmap.createBitmap(10, 30, Bitmap.Config.ARGB_8888))
        assertEquals(40 to 30, combined.width to combined.height)

        // The path points at the file written under "photo" earlier, which deletePhoto then
        // removes.
        val file = File(ImageUtils.getPhotoPath(activity, "photo")!!)
        assertTrue(file.exists())
        ImageUtils.deletePhoto(activity, "photo")
        assertFalse(file.exists())
    }

    @Test
    fun intentsOpenTheRightScreens() {
        // The first number starts no activity. The second gives an SMS intent with the number in
        // the smsto: URI and the text in sms_body.
        IntentUtils.sendSmsMessage(activity, "112", "hi")
        assertNull(shadowOf(activity).nextStartedActivity)
        IntentUtils.sendSmsMessage(activity, "6045550101", "hi")
        val sms = shadowOf(activity).nextStartedActivity
        assertEquals("smsto:6045550101", sms.dataString)
        assertEquals("hi", sms.getStringExtra("sms_body"))

        // An empty number starts nothing.
        IntentUtils.dialPhone(activity, "")
        assertNull(shadowOf(activity).nextStartedActivity)
        IntentUtils.openPhoneSettings(activity)
        assertEquals(android.provider.Settings.ACTION_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        // as for apps that target Android 7 or later, a file URI may not leave the app
        StrictMode.enableDeathOnFileUriExposure()
        try {
            IntentUtils.installApk(activity, File(activity.cacheDir, "update.apk"))
        } finally {
            StrictMode.disableDeathOnFileUriExposure()
        }
        val install = shadowOf(activity).nextStartedActivity
        // A content URI instead of a file URI shows the APK path was passed through a
        // FileProvider.
        assertEquals("content://com.pi.happyhourhere.fileprovider/cache/update.apk", install.dataString)
        // Masking with and checks only the read-grant bit, whatever other flags the intent
        // carries.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)

        // The gallery intent becomes the chooser's main EXTRA_INTENT, and the capture intent
        // becomes its single initial intent.
        val chooser = CaptureMediaUtils.getMediaChooserIntent("Pick", IntentUtils.getPickGalleryImageIntent(), Intent(MediaStore.ACTION_IMAGE_CAPTURE))
        assertEquals("image/*", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
        assertEquals(1, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.size)
    }

    @Test
    fun aCapturedFileWinsOverAPickedImage() {
        val file = File(activity.cacheDir, "capture.jpg")
        val picked = Intent().setData(Uri.parse("content://images/1"))
        var result = ""
        // The capture file does not exist yet, so the picked branch runs and receives the data
        // URI.
        assertTrue(CaptureMediaUtils.onChooseMediaResult(picked, file, { result = "captured" }, { result = "picked $it" }))
        assertEquals("picked content://images/1", result)
        file.writeText("jpeg")
        // Once the file has content, the capture branch runs even though the same picked intent is
        // passed.
        assertTrue(CaptureMediaUtils.onChooseMediaResult(picked, file, { result = "captured" }, { result = "picked" }))
        assertEquals("captured", result)
        file.delete()
        // With no intent and no file, nothing is handled and false comes back.
        assertFalse(CaptureMediaUtils.onChooseMediaResult(null, file, {}, {}))
    }
}
