/*
 * Builds intents that let the user either pick an image from the gallery or take a photo into a
 * given file, and then reads the result. getImageChooserIntent wraps a gallery intent in a chooser
 * and adds the camera intent as an extra option. getCaptureImageIntent prepares the destination
 * file and its FileProvider URI, and onChooseMediaResult later decides which path produced the
 * result. The same destinationFile must be passed to both the capture and the result calls.
 */
package com.pi.general

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.annotation.RequiresPermission
import androidx.core.content.FileProvider
import java.io.File

object CaptureMediaUtils {

    @JvmStatic
    fun getMediaChooserIntent(pickerText: String,
                              pickMedia: Intent,
                              captureMedia: Intent): Intent {
        // The chooser lists the apps that handle pickMedia, and EXTRA_INITIAL_INTENTS adds
        // captureMedia as an extra entry at the start of that list.
        return Intent.createChooser(pickMedia, pickerText)
            .putExtra(
                Intent.EXTRA_INITIAL_INTENTS,
                arrayOf(captureMedia)
            )
    }



    @JvmStatic
    @RequiresPermission(allOf = [READ_EXTERNAL_STORAGE, CAMERA])
    fun getImageChooserIntent(imagePickerText: String,
                              context: Context,
                              destinationFile: File,
                              fileProviderAuthority: String): Intent {

        return getMediaChooserIntent(imagePickerText,
            IntentUtils.getPickGalleryImageIntent(),
            getCaptureImageIntent(context, destinationFile, fileProviderAuthority)
        )
    }

    @JvmStatic
    @RequiresPermission(allOf = [READ_EXTERNAL_STORAGE, CAMERA])
    fun getCaptureImageIntent(context: Context,
        destinationFile: File,
        fileProviderAuthority: String
    ): Intent {

        // An existing file is deleted so that, later, its presence signals a fresh capture.
        // Otherwise the parent directories are created so the camera has somewhere to write.
        if (destinationFile.exists()) {
            destinationFile.delete()
        } else {
            destinationFile.parentFile.mkdirs()
        }
        val destinationUri = FileProvider.getUriForFile(context, fileProviderAuthority, destinationFile)
        val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, destinationUri)

        return IntentUtils.grantPermissionsToFileProvider(
            context,
            captureIntent,
            destinationUri,
            "image",
            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        )
    }

    @JvmStatic
    fun onChooseMediaResult(
        data: Intent?,
        destinationFile: File,
        captureConsumer: (File) -> Unit,
        pickerConsumer: (Uri) -> Unit
    ): Boolean {
        // The file check comes first. After a capture, the camera has written destinationFile. A
        // gallery pick leaves that file absent, since getCaptureImageIntent deleted it beforehand,
        // and instead returns a URI in data. The method returns false when neither holds, for
        // example when the user cancelled.
        return when {
            destinationFile.exists() -> {
                captureConsumer.invoke(destinationFile)
                true
            }
            data?.data != null -> {
                pickerConsumer.invoke(data.data!!)
                true
            }
            else -> {
                false
            }
        }
    }
}
