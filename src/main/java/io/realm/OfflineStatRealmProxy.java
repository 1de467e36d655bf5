/*
 * Maps OfflineStat objects to a Realm table named class_OfflineStat that has two non-null integer
 * columns, minutesLeft and batteryLevel. initTable creates the table when it is missing.
 * validateTable checks an existing table and returns an OfflineStatColumnInfo, whose column
 * indices every proxy getter and setter then uses to read and write its row. Static helpers build
 * managed objects from a JSONObject or a streaming JsonReader, copy unmanaged objects into a
 * Realm, and make detached unmanaged copies. In equals and hashCode, a proxy's identity is its
 * Realm file path, table name and row index, not its field values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import it.h3g.myphone.realm.OfflineStat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineStatRealmProxy extends OfflineStat
    implements RealmObjectProxy, OfflineStatRealmProxyInterface {

    /**
     * Looks up each column index by name once and also registers the name-to-index map through
     * setIndicesMap, so later accessors never search by name.
     */
    static final class OfflineStatColumnInfo extends ColumnInfo {

        public final long minutesLeftIndex;
        public final long batteryLevelIndex;

        OfflineStatColumnInfo(String path, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(2);
            this.minutesLeftIndex = getValidColumnIndex(path, table, "OfflineStat", "minutesLeft");
            indicesMap.put("minutesLeft", Long.valueOf(this.minutesLeftIndex));
            this.batteryLevelIndex = getValidColumnIndex(path, table, "OfflineStat", "batteryLevel");
            indicesMap.put("batteryLevel", Long.valueOf(this.batteryLevelIndex));

            setIndicesMap(indicesMap);
        }
    }

    private final OfflineStatColumnInfo columnInfo;
    private final ProxyState proxyState;

    /**
     * Both field names, in the same order in which initTable adds the columns.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("minutesLeft");
        fieldNames.add("batteryLevel");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * The argument must be an OfflineStatColumnInfo, or the cast throws ClassCastException.
     */
    OfflineStatRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (OfflineStatColumnInfo) columnInfo;
        this.proxyState = new ProxyState<OfflineStat>(OfflineStat.class, this);
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$minutesLeft() {
        // Each accessor first checks that the owning Realm is still valid, then uses the cached
        // column index on its row. Values are stored as long, and reading narrows them back to
        // int, so any value written through the int setter reads back unchanged.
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
    public int realmGet$batteryLevel() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.batteryLevelIndex);
    }

    @Override
    public void realmSet$batteryLevel(int value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.batteryLevelIndex, value);
    }

    public static Table initTable(ImplicitTransaction transaction) {
        // Columns are added only when the table is created. An existing table is returned as it
        // is, with no schema check; validateTable does that check.
        if (!transaction.hasTable("class_OfflineStat")) {
            Table table = transaction.getTable("class_OfflineStat");
            table.addColumn(RealmFieldType.INTEGER, "minutesLeft", false);
            table.addColumn(RealmFieldType.INTEGER, "batteryLevel", false);
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_OfflineStat");
    }

    public static OfflineStatColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_OfflineStat")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The OfflineStat class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_OfflineStat");
        // Exactly two columns are required, so an extra or missing column fails here before any
        // names or types are compared.
        if (table.getColumnCount() != 2) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 2 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Builds a name-to-type map of both columns so that the checks below do not depend on
        // column order.
        for (long i = 0; i < 2; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Column indices are resolved before the per-field checks because the nullability tests
        // below need them.
        final OfflineStatColumnInfo columnInfo = new OfflineStatColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("minutesLeft")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'minutesLeft' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("minutesLeft") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'minutesLeft' in existing Realm file.");
        }
        // A nullable column cannot back the primitive int field, so it counts as a schema
        // mismatch.
        if (table.isColumnNullable(columnInfo.minutesLeftIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'minutesLeft' does support null values in the existing Realm file. Use corresponding boxed type for field 'minutesLeft' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("batteryLevel")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'batteryLevel' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("batteryLevel") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'batteryLevel' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.batteryLevelIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'batteryLevel' does support null values in the existing Realm file. Use corresponding boxed type for field 'batteryLevel' or migrate using RealmObjectSchema.setNullable().");
        }
        return columnInfo;
    }

    public static String getTableName() {
        return "class_OfflineStat";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    @SuppressWarnings("cast")
    public static OfflineStat createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // Each call creates a new row, whatever the update flag says. A key missing from the JSON
        // leaves that column at its default, while an explicit null throws.
        final OfflineStat obj = realm.createObject(OfflineStat.class);
        if (json.has("minutesLeft")) {
            if (json.isNull("minutesLeft")) {
                throw new IllegalArgumentException("Trying to set non-nullable field minutesLeft to null.");
            } else {
                ((OfflineStatRealmProxyInterface) obj).realmSet$minutesLeft((int) json.getInt("minutesLeft"));
            }
        }
        if (json.has("batteryLevel")) {
            if (json.isNull("batteryLevel")) {
                throw new IllegalArgumentException("Trying to set non-nullable field batteryLevel to null.");
            } else {
                ((OfflineStatRealmProxyInterface) obj).realmSet$batteryLevel((int) json.getInt("batteryLevel"));
            }
        }
        return obj;
    }

    @SuppressWarnings("cast")
    public static OfflineStat createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        final OfflineStat obj = realm.createObject(OfflineStat.class);
        // Reads exactly one JSON object. Unknown keys are skipped rather than rejected, so
        // {"batteryLevel":80,"x":1} sets only batteryLevel.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("minutesLeft")) {
                // The null token is consumed before the throw, so the reader is left past that
                // value.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field minutesLeft to null.");
                } else {
                    ((OfflineStatRealmProxyInterface) obj).realmSet$minutesLeft((int) reader.nextInt());
                }
            } else if (name.equals("batteryLevel")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field batteryLevel to null.");
                } else {
                    ((OfflineStatRealmProxyInterface) obj).realmSet$batteryLevel((int) reader.nextInt());
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    public static OfflineStat copyOrUpdate(Realm realm, OfflineStat object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // An object already managed by a Realm with the same path is returned unchanged, and a
        // managed object from another thread is rejected. An unmanaged object, or one from a
        // different Realm file on the same thread, is copied field by field.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null) {
            final BaseRealm otherRealm = ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm();
            if (otherRealm.threadId != realm.threadId) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
            }
            if (otherRealm.getPath().equals(realm.getPath())) {
                return object;
            }
        }
        return copy(realm, object, update, cache);
    }

    public static OfflineStat copy(Realm realm, OfflineStat newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        final OfflineStat realmObject = realm.createObject(OfflineStat.class);
        // The source is mapped to its new managed copy in the cache before the fields are set, so
        // a caller walking an object graph can find the copy.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((OfflineStatRealmProxyInterface) realmObject).realmSet$minutesLeft(((OfflineStatRealmProxyInterface) newObject).realmGet$minutesLeft());
        ((OfflineStatRealmProxyInterface) realmObject).realmSet$batteryLevel(((OfflineStatRealmProxyInterface) newObject).realmGet$batteryLevel());
        return realmObject;
    }

    public static OfflineStat createDetachedCopy(OfflineStat realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        OfflineStat unmanagedObject;
        // Depth bounds how far a detached copy reaches. Past maxDepth, or for a null object, the
        // result is null.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        if (cachedObject != null) {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (OfflineStat)cachedObject.object;
            }
            // The cached copy is reused, but its fields are refilled and its recorded depth is
            // lowered. For example, an object first reached at depth 3 and now at depth 1 gets
            // minDepth 1.
            unmanagedObject = (OfflineStat) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        } else {
            unmanagedObject = new OfflineStat();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        }
        ((OfflineStatRealmProxyInterface) unmanagedObject).realmSet$minutesLeft(((OfflineStatRealmProxyInterface) realmObject).realmGet$minutesLeft());
        ((OfflineStatRealmProxyInterface) unmanagedObject).realmSet$batteryLevel(((OfflineStatRealmProxyInterface) realmObject).realmGet$batteryLevel());
        return unmanagedObject;
    }

    @Override
    public String toString() {
        // An invalid object prints as "Invalid object" instead of failing on the row reads below.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("OfflineStat = [");
        stringBuilder.append("{minutesLeft:");
        stringBuilder.append(realmGet$minutesLeft());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{batteryLevel:");
        stringBuilder.append(realmGet$batteryLevel());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState realmGet$proxyState() {
        return proxyState;
    }

    @Override
    public int hashCode() {
        // Combines path, table name and row index using the usual 31 multiplier. The long row
        // index is folded into an int by XOR of its high and low halves, so row 5 contributes 5.
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only proxies of exactly the same class can be equal, so an unmanaged OfflineStat never
        // equals a proxy.
        if (o == null || getClass() != o.getClass()) return false;

        OfflineStatRealmProxy aOfflineStat = (OfflineStatRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aOfflineStat.proxyState.getRealm$realm().getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aOfflineStat.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Two proxies for the same row of the same file are equal even when obtained separately,
        // and field values are never compared.
        if (proxyState.getRow$realm().getIndex() != aOfflineStat.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
