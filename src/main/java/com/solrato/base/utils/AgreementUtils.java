/*
 * Reads and writes one boolean preference; until setAgreed(true) is called, isAgreed returns
 * false.
 */
package com.solrato.base.utils;

/**
 * Whether the user has accepted the privacy agreement, kept in the app's preferences.
 */
public class AgreementUtils {

    private static final String KEY_AGREED = "agreement_agreed";

    public static boolean isAgreed() {
        return SpUtils.getBoolean(KEY_AGREED, false);
    }

    public static void setAgreed(boolean agreed) {
        SpUtils.putBoolean(KEY_AGREED, agreed);
    }
}
