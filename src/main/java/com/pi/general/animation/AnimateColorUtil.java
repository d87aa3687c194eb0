package com.pi.general.animation;

import android.animation.ValueAnimator;
import android.graphics.Color;

import androidx.annotation.ColorInt;

/**
 * Utility functions for developing color animations.
 */
public class AnimateColorUtil {
    /**
     * Performs an HSV color animation from {@param startColor} to {@param endColor} using a
     * {@link android.animation.ValueAnimator}.
     *
     * @param startColor The color to start with
     * @param endColor   The desired color to end with
     * @param listener   A listener which is called on each animation step and supplies the current
     *                   color
     * @return A basic {@link ValueAnimator} which executes the animation
     */
    public static ValueAnimator getColorAnimation(
            @ColorInt final int startColor, @ColorInt final int endColor, final AnimationStepListener listener
    ) {
        // Hue is interpolated linearly in degrees, so 350 to 10 sweeps back through 340 degrees of
        // hue instead of wrapping 20 degrees forward. Start hue 0 and end hue 120 give 60 at
        // fraction 0.5.
        float[] startHsvColor = new float[3];
        float[] endHsvColor = new float[3];

        Color.colorToHSV(startColor, startHsvColor);
        Color.colorToHSV(endColor, endHsvColor);

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);

        // One buffer is reused for every frame to avoid allocating per step; the listener only
        // receives the packed int.
        float[] currentHsvColor = new float[3];

        valueAnimator.addUpdateListener(animation -> {
            currentHsvColor[0] = startHsvColor[0] + (endHsvColor[0] - startHsvColor[0]) * animation.getAnimatedFraction();
            currentHsvColor[1] = startHsvColor[1] + (endHsvColor[1] - startHsvColor[1]) * animation.getAnimatedFraction();
            currentHsvColor[2] = startHsvColor[2] + (endHsvColor[2] - startHsvColor[2]) * animation.getAnimatedFraction();
            // HSVToColor yields a fully opaque color, so any alpha in startColor or endColor is
            // dropped.
            listener.onAnimationStep(Color.HSVToColor(currentHsvColor));
        });

        return valueAnimator;
    }

    /**
     * Gets a single step in an HSV animation between two colors. 0 for the percent of the
     * animation complete refers to the startColor, and a value of 1 refers to the endColor.
     *
     * @param startColor     The color to start with
     * @param endColor       The desired color to end with
     * @param percentCompete The percent of the animation complete
     * @return The interpolated color between the startColor and endColor
     */
    @ColorInt
    public static int getColorAtStep(@ColorInt int startColor, @ColorInt int endColor, float percentCompete) {
        float[] startHsvColor = new float[3];
        float[] endHsvColor = new float[3];

        float[] currentHsvColor = new float[3];

        Color.colorToHSV(startColor, startHsvColor);
        Color.colorToHSV(endColor, endHsvColor);

        // percentCompete is not clamped here; values below 0 or above 1 extrapolate past the two
        // colors.
        currentHsvColor[0] = startHsvColor[0] + (endHsvColor[0] - startHsvColor[0]) * percentCompete;
        currentHsvColor[1] = startHsvColor[1] + (endHsvColor[1] - startHsvColor[1]) * percentCompete;
        currentHsvColor[2] = startHsvColor[2] + (endHsvColor[2] - startHsvColor[2]) * percentCompete;

        return Color.HSVToColor(currentHsvColor);
    }

    @FunctionalInterface
    public interface AnimationStepListener {
        /**
         * The listener to be called on each animation step.
         */
        void onAnimationStep(int currentColor);
    }
}
