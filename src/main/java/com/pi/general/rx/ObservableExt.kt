/*
 * Runs one callback when an Observable errors or is disposed before finishing.
 */
package com.pi.general.rx

import io.reactivex.Observable

fun <T> Observable<T>.doOnUnsuccessful(onUnsuccessful: () -> Unit): Observable<T> {
    return doOnError {
        onUnsuccessful()
    }.doOnDispose {
        onUnsuccessful()
    }
}
