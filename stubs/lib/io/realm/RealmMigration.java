package io.realm;

/**
 * Stand-in for Realm's migration hook; the in-memory Realm never calls it.
 */
public interface RealmMigration
{
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
