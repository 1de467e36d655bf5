// Stand-in for Realm Java (io.realm, the API before 2.0), written for this project: no registry here
// serves Realm and its native library does not run on a JVM. Here it is the group of in-memory tables
// of one Realm path, shared by every instance of that path in the process (no file is written), with
// the write lock that lets one transaction at a time change them and the rows to restore if that
// transaction is cancelled.
package io.realm.internal;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class ImplicitTransaction {

    private final String path;
    private final Map<String, Table> tables = new LinkedHashMap<String, Table>();
    private final ReentrantLock writeLock = new ReentrantLock();
    /** While a write is open: each row it changed, as it was before (null for a row it added). */
    private Map<Table, Map<Long, Object[]>> undo;

    public ImplicitTransaction(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public synchronized boolean hasTable(String name) {
        return tables.containsKey(name);
    }

    /** Creates the table if it is missing, which only a write may do. */
    public synchronized Table getTable(String name) {
        Table table = tables.get(name);
        if (table == null) {
            checkWrite();
            table = new Table(this, name);
            tables.put(name, table);
        }
        return table;
    }

    /** Waits while another thread writes, as Realm's beginTransaction does. */
    public void beginWrite() {
        writeLock.lock();
        synchronized (this) {
            undo = new HashMap<Table, Map<Long, Object[]>>();
        }
    }

    public void commitWrite() {
        synchronized (this) {
            undo = null;
        }
        writeLock.unlock();
    }

    /** Puts back every row the write changed; the rows it added become deleted ones. */
    public void rollbackWrite() {
        synchronized (this) {
            for (Map.Entry<Table, Map<Long, Object[]>> changed : undo.entrySet()) {
                changed.getKey().restore(changed.getValue());
            }
            undo = null;
        }
        writeLock.unlock();
    }

    synchronized Iterable<Table> tables() {
        return tables.values();
    }

    void checkWrite() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    /** Keeps the first state of a row within the write; called before each change to it. */
    void remember(Table table, long rowIndex, Object[] cells) {
        Map<Long, Object[]> rows = undo.get(table);
        if (rows == null) {
            rows = new HashMap<Long, Object[]>();
            undo.put(table, rows);
        }
        if (!rows.containsKey(rowIndex)) {
            rows.put(rowIndex, copy(cells));
        }
    }

    @SuppressWarnings("unchecked")
    private static Object[] copy(Object[] cells) {
        if (cells == null) {
            return null;
        }
        Object[] copy = cells.clone();
        for (int i = 0; i < copy.length; i++) {
            if (copy[i] instanceof List) {
                copy[i] = new java.util.ArrayList<Long>((List<Long>) copy[i]);
            }
        }
        return copy;
    }
}
