// Stand-in for Realm Java (io.realm, the API before 2.0), written for this project: no registry here
// serves Realm and its native library does not run on a JVM. The Realm and the row a proxy is bound to; Realm sets them when it hands the proxy out.
package io.realm;

import io.realm.internal.Row;

public final class ProxyState<E extends RealmModel> {

    private BaseRealm realm;
    private Row row;

    public ProxyState(Class<? extends RealmModel> clazzName, E model) {
    }

    public BaseRealm getRealm$realm() {
        return realm;
    }

    public void setRealm$realm(BaseRealm realm) {
        this.realm = realm;
    }

    public Row getRow$realm() {
        return row;
    }

    public void setRow$realm(Row row) {
        this.row = row;
    }
}
