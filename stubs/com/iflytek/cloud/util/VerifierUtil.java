/*
 * Stand-in for iFlytek's verifier helper (not served): the random number the user reads aloud.
 */
package com.iflytek.cloud.util;

import java.security.SecureRandom;

public class VerifierUtil {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String generateNumberPassword(int length) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < length; i++) {
            digits.append(RANDOM.nextInt(10));
        }
        return digits.toString();
    }
}
