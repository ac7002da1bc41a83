/*
 * Base for small stores that each live in their own private SharedPreferences file. Objects are
 * kept as Gson JSON strings next to plain strings and booleans. Every write uses apply, so it
 * lands in memory at once and reaches disk in the background.
 */
package via.rider.infra.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/** A repository kept in its own SharedPreferences file. */
public abstract class BaseRepository {
    private static final Gson GSON = new Gson();
    private final SharedPreferences preferences;

    protected BaseRepository(Context context, String prefsName) {
        // Takes the application context, so a repository built from an Activity keeps no reference
        // to it.
        preferences = context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    protected String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    protected void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    protected boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    protected void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    protected <T> T getObject(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        // A missing key gives null; otherwise the JSON is read into the given type, e.g. "42" read
        // as Long gives 42.
        return json == null ? null : GSON.fromJson(json, type);
    }

    protected void saveObject(String key, Object value) {
        // Null removes the key instead of storing the text "null", so a later getObject gives null
        // again.
        if (value == null) {
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putString(key, GSON.toJson(value)).apply();
        }
    }
}
