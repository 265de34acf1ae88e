/*
 * Stand-in for Realm's RealmObject (see Realm.java in this folder): the base of the app's models.
 */
package io.realm;

public abstract class RealmObject {

    /** The store that holds this object; null while it is not stored. */
    Realm realm;

    public final void deleteFromRealm() {
        if (realm == null) {
            throw new IllegalStateException("The object is not stored in a Realm");
        }
        realm.remove(this);
    }
}
