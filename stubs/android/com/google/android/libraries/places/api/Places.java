/*
 * Stand-in for Google Places (com.google.android.libraries.places, not served here): the app
 * starts it with its key; the autocomplete screen beside it needs nothing more.
 */
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private static String apiKey;

    private Places() {
    }

    public static void initialize(Context context, String apiKey) {
        Places.apiKey = apiKey;
    }
}
