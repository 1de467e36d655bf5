// Stand-in for Realm Java (io.realm, the API before 2.0), written for this project: no registry here
// serves Realm and its native library does not run on a JVM. What a proxy and a RealmList reach of their Realm: its thread, path and state, and the proxies
// of its rows.
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.util.Map;

public abstract class BaseRealm {

    /** The thread the instance belongs to: it may be used there only. */
    final long threadId;
    final RealmConfiguration configuration;
    /** The tables of the path, shared by every instance of it. */
    final ImplicitTransaction group;
    final Map<Class<? extends RealmModel>, ColumnInfo> columnInfos;
    boolean closed;
    boolean inTransaction;

    BaseRealm(RealmConfiguration configuration, ImplicitTransaction group, Map<Class<? extends RealmModel>, ColumnInfo> columnInfos) {
        this.threadId = Thread.currentThread().getId();
        this.configuration = configuration;
        this.group = group;
        this.columnInfos = columnInfos;
    }

    public String getPath() {
        return configuration.getPath();
    }

    public void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
        if (threadId != Thread.currentThread().getId()) {
            throw new IllegalStateException("Realm access from incorrect thread. Realm objects can only be accessed on the thread they were created.");
        }
    }

    Table getTable(Class<? extends RealmModel> clazz) {
        return group.getTable(RealmConfiguration.getSchemaMediator().getTableName(clazz));
    }

    /** A new proxy bound to the row. */
    <E extends RealmModel> E get(Class<E> clazz, long rowIndex) {
        E result = RealmConfiguration.getSchemaMediator().newInstance(clazz, columnInfos.get(clazz));
        ProxyState proxyState = ((RealmObjectProxy) result).realmGet$proxyState();
        proxyState.setRealm$realm(this);
        proxyState.setRow$realm(getTable(clazz).getUncheckedRow(rowIndex));
        return result;
    }
}
