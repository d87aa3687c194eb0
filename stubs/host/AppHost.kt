/*
 * Stand-in for an Android device (the README's start command runs it): Robolectric builds the
 * manifest's application, its content providers and its launcher activity, as Android does, against the
 * stand-in server, then follows each activity that a screen starts. Every screen's visible text
 * is printed. With -Daddress="name,latitude,longitude" the list is for that place, as if it had
 * been chosen in Settings; without, the device location is asked for.
 */
package stubs.host

import android.app.Activity
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.net.Uri
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.concurrent.TimeUnit
import com.pi.happyhourhere.HappyHourPrefs
import com.pi.happyhourhere.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import stubs.server.HappyHourServer

@RunWith(RobolectricTestRunner::class)
class AppHost {

    @Test
    fun run() {
        val server = HappyHourServer()
        System.setProperty("happyhour.server", server.start())
        val app = RuntimeEnvironment.getApplication()
        installProviders()
        System.getProperty("address")?.split(",")?.let { (name, latitude, longitude) ->
            storeAddress(name, latitude.toDouble(), longitude.toDouble())
        }
        setSplashVideoLength(2000)

        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<out Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            println("== ${type.simpleName}")
            // up to ten seconds of the app's time, with real time for the network in between;
            // the screen is printed again whenever it changes
            var shown = ""
            for (step in 0 until 100) {
                val screen = StringBuilder().also { describe(activity.window.decorView, "", it) }.toString()
                if (screen != shown) print(screen)
                shown = screen
                if (shadowOf(activity).peekNextStartedActivity() != null) break
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
                Thread.sleep(20)
            }
            intent = shadowOf(activity).nextStartedActivity
            if (intent?.component?.packageName != app.packageName) {
                intent?.let { println("-> started ${it.action ?: it.component}") }
                intent = null
            }
        }
        server.stop()
    }

    companion object {
        /**
         * Android creates the manifest's content providers (lifecycle-process's initializer among
         * them) as the app starts; Robolectric leaves them out, so the host does it.
         */
        fun installProviders() {
            val app = RuntimeEnvironment.getApplication()
            app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
            }
        }

        /** The place that Settings stores when one is chosen there. */
        fun storeAddress(name: String, latitude: Double, longitude: Double) {
            HappyHourPrefs.searchAddress.set(name)
            HappyHourPrefs.searchLat.set(latitude)
            HappyHourPrefs.searchLng.set(longitude)
        }

        /** The device's media player knows the splash video's length. */
        fun setSplashVideoLength(millis: Int) {
            val app = RuntimeEnvironment.getApplication()
            val video = Uri.parse("android.resource://${app.packageName}/${R.raw.splash}")
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, video), ShadowMediaPlayer.MediaInfo(millis, 0))
        }
    }

    private fun describe(view: View, indent: String, out: StringBuilder) {
        if (!view.isShown) return
        when (view) {
            is TextView -> if (view.text.isNotBlank()) out.append("$indent${view.text}\n")
            is ImageView -> view.contentDescription?.let { out.append("$indent[$it]\n") }
            is TextureView -> out.append("$indent[video]\n")
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                describe(view.getChildAt(i), if (view is RecyclerView) "$indent  - " else indent, out)
            }
        }
    }
}
