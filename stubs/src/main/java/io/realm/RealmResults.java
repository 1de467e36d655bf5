// Stand-in for Realm Java (io.realm, the API before 2.0), written for this project: no registry here
// serves Realm and its native library does not run on a JVM. The rows a query found (as they were when it ran).
package io.realm;

import io.realm.internal.Table;

import java.util.List;

public class RealmResults<E extends RealmModel> {

    private final BaseRealm realm;
    private final Table table;
    private final List<Long> rowIndices;

    RealmResults(BaseRealm realm, Table table, List<Long> rowIndices) {
        this.realm = realm;
        this.table = table;
        this.rowIndices = rowIndices;
    }

    /**
     * Deletes the rows from the Realm (inside a transaction), also out of the lists that held them.
     * False when there was none.
     */
    public boolean deleteAllFromRealm() {
        realm.checkIfValid();
        if (rowIndices.isEmpty()) {
            return false;
        }
        for (long rowIndex : rowIndices) {
            table.remove(rowIndex);
        }
        rowIndices.clear();
        return true;
    }
}
