/*
 * Adds a disposable to an optional composite, skipping the add when it is null, and returns the
 * same disposable for chaining.
 */
package com.pi.general.rx

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

fun Disposable.disposeWith(compositeDisposable: CompositeDisposable?): Disposable =
    this.also { compositeDisposable?.add(this) }
