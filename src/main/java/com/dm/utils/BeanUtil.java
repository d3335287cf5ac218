package com.dm.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Copies field values between beans.
 */
public class BeanUtil {

    /** Copies every non-static field of src's class and its superclasses into dst (same class or a subclass). */
    public static void copyBean(Object src, Object dst) {
        try {
            // Stops at Object, so the fields of every superclass are copied as well.
            for (Class<?> c = src.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    // Final fields are skipped too, not only static ones.
                    if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers()))
                        continue;
                    f.setAccessible(true);
                    // f.set throws IllegalArgumentException when dst is not an instance of the
                    // declaring class.
                    f.set(dst, f.get(src));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
