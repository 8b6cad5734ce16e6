package io.realm;

/**
 * Stand-in for Realm's model base class: a plain base class; the in-memory Realm files
 * instances of its subclasses in one table per class.
 */
public abstract class RealmObject
{
}
