package it.knack;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for it.knack's preferences helper: reads and writes single values in the
 * SharedPreferences file named by the caller.
 */
public class PreferencesManager
{
    private static SharedPreferences prefs(Context context, String prefsFile)
    {
        return context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
    }

    /**
     * Returns null for a key never written.
     */
    public static String readString(Context context, String prefsFile, String key)
    {
        return prefs(context, prefsFile).getString(key, null);
    }

    /**
     * A null value removes the key.
     */
    public static void writeString(Context context, String prefsFile, String key, String value)
    {
        prefs(context, prefsFile).edit().putString(key, value).apply();
    }

    public static int readInt(Context context, String prefsFile, String key, int defaultValue)
    {
        return prefs(context, prefsFile).getInt(key, defaultValue);
    }

    public static void writeInt(Context context, String prefsFile, String key, int value)
    {
        prefs(context, prefsFile).edit().putInt(key, value).apply();
    }

    /**
     * Returns false for a key never written.
     */
    public static boolean readBoolean(Context context, String prefsFile, String key)
    {
        return prefs(context, prefsFile).getBoolean(key, false);
    }

    public static void writeBoolean(Context context, String prefsFile, String key, boolean value)
    {
        prefs(context, prefsFile).edit().putBoolean(key, value).apply();
    }
}
