/*
 * Stand-in for the Yandex Metrica SDK, because that library isn't served on Maven Central here.
 * It keeps its configuration, the tracked application and the events reported, in order; nothing
 * is sent anywhere.
 */
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class YandexMetrica {

    private static Context context;
    private static YandexMetricaConfig config;
    private static Application trackedApplication;
    private static final List<String> events =
            Collections.synchronizedList(new ArrayList<String>());

    private YandexMetrica() {
    }

    public static void activate(Context context, YandexMetricaConfig config) {
        YandexMetrica.context = context;
        YandexMetrica.config = config;
    }

    public static void enableActivityAutoTracking(Application application) {
        trackedApplication = application;
    }

    public static void reportEvent(String eventName) {
        events.add(eventName);
    }
}
