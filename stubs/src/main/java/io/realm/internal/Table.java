// Stand-in for Realm Java (io.realm, the API before 2.0), written for this project: no registry here
// serves Realm and its native library does not run on a JVM. An in-memory table: typed columns and
// rows of cells. A deleted row keeps its slot (as null), so the indices of the other rows, which
// proxies and link lists hold, never move.
package io.realm.internal;

import io.realm.RealmFieldType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Table {

    final ImplicitTransaction group;
    private final String name;
    private final List<String> columnNames = new ArrayList<String>();
    private final List<RealmFieldType> columnTypes = new ArrayList<RealmFieldType>();
    private final List<Boolean> columnNullable = new ArrayList<Boolean>();
    private final List<Table> linkTargets = new ArrayList<Table>();
    /** Cells of each row by column; a LIST cell is the list of target row indices. */
    final List<Object[]> rows = new ArrayList<Object[]>();

    Table(ImplicitTransaction group, String name) {
        this.group = group;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Columns are added only to new tables (the proxies' initTable), before any row. */
    public long addColumn(RealmFieldType type, String name, boolean isNullable) {
        return addColumn(type, name, isNullable, null);
    }

    public long addColumnLink(RealmFieldType type, String name, Table table) {
        return addColumn(type, name, false, table);
    }

    private long addColumn(RealmFieldType type, String name, boolean isNullable, Table target) {
        synchronized (group) {
            group.checkWrite();
            columnNames.add(name);
            columnTypes.add(type);
            columnNullable.add(isNullable);
            linkTargets.add(target);
            return columnNames.size() - 1;
        }
    }

    /** None of the project's models has a primary key: the proxies only pass "" (none). */
    public void setPrimaryKey(String field) {
    }

    public long getColumnCount() {
        return columnNames.size();
    }

    public String getColumnName(long columnIndex) {
        return columnNames.get((int) columnIndex);
    }

    public RealmFieldType getColumnType(long columnIndex) {
        return columnTypes.get((int) columnIndex);
    }

    public boolean isColumnNullable(long columnIndex) {
        return columnNullable.get((int) columnIndex);
    }

    public Table getLinkTarget(long columnIndex) {
        return linkTargets.get((int) columnIndex);
    }

    /** -1 when there is no such column. */
    public long getColumnIndex(String columnName) {
        return columnNames.indexOf(columnName);
    }

    public boolean hasSameSchema(Table table) {
        if (!columnNames.equals(table.columnNames) || !columnTypes.equals(table.columnTypes)
                || !columnNullable.equals(table.columnNullable)) {
            return false;
        }
        for (int i = 0; i < linkTargets.size(); i++) {
            Table target = linkTargets.get(i);
            Table other = table.linkTargets.get(i);
            if (target != null ? other == null || !target.getName().equals(other.getName()) : other != null) {
                return false;
            }
        }
        return true;
    }

    public TableQuery where() {
        return new TableQuery(this);
    }

    /** Adds a row with the default of each column: 0, false, "" (null where nullable), no links. */
    public long addEmptyRow() {
        synchronized (group) {
            group.checkWrite();
            Object[] cells = new Object[columnNames.size()];
            for (int i = 0; i < cells.length; i++) {
                switch (columnTypes.get(i)) {
                    case INTEGER: cells[i] = 0L; break;
                    case FLOAT: cells[i] = 0f; break;
                    case BOOLEAN: cells[i] = false; break;
                    case STRING: cells[i] = columnNullable.get(i) ? null : ""; break;
                    case LIST: cells[i] = new ArrayList<Long>(); break;
                }
            }
            rows.add(cells);
            long rowIndex = rows.size() - 1;
            group.remember(this, rowIndex, null);
            return rowIndex;
        }
    }

    public Row getUncheckedRow(long rowIndex) {
        return new Row(this, rowIndex);
    }

    /** Deletes the row and takes it out of every link list that points to it. */
    @SuppressWarnings("unchecked")
    public void remove(long rowIndex) {
        synchronized (group) {
            group.checkWrite();
            cells(rowIndex);
            for (Table table : group.tables()) {
                for (int c = 0; c < table.linkTargets.size(); c++) {
                    if (table.linkTargets.get(c) != this) {
                        continue;
                    }
                    for (int r = 0; r < table.rows.size(); r++) {
                        Object[] cells = table.rows.get(r);
                        if (cells != null && ((List<Long>) cells[c]).contains(rowIndex)) {
                            group.remember(table, r, cells);
                            ((List<Long>) cells[c]).removeAll(Collections.singleton(rowIndex));
                        }
                    }
                }
            }
            group.remember(this, rowIndex, rows.get((int) rowIndex));
            rows.set((int) rowIndex, null);
        }
    }

    // Row access, always under the group's lock.

    boolean isAttached(long rowIndex) {
        synchronized (group) {
            return rowIndex < rows.size() && rows.get((int) rowIndex) != null;
        }
    }

    Object get(long columnIndex, long rowIndex) {
        synchronized (group) {
            return cells(rowIndex)[(int) columnIndex];
        }
    }

    void set(long columnIndex, long rowIndex, Object value) {
        synchronized (group) {
            group.checkWrite();
            Object[] cells = cells(rowIndex);
            if (value == null && !columnNullable.get((int) columnIndex)) {
                throw new IllegalArgumentException("Field '" + getColumnName(columnIndex) + "' of " + name + " does not take null.");
            }
            group.remember(this, rowIndex, cells);
            cells[(int) columnIndex] = value;
        }
    }

    /** The live link list of a row; a change to it must be preceded by changing(rowIndex). */
    @SuppressWarnings("unchecked")
    List<Long> links(long columnIndex, long rowIndex) {
        return (List<Long>) cells(rowIndex)[(int) columnIndex];
    }

    void changing(long rowIndex) {
        group.checkWrite();
        group.remember(this, rowIndex, cells(rowIndex));
    }

    Object[] cells(long rowIndex) {
        Object[] cells = rowIndex < rows.size() ? rows.get((int) rowIndex) : null;
        if (cells == null) {
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted?");
        }
        return cells;
    }

    void restore(Map<Long, Object[]> before) {
        for (Map.Entry<Long, Object[]> row : before.entrySet()) {
            rows.set(row.getKey().intValue(), row.getValue());
        }
    }
}
