// Stand-in for Realm Java (io.realm, the API before 2.0), written for this project: no registry here
// serves Realm and its native library does not run on a JVM. Superclass of the models; a model object is unmanaged until a Realm copies it into a row, and its
// proxy subclass (XRealmProxy) is the managed form.
package io.realm;

import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;

public abstract class RealmObject implements RealmModel {

    /**
     * An unmanaged object is always valid; a managed one while its Realm is open and its row is there.
     */
    public static <E extends RealmModel> boolean isValid(E object) {
        if (object instanceof RealmObjectProxy) {
            ProxyState proxyState = ((RealmObjectProxy) object).realmGet$proxyState();
            BaseRealm realm = proxyState.getRealm$realm();
            Row row = proxyState.getRow$realm();
            return realm != null && !realm.closed && row != null && row.isAttached();
        }
        return true;
    }
}
