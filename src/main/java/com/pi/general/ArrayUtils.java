/*
 * Boxes each element of a primitive int array into a new Integer array of the same length and
 * order.
 */
package com.pi.general;

import androidx.annotation.NonNull;

public class ArrayUtils {

    @NonNull
    public static Integer[] convertToIntegerArray(@NonNull int[] intsArray) {
        Integer[] integers = new Integer[intsArray.length];
        int i = 0;
        for (int integer : intsArray) {
            integers[i++] = integer;
        }
        return integers;
    }
}
