/*
 * Maps a RealmBatteryStat onto a row of class_RealmBatteryStat, which has three integer columns.
 * initTable and validateTable set up or check that table, and the ColumnInfo built during
 * validation gives the proxy its column indices. Each getter and setter checks the Realm, then
 * reads or writes the row held in ProxyState. Objects enter a Realm through the two JSON readers,
 * which always add a new row, or through copyOrUpdate and copy. createDetachedCopy goes the other
 * way, filling a plain RealmBatteryStat from a managed one and using a depth-aware cache shared
 * across one detach call.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import it.h3g.myphone.realm.RealmBatteryStat;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Managed proxy for RealmBatteryStat. Getters and setters read and write the table row directly,
 * and every access first checks that the Realm is still valid.
 */
public class RealmBatteryStatRealmProxy extends RealmBatteryStat
    implements RealmObjectProxy, RealmBatteryStatRealmProxyInterface {

    /**
     * Column indices are looked up by name once and then used for all row access.
     */
    static final class RealmBatteryStatColumnInfo extends ColumnInfo {

        /**
         * Final column positions, resolved by field name when validateTable builds this object.
         */
        public final long batteryLevelIndex;
        public final long minutesLeftIndex;
        public final long atTimeMillisecondsIndex;

        RealmBatteryStatColumnInfo(String path, Table table) {
            // Initial capacity of three, one entry per field.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(3);
            this.batteryLevelIndex = getValidColumnIndex(path, table, "RealmBatteryStat", "batteryLevel");
            // Long.valueOf boxes the index for the map, while the field keeps the primitive value.
            indicesMap.put("batteryLevel", Long.valueOf(this.batteryLevelIndex));
            this.minutesLeftIndex = getValidColumnIndex(path, table, "RealmBatteryStat", "minutesLeft");
            indicesMap.put("minutesLeft", Long.valueOf(this.minutesLeftIndex));
            this.atTimeMillisecondsIndex = getValidColumnIndex(path, table, "RealmBatteryStat", "atTimeMilliseconds");
            indicesMap.put("atTimeMilliseconds", Long.valueOf(this.atTimeMillisecondsIndex));

            // Hands the name-to-index map to the ColumnInfo base class.
            setIndicesMap(indicesMap);
        }
    }

    private final RealmBatteryStatColumnInfo columnInfo;
    private final ProxyState proxyState;

    /**
     * Package-private, so proxies are made from io.realm code such as the mediator's newInstance.
     * The cast expects the object that validateTable returned.
     */
    RealmBatteryStatRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (RealmBatteryStatColumnInfo) columnInfo;
        this.proxyState = new ProxyState<RealmBatteryStat>(RealmBatteryStat.class, this);
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$batteryLevel() {
        proxyState.getRealm$realm().checkIfValid();
        // The value is stored as a 64-bit integer; the setter only writes int values.
        return (int) proxyState.getRow$realm().getLong(columnInfo.batteryLevelIndex);
    }

    @Override
    public void realmSet$batteryLevel(int value) {
        proxyState.getRealm$realm().checkIfValid();
        // The int widens to long unchanged; for example, 87 is stored as 87L.
        proxyState.getRow$realm().setLong(columnInfo.batteryLevelIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$minutesLeft() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.minutesLeftIndex);
    }

    @Override
    public void realmSet$minutesLeft(int value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.minutesLeftIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public long realmGet$atTimeMilliseconds() {
        proxyState.getRealm$realm().checkIfValid();
        // No narrowing cast here: atTimeMilliseconds keeps the full 64-bit value.
        return (long) proxyState.getRow$realm().getLong(columnInfo.atTimeMillisecondsIndex);
    }

    @Override
    public void realmSet$atTimeMilliseconds(long value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.atTimeMillisecondsIndex, value);
    }

    /**
     * Creates the three non-nullable integer columns only when the table is missing. An existing
     * table is returned without checking its columns; validateTable does that.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_RealmBatteryStat")) {
            Table table = transaction.getTable("class_RealmBatteryStat");
            table.addColumn(RealmFieldType.INTEGER, "batteryLevel", false);
            table.addColumn(RealmFieldType.INTEGER, "minutesLeft", false);
            table.addColumn(RealmFieldType.INTEGER, "atTimeMilliseconds", false);
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_RealmBatteryStat");
    }

    /**
     * Checks, in order: table exists, exactly 3 columns, then for each field presence, INTEGER
     * type and non-nullable. Any mismatch throws RealmMigrationNeededException with the file path.
     */
    public static RealmBatteryStatColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_RealmBatteryStat")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The RealmBatteryStat class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_RealmBatteryStat");
        // Example: a file with a fourth column added fails here with "expected 3 but was 4" before
        // any field is checked.
        if (table.getColumnCount() != 3) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 3 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Reads exactly columns 0 to 2, which the count check has just confirmed exist.
        for (long i = 0; i < 3; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Built before the nullability checks, which need its indices.
        final RealmBatteryStatColumnInfo columnInfo = new RealmBatteryStatColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("batteryLevel")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'batteryLevel' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("batteryLevel") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'batteryLevel' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.batteryLevelIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'batteryLevel' does support null values in the existing Realm file. Use corresponding boxed type for field 'batteryLevel' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("minutesLeft")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'minutesLeft' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("minutesLeft") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'minutesLeft' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.minutesLeftIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'minutesLeft' does support null values in the existing Realm file. Use corresponding boxed type for field 'minutesLeft' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("atTimeMilliseconds")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'atTimeMilliseconds' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("atTimeMilliseconds") != RealmFieldType.INTEGER) {
            // int and long fields share the INTEGER column type, so only the error message differs
            // from the int checks.
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'atTimeMilliseconds' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.atTimeMillisecondsIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'atTimeMilliseconds' does support null values in the existing Realm file. Use corresponding boxed type for field 'atTimeMilliseconds' or migrate using RealmObjectSchema.setNullable().");
        }
        return columnInfo;
    }

    public static String getTableName() {
        return "class_RealmBatteryStat";
    }

    /**
     * Always creates a new row. Keys missing from the JSON leave that field at its default. An
     * explicit null throws after the row already exists.
     */
    @SuppressWarnings("cast")
    public static RealmBatteryStat createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        final RealmBatteryStat obj = realm.createObject(RealmBatteryStat.class);
        if (json.has("batteryLevel")) {
            if (json.isNull("batteryLevel")) {
                throw new IllegalArgumentException("Trying to set non-nullable field batteryLevel to null.");
            } else {
                ((RealmBatteryStatRealmProxyInterface) obj).realmSet$batteryLevel((int) json.getInt("batteryLevel"));
            }
        }
        if (json.has("minutesLeft")) {
            if (json.isNull("minutesLeft")) {
                throw new IllegalArgumentException("Trying to set non-nullable field minutesLeft to null.");
            } else {
                ((RealmBatteryStatRealmProxyInterface) obj).realmSet$minutesLeft((int) json.getInt("minutesLeft"));
            }
        }
        if (json.has("atTimeMilliseconds")) {
            if (json.isNull("atTimeMilliseconds")) {
                throw new IllegalArgumentException("Trying to set non-nullable field atTimeMilliseconds to null.");
            } else {
                ((RealmBatteryStatRealmProxyInterface) obj).realmSet$atTimeMilliseconds((long) json.getLong("atTimeMilliseconds"));
            }
        }
        return obj;
    }

    @SuppressWarnings("cast")
    public static RealmBatteryStat createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        final RealmBatteryStat obj = realm.createObject(RealmBatteryStat.class);
        // The reader must sit at the start of a JSON object; after endObject it sits just past
        // that object.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("batteryLevel")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null token is consumed before throwing, which leaves the reader past
                    // this value.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field batteryLevel to null.");
                } else {
                    ((RealmBatteryStatRealmProxyInterface) obj).realmSet$batteryLevel((int) reader.nextInt());
                }
            } else if (name.equals("minutesLeft")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field minutesLeft to null.");
                } else {
                    ((RealmBatteryStatRealmProxyInterface) obj).realmSet$minutesLeft((int) reader.nextInt());
                }
            } else if (name.equals("atTimeMilliseconds")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field atTimeMilliseconds to null.");
                } else {
                    ((RealmBatteryStatRealmProxyInterface) obj).realmSet$atTimeMilliseconds((long) reader.nextLong());
                }
            } else {
                // Unknown keys are skipped together with their whole value, including nested
                // objects or arrays.
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * Returns the object itself if it already belongs to a Realm with the same path. Objects from
     * another thread throw. Unmanaged objects and objects from other paths are copied.
     */
    public static RealmBatteryStat copyOrUpdate(Realm realm, RealmBatteryStat object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // Only proxies can belong to a Realm. A proxy with no Realm is treated like an unmanaged
        // object and is copied.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null) {
            final BaseRealm otherRealm = ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm();
            if (otherRealm.threadId != realm.threadId) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
            }
            // Example: a managed object from this file on this thread is returned as is, and no
            // new row is made.
            if (otherRealm.getPath().equals(realm.getPath())) {
                return object;
            }
        }
        return copy(realm, object, update, cache);
    }

    public static RealmBatteryStat copy(Realm realm, RealmBatteryStat newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        final RealmBatteryStat realmObject = realm.createObject(RealmBatteryStat.class);
        // Keyed by the source object, so a caller copying several objects with one cache can find
        // this row again.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((RealmBatteryStatRealmProxyInterface) realmObject).realmSet$batteryLevel(((RealmBatteryStatRealmProxyInterface) newObject).realmGet$batteryLevel());
        ((RealmBatteryStatRealmProxyInterface) realmObject).realmSet$minutesLeft(((RealmBatteryStatRealmProxyInterface) newObject).realmGet$minutesLeft());
        ((RealmBatteryStatRealmProxyInterface) realmObject).realmSet$atTimeMilliseconds(((RealmBatteryStatRealmProxyInterface) newObject).realmGet$atTimeMilliseconds());
        return realmObject;
    }

    /**
     * Returns null beyond maxDepth or for null input. A cached copy is returned as is unless it is
     * now reached at a shallower depth, in which case it is refilled.
     */
    public static RealmBatteryStat createDetachedCopy(RealmBatteryStat realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        RealmBatteryStat unmanagedObject;
        // Example: with maxDepth 0, the top object at depth 0 is copied and anything reached at
        // depth 1 returns null.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        if (cachedObject != null) {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (RealmBatteryStat)cachedObject.object;
            }
            unmanagedObject = (RealmBatteryStat) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        } else {
            unmanagedObject = new RealmBatteryStat();
            // A new cache entry records the depth at which the object was first reached.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        }
        ((RealmBatteryStatRealmProxyInterface) unmanagedObject).realmSet$batteryLevel(((RealmBatteryStatRealmProxyInterface) realmObject).realmGet$batteryLevel());
        ((RealmBatteryStatRealmProxyInterface) unmanagedObject).realmSet$minutesLeft(((RealmBatteryStatRealmProxyInterface) realmObject).realmGet$minutesLeft());
        ((RealmBatteryStatRealmProxyInterface) unmanagedObject).realmSet$atTimeMilliseconds(((RealmBatteryStatRealmProxyInterface) realmObject).realmGet$atTimeMilliseconds());
        return unmanagedObject;
    }

    @Override
    public ProxyState realmGet$proxyState() {
        return proxyState;
    }

}
