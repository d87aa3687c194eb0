/*
 * Runs one callback when a Single errors or is disposed early.
 */
package com.pi.general.rx

import io.reactivex.Single

fun <T> Single<T>.doOnUnsuccessful(onUnsuccessful: () -> Unit): Single<T> {
    return doOnError {
        onUnsuccessful()
    }.doOnDispose {
        onUnsuccessful()
    }
}
