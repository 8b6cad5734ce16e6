package it.knack.network;

/**
 * Stand-in for it.knack's cache callback: told by CacheManager that a body differs from the one
 * taken in last; returning true makes CacheManager keep the new hash.
 */
public interface RunnableCacheFile
{
    boolean onCacheOutOfDate(String md5);
}
