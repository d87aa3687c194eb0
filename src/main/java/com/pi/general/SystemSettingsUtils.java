package com.pi.general;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.RequiresPermission;

/**
 * @see {@link Settings}
 * @see {@link Window}
 */
@SuppressWarnings("unused")
public class SystemSettingsUtils {

    // Default values
    @SuppressWarnings("WeakerAccess")
    public static final int DEFAULT_SCREEN_TIMEOUT_MS = 30 * 1000;
    /**
     * Also used as the fallback when the brightness setting cannot be read.
     */
    @SuppressWarnings("WeakerAccess")
    public static final int MAX_SCREEN_BRIGHTNESS = 255;

    /**
     * Get the screen brightness mode, either auto, or manual.
     *
     * @param activity Activity context.
     * @return Value representing screen mode state.
     * @see Settings.System#SCREEN_BRIGHTNESS_MODE_AUTOMATIC
     * @see Settings.System#SCREEN_BRIGHTNESS_MODE_MANUAL
     */
    public static int getScreenBrightnessModeState(Context activity) {
        // An unset mode reads as automatic.
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    /**
     * Utility method to determine if the screen brightness state is automatic, or not.
     *
     * @param activity Activity context.
     * @return True if the screen brightness is in auto mode, false otherwise.
     */
    public static boolean isScreenBrightnessModeAuto(Context activity) {
        return getScreenBrightnessModeState(activity) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    /**
     * Turn on/off the automatic screen brightness mode.
     *
     * @param activity Activity context.
     * @param autoMode True if auto mode is to be turned on, false to turn it off.
     * @return True if the setting was able to be set or already matched, otherwise false.
     */
    @RequiresPermission(Manifest.permission.WRITE_SETTINGS)
    public static boolean setScreenBrightnessMode(Context activity, boolean autoMode) {
        // Writes only when the mode differs. A mode that already matches returns true without
        // touching settings.
        if (isScreenBrightnessModeAuto(activity) != autoMode) {
            return Settings.System.putInt(
                    activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    autoMode ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }
        return true;
    }

    /**
     * Get the value for screen brightness.
     *
     * @param activity Activity context.
     * @return int representing the screen brightness, between 0 and 255.
     */
    public static int getScreenBrightness(Context activity) {
        // A missing setting reads as full brightness, 255.
        return Settings.System.getInt(
                activity.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS,
                MAX_SCREEN_BRIGHTNESS);
    }

    /**
     * Set the system screen brightness setting.
     *
     * @param activity   Activity context.
     * @param brightness Brightness between 1 and 255.
     * @return True if brightness able to be set, false otherwise.
     */
    @RequiresPermission(Manifest.permission.WRITE_SETTINGS)
    public static boolean setScreenBrightness(Context activity, @IntRange(from = 1, to = 255) int brightness) {
        // The value is passed through unchanged. Nothing here enforces the 1–255 range beyond the
        // annotation.
        return Settings.System.putInt(activity.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS,
                brightness);
    }

    /**
     * Set the screen brightness of the activity's window.
     *
     * @param activity   Activity context.
     * @param brightness Brightness between 1 and 255.
     */
    @RequiresPermission(Manifest.permission.WRITE_SETTINGS)
    public static void setWindowBrightness(Activity activity, @FloatRange(from = 1.0, to = 255.0) float brightness) {
        Window mywindow = activity.getWindow();
        // This affects only this window while it is shown, not the system setting. For example,
        // 255 gives 1.0 and 128 gives about 0.50, using float division.
        WindowManager.LayoutParams lp = mywindow.getAttributes();
        // Set the brightness of this window, converting the 0-255 value to a 0-1 fraction
        lp.screenBrightness = brightness / MAX_SCREEN_BRIGHTNESS;
        // Apply attribute changes to this window
        mywindow.setAttributes(lp);
    }

    /**
     * Set the system screen brightness and, if that succeeds, apply it to the activity's window.
     *
     * @param activity   Activity context.
     * @param brightness Brightness between 1 and 255.
     * @return True if brightness able to be set, false otherwise.
     */
    @RequiresPermission(Manifest.permission.WRITE_SETTINGS)
    public static boolean setScreenBrightnessAndApply(Activity activity, @IntRange(from = 1, to = 255) int brightness) {
        if (setScreenBrightness(activity, brightness)) {
            // The window is updated only after the system write succeeds, so a failed write leaves
            // both unchanged. The int is widened to float here.
            setWindowBrightness(activity, brightness);
            return true;
        }
        return false;
    }

    /**
     * Get the screen timeout, i.e. the number of milliseconds of phone inactivity before
     * turning off, and locking.
     *
     * @param activity Activity context.
     * @return Number of milliseconds before device automatically turns off.
     */
    public static int getScreenTimeout(Context activity) {
        // Falls back to 30000 ms when the setting is absent.
        return Settings.System.getInt(
                activity.getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT,
                DEFAULT_SCREEN_TIMEOUT_MS);
    }

    /**
     * Set the screen timeout, i.e. the number of milliseconds of phone inactivity before
     * turning off, and locking.
     *
     * @param activity Activity context.
     * @param msTime   Number of milliseconds before device automatically turns off.
     * @return True if set, otherwise false.
     */
    @RequiresPermission(Manifest.permission.WRITE_SETTINGS)
    public static boolean setScreenTimeout(Context activity, int msTime) {
        // No range check is done, and msTime is stored as given.
        return Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, msTime);
    }

    /**
     * Get the volume of the current ring.
     *
     * @param context Context of the activity requesting.
     * @return Volume between 0 - 7.
     */
    public static int getRingVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The value is a stream volume index, not a percentage.
        return audioManager.getStreamVolume(AudioManager.STREAM_RING);
    }

    /**
     * Set the ring volume.
     *
     * @param context    Context from the activity.
     * @param ringVolume Volume from 0 to 7 to set the ring volume to.
     */
    public static void setRingVolume(Context context, @IntRange(from = 0, to = 7) int ringVolume) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // FLAG_PLAY_SOUND plays a feedback sound at the new volume.
        audioManager.setStreamVolume(AudioManager.STREAM_RING, ringVolume, AudioManager.FLAG_PLAY_SOUND);
    }


}
