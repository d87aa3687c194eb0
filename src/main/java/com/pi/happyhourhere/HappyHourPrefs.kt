/*
 * Keeps the app's search settings as reactive preferences stored in the default SharedPreferences.
 * Call init before reading any field, because the fields are lateinit and throw until it assigns
 * them. Dates, time and coordinates are saved as strings through the private converters. When
 * nothing is stored, the dates and time default to the moment init ran and the coordinates default
 * to 0.0.
 */
package com.pi.happyhourhere

import android.content.Context
import android.preference.PreferenceManager
import com.f2prateek.rx.preferences2.Preference
import com.f2prateek.rx.preferences2.RxSharedPreferences
import org.joda.time.LocalDate
import org.joda.time.LocalTime

object HappyHourPrefs {

    lateinit var isFirstLaunch: Preference<Boolean>
    lateinit var searchAddress: Preference<String>
    lateinit var startSearchDate: Preference<LocalDate>
    lateinit var endSearchDate: Preference<LocalDate>
    lateinit var startSearchTime: Preference<LocalTime>
    lateinit var searchLat: Preference<Double>
    lateinit var searchLng: Preference<Double>

    fun init(context: Context) {
        val rxPrefs = RxSharedPreferences.create(PreferenceManager.getDefaultSharedPreferences(context))

        isFirstLaunch = rxPrefs.getBoolean("pref.isFirstLaunch", true)
        searchAddress = rxPrefs.getString("pref.searchAddress")
        // The now() defaults are evaluated once, inside init. A missing date therefore reads as
        // the launch day rather than the day it is read.
        startSearchDate = rxPrefs.getObject("pref.startSearchDate", LocalDate.now(), localDateConverter)
        endSearchDate = rxPrefs.getObject("pref.endSearchDate", LocalDate.now(), localDateConverter)
        startSearchTime = rxPrefs.getObject("pref.startSearchTime", LocalTime.now(), localTimeConverter)
        searchLat = rxPrefs.getObject("pref.searchLat", 0.0, doubleConverter)
        searchLng = rxPrefs.getObject("pref.searchLng", 0.0, doubleConverter)
    }

    private val localDateConverter = object : Preference.Converter<LocalDate> {
        // The string written by toString (ISO form) is the same format parse reads back, so values
        // round-trip unchanged.
        override fun deserialize(serialized: String) = LocalDate.parse(serialized)
        override fun serialize(value: LocalDate) = value.toString()
    }

    private val localTimeConverter = object : Preference.Converter<LocalTime> {
        override fun deserialize(serialized: String) = LocalTime.parse(serialized)
        override fun serialize(value: LocalTime) = value.toString()
    }

    // Falls back to 0.0 when the stored value cannot be parsed
    private val doubleConverter = object : Preference.Converter<Double> {
        override fun serialize(value: Double) = value.toString()
        override fun deserialize(serialized: String): Double {
            return try {
                serialized.toDouble()
            } catch (e: NumberFormatException) {
                0.0
            }
        }
    }

}
