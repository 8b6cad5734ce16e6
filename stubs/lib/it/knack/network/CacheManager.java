package it.knack.network;

import android.content.Context;

import it.knack.PreferencesManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for it.knack's download cache: per cache name, the MD5 hex of the last body taken in,
 * kept in a preferences file of its own.
 */
public class CacheManager
{
    private static final String PREFS_FILE = "it.knack.cache";

    /**
     * The stored hash, or "" when there is none.
     */
    public static String getCacheStatus(Context context, String cacheName)
    {
        String md5 = PreferencesManager.readString(context, PREFS_FILE, cacheName);

        return md5 == null ? "" : md5;
    }

    /**
     * When the body's hash differs from the stored one, calls onCacheOutOfDate at once and
     * stores the new hash if it returns true. The same body again calls nothing.
     */
    public static void updateCacheStatus(Context context, String cacheName, String body, RunnableCacheFile runnableCacheFile)
    {
        String md5 = md5(body);

        if (!md5.equals(getCacheStatus(context, cacheName)) && runnableCacheFile.onCacheOutOfDate(md5))
            PreferencesManager.writeString(context, PREFS_FILE, cacheName, md5);
    }

    public static void resetCacheStatus(Context context, String cacheName)
    {
        PreferencesManager.writeString(context, PREFS_FILE, cacheName, null);
    }

    private static String md5(String text)
    {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest)
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
