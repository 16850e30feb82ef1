/*
 * Reads single Firebase Remote Config values asynchronously. Each call registers a default for its
 * key, then fetches and activates remote values, then passes the key's current value to a
 * callback. The config instance and the map of defaults are static, so every call shares them, and
 * both are set up on first use.
 */
package com.ixtetia.booster.main.utils;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Map;

public class FBRemoteConfigHelper {

    /**
     * Created once, by init, and then reused by every call.
     */
    private static FirebaseRemoteConfig remoteConfig;
    /**
     * Grows with every key requested. A repeated key overwrites that key's earlier default.
     */
    private static final Map<String, Object> remoteConfigDefaultValue = new HashMap<>();

    public interface GetStringCompleteListener {
        void getString(String value);
    }

    public interface GetBooleanCompleteListener {
        void getBoolean(Boolean value);
    }

    /**
     * Defaults are set before fetchAndActivate, so a failed or timed-out fetch still yields the
     * caller's default rather than false. For example, getBoolean("k", true, l) with no network
     * calls l.getBoolean(true), unless an earlier fetch activated a value for "k". The callback
     * runs whether or not the fetch succeeded.
     */
    public static void getBoolean(final String keyParam, final Boolean value, final GetBooleanCompleteListener completeListener) {
        final FirebaseRemoteConfig remoteConfig = FBRemoteConfigHelper.init();
        remoteConfig.setDefaultsAsync(defaultValue(keyParam, value))
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        remoteConfig.fetchAndActivate()
                                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Boolean> task) {
                                        LogDebug.Log("RemoteConfig isSuccessful: " + task.isSuccessful());

                                        completeListener.getBoolean(remoteConfig.getBoolean(keyParam));
                                    }
                                });
                    }
                });
    }

    /**
     * Works like getBoolean, but returns the key's string value with the given default.
     */
    public static void getString(final String keyParam, final String value, final GetStringCompleteListener completeListener) {
        final FirebaseRemoteConfig remoteConfig = FBRemoteConfigHelper.init();
        remoteConfig.setDefaultsAsync(defaultValue(keyParam, value))
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        remoteConfig.fetchAndActivate()
                                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Boolean> task) {
                                        LogDebug.Log("isSuccessful: " + task.isSuccessful());
                                        LogDebug.Log("getString: " + remoteConfig.getString(keyParam));

                                        completeListener.getString(remoteConfig.getString(keyParam));
                                    }
                                });
                    }
                });
    }

    /**
     * The fetch times out after 5 seconds. Fetches are at least 30 seconds apart, so a call within
     * 30 seconds of a successful fetch can be served from cached values. The settings are applied
     * asynchronously, only on the first call.
     */
    private static FirebaseRemoteConfig init() {
        if (remoteConfig == null) {
            FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                    .setFetchTimeoutInSeconds(5)
                    .setMinimumFetchIntervalInSeconds(30)
                    .build();

            remoteConfig = FirebaseRemoteConfig.getInstance();
            remoteConfig.setConfigSettingsAsync(settings);
        }

        return remoteConfig;
    }

    /**
     * Adds the key's default to those of earlier calls, because setting defaults replaces them
     * all. Returns a copy of them all.
     */
    private static Map<String, Object> defaultValue(String key, Object value) {
        remoteConfigDefaultValue.put(key, value);

        return new HashMap<>(remoteConfigDefaultValue);
    }
}
