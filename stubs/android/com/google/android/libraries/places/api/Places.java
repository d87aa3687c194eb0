/*
 * Stand-in for Google Places (com.google.android.libraries.places, not served here): the app
 * starts it with its key, which the autocomplete screen beside it does not need.
 */
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private Places() {
    }

    public static void initialize(Context context, String apiKey) {
    }
}
