/*
 * Models one happy hour read from JSON by Gson, with its Business, Menu and feature flags, and
 * Parcelable for passing between Android components. Distance to a location is computed once, in
 * kilometres, and kept in the mutable distance field.
 */
package com.pi.happyhourhere.models

import android.location.Location
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.pi.happyhourhere.R
import kotlinx.android.parcel.Parcelize

/**
 * Turns the metres from Location.distanceTo into kilometres, e.g. 2500 m gives 2.5.
 */
const val M_PER_KM = 1000.0

@Parcelize
data class HappyHour(
    val id: Int,
    val business: Business,
    val name: String,
    @SerializedName("time_from")
    val startTime: String,
    @SerializedName("time_until")
    val endTime: String,
    val food: Boolean,
    val drinks: Boolean,
    val music: Boolean,
    val patio: Boolean,
    val menu: Menu,
    var distance: Double? = null,
    var repeating: List<String>?
) : Parcelable {
    fun getDistance(toLocation: Location): Double {
        // After the first call the cached value is returned, even for a different location.
        if (distance == null) {
            val happyHourLocation = Location("")
            happyHourLocation.latitude = business.latitude
            happyHourLocation.longitude = business.longitude

            distance = happyHourLocation.distanceTo(toLocation).toDouble().div(M_PER_KM)
        }
        return distance!!
    }

    fun hasDrinksMenu(): Boolean = menu.items.any { it.category == MenuCategory.DRINK }

    fun hasFoodMenu(): Boolean = menu.items.any { it.category == MenuCategory.FOOD }

    /**
     * Uses id modulo 7, e.g. id 15 gives 1 and placeholder_2; a negative remainder falls to
     * placeholder_7.
     */
    val backgroundImageId: Int get() = when (id % 7) {
        0 -> R.drawable.placeholder_1
        1 -> R.drawable.placeholder_2
        2 -> R.drawable.placeholder_3
        3 -> R.drawable.placeholder_4
        4 -> R.drawable.placeholder_5
        5 -> R.drawable.placeholder_6
        else -> R.drawable.placeholder_7
    }
}
