package com.quadania.mobileappsdk.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Calls into a class that may not be in the build, by name: reflect a class, then call its
 * methods (static ones on the class, others on the object the last call gave) and set its fields.
 * A class, method or field that is not there throws.
 */
public class ReflectUtils {
    private final Class<?> type;
    private final Object object;

    private ReflectUtils(Class<?> type, Object object) {
        this.type = type;
        this.object = object;
    }

    public static ReflectUtils reflect(Class<?> type) {
        return new ReflectUtils(type, null);
    }

    public static ReflectUtils reflect(String className) {
        try {
            return new ReflectUtils(Class.forName(className), null);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls the method whose parameters take the arguments; what it gives is reflected next (a void one keeps this object). */
    public ReflectUtils method(String name, Object... args) {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && accepts(method.getParameterTypes(), args)
                    && (object != null || Modifier.isStatic(method.getModifiers()))) {
                try {
                    Object result = method.invoke(object, args);
                    return method.getReturnType() == void.class ? this : new ReflectUtils(result == null ? type : result.getClass(), result);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException("no method " + name + " in " + type.getName());
    }

    public ReflectUtils field(String name, Object value) {
        try {
            Field field = type.getField(name);
            field.set(object, value);
            return this;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean accepts(Class<?>[] parameters, Object[] args) {
        if (parameters.length != args.length) return false;
        for (int i = 0; i < args.length; i++) {
            Class<?> parameter = box(parameters[i]);
            if (args[i] == null ? parameters[i].isPrimitive() : !parameter.isInstance(args[i])) return false;
        }
        return true;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return Character.class;
    }
}
