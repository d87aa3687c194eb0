/*
 * Declares the app-wide Glide module, which Glide's annotation processing uses to generate its
 * API.
 */
package com.pi.happyhourhere

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class HappyHourGlide : AppGlideModule()
