package io.realm;

import java.util.ArrayList;

/**
 * Stand-in for Realm's list field type: a plain ArrayList (Gson fills it through the no-argument
 * constructor). The in-memory Realm follows these lists to reach linked objects.
 */
public class RealmList<E> extends ArrayList<E>
{
    public RealmList()
    {
    }
}
