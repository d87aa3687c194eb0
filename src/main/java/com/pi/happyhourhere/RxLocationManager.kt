/*
 * Holds one shared RxLocation created by init, and checks whether GPS or network location is
 * switched on.
 */
package com.pi.happyhourhere

import android.content.Context
import android.location.LocationManager
import com.patloew.rxlocation.RxLocation

object RxLocationManager {

    /**
     * Reading this before init throws, because the field is lateinit.
     */
    lateinit var INSTANCE: RxLocation

    fun init(context: Context) {
        INSTANCE = RxLocation(context)
    }

    fun areLocationsEnabled(context: Context): Boolean {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Returns true when either provider is on, and false only when both are off.
        return (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
    }

}
