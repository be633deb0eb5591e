/*
 * Array lookups that treat a null array as empty: membership checks return false and singleOrNull
 * returns null instead of throwing.
 */
package app.util;

import com.quadania.mobileappsdk.utils.ObjectUtils;

public final class ArrayUtils {
    public static boolean containsInt(int[] values, int value) {
        if (values == null) {
            return false;
        }
        for (int element : values) {
            if (element == value) {
                return true;
            }
        }
        return false;
    }

    public static <T> boolean containsElement(T[] array, T element) {
        int length = array != null ? array.length : 0;
        for (int index = 0; index < length; index++) {
            // Elements are matched with ObjectUtils.equal rather than ==, and the loop stops at
            // the first match.
            if (ObjectUtils.equal(array[index], element)) {
                if (index >= 0) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /** The array's one element, or null when it has none or more than one. */
    public static <T> T singleOrNull(T[] array) {
        return array != null && array.length == 1 ? array[0] : null;
    }
}
