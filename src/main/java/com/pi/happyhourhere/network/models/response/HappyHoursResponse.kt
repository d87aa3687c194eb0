/*
 * Maps the happy-hours reply: a message plus a data object whose happy_hours array fills
 * happyHours.
 */
package com.pi.happyhourhere.network.models.response

import com.google.gson.annotations.SerializedName
import com.pi.happyhourhere.models.HappyHour

data class HappyHoursResponse(
        val message: String,
        val data: Data
) {
    inner class Data(@SerializedName("happy_hours")
                     val happyHours: ArrayList<HappyHour>)
}
