/*
 * Stand-in for Realm's RealmResults (see Realm.java in this folder): live results that run their
 * query again on every read, so later inserts and deletes show.
 */
package io.realm;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmQuery<E> query;
    private final String sortField;
    private final Sort sortOrder;

    RealmResults(RealmQuery<E> query, String sortField, Sort sortOrder) {
        this.query = query;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
    }

    @Override
    public E get(int location) {
        return current().get(location);
    }

    @Override
    public int size() {
        return current().size();
    }

    /** Iterates one snapshot of the results, so a loop runs the query once. */
    @Override
    public Iterator<E> iterator() {
        return current().iterator();
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return new RealmResults<>(query, fieldName, sortOrder);
    }

    public boolean deleteAllFromRealm() {
        List<E> all = current();
        for (E object : all) {
            object.deleteFromRealm();
        }
        return !all.isEmpty();
    }

    private List<E> current() {
        List<E> found = query.find();
        if (sortField != null) {
            Collections.sort(found, new Comparator<E>() {
                @SuppressWarnings("unchecked")
                public int compare(E a, E b) {
                    return ((Comparable<Object>) RealmQuery.read(a, sortField)).compareTo(RealmQuery.read(b, sortField));
                }
            });
            if (sortOrder == Sort.DESCENDING) {
                Collections.reverse(found);
            }
        }
        return found;
    }
}
