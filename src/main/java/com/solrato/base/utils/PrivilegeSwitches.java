/*
 * Each switch has its own preference key, read through SpUtils; reading the clipboard is the one
 * switch here.
 */
package com.solrato.base.utils;

/**
 * The switches of the app's privileged functions, those that read the user's private data, kept
 * in the app's preferences. Each is on unless switched off.
 */
public class PrivilegeSwitches {

    private static final String KEY_CLIPBOARD = "privilege_clipboard";

    /** Whether the clipboard may be read for the device-fingerprint SDK. */
    public static boolean isClipboardEnabled() {
        return SpUtils.getBoolean(KEY_CLIPBOARD, true);
    }
}
