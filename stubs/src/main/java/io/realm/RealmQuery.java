// Stand-in for Realm Java (io.realm, the API before 2.0), written for this project: no registry here
// serves Realm and its native library does not run on a JVM. A query on one model class: the conditions the code uses, then the
// first match or all of them, as proxies.
package io.realm;

import io.realm.internal.Table;
import io.realm.internal.TableQuery;

public class RealmQuery<E extends RealmModel> {

    private final BaseRealm realm;
    private final Class<E> clazz;
    private final Table table;
    private final TableQuery query;

    RealmQuery(BaseRealm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        this.table = realm.getTable(clazz);
        this.query = table.where();
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        realm.checkIfValid();
        query.equalTo(getColumnIndex(fieldName, RealmFieldType.STRING), value);
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        realm.checkIfValid();
        query.equalTo(getColumnIndex(fieldName, RealmFieldType.INTEGER), value == null ? null : Long.valueOf(value));
        return this;
    }

    public RealmQuery<E> lessThan(String fieldName, long value) {
        realm.checkIfValid();
        query.lessThan(getColumnIndex(fieldName, RealmFieldType.INTEGER), value);
        return this;
    }

    /** The first match, or null. */
    public E findFirst() {
        realm.checkIfValid();
        long rowIndex = query.find();
        return rowIndex == -1 ? null : realm.get(clazz, rowIndex);
    }

    public RealmResults<E> findAll() {
        realm.checkIfValid();
        return new RealmResults<E>(realm, table, query.findAll());
    }

    private long getColumnIndex(String fieldName, RealmFieldType type) {
        long columnIndex = realm.columnInfos.get(clazz).getIndicesMap().get(fieldName);
        if (table.getColumnType(columnIndex) != type) {
            throw new IllegalArgumentException("Field '" + fieldName + "': type mismatch. Was " + table.getColumnType(columnIndex) + ", expected " + type + ".");
        }
        return columnIndex;
    }
}
