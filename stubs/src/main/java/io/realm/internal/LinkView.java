// Stand-in for Realm Java (io.realm, the API before 2.0), written for this project: no registry here
// serves Realm and its native library does not run on a JVM. The link list of one row's LIST column:
// the indices of the rows it points to, in the target table.
package io.realm.internal;

public class LinkView {

    private final Table table;
    private final long rowIndex;
    private final long columnIndex;

    LinkView(Table table, long rowIndex, long columnIndex) {
        this.table = table;
        this.rowIndex = rowIndex;
        this.columnIndex = columnIndex;
    }

    public long size() {
        synchronized (table.group) {
            return table.links(columnIndex, rowIndex).size();
        }
    }

    public long getTargetRowIndex(long pos) {
        synchronized (table.group) {
            return table.links(columnIndex, rowIndex).get((int) pos);
        }
    }

    public void add(long targetRowIndex) {
        synchronized (table.group) {
            table.changing(rowIndex);
            table.links(columnIndex, rowIndex).add(targetRowIndex);
        }
    }

    public void clear() {
        synchronized (table.group) {
            table.changing(rowIndex);
            table.links(columnIndex, rowIndex).clear();
        }
    }
}
