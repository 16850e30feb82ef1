/*
 * Stand-in for the Apphud SDK, because that library isn't served on Maven Central here. It keeps
 * what it was started with; there is no Apphud server here to sync purchases to.
 */
package com.apphud.sdk;

import android.content.Context;

public final class Apphud {

    private static Context context;
    private static String apiKey;

    private Apphud() {
    }

    public static void start(Context context, String apiKey) {
        Apphud.context = context;
        Apphud.apiKey = apiKey;
    }

    /** Nothing to do: there is no server to send the store's purchases to. */
    public static void syncPurchases() {
    }
}
