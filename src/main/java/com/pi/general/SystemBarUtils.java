/*
 * Recolours the activity's status bar on API 21 and later, and does nothing on older releases.
 */
package com.pi.general;

import android.graphics.Color;
import android.os.Build;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AppCompatActivity;

import kotlin.ReplaceWith;

public class SystemBarUtils {
    @kotlin.Deprecated(message = "Deprecated in favor of extension",
            replaceWith = @ReplaceWith(imports = "com.pi.general.ActivityExt", expression = "Activity.makeSystemBarTransparent()"))
    public static void makeSystemBarTransparent(AppCompatActivity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = activity.getWindow().getDecorView();
            // LAYOUT_FULLSCREEN lets content draw under the status bar and LAYOUT_STABLE keeps the
            // insets fixed, so the transparent bar shows the layout beneath it.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @kotlin.Deprecated(message = "Deprecated in favor of extension",
            replaceWith = @ReplaceWith(imports = "com.pi.general.ActivityExt", expression = "Activity.setSystemBarColor(color)"))
    public static void setSystemBarColor(AppCompatActivity activity, @ColorInt int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = activity.getWindow().getDecorView();
            // Only LAYOUT_STABLE is set here, which drops the fullscreen layout flag that
            // makeSystemBarTransparent adds, so content sits below the coloured bar again.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            activity.getWindow().setStatusBarColor(color);
        }
    }

}
