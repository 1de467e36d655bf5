// Stand-in for Realm Java (io.realm, the API before 2.0), written for this project: no registry here
// serves Realm and its native library does not run on a JVM. Implemented by the generated proxies
// (io.realm.XRealmProxy): a managed object, bound to a Realm and a row through its ProxyState.
package io.realm.internal;

import io.realm.ProxyState;
import io.realm.RealmModel;

public interface RealmObjectProxy {

    ProxyState realmGet$proxyState();

    /** An unmanaged copy made by createDetachedCopy, with the least depth it was reached at. */
    class CacheData<E extends RealmModel> {
        public int minDepth;
        public final E object;

        public CacheData(int minDepth, E object) {
            this.minDepth = minDepth;
            this.object = object;
        }
    }
}
