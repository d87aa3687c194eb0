/*
 * Builds and launches Android intents for common system tasks: picking media, opening URLs and the
 * app store, email, SMS, phone calls, sharing, installing and uninstalling APKs, alarms, timers
 * and settings screens. Methods whose names start with get return an Intent for the caller to
 * launch, and grantPermissionsToFileProvider only adds URI grants to an intent. Every other method
 * starts an activity through the passed Context, some only after a check on the phone number. The
 * object keeps no state, so its methods can be called in any order. Three methods hand off to
 * another member: installApk(File) converts the file to a Uri for installApk(Uri), shareText(Int)
 * resolves the resource for shareText(String), and getShareVideoIntent passes its intent through
 * grantPermissionsToFileProvider before wrapping it in a chooser.
 */
package com.pi.general

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.provider.AlarmClock
import android.provider.MediaStore
import android.provider.Settings
import androidx.annotation.RequiresApi
import androidx.annotation.RequiresPermission
import androidx.core.content.FileProvider
import java.io.File

/**
 * Simple utility class to create intents
 */
object IntentUtils {

    @JvmStatic
    fun getPickGalleryIntent(type: String): Intent {
        return Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).apply {
            setType(type)
        }
    }

    @JvmStatic
    fun getPickGalleryImageIntent() = getPickGalleryIntent("image/*")

    @JvmStatic
    fun getPickGalleryVideoIntent() = getPickGalleryIntent("video/*")

    /**
     * Uri.parse does not validate the string, so the scheme of the url, such as https, decides
     * which app can resolve the intent.
     */
    @JvmStatic
    fun getOpenBrowserIntent(url: String): Intent {
        return Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(url)
        }
    }

    @JvmStatic
    fun showEmailPrompt(
        context: Context,
        recipient: String,
        subject: String
    ) {
        // Uri.fromParts encodes the recipient as the scheme-specific part, and ACTION_SENDTO with
        // a mailto URI resolves only to apps that handle that scheme.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", recipient, null))
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_TEXT, "Sent from my Android")
        // The chooser makes the user pick an app each time instead of going straight to a default
        // handler.
        context.startActivity(Intent.createChooser(intent, "Send Email"))
    }

    /**
     * Open a certain app's store screen in the play store
     *
     * @param appPackageId the packageId of the app
     */
    @JvmStatic
    fun openPlaystore(
        activity: Activity,
        appPackageId: String
    ) {
        // The market scheme is tried first; when no installed app handles it, startActivity throws
        // ActivityNotFoundException and the store's web page is opened instead.
        try {
            activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$appPackageId")
                )
            )
        } catch (anfe: ActivityNotFoundException) {
            activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appPackageId")
                )
            )
        }
    }

    /**
     * Opens the installation screen for the passed in APK. From Android 7 on, the file is handed on
     * through the app's FileProvider (authority packageName.fileprovider), since a file URI may not
     * leave the app.
     */
    @JvmStatic
    fun installApk(
        context: Context,
        file: File
    ) {
        val apkPath = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            // FileProvider.getUriForFile throws IllegalArgumentException when the file lies
            // outside the paths configured for that authority.
            FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        else Uri.fromFile(file)
        installApk(
            context,
            apkPath
        )
    }

    /**
     * Opens the installation screen for the passed in APK
     */
    @JvmStatic
    fun installApk(
        context: Context,
        file: Uri
    ) {
        // NEW_TASK lets this start from a non-Activity context such as an application context.
        // The read grant lets the installer open a content URI.
        Intent().apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            action = Intent.ACTION_VIEW
            // Data and type are set in one call because setting them one after the other makes the
            // later call clear the earlier value.
            setDataAndType(file, "application/vnd.android.package-archive")
        }.also { intent -> context.startActivity(intent) }
    }

    /**
     * Opens the uninstall screen for the given package
     */
    @JvmStatic
    fun uninstallApk(
        context: Context,
        packageName: String
    ) {
        // The package: URI names the app to remove, for example package:com.example.app, and the
        // system shows its uninstall confirmation.
        Intent(Intent.ACTION_DELETE).also { intent ->
            intent.data = Uri.parse("package:" + packageName)
            context.startActivity(intent)
        }
    }

    @JvmStatic
    fun sendSmsMessage(
        activity: Context,
        phoneNumber: String,
        smsContent: String
    ) {
        // Numbers shorter than four characters are dropped silently: "123" opens nothing, while
        // "1234" opens the messaging app.
        if (phoneNumber.length >= 4) {
            val smsIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$phoneNumber"))
            // sms_body prefills the message text in messaging apps that read this extra.
            smsIntent.putExtra("sms_body", smsContent)
            smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(smsIntent)
        }
    }

    @RequiresPermission(Manifest.permission.CALL_PHONE)
    @JvmStatic
    fun callPhone(
        context: Context,
        phoneNumber: String
    ) {
        if (phoneNumber.isNotEmpty()) {
            // ACTION_CALL places the call at once without the user pressing call, which is why
            // CALL_PHONE is required; an empty number does nothing.
            val callIntent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$phoneNumber"))
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(callIntent)
        }
    }

    @JvmStatic
    fun dialPhone(
        context: Context,
        phoneNumber: String
    ) {
        if (phoneNumber.isNotEmpty()) {
            // ACTION_DIAL only fills in the dialer for the user to confirm, so unlike callPhone it
            // needs no permission.
            val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(callIntent)
        }
    }

    @JvmStatic
    fun shareText(
        context: Context,
        stringRes: Int
    ) {
        // getString throws Resources.NotFoundException for an unknown resource id.
        val text = context.getString(stringRes)
        shareText(context, text)
    }

    @JvmStatic
    fun shareText(
        context: Context,
        extraText: String
    ) {
        val viewIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, "Share")
            putExtra(Intent.EXTRA_TEXT, extraText)
            // Assigning flags replaces any existing flags with NEW_TASK alone instead of adding to
            // them.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }

        context.startActivity(Intent.createChooser(viewIntent, "Share"))
    }

    @JvmStatic
    fun shareImage(
        context: Context,
        uri: Uri,
        title: String
    ) {
        val sharingIntent = Intent()
        sharingIntent.action = Intent.ACTION_SEND
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri)
        sharingIntent.type = "image/png"
        context.startActivity(Intent.createChooser(sharingIntent, title))
    }

    @JvmStatic
    fun getShareVideoIntent(
        context: Context,
        uri: Uri,
        title: String,
        chooserMessage: String
    ): Intent {
        var intent = Intent()
            .setAction(Intent.ACTION_SEND)
            .putExtra(Intent.EXTRA_SUBJECT, title)
            .putExtra(Intent.EXTRA_TITLE, title)
            .putExtra(Intent.EXTRA_STREAM, uri)
            .setType("video/mp4")

        // Grants are added to the inner intent before wrapping, because the chooser launches the
        // chosen app with that intent; the "video" label is used only as the ClipData label on
        // Jelly Bean.
        intent = grantPermissionsToFileProvider(
            context,
            intent,
            uri,
            "video",
            Intent.FLAG_GRANT_READ_URI_PERMISSION
        )

        // Returned unstarted; the caller launches the chooser.
        return Intent.createChooser(intent, chooserMessage)
    }

    @JvmStatic
    fun shareImageAndText(
        context: Context,
        uri: Uri,
        title: String,
        message: String
    ) {
        val sharingIntent = Intent()
        sharingIntent.action = Intent.ACTION_SEND
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri)
        // Same as shareImage plus EXTRA_TEXT; each receiving app decides whether it uses the text,
        // the image or both.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, message)
        sharingIntent.type = "image/png"
        context.startActivity(Intent.createChooser(sharingIntent, title))
    }

    @RequiresPermission(Manifest.permission.SET_ALARM)
    @JvmStatic
    fun createAlarm(
        context: Context,
        message: String,
        hour: Int,
        minutes: Int
    ) {
        // with returns its last expression, and putExtra returns the same Intent, so startActivity
        // receives the filled intent; hour is in 24-hour form, so hour 7 with minutes 30 sets
        // 07:30.
        context.startActivity(with(Intent(AlarmClock.ACTION_SET_ALARM)) {
            putExtra(AlarmClock.EXTRA_MESSAGE, message)
            putExtra(AlarmClock.EXTRA_HOUR, hour)
            putExtra(AlarmClock.EXTRA_MINUTES, minutes)
        })
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    @JvmStatic
    fun startTimer(
        context: Context,
        message: String,
        seconds: Int
    ) {
        // EXTRA_LENGTH is in seconds, so 90 sets a 1:30 timer, and EXTRA_SKIP_UI asks the clock
        // app to start it without showing its screen.
        context.startActivity(with(Intent(AlarmClock.ACTION_SET_TIMER)) {
            putExtra(AlarmClock.EXTRA_MESSAGE, message)
            putExtra(AlarmClock.EXTRA_LENGTH, seconds)
            putExtra(AlarmClock.EXTRA_SKIP_UI, true)
        })
    }

    @JvmStatic
    @JvmOverloads
    fun openPhoneSettings(context: Context, setting: String = Settings.ACTION_SETTINGS) {
        // setting is an action string such as Settings.ACTION_WIFI_SETTINGS; @JvmOverloads gives
        // Java callers a one-argument form that opens the main settings screen.
        context.startActivity(Intent(setting))
    }

    /**
     * Grants the apps receiving [intent] access to [outputUri],
     * using the mechanism available on the running API level.
     */
    @JvmStatic
    fun grantPermissionsToFileProvider(
        context: Context,
        intent: Intent,
        outputUri: Uri,
        label: String,
        permissions: Int
    ): Intent {
        // From Lollipop on, flags on the intent itself carry the grant to whichever app receives
        // it, for example FLAG_GRANT_READ_URI_PERMISSION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.addFlags(permissions)
        } else
        // On Jellybean the grant is carried by the intent's ClipData
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // ClipData.newUri looks up the URI's MIME type through the content resolver, and the
            // label names the clip.
            intent.setClipData(ClipData.newUri(context.contentResolver, label, outputUri))
            intent.addFlags(permissions)
        } else
        // Before Jellybean, grant the Uri to every app that can handle the intent
        {
            // MATCH_DEFAULT_ONLY keeps only activities with CATEGORY_DEFAULT, the ones
            // startActivity can pick; each grant stays until it is revoked rather than ending with
            // the intent.
            for (resInfo: ResolveInfo in context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            ) {
                context.grantUriPermission(
                    resInfo.activityInfo.packageName,
                    outputUri,
                    permissions
                )
            }
        }

        // The same intent object comes back, already changed, so callers may either chain on it or
        // ignore the result.
        return intent
    }
}
