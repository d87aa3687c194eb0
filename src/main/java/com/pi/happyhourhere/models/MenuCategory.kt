/*
 * Gson maps the JSON strings "Drink" and "Food" onto these two constants.
 */
package com.pi.happyhourhere.models

import com.google.gson.annotations.SerializedName

enum class MenuCategory { @SerializedName("Drink") DRINK, @SerializedName("Food") FOOD }
