/*
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, replaced whole on the class path: the
 * served client's fetch can't reach its server here). The Firebase console is a published template: a JSON object of
 * keys and values in the file that the JVM system property "remoteconfig.template" names, read at fetch time. With no
 * template named a fetch fails, as the real client's does without its server. A fetch takes the template's values
 * (again only once the settings' minimum fetch interval has passed since the last one), activate makes them the
 * active ones; getString, getBoolean and getLong answer the active value, else the default, else the client's empty
 * value. Values of the running application only: nothing outlives the process.
 */
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.app.Application;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FirebaseRemoteConfig {

    /** The setting that names the published template. */
    private static final String TEMPLATE_PROPERTY = "remoteconfig.template";

    private static final List<String> TRUE_TEXTS = Arrays.asList("1", "true", "t", "yes", "y", "on");
    private static final List<String> FALSE_TEXTS = Arrays.asList("0", "false", "f", "no", "n", "off");
    private static FirebaseRemoteConfig instance;

    private final Application application;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> fetched;
    private long fetchedAt;
    private Map<String, String> active = new HashMap<>();

    private FirebaseRemoteConfig(Application application) {
        this.application = application;
    }

    /** One client per running application. */
    public static synchronized FirebaseRemoteConfig getInstance() {
        Application application = ActivityThread.currentApplication();
        if (instance == null || instance.application != application) {
            instance = new FirebaseRemoteConfig(application);
        }
        return instance;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Each default is kept as its text. */
    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        this.defaults.clear();
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            this.defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return Tasks.forResult(null);
    }

    /** Fetches the published template and activates it; true when that changed the active values. */
    public synchronized Task<Boolean> fetchAndActivate() {
        if (fetched == null || SystemClock.elapsedRealtime() - fetchedAt >= settings.minimumFetchIntervalInSeconds * 1000) {
            String template = System.getProperty(TEMPLATE_PROPERTY);
            if (template == null) {
                return Tasks.forException(new FirebaseException("No Remote Config template is published (" + TEMPLATE_PROPERTY + ")."));
            }
            try {
                JSONObject values = new JSONObject(new String(Files.readAllBytes(Paths.get(template)), StandardCharsets.UTF_8));
                fetched = new HashMap<>();
                for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    fetched.put(key, values.get(key).toString());
                }
                fetchedAt = SystemClock.elapsedRealtime();
            } catch (Exception e) {
                return Tasks.forException(new FirebaseException("The Remote Config template can't be read: " + template, e));
            }
        }
        boolean changed = !fetched.equals(active);
        active = fetched;
        return Tasks.forResult(changed);
    }

    public synchronized String getString(String key) {
        String value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        return value == null ? "" : value;
    }

    /** The first of the active value and the default that reads as a boolean; else false. */
    public synchronized boolean getBoolean(String key) {
        for (String value : new String[] {active.get(key), defaults.get(key)}) {
            String text = value == null ? null : value.toLowerCase(Locale.ROOT);
            if (TRUE_TEXTS.contains(text) || FALSE_TEXTS.contains(text)) {
                return TRUE_TEXTS.contains(text);
            }
        }
        return false;
    }

    /** The first of the active value and the default that reads as a number; else 0. */
    public synchronized long getLong(String key) {
        for (String value : new String[] {active.get(key), defaults.get(key)}) {
            try {
                if (value != null) {
                    return Long.parseLong(value.trim());
                }
            } catch (NumberFormatException e) {
                // not a number: the next source answers
            }
        }
        return 0L;
    }
}
