/*
 * Holds a venue's contact details and map coordinates, read by Gson (JSON key image_url fills
 * imageUrl) and made Parcelable through @Parcelize so it can travel inside a HappyHour.
 */
package com.pi.happyhourhere.models

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Business(
    val name: String,
    val address: String,
    val description: String?,
    val city: String,
    val latitude: Double,
    val longitude: Double,
    val phone: String,
    val email: String,
    val website: String,
    @SerializedName("image_url")
    val imageUrl: String?
) : Parcelable
