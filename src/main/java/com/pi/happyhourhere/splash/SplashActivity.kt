/*
 * Shows a splash screen and then opens MainActivity. On the first launch, as recorded in
 * HappyHourPrefs, it plays a raw video in vvBackground; on later launches it shows ivBackground
 * for a fixed delay. Coroutines run on the main thread under a Job that is created in onResume and
 * cancelled in onPause, so pending waits stop while the screen is away and start again on return.
 * The video ending, the image delay running out, a tap on ivHere and most failures all end in
 * navigateToNext. seekPosition carries the video position across pauses and saved state.
 */
package com.pi.happyhourhere.splash

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import com.bugsnag.android.Bugsnag
import com.pi.general.hide
import com.pi.general.show
import com.pi.happyhourhere.AbstractBaseAppCompatActivity
import com.pi.happyhourhere.HappyHourPrefs
import com.pi.happyhourhere.R
import com.pi.happyhourhere.main.MainActivity
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.android.synthetic.main.activity_splash.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

class SplashActivity : AbstractBaseAppCompatActivity(), CoroutineScope {

    /**
     * Video position to resume from; 0 starts at the beginning.
     */
    private var seekPosition: Int = 0
    /**
     * Set only once the video is prepared. Null means no video has started, and the pause, stop
     * and save paths check for this.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Replaced on every resume, because coroutines launched under a cancelled Job do not run.
     */
    lateinit var job: Job

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)

        ivHere.setOnClickListener {
            // Cancelling first stops a pending image-delay navigation from opening MainActivity a
            // second time.
            job.cancel()
            navigateToNext()
        }
    }

    override fun onResume() {
        super.onResume()

        job = Job()

        if (HappyHourPrefs.isFirstLaunch.get()) {
            setupBackgroundVideo()
        } else {
            showImageSplash()
        }
    }

    override fun onPause() {
        super.onPause()

        job.cancel()
        // The video waits while the app is away; the next resume prepares it again from here.
        if (mediaPlayer?.isPlaying == true) {
            seekPosition = vvBackground.currentPosition
            mediaPlayer?.pause()
        }
    }

    override fun onDestroy() {
        // Teardown errors are only logged, so super.onDestroy is still reached.
        try {
            stopVideoSplash()
            vvBackground.run {
                stop()
                release()
            }
            mediaPlayer = null
        } catch (ex: Exception) {
            Timber.e(ex)
        }
        super.onDestroy()
    }


    private fun stopVideoSplash() {
        if (mediaPlayer?.isPlaying == true) {
            mediaPlayer?.stop()
        }
    }

    private fun setupBackgroundVideo() {
        ivBackground.hide()

        vvBackground.setRawData(R.raw.splash)

        launch {
            try {
                // A cancellation during this wait goes to the CancellationException branch, and
                // nothing is prepared.
                delay(500)

                vvBackground.prepare(MediaPlayer.OnPreparedListener { mediaPlayer ->
                    try {
                        this@SplashActivity.mediaPlayer = mediaPlayer

                        mediaPlayer.setOnCompletionListener { navigateToNext() }
                        mediaPlayer.setOnErrorListener { _, _, _ ->
                            showImageSplash()
                            true
                        }

                        // Without looping, the completion listener fires once at the end. In the
                        // seek below, a seekPosition of 7000 with a duration of 5000 gives 2000; a
                        // duration of 0 throws and reaches the catch.
                        mediaPlayer.isLooping = false
                        // Resume from the saved position, wrapped to the video length
                        mediaPlayer.seekTo(seekPosition % mediaPlayer.duration)
                        mediaPlayer.start()
                    } catch (ex: Exception) {
                        Bugsnag.notify(ex)
                        showImageSplash()
                    }
                })
            } catch (ex: CancellationException) {
                Timber.e(ex)
            } catch (ex: Exception) {
                Bugsnag.notify(ex)
                showImageSplash()
            }
        }

    }

    private fun showImageSplash() {
        launch {
            try {
                stopVideoSplash()
                ivBackground.show()
                vvBackground.hide()

                delay(SPLASH_DELAY)

                navigateToNext()
            } catch (ex: CancellationException) {
                Timber.e(ex)
            } catch (ex: Exception) {
                // Any other failure still moves on instead of leaving the user on the splash.
                navigateToNext()
            }
        }
    }

    private fun navigateToNext() {
        // Cleared before leaving, so later launches take the image path.
        HappyHourPrefs.isFirstLaunch.set(false)

        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    companion object {
        private const val SPLASH_DELAY = 3000L

        private const val EXTRA_STATE_SEEK_POSITION = "EXTRA_STATE_SEEK_POSITION"
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)

        seekPosition = savedInstanceState?.getInt(EXTRA_STATE_SEEK_POSITION, 0) ?: 0
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Zero when no video has been prepared.
        seekPosition = mediaPlayer?.let {
            vvBackground.currentPosition
        } ?: 0

        outState.putInt(EXTRA_STATE_SEEK_POSITION, seekPosition)
    }
}
