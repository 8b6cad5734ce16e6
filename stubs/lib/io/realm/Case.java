package io.realm;

/**
 * Stand-in for Realm's string-comparison mode.
 */
public enum Case
{
    SENSITIVE,
    INSENSITIVE
}
