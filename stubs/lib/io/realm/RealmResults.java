package io.realm;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for Realm's query results: a snapshot list of the objects that matched.
 */
public class RealmResults<E> extends ArrayList<E>
{
    private final Realm realm;

    RealmResults(Realm realm, Collection<E> objects)
    {
        super(objects);
        this.realm = realm;
    }

    /**
     * Removes these objects from their table and from every RealmList that links them; the
     * results are empty afterwards. Returns false when there was nothing to delete.
     */
    public boolean deleteAllFromRealm()
    {
        if (isEmpty())
            return false;

        // This stub needs no write transaction, unlike Realm.
        realm.delete(this);
        clear();

        return true;
    }
}
