package io.realm;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Stand-in for Realm's query builder over the in-memory store. Terms are ANDed; or() joins the
 * previous term and the next one; beginGroup/endGroup make a group that counts as one term. A
 * field path "A.B" goes through the RealmList field A and matches when any element's B does.
 */
public class RealmQuery<E extends RealmObject>
{
    /** The terms of one group level, and whether the next term is ORed with the last one. */
    private static class Group
    {
        final List<Predicate<Object>> terms = new ArrayList<>();
        boolean orPending;
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final Deque<Group> groups = new ArrayDeque<>();

    RealmQuery(Realm realm, Class<E> clazz)
    {
        this.realm = realm;
        this.clazz = clazz;
        groups.push(new Group());
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value)
    {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value)
    {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, String value)
    {
        return equalTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing)
    {
        // equalsIgnoreCase folds letters of every script, while Realm's case-insensitive match
        // covers Latin-1 letters only.
        if (casing == Case.INSENSITIVE)
            return add(fieldName, v -> v == null || value == null ? v == value : ((String) v).equalsIgnoreCase(value));

        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value)
    {
        return add(fieldName, v -> !Objects.equals(v, value));
    }

    public RealmQuery<E> beginGroup()
    {
        groups.push(new Group());
        return this;
    }

    public RealmQuery<E> or()
    {
        groups.peek().orPending = true;
        return this;
    }

    public RealmQuery<E> endGroup()
    {
        List<Predicate<Object>> terms = groups.pop().terms;
        return add(o -> all(terms, o));
    }

    /**
     * Matches are copied into a fixed list now; Realm's findAll gives live results that follow
     * later writes.
     */
    public RealmResults<E> findAll()
    {
        List<E> found = new ArrayList<>();
        for (RealmObject object : realm.table(clazz)) {
            if (all(groups.peekLast().terms, object))
                found.add(clazz.cast(object));
        }
        return new RealmResults<>(realm, found);
    }

    public E findFirst()
    {
        for (RealmObject object : realm.table(clazz)) {
            if (all(groups.peekLast().terms, object))
                return clazz.cast(object);
        }
        return null;
    }

    /**
     * A term on a field path: true when any value the path reaches passes the test.
     */
    private RealmQuery<E> add(String path, Predicate<Object> test)
    {
        List<Field> fields = resolve(path);
        return add(o -> {
            List<Object> values = new ArrayList<>();
            collect(o, fields, 0, values);
            return values.stream().anyMatch(test);
        });
    }

    private RealmQuery<E> add(Predicate<Object> term)
    {
        Group group = groups.peek();
        if (group.orPending && !group.terms.isEmpty()) {
            Predicate<Object> previous = group.terms.remove(group.terms.size() - 1);
            group.terms.add(previous.or(term));
        } else {
            group.terms.add(term);
        }
        group.orPending = false;
        return this;
    }

    private static boolean all(List<Predicate<Object>> terms, Object object)
    {
        for (Predicate<Object> term : terms) {
            if (!term.test(object))
                return false;
        }
        return true;
    }

    /**
     * The fields along a dotted path; after a RealmList field the path goes on in its element
     * class.
     */
    private List<Field> resolve(String path)
    {
        List<Field> fields = new ArrayList<>();
        Class<?> type = clazz;
        for (String name : path.split("\\.")) {
            Field field = Realm.field(type, name);
            fields.add(field);
            type = RealmList.class.isAssignableFrom(field.getType())
                    ? (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0]
                    : field.getType();
        }
        return fields;
    }

    private static void collect(Object object, List<Field> fields, int index, List<Object> values)
    {
        Object value = Realm.get(object, fields.get(index));

        if (index == fields.size() - 1)
            values.add(value);
        else if (value instanceof List)
            for (Object element : (List<?>) value)
                collect(element, fields, index + 1, values);
        else if (value != null)
            collect(value, fields, index + 1, values);
    }
}
