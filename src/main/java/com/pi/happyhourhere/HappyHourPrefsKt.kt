/*
 * Lets callers pass a nullable value to a preference: null removes the stored key, and any other
 * value is saved.
 */
@file:JvmName("HappyHourPrefsKt")

package com.pi.happyhourhere

import com.f2prateek.rx.preferences2.Preference

fun <T> Preference<T>.setOrDelete(item: T?) {
    when {
        item == null -> delete()
        else -> set(item)
    }
}
