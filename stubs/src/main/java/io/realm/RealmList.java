// Stand-in for Realm Java (io.realm, the API before 2.0), written for this project: no registry here
// serves Realm and its native library does not run on a JVM. A list of model objects. Unmanaged (new RealmList()) it is a plain
// list; managed (a proxy's list field) it is the row's link list, whose elements come out as proxies,
// and adding an unmanaged object copies it into the Realm first.
package io.realm;

import io.realm.internal.LinkView;
import io.realm.internal.RealmObjectProxy;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmList<E extends RealmModel> extends AbstractList<E> {

    private final Class<E> clazz;
    private final LinkView view;
    private final BaseRealm realm;
    private final List<E> unmanagedList;

    public RealmList() {
        this.clazz = null;
        this.view = null;
        this.realm = null;
        this.unmanagedList = new ArrayList<E>();
    }

    RealmList(Class<E> clazz, LinkView linkView, BaseRealm realm) {
        this.clazz = clazz;
        this.view = linkView;
        this.realm = realm;
        this.unmanagedList = null;
    }

    @Override
    public boolean add(E object) {
        if (realm == null) {
            return unmanagedList.add(object);
        }
        realm.checkIfValid();
        E managed = copyToRealmIfNeeded(object);
        view.add(((RealmObjectProxy) managed).realmGet$proxyState().getRow$realm().getIndex());
        modCount++;
        return true;
    }

    @Override
    public E get(int location) {
        if (realm == null) {
            return unmanagedList.get(location);
        }
        realm.checkIfValid();
        return realm.get(clazz, view.getTargetRowIndex(location));
    }

    @Override
    public int size() {
        if (realm == null) {
            return unmanagedList.size();
        }
        realm.checkIfValid();
        return (int) view.size();
    }

    /** Managed, only the links go: the objects stay in the Realm. */
    @Override
    public void clear() {
        if (realm == null) {
            unmanagedList.clear();
            return;
        }
        realm.checkIfValid();
        view.clear();
        modCount++;
    }

    private E copyToRealmIfNeeded(E object) {
        if (object instanceof RealmObjectProxy) {
            if (!RealmObject.isValid(object)) {
                throw new IllegalArgumentException("The object is not valid, so it cannot be added to the RealmList.");
            }
            if (((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != realm) {
                throw new IllegalArgumentException("Cannot copy an object from another Realm instance.");
            }
            return object;
        }
        return ((Realm) realm).copyToRealm(object);
    }
}
