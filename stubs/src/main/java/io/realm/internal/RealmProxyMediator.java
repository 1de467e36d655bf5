// Stand-in for Realm Java (io.realm, the API before 2.0), written for this project: no registry here
// serves Realm and its native library does not run on a JVM. What the app's DefaultRealmModuleMediator
// (io.realm) gives Realm: its model classes, and for each the proxy's tables, column indices, new
// proxies and copies into a Realm.
package io.realm.internal;

import io.realm.Realm;
import io.realm.RealmModel;

import java.util.Map;
import java.util.Set;

public abstract class RealmProxyMediator {

    public abstract Set<Class<? extends RealmModel>> getModelClasses();

    public abstract Table createTable(Class<? extends RealmModel> clazz, ImplicitTransaction transaction);

    public abstract ColumnInfo validateTable(Class<? extends RealmModel> clazz, ImplicitTransaction transaction);

    public abstract String getTableName(Class<? extends RealmModel> clazz);

    public abstract <E extends RealmModel> E newInstance(Class<E> clazz, ColumnInfo columnInfo);

    public abstract <E extends RealmModel> E copyOrUpdate(Realm realm, E object, boolean update, Map<RealmModel, RealmObjectProxy> cache);

    protected static RuntimeException getMissingProxyClassException(Class<? extends RealmModel> clazz) {
        return new IllegalArgumentException(clazz + " is not part of the schema for this Realm.");
    }
}
