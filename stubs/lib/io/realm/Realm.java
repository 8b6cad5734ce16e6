package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Stand-in for Realm: an in-memory store, one table (a list) per model class, that lasts as long
 * as the process; init starts it empty. Objects link to others only through RealmList fields.
 */
public class Realm
{
    private static Realm store = new Realm();

    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();

    /**
     * This stub discards every stored object here, whereas real Realm keeps its data on disk
     * across init calls.
     */
    public static void init(Context context)
    {
        store = new Realm();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration)
    {
    }

    /**
     * There is one store, whatever the configuration.
     */
    public static Realm getInstance(RealmConfiguration configuration)
    {
        return store;
    }

    /**
     * This is empty in this stub, so writes apply at once. Real Realm requires an open write
     * transaction for createAllFromJson and throws without one.
     */
    public void beginTransaction()
    {
    }

    public void commitTransaction()
    {
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz)
    {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Parses the JSON array into clazz objects with Gson, then files each one, and every object
     * reachable through RealmList fields, in its own class's table. For a class with a
     * PrimaryKey, an object replaces the stored one with the same key, and links to the old one
     * are moved to it.
     */
    public <E extends RealmObject> void createAllFromJson(Class<E> clazz, String json)
    {
        List<E> objects = new Gson().fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());

        for (E object : objects)
            file(object);
    }

    List<RealmObject> table(Class<?> clazz)
    {
        return tables.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    /**
     * Removes the objects from their tables and from every RealmList of the stored objects.
     */
    void delete(Collection<?> objects)
    {
        Set<Object> deleted = Collections.newSetFromMap(new IdentityHashMap<>());
        deleted.addAll(objects);

        for (List<RealmObject> table : tables.values())
            table.removeIf(deleted::contains);

        for (List<Object> list : storedLists())
            list.removeIf(deleted::contains);
    }

    private void file(RealmObject object)
    {
        List<RealmObject> table = table(object.getClass());
        Field key = primaryKey(object.getClass());
        int replaced = -1;

        if (key != null) {
            Object keyValue = get(object, key);
            for (int i = 0; i < table.size() && replaced == -1; i++) {
                if (Objects.equals(get(table.get(i), key), keyValue))
                    replaced = i;
            }
        }

        if (replaced == -1) {
            table.add(object);
        } else {
            RealmObject old = table.set(replaced, object);
            for (List<Object> list : storedLists()) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) == old)
                        list.set(i, object);
                }
            }
        }

        for (List<Object> list : realmLists(object)) {
            for (int i = 0; i < list.size(); i++)
                file((RealmObject) list.get(i));
        }
    }

    private List<List<Object>> storedLists()
    {
        List<List<Object>> lists = new ArrayList<>();
        for (List<RealmObject> table : tables.values()) {
            for (RealmObject object : table)
                lists.addAll(realmLists(object));
        }
        return lists;
    }

    @SuppressWarnings("unchecked")
    private static List<List<Object>> realmLists(RealmObject object)
    {
        List<List<Object>> lists = new ArrayList<>();
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (RealmList.class.isAssignableFrom(field.getType())) {
                    Object list = get(object, field);
                    if (list != null)
                        lists.add((List<Object>) list);
                }
            }
        }
        return lists;
    }

    private static Field primaryKey(Class<?> clazz)
    {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class))
                    return field;
            }
        }
        return null;
    }

    /**
     * The declared field with this name in clazz or a superclass.
     */
    static Field field(Class<?> clazz, String name)
    {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("No field '" + name + "' in " + clazz.getSimpleName());
    }

    static Object get(Object object, Field field)
    {
        try {
            field.setAccessible(true);
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
