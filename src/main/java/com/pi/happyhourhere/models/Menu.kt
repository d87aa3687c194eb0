/*
 * Named list of menu items, Parcelable so it can ride inside a HappyHour.
 */
package com.pi.happyhourhere.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Menu(
    val name: String,
    val items: List<MenuItem>
) : Parcelable
