/*
 * Binds RealmProcessStats objects to rows of the table "class_RealmProcessStats". initTable
 * creates the five columns when the table is missing, and validateTable checks an existing table
 * and builds the column index object that the proxy constructor takes. Each proxy instance keeps
 * that index object and a ProxyState, and every getter and setter goes through the Realm and row
 * that the ProxyState holds. copyOrUpdate decides whether an object can be returned as it is or
 * needs copy, which adds a new row and fills it field by field through the interface accessors.
 */
package io.realm;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import it.h3g.myphone.realm.RealmProcessStats;

import java.util.HashMap;
import java.util.Map;

/**
 * Managed proxy for RealmProcessStats. Getters and setters read and write the table row directly,
 * and every access first checks that the Realm is still valid.
 */
public class RealmProcessStatsRealmProxy extends RealmProcessStats
    implements RealmObjectProxy, RealmProcessStatsRealmProxyInterface {

    /**
     * Column indices are looked up by name once and then used for all row access.
     */
    static final class RealmProcessStatsColumnInfo extends ColumnInfo {

        /**
         * Positions of the five columns in the table, fixed in the constructor and read by every
         * accessor instead of looking columns up by name.
         */
        public final long savedAtIndex;
        public final long startTimeIndex;
        public final long rx_bytesIndex;
        public final long cpu_percentageIndex;
        public final long is_rx_bytes_supportedIndex;

        /**
         * Each index comes from getValidColumnIndex with the file path and table name. The same
         * value is also put into a name-to-index map under the field name, so both lookups agree.
         */
        RealmProcessStatsColumnInfo(String path, Table table) {
            // The initial capacity of 5 matches the five stored fields.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(5);
            this.savedAtIndex = getValidColumnIndex(path, table, "RealmProcessStats", "savedAt");
            indicesMap.put("savedAt", Long.valueOf(this.savedAtIndex));
            this.startTimeIndex = getValidColumnIndex(path, table, "RealmProcessStats", "startTime");
            indicesMap.put("startTime", Long.valueOf(this.startTimeIndex));
            this.rx_bytesIndex = getValidColumnIndex(path, table, "RealmProcessStats", "rx_bytes");
            indicesMap.put("rx_bytes", Long.valueOf(this.rx_bytesIndex));
            this.cpu_percentageIndex = getValidColumnIndex(path, table, "RealmProcessStats", "cpu_percentage");
            indicesMap.put("cpu_percentage", Long.valueOf(this.cpu_percentageIndex));
            this.is_rx_bytes_supportedIndex = getValidColumnIndex(path, table, "RealmProcessStats", "is_rx_bytes_supported");
            indicesMap.put("is_rx_bytes_supported", Long.valueOf(this.is_rx_bytes_supportedIndex));

            // The name-to-index map is handed to the ColumnInfo base class only after all five
            // entries are in it.
            setIndicesMap(indicesMap);
        }
    }

    /**
     * Kept as the concrete subclass so the accessors can read the named index fields directly.
     */
    private final RealmProcessStatsColumnInfo columnInfo;
    private final ProxyState proxyState;

    /**
     * The cast throws ClassCastException if the ColumnInfo passed in is not the one built for this
     * class, such as the one validateTable returns. The ProxyState starts from the class and this
     * object. Its Realm and row must be set before any accessor runs, because every accessor calls
     * methods on them.
     */
    RealmProcessStatsRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (RealmProcessStatsColumnInfo) columnInfo;
        this.proxyState = new ProxyState<RealmProcessStats>(RealmProcessStats.class, this);
    }

    @Override
    @SuppressWarnings("cast")
    public long realmGet$savedAt() {
        // checkIfValid runs before the row is read, so a stale Realm is caught here rather than
        // while reading the row.
        proxyState.getRealm$realm().checkIfValid();
        // getLong already returns a long, so the cast changes nothing; the annotation only
        // silences the redundant-cast warning.
        return (long) proxyState.getRow$realm().getLong(columnInfo.savedAtIndex);
    }

    @Override
    public void realmSet$savedAt(long value) {
        proxyState.getRealm$realm().checkIfValid();
        // The value goes straight into the row; the proxy keeps no field copy of its own.
        proxyState.getRow$realm().setLong(columnInfo.savedAtIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public long realmGet$startTime() {
        proxyState.getRealm$realm().checkIfValid();
        return (long) proxyState.getRow$realm().getLong(columnInfo.startTimeIndex);
    }

    @Override
    public void realmSet$startTime(long value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.startTimeIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public long realmGet$rx_bytes() {
        proxyState.getRealm$realm().checkIfValid();
        return (long) proxyState.getRow$realm().getLong(columnInfo.rx_bytesIndex);
    }

    @Override
    public void realmSet$rx_bytes(long value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.rx_bytesIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public float realmGet$cpu_percentage() {
        proxyState.getRealm$realm().checkIfValid();
        // cpu_percentage is read with getFloat because its column was created as FLOAT, matching
        // the type validateTable requires.
        return (float) proxyState.getRow$realm().getFloat(columnInfo.cpu_percentageIndex);
    }

    @Override
    public void realmSet$cpu_percentage(float value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setFloat(columnInfo.cpu_percentageIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public boolean realmGet$is_rx_bytes_supported() {
        proxyState.getRealm$realm().checkIfValid();
        // A BOOLEAN column is read with getBoolean; the column is non-nullable, so there is no
        // null case to map.
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.is_rx_bytes_supportedIndex);
    }

    @Override
    public void realmSet$is_rx_bytes_supported(boolean value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.is_rx_bytes_supportedIndex, value);
    }

    /**
     * Creates the five non-nullable columns only when the table is missing. An existing table is
     * returned without checking its columns; validateTable does that.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        // When hasTable reports the name missing, getTable is relied on to return a table for it,
        // and the columns are then added to that table.
        if (!transaction.hasTable("class_RealmProcessStats")) {
            Table table = transaction.getTable("class_RealmProcessStats");
            // The columns are added in the order savedAt, startTime, rx_bytes, cpu_percentage,
            // is_rx_bytes_supported, which gives them positions 0 to 4. The false argument makes
            // each one non-nullable, as validateTable later requires.
            table.addColumn(RealmFieldType.INTEGER, "savedAt", false);
            table.addColumn(RealmFieldType.INTEGER, "startTime", false);
            table.addColumn(RealmFieldType.INTEGER, "rx_bytes", false);
            table.addColumn(RealmFieldType.FLOAT, "cpu_percentage", false);
            table.addColumn(RealmFieldType.BOOLEAN, "is_rx_bytes_supported", false);
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_RealmProcessStats");
    }

    /**
     * Checks, in order: table exists, exactly 5 columns, then for each field presence, type and
     * non-nullable. Any mismatch throws RealmMigrationNeededException with the file path.
     */
    public static RealmProcessStatsColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_RealmProcessStats")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The RealmProcessStats class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_RealmProcessStats");
        // The count must be exactly 5, so an extra column fails just as a missing one does.
        if (table.getColumnCount() != 5) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 5 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Because the count is exactly 5, this loop records the name and type of every column in
        // the table.
        for (long i = 0; i < 5; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Column info is built before the per-field checks because the nullability checks need the
        // column indices it holds.
        final RealmProcessStatsColumnInfo columnInfo = new RealmProcessStatsColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("savedAt")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'savedAt' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        // A Java long field must be stored as INTEGER; a column of any other type under this name
        // fails.
        if (columnTypes.get("savedAt") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'savedAt' in existing Realm file.");
        }
        // A nullable column is rejected because the primitive long field cannot hold a null read
        // from the row.
        if (table.isColumnNullable(columnInfo.savedAtIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'savedAt' does support null values in the existing Realm file. Use corresponding boxed type for field 'savedAt' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("startTime")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'startTime' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("startTime") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'startTime' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.startTimeIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'startTime' does support null values in the existing Realm file. Use corresponding boxed type for field 'startTime' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("rx_bytes")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'rx_bytes' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("rx_bytes") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'rx_bytes' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.rx_bytesIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'rx_bytes' does support null values in the existing Realm file. Use corresponding boxed type for field 'rx_bytes' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("cpu_percentage")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'cpu_percentage' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        // The Java float field needs a FLOAT column; an INTEGER or DOUBLE column under this name
        // fails.
        if (columnTypes.get("cpu_percentage") != RealmFieldType.FLOAT) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'float' for field 'cpu_percentage' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.cpu_percentageIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'cpu_percentage' does support null values in the existing Realm file. Use corresponding boxed type for field 'cpu_percentage' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("is_rx_bytes_supported")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'is_rx_bytes_supported' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        // Likewise, the primitive boolean field needs a non-nullable BOOLEAN column.
        if (columnTypes.get("is_rx_bytes_supported") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'is_rx_bytes_supported' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.is_rx_bytes_supportedIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'is_rx_bytes_supported' does support null values in the existing Realm file. Use corresponding boxed type for field 'is_rx_bytes_supported' or migrate using RealmObjectSchema.setNullable().");
        }
        // Returned only after all fifteen checks pass; this is the object the proxy constructor
        // expects.
        return columnInfo;
    }

    public static String getTableName() {
        // This is the same string used in initTable and validateTable, so a change here must be
        // made in all three places.
        return "class_RealmProcessStats";
    }

    /**
     * Returns the object itself if it already belongs to a Realm with the same path. Objects from
     * another thread throw. Unmanaged objects and objects from other paths are copied.
     */
    public static RealmProcessStats copyOrUpdate(Realm realm, RealmProcessStats object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // A proxy whose Realm is null is treated like a plain object and falls through to copy.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null) {
            final BaseRealm otherRealm = ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm();
            // The thread check comes before the path check, so an object from another thread
            // throws even when it comes from the same file.
            if (otherRealm.threadId != realm.threadId) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
            }
            if (otherRealm.getPath().equals(realm.getPath())) {
                // The same object is returned, not a copy, and its fields are not rewritten,
                // whatever the update flag says.
                return object;
            }
        }
        return copy(realm, object, update, cache);
    }

    public static RealmProcessStats copy(Realm realm, RealmProcessStats newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // createObject adds a new row every time. Copying the same unmanaged object twice gives
        // two rows, for example two identical entries with the same savedAt.
        final RealmProcessStats realmObject = realm.createObject(RealmProcessStats.class);
        // The cache passed in is only written here, mapping the source object to its new managed
        // copy; copy itself never reads it.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((RealmProcessStatsRealmProxyInterface) realmObject).realmSet$savedAt(((RealmProcessStatsRealmProxyInterface) newObject).realmGet$savedAt());
        ((RealmProcessStatsRealmProxyInterface) realmObject).realmSet$startTime(((RealmProcessStatsRealmProxyInterface) newObject).realmGet$startTime());
        ((RealmProcessStatsRealmProxyInterface) realmObject).realmSet$rx_bytes(((RealmProcessStatsRealmProxyInterface) newObject).realmGet$rx_bytes());
        ((RealmProcessStatsRealmProxyInterface) realmObject).realmSet$cpu_percentage(((RealmProcessStatsRealmProxyInterface) newObject).realmGet$cpu_percentage());
        ((RealmProcessStatsRealmProxyInterface) realmObject).realmSet$is_rx_bytes_supported(((RealmProcessStatsRealmProxyInterface) newObject).realmGet$is_rx_bytes_supported());
        // The managed copy is returned; newObject is left unchanged, so callers must use the
        // returned object to see the stored row.
        return realmObject;
    }

    @Override
    public ProxyState realmGet$proxyState() {
        // copyOrUpdate calls this on other objects to find which Realm they belong to.
        return proxyState;
    }

}
