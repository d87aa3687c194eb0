/*
 * Robolectric tests of helpers that read and change system settings, audio volume, Bluetooth and
 * package data. Each write is checked through the helper's matching getter and, where there is
 * one, through the platform service itself. Robolectric's shadows of Settings, AudioManager,
 * BluetoothAdapter and PackageManager hold the state, so no real device is changed.
 */
package com.pi.general

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.media.AudioManager
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun screenAndSoundSettings() {
        // false selects manual mode, and both reads after it confirm that.
        assertTrue(SystemSettingsUtils.setScreenBrightnessMode(activity, false))
        assertFalse(SystemSettingsUtils.isScreenBrightnessModeAuto(activity))
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, SystemSettingsUtils.getScreenBrightnessModeState(activity))
        // The system brightness setting runs from 0 to 255, and 51 / 255 = 0.2, which is the
        // window brightness the activity is expected to get.
        assertTrue(SystemSettingsUtils.setScreenBrightnessAndApply(activity, 51))
        assertEquals(51, SystemSettingsUtils.getScreenBrightness(activity))
        assertEquals(0.2f, activity.window.attributes.screenBrightness, 0.001f)
        // 60,000 ms is a one-minute screen timeout.
        assertTrue(SystemSettingsUtils.setScreenTimeout(activity, 60_000))
        assertEquals(60_000, SystemSettingsUtils.getScreenTimeout(activity))
        SystemSettingsUtils.setRingVolume(activity, 5)
        assertEquals(5, SystemSettingsUtils.getRingVolume(activity))
        // Reading the ring stream straight from AudioManager shows the helper changed the stream
        // itself.
        assertEquals(5, activity.getSystemService(AudioManager::class.java).getStreamVolume(AudioManager.STREAM_RING))
    }

    @Test
    fun bluetoothFollowsTheAdapter() {
        // The shadow adapter is switched off first, so the enabled state read afterwards can come
        // only from setBluetooth.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        assertFalse(BluetoothUtils.isBluetoothEnabled(activity))
        assertFalse(BluetoothUtils.isBluetoothOpen())
        BluetoothUtils.setBluetooth(true)
        assertTrue(BluetoothUtils.isBluetoothEnabled(activity))
        assertEquals(BluetoothAdapter.STATE_ON, BluetoothUtils.getBluetoothState())
    }

    @Test
    fun appInfoComesFromTheManifestAndSystemAppsAreLeftOut() {
        // These values come from the manifest and build setup that Robolectric loads for the test.
        // 35 is the SDK level the test runs at.
        assertEquals("1.0.3", AppUtils.getVersionName(activity))
        assertEquals(7, AppUtils.getVersionCode(activity))
        assertEquals(35, AppUtils.getSDKVersion())
        // A package flagged FLAG_SYSTEM is installed so that getAllApps has a system app to leave
        // out.
        val system = PackageInfo().apply {
            packageName = "com.android.system"
            applicationInfo = ApplicationInfo().apply { packageName = "com.android.system"; flags = ApplicationInfo.FLAG_SYSTEM }
        }
        shadowOf(activity.packageManager).installPackage(system)
        val apps = AppUtils.getAllApps(activity).map { it.packageName }
        assertTrue(activity.packageName in apps)
        assertFalse("com.android.system" in apps)
    }
}
