/*
 * Maps a RealmAndroidProcess object onto a row of the class_RealmAndroidProcess table. The
 * mediator calls initTable to create that table, and validateTable to check an existing one and
 * build the column index lookup. It then calls the constructor with that lookup to make a proxy
 * whose getters and setters work on the row held by ProxyState. The realmProcessStates field is a
 * link list into class_RealmProcessStats, so table setup, validation and copying all reach into
 * that second table. copyOrUpdate and copy move an object into a Realm, sharing a cache map so
 * that a list element reached twice is copied only once.
 */
package io.realm;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.LinkView;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import it.h3g.myphone.realm.RealmAndroidProcess;
import it.h3g.myphone.realm.RealmProcessStats;

import java.util.HashMap;
import java.util.Map;

/**
 * Managed proxy for RealmAndroidProcess. Getters and setters read and write the table row
 * directly, and every access first checks that the Realm is still valid.
 */
public class RealmAndroidProcessRealmProxy extends RealmAndroidProcess
    implements RealmObjectProxy, RealmAndroidProcessRealmProxyInterface {

    /**
     * Resolves each column index by name once, so accessors never depend on the column order.
     */
    static final class RealmAndroidProcessColumnInfo extends ColumnInfo {

        /**
         * Final and set once in the constructor, so a proxy keeps the indices of the table it was
         * validated against.
         */
        public final long nameIndex;
        public final long packageNameIndex;
        public final long cpu_p_avg_totalIndex;
        public final long is_rx_bytes_supportedIndex;
        public final long realmProcessStatesIndex;
        public final long cpu_p_avg_24hIndex;

        /**
         * Makes one getValidColumnIndex call per field, in field order, passing the file path, the
         * table, the class name and the field name.
         */
        RealmAndroidProcessColumnInfo(String path, Table table) {
            // Initial capacity of six, one entry per field.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(6);
            this.nameIndex = getValidColumnIndex(path, table, "RealmAndroidProcess", "name");
            indicesMap.put("name", this.nameIndex);
            this.packageNameIndex = getValidColumnIndex(path, table, "RealmAndroidProcess", "packageName");
            indicesMap.put("packageName", this.packageNameIndex);
            this.cpu_p_avg_totalIndex = getValidColumnIndex(path, table, "RealmAndroidProcess", "cpu_p_avg_total");
            indicesMap.put("cpu_p_avg_total", this.cpu_p_avg_totalIndex);
            this.is_rx_bytes_supportedIndex = getValidColumnIndex(path, table, "RealmAndroidProcess", "is_rx_bytes_supported");
            indicesMap.put("is_rx_bytes_supported", this.is_rx_bytes_supportedIndex);
            this.realmProcessStatesIndex = getValidColumnIndex(path, table, "RealmAndroidProcess", "realmProcessStates");
            indicesMap.put("realmProcessStates", this.realmProcessStatesIndex);
            this.cpu_p_avg_24hIndex = getValidColumnIndex(path, table, "RealmAndroidProcess", "cpu_p_avg_24h");
            indicesMap.put("cpu_p_avg_24h", this.cpu_p_avg_24hIndex);

            // The map holds the same six indices keyed by field name, for code that looks columns
            // up by name rather than through these fields.
            setIndicesMap(indicesMap);
        }
    }

    private final RealmAndroidProcessColumnInfo columnInfo;
    /**
     * Built from the model class and this proxy; every accessor reaches both the Realm and the row
     * through it.
     */
    private final ProxyState proxyState;
    /**
     * Null until the first realmGet$realmProcessStates call fills it.
     */
    private RealmList<RealmProcessStats> realmProcessStatesRealmList;

    RealmAndroidProcessRealmProxy(ColumnInfo columnInfo) {
        // The cast throws ClassCastException if columnInfo came from another model's
        // validateTable.
        this.columnInfo = (RealmAndroidProcessColumnInfo) columnInfo;
        this.proxyState = new ProxyState<RealmAndroidProcess>(RealmAndroidProcess.class, this);
    }

    @SuppressWarnings("cast")
    public String realmGet$name() {
        // Validity is checked before the row is touched, so a closed Realm fails here and never
        // reaches the row read.
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.nameIndex);
    }

    /**
     * The column is required (@Required): null reaches setNull, which refuses it.
     */
    public void realmSet$name(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.nameIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.nameIndex, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$packageName() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.packageNameIndex);
    }

    /**
     * packageName is the one nullable column (initTable creates it with nullable true), so null is
     * stored as a real null here.
     */
    public void realmSet$packageName(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.packageNameIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.packageNameIndex, value);
    }

    @SuppressWarnings("cast")
    public float realmGet$cpu_p_avg_total() {
        proxyState.getRealm$realm().checkIfValid();
        return (float) proxyState.getRow$realm().getFloat(columnInfo.cpu_p_avg_totalIndex);
    }

    public void realmSet$cpu_p_avg_total(float value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setFloat(columnInfo.cpu_p_avg_totalIndex, value);
    }

    @SuppressWarnings("cast")
    public boolean realmGet$is_rx_bytes_supported() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.is_rx_bytes_supportedIndex);
    }

    public void realmSet$is_rx_bytes_supported(boolean value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.is_rx_bytes_supportedIndex, value);
    }

    /**
     * Built once per proxy and returned on every later call, so all callers share one RealmList
     * instance.
     */
    public RealmList<RealmProcessStats> realmGet$realmProcessStates() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (realmProcessStatesRealmList != null) {
            return realmProcessStatesRealmList;
        } else {
            LinkView linkView = proxyState.getRow$realm().getLinkList(columnInfo.realmProcessStatesIndex);
            realmProcessStatesRealmList = new RealmList<RealmProcessStats>(RealmProcessStats.class, linkView, proxyState.getRealm$realm());
            return realmProcessStatesRealmList;
        }
    }

    /**
     * The links are cleared first, so null empties the list. Every element must already be a
     * valid object of this Realm.
     */
    public void realmSet$realmProcessStates(RealmList<RealmProcessStats> value) {
        proxyState.getRealm$realm().checkIfValid();
        // The links are read fresh from the row, not from the cached list.
        LinkView links = proxyState.getRow$realm().getLinkList(columnInfo.realmProcessStatesIndex);
        links.clear();
        if (value == null) {
            return;
        }
        for (RealmModel linkedObject : (RealmList<? extends RealmModel>) value) {
            // Objects whose row is no longer valid are refused before their row index is taken.
            if (!(RealmObject.isValid(linkedObject))) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
            // Realm instances are compared by identity, so an element from a second instance open
            // on the same file is also refused.
            if (((RealmObjectProxy)linkedObject).realmGet$proxyState().getRealm$realm() != proxyState.getRealm$realm()) {
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
            // Only the row index of the element is stored, and the link points into
            // class_RealmProcessStats.
            links.add(((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    @SuppressWarnings("cast")
    public float realmGet$cpu_p_avg_24h() {
        proxyState.getRealm$realm().checkIfValid();
        return (float) proxyState.getRow$realm().getFloat(columnInfo.cpu_p_avg_24hIndex);
    }

    public void realmSet$cpu_p_avg_24h(float value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setFloat(columnInfo.cpu_p_avg_24hIndex, value);
    }

    /**
     * A table that already exists is returned unchanged. The link target table is created first,
     * since a link column must point at an existing table.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        // getTable is called only after hasTable reports the table missing, and here it yields a
        // new empty table that then gets its six columns.
        if (!transaction.hasTable("class_RealmAndroidProcess")) {
            Table table = transaction.getTable("class_RealmAndroidProcess");
            // The third argument is nullability: only packageName is created nullable.
            table.addColumn(RealmFieldType.STRING, "name", false);
            table.addColumn(RealmFieldType.STRING, "packageName", true);
            table.addColumn(RealmFieldType.FLOAT, "cpu_p_avg_total", false);
            table.addColumn(RealmFieldType.BOOLEAN, "is_rx_bytes_supported", false);
            // The target table is created only when it is absent, so an existing
            // class_RealmProcessStats is left as it is.
            if (!transaction.hasTable("class_RealmProcessStats")) {
                RealmProcessStatsRealmProxy.initTable(transaction);
            }
            table.addColumnLink(RealmFieldType.LIST, "realmProcessStates", transaction.getTable("class_RealmProcessStats"));
            table.addColumn(RealmFieldType.FLOAT, "cpu_p_avg_24h", false);
            table.setPrimaryKey("");
            return table;
        }
        // An existing table comes back without any column checks; validateTable does those.
        return transaction.getTable("class_RealmAndroidProcess");
    }

    /**
     * The checks run in field order and stop at the first mismatch with a
     * RealmMigrationNeededException.
     */
    public static RealmAndroidProcessColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_RealmAndroidProcess")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The RealmAndroidProcess class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_RealmAndroidProcess");
        // Checking the count first means the loop below reads exactly columns 0 to 5.
        if (table.getColumnCount() != 6) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 6 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Builds a name-to-type map so the field checks below do not depend on column order.
        for (long i = 0; i < 6; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // The indices are resolved before the per-field checks, because the nullability checks
        // need them.
        final RealmAndroidProcessColumnInfo columnInfo = new RealmAndroidProcessColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("name")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'name' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("name") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'name' in existing Realm file.");
        }
        // @Required: the column must not take null.
        if (table.isColumnNullable(columnInfo.nameIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'name' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'name' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("packageName")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'packageName' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("packageName") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'packageName' in existing Realm file.");
        }
        // This is the opposite rule to name: packageName is a nullable String, so a non-nullable
        // column fails here.
        if (!table.isColumnNullable(columnInfo.packageNameIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'packageName' is required. Either set @Required to field 'packageName' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("cpu_p_avg_total")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'cpu_p_avg_total' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("cpu_p_avg_total") != RealmFieldType.FLOAT) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'float' for field 'cpu_p_avg_total' in existing Realm file.");
        }
        // Primitive float and boolean fields need non-nullable columns.
        if (table.isColumnNullable(columnInfo.cpu_p_avg_totalIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'cpu_p_avg_total' does support null values in the existing Realm file. Use corresponding boxed type for field 'cpu_p_avg_total' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("is_rx_bytes_supported")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'is_rx_bytes_supported' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("is_rx_bytes_supported") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'is_rx_bytes_supported' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.is_rx_bytes_supportedIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'is_rx_bytes_supported' does support null values in the existing Realm file. Use corresponding boxed type for field 'is_rx_bytes_supported' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("realmProcessStates")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'realmProcessStates'");
        }
        if (columnTypes.get("realmProcessStates") != RealmFieldType.LIST) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'RealmProcessStats' for field 'realmProcessStates'");
        }
        // Beyond the LIST type, the linked table must exist, and the link column must point at a
        // table with the same schema as class_RealmProcessStats.
        if (!transaction.hasTable("class_RealmProcessStats")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_RealmProcessStats' for field 'realmProcessStates'");
        }
        Table table_4 = transaction.getTable("class_RealmProcessStats");
        if (!table.getLinkTarget(columnInfo.realmProcessStatesIndex).hasSameSchema(table_4)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmList type for field 'realmProcessStates': '" + table.getLinkTarget(columnInfo.realmProcessStatesIndex).getName() + "' expected - was '" + table_4.getName() + "'");
        }
        if (!columnTypes.containsKey("cpu_p_avg_24h")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'cpu_p_avg_24h' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("cpu_p_avg_24h") != RealmFieldType.FLOAT) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'float' for field 'cpu_p_avg_24h' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.cpu_p_avg_24hIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'cpu_p_avg_24h' does support null values in the existing Realm file. Use corresponding boxed type for field 'cpu_p_avg_24h' or migrate using RealmObjectSchema.setNullable().");
        }
        return columnInfo;
    }

    public static String getTableName() {
        return "class_RealmAndroidProcess";
    }

    /**
     * Managed objects from a Realm on another thread are rejected. Objects already managed in a
     * Realm with this path are returned unchanged. Everything else is copied.
     */
    public static RealmAndroidProcess copyOrUpdate(Realm realm, RealmAndroidProcess object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // The thread check comes first, so an object from another thread throws even when its path
        // matches.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        // Example: a managed object from this file on this thread comes back as is. An unmanaged
        // RealmAndroidProcess is not a RealmObjectProxy, so it goes to copy.
        return (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath()))
            ? object
            : copy(realm, object, update, cache);
    }

    /**
     * The copy is cached before its list is walked. A null list on an unmanaged source copies as an
     * empty list; list items already copied in this call are reused.
     */
    public static RealmAndroidProcess copy(Realm realm, RealmAndroidProcess newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // A new row is added on every call; no existing row is looked up first.
        RealmAndroidProcess realmObject = realm.createObject(RealmAndroidProcess.class);
        // Registering the copy before the fields are copied lets later lookups in this same copy
        // pass find it.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((RealmAndroidProcessRealmProxyInterface) realmObject).realmSet$name(((RealmAndroidProcessRealmProxyInterface) newObject).realmGet$name());
        ((RealmAndroidProcessRealmProxyInterface) realmObject).realmSet$packageName(((RealmAndroidProcessRealmProxyInterface) newObject).realmGet$packageName());
        ((RealmAndroidProcessRealmProxyInterface) realmObject).realmSet$cpu_p_avg_total(((RealmAndroidProcessRealmProxyInterface) newObject).realmGet$cpu_p_avg_total());
        ((RealmAndroidProcessRealmProxyInterface) realmObject).realmSet$is_rx_bytes_supported(((RealmAndroidProcessRealmProxyInterface) newObject).realmGet$is_rx_bytes_supported());
        RealmList<RealmProcessStats> realmProcessStatesList = ((RealmAndroidProcessRealmProxyInterface) newObject).realmGet$realmProcessStates();
        if (realmProcessStatesList != null) {
            // The target is the new row's own link list, still empty at this point.
            RealmList<RealmProcessStats> realmProcessStatesRealmList = ((RealmAndroidProcessRealmProxyInterface) realmObject).realmGet$realmProcessStates();
            for (int i = 0; i < realmProcessStatesList.size(); i++) {
                RealmProcessStats realmProcessStatesItem = realmProcessStatesList.get(i);
                // The cache is keyed by the source element. Example: for a source list [a, a], the
                // first a is copied and the second finds that copy, so the new row links the same
                // copied row twice.
                RealmProcessStats cacherealmProcessStates = (RealmProcessStats) cache.get(realmProcessStatesItem);
                if (cacherealmProcessStates != null) {
                    realmProcessStatesRealmList.add(cacherealmProcessStates);
                } else {
                    // Elements not yet copied go through RealmProcessStatsRealmProxy.copyOrUpdate
                    // with the same Realm, update flag and cache.
                    realmProcessStatesRealmList.add(RealmProcessStatsRealmProxy.copyOrUpdate(realm, realmProcessStatesList.get(i), update, cache));
                }
            }
        }
        ((RealmAndroidProcessRealmProxyInterface) realmObject).realmSet$cpu_p_avg_24h(((RealmAndroidProcessRealmProxyInterface) newObject).realmGet$cpu_p_avg_24h());
        return realmObject;
    }

    @Override
    public ProxyState realmGet$proxyState() {
        return proxyState;
    }

}
