/*
 * Reads and toggles the device's Bluetooth adapter through static helpers. isBluetoothOpen builds
 * on getBluetoothState, and setBluetooth builds on isBluetoothOpen. A device with no adapter
 * therefore shows up as the Exception thrown by the state lookup.
 */
package com.pi.general;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresPermission;

@SuppressWarnings("unused")
public class BluetoothUtils {

    @RequiresPermission(Manifest.permission.BLUETOOTH)
    public static boolean isBluetoothEnabled(Context context) {
        // From API 18 the adapter comes from the BluetoothManager system service, and older
        // releases fall back to the default adapter; on either path a missing adapter reports
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    @RequiresPermission(Manifest.permission.BLUETOOTH)
    public static int getBluetoothState() throws Exception {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null == bluetoothAdapter) {
            throw new Exception("Bluetooth device not found!");
        }
        return bluetoothAdapter.getState();
    }

    @RequiresPermission(Manifest.permission.BLUETOOTH)
    public static boolean isBluetoothOpen() throws Exception {
        int state = getBluetoothState();
        // A radio that is still turning on counts as open, so setBluetooth(true) makes no enable
        // call during that transition.
        return state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_TURNING_ON;
    }

    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH})
    public static void setBluetooth(boolean enable) throws Exception {
        // STATE_TURNING_OFF reads as closed here, so a disable request made while the radio is
        // turning off does nothing.
        if (isBluetoothOpen() != enable) {
            if (enable) {
                BluetoothAdapter.getDefaultAdapter().enable();
            }
            else {
                BluetoothAdapter.getDefaultAdapter().disable();
            }
        }
    }
}
