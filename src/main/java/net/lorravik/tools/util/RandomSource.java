/*
 * Wraps one SecureRandom shared by all callers; nextInt throws if bound is zero or negative.
 */
package net.lorravik.tools.util;

import java.security.SecureRandom;

/** One shared source of random numbers. */
public class RandomSource {

    private static final SecureRandom RANDOM = new SecureRandom();

    /** A number from 0 up to, not including, bound. */
    public static int nextInt(int bound) {
        return RANDOM.nextInt(bound);
    }
}
