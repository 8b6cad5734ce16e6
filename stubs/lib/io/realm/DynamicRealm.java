package io.realm;

/**
 * Stand-in for Realm's untyped Realm handed to migrations.
 */
public class DynamicRealm
{
    public RealmSchema getSchema()
    {
        return new RealmSchema();
    }
}
