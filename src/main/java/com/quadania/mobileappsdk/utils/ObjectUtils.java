package com.quadania.mobileappsdk.utils;

import java.util.Collection;
import java.util.Map;

public class ObjectUtils {
    /** Not null, and not an empty text, collection, map or array. */
    public static boolean isNotEmpty(Object object) {
        if (object == null) return false;
        if (object instanceof CharSequence) return ((CharSequence) object).length() > 0;
        if (object instanceof Collection) return !((Collection<?>) object).isEmpty();
        if (object instanceof Map) return !((Map<?, ?>) object).isEmpty();
        if (object.getClass().isArray()) return java.lang.reflect.Array.getLength(object) > 0;
        return true;
    }

    /** Both null, or equal by equals. */
    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
