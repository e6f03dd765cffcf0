// Stand-in for the iFlytek MSC SDK: random number passwords.
package com.iflytek.cloud.util;

import java.security.SecureRandom;

public final class VerifierUtil {
    private static final SecureRandom RANDOM = new SecureRandom();

    private VerifierUtil() {
    }

    public static String generateNumberPassword(int length) {
        StringBuilder pwd = new StringBuilder(length);
        for (int i = 0; i < length; i++) pwd.append(RANDOM.nextInt(10));
        return pwd.toString();
    }
}
