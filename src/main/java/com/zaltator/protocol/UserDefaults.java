/*
 * Wraps one private SharedPreferences file. Plain strings go in and out directly, while getBean
 * and putBean turn a Serializable object into Base64 text through Java serialization and back, so
 * both kinds share one key space. Writes use apply, so the in-memory value changes at once and the
 * disk write follows later.
 */
package com.zaltator.protocol;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The protocol's preferences (file "BHUserDefaults"). Beans are stored Java-serialized, as Base64
 * text.
 */
public class UserDefaults {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("BHUserDefaults", Context.MODE_PRIVATE);
    }

    /** The stored bean, or null when there is none or it can no longer be read. */
    public static Object getBean(Context context, String key) {
        String text = prefs(context).getString(key, null);
        if (text == null) return null;
        // Any failure, whether bad Base64, a stream error or a class that no longer matches, is
        // logged and turned into null, so callers cannot tell a broken value from a missing one.
        try (ObjectInputStream in = new ObjectInputStream(
                new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)))) {
            return in.readObject();
        } catch (Exception e) {
            Logger.e("getBean " + key + ": " + e);
            return null;
        }
    }

    public static void putBean(Context context, String key, Serializable bean) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(bean);
        } catch (IOException e) {
            Logger.e("putBean " + key + ": " + e);
            // On a serialization failure this return leaves any earlier value under the key
            // untouched.
            return;
        }
        put(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP), context);
    }

    public static String get(String key, String def, Context context) {
        return prefs(context).getString(key, def);
    }

    public static void put(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void remove(String key, Context context) {
        prefs(context).edit().remove(key).apply();
    }
}
