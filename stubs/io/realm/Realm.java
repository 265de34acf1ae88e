/*
 * Stand-in for Realm's Android library, which ships only Android-ABI native code and needs its
 * Gradle bytecode transformer, so it can't run on the JVM here. It keeps the objects in memory,
 * in the order they were first stored, and offers only what the app calls.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Realm {

    private static Realm defaultInstance;

    final List<RealmObject> objects = new ArrayList<>();
    private boolean inTransaction;
    private int references;

    /** Starts an empty store. */
    public static void init(Context context) {
        defaultInstance = new Realm();
    }

    public static Realm getDefaultInstance() {
        if (defaultInstance == null) {
            throw new IllegalStateException("Realm.init(Context) has not been called");
        }
        defaultInstance.references++;
        return defaultInstance;
    }

    /** Gives back one getDefaultInstance; once all are given back, the instance can't be queried. */
    public void close() {
        references--;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        if (references <= 0) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        inTransaction = true;
    }

    public void commitTransaction() {
        inTransaction = false;
    }

    /** Stores a new object; one with the primary key of a stored object is refused. */
    public <E extends RealmObject> E copyToRealm(E object) {
        checkInTransaction();
        if (indexOfKey(object) >= 0) {
            throw new IllegalArgumentException("Primary key already stored: " + primaryKey(object));
        }
        objects.add(object);
        object.realm = this;
        return object;
    }

    /** Stores the object in place of the stored one with the same primary key, if any. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        int index = indexOfKey(object);
        if (index < 0) {
            return copyToRealm(object);
        }
        objects.set(index, object).realm = null;
        object.realm = this;
        return object;
    }

    void remove(RealmObject object) {
        checkInTransaction();
        objects.remove(object);
        object.realm = null;
    }

    private void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing a Realm needs a write transaction");
        }
    }

    private int indexOfKey(RealmObject object) {
        Object key = primaryKey(object);
        for (int i = 0; i < objects.size(); i++) {
            RealmObject stored = objects.get(i);
            if (stored == object || (key != null && stored.getClass() == object.getClass()
                    && key.equals(primaryKey(stored)))) {
                return i;
            }
        }
        return -1;
    }

    private static Object primaryKey(RealmObject object) {
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return RealmQuery.read(object, field.getName());
            }
        }
        return null;
    }
}
