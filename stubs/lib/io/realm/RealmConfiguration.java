package io.realm;

/**
 * Stand-in for Realm's configuration: the in-memory Realm has one store, so the settings are
 * accepted and not used.
 */
public class RealmConfiguration
{
    public static class Builder
    {
        /**
         * Ignored here, unlike in Realm.
         */
        public Builder schemaVersion(long schemaVersion)
        {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded()
        {
            return this;
        }

        public RealmConfiguration build()
        {
            return new RealmConfiguration();
        }
    }
}
