package com.pi.general;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * A click listener that ignores fast repetitive click actions.
 */
@SuppressWarnings("unused")
public abstract class DebouncedOnClickListener implements View.OnClickListener {
    public static final long DEFAULT_DEBOUNCE_TIME = 1000;
    /**
     * This is static, so it is shared by every listener instance. An accepted click on any
     * listener blocks clicks on all others for that listener's interval.
     */
    public static long nextClickAllowedAfter = System.currentTimeMillis();

    /**
     * Minimum interval in milliseconds
     */
    public final long minimumInterval;

    /**
     * Map to reference previous click "time" for a given View. This is used to determine if the
     * double click interval for a given View is exceeded or not
     */
    private final Map<View, Long> lastClickMap;

    /**
     * Default constructor for debounced click listener
     */
    public DebouncedOnClickListener() {
        this(DEFAULT_DEBOUNCE_TIME);
    }

    /**
     * Constructor for debounced click listener
     *
     * @param minimumIntervalMs Minimum allowable time between clicks for a single View in milliseconds
     */
    public DebouncedOnClickListener(long minimumIntervalMs) {
        this.minimumInterval = minimumIntervalMs;
        // Weak keys let views that are no longer referenced elsewhere drop out of the map.
        this.lastClickMap = new WeakHashMap<>();
    }

    /**
     * Called when a view has been clicked. This triggers the handling of the click event
     *
     * @param view The view to handle
     */
    @SuppressWarnings("deprecation")
    @Override
    @Deprecated
    public void onClick(@NotNull View view) {
        // There are two gates: this wall-clock gate shared across all listeners and views, then
        // the per-view uptime gate below.
        if (System.currentTimeMillis() >= nextClickAllowedAfter) {
            nextClickAllowedAfter = System.currentTimeMillis() + minimumInterval;
            Long previousClickTimestamp = lastClickMap.get(view);
            // uptimeMillis is not moved by wall-clock changes, unlike the global gate above.
            long currentTimestamp = SystemClock.uptimeMillis();

            // The comparison is strict. With a 1000 ms interval and the last click at 5000, a
            // click at 6000 is dropped and one at 6001 is accepted.
            if (previousClickTimestamp == null ||
                    currentTimestamp - previousClickTimestamp > minimumInterval) {
                lastClickMap.put(view, currentTimestamp);
                onDebouncedClick(view);
            }
        }
    }

    /**
     * Override this to make a debounced on-click action.
     *
     * @param v The clicked view.
     */
    public abstract void onDebouncedClick(View v);
}
