/*
 * Uses reflection to clear a static singleton field so the next getInstance builds a new instance.
 */
package net.lorravik.tools.testing;

import java.lang.reflect.Field;

/** Clears a class's static singleton field, so the next getInstance binds to this test's app. */
public final class Singletons {

    public static void reset(Class<?> type, String field) {
        try {
            Field instance = type.getDeclaredField(field);
            instance.setAccessible(true);
            // A null target is used because the field is static.
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test rather than going unnoticed.
            throw new AssertionError(e);
        }
    }
}
