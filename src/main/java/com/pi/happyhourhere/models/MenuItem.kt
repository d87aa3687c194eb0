/*
 * Holds one menu entry; @Parcelize generates the Parcelable code so Android components can pass it
 * between them.
 */
package com.pi.happyhourhere.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class MenuItem(
        val name: String,
        val category: MenuCategory,
        val price: String
) : Parcelable
