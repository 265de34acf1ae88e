/*
 * Stand-in for Realm's RealmQuery (see Realm.java in this folder): conditions on fields read by
 * name.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private interface Condition {
        boolean matches(Object object);
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Condition> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> isNull(final String fieldName) {
        conditions.add(new Condition() {
            public boolean matches(Object object) {
                return read(object, fieldName) == null;
            }
        });
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, int value) {
        return equalToValue(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equalToValue(fieldName, value);
    }

    private RealmQuery<E> equalToValue(final String fieldName, final Object value) {
        conditions.add(new Condition() {
            public boolean matches(Object object) {
                // A null value throws NullPointerException here in this stub, unlike Realm, whose
                // equalTo accepts null and matches fields holding null.
                return value.equals(read(object, fieldName));
            }
        });
        return this;
    }

    public E findFirst() {
        List<E> found = find();
        return found.isEmpty() ? null : found.get(0);
    }

    /** Live results: they run this query again each time they are read. */
    public RealmResults<E> findAll() {
        return new RealmResults<>(this, null, null);
    }

    List<E> find() {
        List<E> found = new ArrayList<>();
        for (RealmObject object : realm.objects) {
            if (clazz.isInstance(object) && matchesAll(object)) {
                found.add(clazz.cast(object));
            }
        }
        return found;
    }

    private boolean matchesAll(Object object) {
        for (Condition condition : conditions) {
            if (!condition.matches(object)) {
                return false;
            }
        }
        return true;
    }

    static Object read(Object object, String fieldName) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No field " + fieldName + " in " + object.getClass(), e);
        }
    }
}
