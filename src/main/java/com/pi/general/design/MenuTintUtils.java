/*
 * Tints menu icons with one color: tintAllIcons walks the menu's top-level items and hands each to
 * two helpers, one for the item's own icon and one for an image nested in its action view. Both
 * wrap the drawable with DrawableCompat, tint the wrapper and set it back on the item or image
 * view.
 */
package com.pi.general.design;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.core.graphics.drawable.DrawableCompat;

import com.pi.general.R;

public class MenuTintUtils {
    /**
     * Only this menu's direct items are visited; items inside submenus are not reached.
     */
    public static void tintAllIcons(Menu menu, @ColorInt final int color) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            tintMenuItemIcon(color, item);
            tintShareIconIfPresent(color, item);
        }
    }

    private static void tintMenuItemIcon(@ColorInt int color, MenuItem item) {
        Drawable drawable = item.getIcon();
        if (drawable != null) {
            Drawable wrapped = DrawableCompat.wrap(drawable);
            drawable.mutate();
            DrawableCompat.setTint(wrapped, color);
            item.setIcon(wrapped);
        }
    }

    private static void tintShareIconIfPresent(@ColorInt int color, MenuItem item) {
        if (item.getActionView() != null) {
            // Each lookup level is null-checked, so items without that nested button and image are
            // left unchanged.
            View view = item.getActionView().findViewById(R.id.expand_activities_button);
            if (view != null) {
                ImageView image = view.findViewById(R.id.image);
                if (image != null) {
                    Drawable drawable = image.getDrawable();
                    Drawable wrapped = DrawableCompat.wrap(drawable);
                    drawable.mutate();
                    DrawableCompat.setTint(wrapped, color);
                    image.setImageDrawable(wrapped);
                }
            }
        }
    }
}
