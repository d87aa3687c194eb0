/*
 * Builds deferred view changes as RxJava Completables: setVisibility records an optional
 * visibility, and build returns a Completable that applies it only when subscribed, reading the
 * field at that moment. Coordinator runs one or several such Completables and delivers completion
 * 300 ms later on the Android main thread.
 */
package com.pi.general.rx;

import android.view.View;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class RxManagedAnimation {
    private final View view;
    /**
     * Null means build applies no visibility change.
     */
    private Integer visibility;

    public RxManagedAnimation(View view) {
        this.view = view;
    }

    public RxManagedAnimation setVisibility(int visibility) {
        this.visibility = visibility;
        return this;
    }

    public Completable build() {
        return Completable.fromAction(() -> {
            Integer visibility = this.visibility;
            if (visibility != null) {
                view.setVisibility(visibility);
            }
        });
    }

    public static class Coordinator {
        private static final int ANIMATION_DURATION = 300;

        public static Completable animateTogether(Completable... animations) {
            // mergeArray subscribes to all at once; delay postpones only the completion signal,
            // not the actions themselves.
            return Completable.mergeArray(animations)
                    .delay(ANIMATION_DURATION, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread());
        }

        public static Completable animate(Completable animation) {
            return animation
                    .delay(ANIMATION_DURATION, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread());
        }

    }
}
