/*
 * Stand-in for Firebase Remote Config, because that library isn't served on Maven Central here.
 * The "server" is a properties file: remote_config.properties on the class path, or the file on
 * disk named by the system property remoteconfig.file. fetchAndActivate reads it and makes its
 * values active; getters answer the active value, else the in-app default, else false, "" or 0.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public final class FirebaseRemoteConfig {

    /** System property naming a properties file on disk to serve instead of the class path one. */
    private static final String FILE_PROPERTY = "remoteconfig.file";
    private static final String DEFAULT_RESOURCE = "/remote_config.properties";

    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfigSettings settings;
    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> active = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Replaces all the in-app defaults with the given ones. */
    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        this.defaults.clear();
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            this.defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return Tasks.forResult(null);
    }

    /** Fails with the IOException when the server file can't be read. */
    public Task<Boolean> fetchAndActivate() {
        Map<String, String> fetched;
        try {
            fetched = fetch();
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        synchronized (this) {
            active = fetched;
        }
        return Tasks.forResult(true);
    }

    public synchronized boolean getBoolean(String key) {
        Boolean value = toBoolean(active.get(key));
        if (value == null) {
            value = toBoolean(defaults.get(key));
        }
        return value != null && value;
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value != null ? value : "";
    }

    public synchronized long getLong(String key) {
        Long value = toLong(active.get(key));
        if (value == null) {
            value = toLong(defaults.get(key));
        }
        return value != null ? value : 0L;
    }

    private static Map<String, String> fetch() throws IOException {
        String path = System.getProperty(FILE_PROPERTY);
        InputStream in = path != null
                ? new FileInputStream(path)
                : FirebaseRemoteConfig.class.getResourceAsStream(DEFAULT_RESOURCE);
        if (in == null) {
            throw new IOException(DEFAULT_RESOURCE + " is not on the class path");
        }
        Properties properties = new Properties();
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        Map<String, String> values = new HashMap<>();
        for (String name : properties.stringPropertyNames()) {
            values.put(name, properties.getProperty(name).trim());
        }
        return values;
    }

    /** Null when the text is missing or isn't a boolean, so the next source is tried. */
    private static Boolean toBoolean(String text) {
        if (text == null) {
            return null;
        }
        switch (text.toLowerCase(Locale.ROOT)) {
            case "1": case "true": case "t": case "yes": case "y": case "on":
                return true;
            case "0": case "false": case "f": case "no": case "n": case "off":
                return false;
            default:
                return null;
        }
    }

    /** Null when the text is missing or isn't a whole number, so the next source is tried. */
    private static Long toLong(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
