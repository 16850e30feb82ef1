/*
 * Provides the static Log call used by Helper; its body is empty.
 */
package com.ixtetia.booster.main.utils;

public class LogDebug {

    private static String TAG = "LOG_CM";

    public static void Log(String string) {
    }
}
