// Stand-in for Realm Java (io.realm, the API before 2.0), written for this project: no registry here
// serves Realm and its native library does not run on a JVM. One row of a Table, the one a proxy is
// bound to: typed reads and writes of its cells (writes only inside a transaction).
package io.realm.internal;

public class Row {

    private final Table table;
    private final long index;

    Row(Table table, long index) {
        this.table = table;
        this.index = index;
    }

    public Table getTable() {
        return table;
    }

    public long getIndex() {
        return index;
    }

    /** False once the row is deleted (or its creation was cancelled). */
    public boolean isAttached() {
        return table.isAttached(index);
    }

    public long getLong(long columnIndex) {
        return (Long) table.get(columnIndex, index);
    }

    public void setLong(long columnIndex, long value) {
        table.set(columnIndex, index, value);
    }

    public float getFloat(long columnIndex) {
        return (Float) table.get(columnIndex, index);
    }

    public void setFloat(long columnIndex, float value) {
        table.set(columnIndex, index, value);
    }

    public boolean getBoolean(long columnIndex) {
        return (Boolean) table.get(columnIndex, index);
    }

    public void setBoolean(long columnIndex, boolean value) {
        table.set(columnIndex, index, value);
    }

    public String getString(long columnIndex) {
        return (String) table.get(columnIndex, index);
    }

    public void setString(long columnIndex, String value) {
        table.set(columnIndex, index, value);
    }

    /** Throws IllegalArgumentException on a column that takes no null (a @Required field). */
    public void setNull(long columnIndex) {
        table.set(columnIndex, index, null);
    }

    public LinkView getLinkList(long columnIndex) {
        return new LinkView(table, index, columnIndex);
    }
}
