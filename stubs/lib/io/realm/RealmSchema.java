package io.realm;

/**
 * Stand-in for Realm's schema; nothing reads it.
 */
public class RealmSchema
{
}
