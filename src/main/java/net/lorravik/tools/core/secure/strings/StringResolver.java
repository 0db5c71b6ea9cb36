/*
 * A static pass-through: the key argument never affects the result.
 */
package net.lorravik.tools.core.secure.strings;

/** Resolves the library's stored strings; this build hands back the text it is given. */
public class StringResolver {

    public static String resolve(String text, String key) {
        return text;
    }
}
