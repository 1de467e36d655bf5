// Stand-in for Realm Java (io.realm, the API before 2.0), written for this project: no registry here
// serves Realm and its native library does not run on a JVM. The conditions of a RealmQuery on one
// table, matched row by row (all of them must hold).
package io.realm.internal;

import java.util.ArrayList;
import java.util.List;

public class TableQuery {

    private final Table table;
    private final List<Long> columns = new ArrayList<Long>();
    private final List<Object> values = new ArrayList<Object>();
    private final List<Boolean> lessThan = new ArrayList<Boolean>();

    TableQuery(Table table) {
        this.table = table;
    }

    /** The value is a Long for INTEGER columns, a String (or null) for STRING ones. */
    public TableQuery equalTo(long columnIndex, Object value) {
        return add(columnIndex, value, false);
    }

    public TableQuery lessThan(long columnIndex, long value) {
        return add(columnIndex, value, true);
    }

    private TableQuery add(long columnIndex, Object value, boolean less) {
        columns.add(columnIndex);
        values.add(value);
        lessThan.add(less);
        return this;
    }

    /** The first matching row, or -1. */
    public long find() {
        List<Long> found = find(true);
        return found.isEmpty() ? -1 : found.get(0);
    }

    public List<Long> findAll() {
        return find(false);
    }

    private List<Long> find(boolean firstOnly) {
        List<Long> found = new ArrayList<Long>();
        synchronized (table.group) {
            for (int r = 0; r < table.rows.size(); r++) {
                Object[] cells = table.rows.get(r);
                if (cells != null && matches(cells)) {
                    found.add((long) r);
                    if (firstOnly) {
                        break;
                    }
                }
            }
        }
        return found;
    }

    private boolean matches(Object[] cells) {
        for (int i = 0; i < columns.size(); i++) {
            Object cell = cells[columns.get(i).intValue()];
            Object value = values.get(i);
            boolean match = lessThan.get(i)
                    ? (Long) cell < (Long) value
                    : value == null ? cell == null : value.equals(cell);
            if (!match) {
                return false;
            }
        }
        return true;
    }
}
