package com.pi.happyhourhere.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens the messaging app with the body filled in and no recipient, so the user picks who gets it.
 */
fun composeSmsMessage(context: Context, body: String) {
    context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", body))
}

/**
 * A maps link that opens at the given coordinates.
 */
fun getGooglePlaceLink(latitude: Double, longitude: Double) = "https://maps.google.com/?q=$latitude,$longitude"
