/*
 * Binds the RealmBattery model to a Realm table row. The proxy reads and writes one integer column
 * and two link-list columns through the row held in its ProxyState, and checks that the Realm is
 * still valid before each access. Static helpers create the table and its linked tables. They also
 * verify an existing table against the expected three-column layout and return the resolved column
 * indices. Other helpers build managed objects from JSON objects, JSON streams or other
 * RealmBattery instances, while createDetachedCopy goes the other way, making unmanaged copies
 * down to a chosen depth. Nested OfflineStat and RealmBatteryStat objects are handled by the
 * matching static methods of their own proxies.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.LinkView;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import it.h3g.myphone.realm.OfflineStat;
import it.h3g.myphone.realm.RealmBattery;
import it.h3g.myphone.realm.RealmBatteryStat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RealmBatteryRealmProxy extends it.h3g.myphone.realm.RealmBattery
    implements RealmObjectProxy, RealmBatteryRealmProxyInterface {

    /**
     * Holds the column indices of the three fields, resolved once per table, so accessors can
     * address columns by index without looking up names.
     */
    static final class RealmBatteryColumnInfo extends ColumnInfo {
        public final long avgMinutesIndex;
        public final long offlineStatsIndex;
        public final long realmBatteryStatsIndex;

        RealmBatteryColumnInfo(String path, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(3);
            // Each index is looked up in the table by field name, so the physical column order
            // does not matter.
            this.avgMinutesIndex = getValidColumnIndex(path, table, "RealmBattery", "avgMinutes");
            indicesMap.put("avgMinutes", this.avgMinutesIndex);
            this.offlineStatsIndex = getValidColumnIndex(path, table, "RealmBattery", "offlineStats");
            indicesMap.put("offlineStats", this.offlineStatsIndex);
            this.realmBatteryStatsIndex = getValidColumnIndex(path, table, "RealmBattery", "realmBatteryStats");
            indicesMap.put("realmBatteryStats", this.realmBatteryStatsIndex);

            // The name-to-index map is handed to the base class; its capacity of 3 matches the
            // three fields.
            setIndicesMap(indicesMap);
        }
    }

    /**
     * Column indices shared by proxies of this table; the constructor casts the passed ColumnInfo,
     * so anything other than a RealmBatteryColumnInfo fails with a ClassCastException.
     */
    private final RealmBatteryColumnInfo columnInfo;
    /**
     * Holds the Realm and row this proxy is bound to; every accessor reads and writes through it.
     */
    private final ProxyState proxyState;
    /**
     * Lazily created wrappers around the row's link lists, reused by later getter calls.
     */
    private RealmList<OfflineStat> offlineStatsRealmList;
    private RealmList<RealmBatteryStat> realmBatteryStatsRealmList;
    /**
     * Field names in the same order as the columns initTable adds, exposed read-only through
     * getFieldNames.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("avgMinutes");
        fieldNames.add("offlineStats");
        fieldNames.add("realmBatteryStats");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    RealmBatteryRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (RealmBatteryColumnInfo) columnInfo;
        this.proxyState = new ProxyState<RealmBattery>(RealmBattery.class, this);
    }

    @SuppressWarnings("cast")
    public int realmGet$avgMinutes() {
        proxyState.getRealm$realm().checkIfValid();
        // The column is stored as a long; the cast back to int is lossless for values written by
        // realmSet$avgMinutes, which widens an int.
        return (int) proxyState.getRow$realm().getLong(columnInfo.avgMinutesIndex);
    }

    public void realmSet$avgMinutes(int value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.avgMinutesIndex, value);
    }

    @SuppressWarnings("cast")
    public RealmList<OfflineStat> realmGet$offlineStats() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (offlineStatsRealmList != null) {
            return offlineStatsRealmList;
        } else {
            // The first call wraps the row's link list in a RealmList and caches it, so repeated
            // calls return the same instance.
            LinkView linkView = proxyState.getRow$realm().getLinkList(columnInfo.offlineStatsIndex);
            offlineStatsRealmList = new RealmList<OfflineStat>(OfflineStat.class, linkView, proxyState.getRealm$realm());
            return offlineStatsRealmList;
        }
    }

    public void realmSet$offlineStats(RealmList<OfflineStat> value) {
        proxyState.getRealm$realm().checkIfValid();
        LinkView links = proxyState.getRow$realm().getLinkList(columnInfo.offlineStatsIndex);
        // Existing links are removed first, so passing null leaves the list empty rather than
        // unchanged.
        links.clear();
        if (value == null) {
            return;
        }
        for (RealmModel linkedObject : (RealmList<? extends RealmModel>) value) {
            // Only the element's row index is stored, so each element must be a valid managed
            // object of this same Realm instance; elements before a rejected one stay linked
            // because links are added one at a time.
            if (!(RealmObject.isValid(linkedObject))) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
            if (((RealmObjectProxy)linkedObject).realmGet$proxyState().getRealm$realm() != proxyState.getRealm$realm()) {
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
            links.add(((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    @SuppressWarnings("cast")
    public RealmList<RealmBatteryStat> realmGet$realmBatteryStats() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (realmBatteryStatsRealmList != null) {
            return realmBatteryStatsRealmList;
        } else {
            // Same lazy caching as offlineStats: the link list is wrapped once and then reused.
            LinkView linkView = proxyState.getRow$realm().getLinkList(columnInfo.realmBatteryStatsIndex);
            realmBatteryStatsRealmList = new RealmList<RealmBatteryStat>(RealmBatteryStat.class, linkView, proxyState.getRealm$realm());
            return realmBatteryStatsRealmList;
        }
    }

    public void realmSet$realmBatteryStats(RealmList<RealmBatteryStat> value) {
        proxyState.getRealm$realm().checkIfValid();
        LinkView links = proxyState.getRow$realm().getLinkList(columnInfo.realmBatteryStatsIndex);
        // Cleared before any element is checked, so null and an empty list both leave no links; a
        // rejected element stops the loop with the earlier elements already linked.
        links.clear();
        if (value == null) {
            return;
        }
        for (RealmModel linkedObject : (RealmList<? extends RealmModel>) value) {
            if (!(RealmObject.isValid(linkedObject))) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
            if (((RealmObjectProxy)linkedObject).realmGet$proxyState().getRealm$realm() != proxyState.getRealm$realm()) {
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
            links.add(((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    /**
     * Adds the table and its three columns only when the table is absent; an existing table is
     * returned untouched, and checking its layout is left to validateTable.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_RealmBattery")) {
            Table table = transaction.getTable("class_RealmBattery");
            table.addColumn(RealmFieldType.INTEGER, "avgMinutes", false);
            // A link column needs its target table to exist, so each target table is created
            // before its addColumnLink call.
            if (!transaction.hasTable("class_OfflineStat")) {
                OfflineStatRealmProxy.initTable(transaction);
            }
            table.addColumnLink(RealmFieldType.LIST, "offlineStats", transaction.getTable("class_OfflineStat"));
            if (!transaction.hasTable("class_RealmBatteryStat")) {
                RealmBatteryStatRealmProxy.initTable(transaction);
            }
            table.addColumnLink(RealmFieldType.LIST, "realmBatteryStats", transaction.getTable("class_RealmBatteryStat"));
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_RealmBattery");
    }

    /**
     * Checks an existing table against this model and returns its column indices; any mismatch
     * throws RealmMigrationNeededException carrying the Realm path.
     */
    public static RealmBatteryColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_RealmBattery")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The RealmBattery class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_RealmBattery");
        // Exactly three columns are required, so an extra column fails here even when the three
        // expected ones are present.
        if (table.getColumnCount() != 3) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 3 but was "
                    + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Maps each column name to its type so the checks below can find fields by name whatever
        // their column order.
        for (long i = 0; i < 3; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Indices are resolved before the per-field checks because the nullability and link-target
        // checks address columns by index.
        final RealmBatteryColumnInfo columnInfo = new RealmBatteryColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("avgMinutes")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'avgMinutes' " +
                    "in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("avgMinutes") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'avgMinutes' in existing Realm file.");
        }
        // avgMinutes maps to a primitive int, so a nullable column is rejected.
        if (table.isColumnNullable(columnInfo.avgMinutesIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'avgMinutes' does support null values in the existing Realm file. Use corresponding boxed type for field 'avgMinutes' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("offlineStats")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'offlineStats'");
        }
        if (columnTypes.get("offlineStats") != RealmFieldType.LIST) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'OfflineStat' for field 'offlineStats'");
        }
        if (!transaction.hasTable("class_OfflineStat")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_OfflineStat' for field 'offlineStats'");
        }
        Table table_1 = transaction.getTable("class_OfflineStat");
        // The list column must link to a table whose schema matches the OfflineStat table.
        if (!table.getLinkTarget(columnInfo.offlineStatsIndex).hasSameSchema(table_1)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmList type for field 'offlineStats': '" + table.getLinkTarget(columnInfo.offlineStatsIndex).getName() + "' expected - was '" + table_1.getName() + "'");
        }
        if (!columnTypes.containsKey("realmBatteryStats")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'realmBatteryStats'");
        }
        if (columnTypes.get("realmBatteryStats") != RealmFieldType.LIST) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'RealmBatteryStat' for field 'realmBatteryStats'");
        }
        if (!transaction.hasTable("class_RealmBatteryStat")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_RealmBatteryStat' for field 'realmBatteryStats'");
        }
        Table table_2 = transaction.getTable("class_RealmBatteryStat");
        // The list column must link to a table whose schema matches the RealmBatteryStat table.
        if (!table.getLinkTarget(columnInfo.realmBatteryStatsIndex).hasSameSchema(table_2)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmList type for field 'realmBatteryStats': '" + table.getLinkTarget(columnInfo.realmBatteryStatsIndex).getName() + "' expected - was '" + table_2.getName() + "'");
        }
        return columnInfo;
    }

    public static String getTableName() {
        return "class_RealmBattery";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    public static RealmBattery createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // A new object is created on each call; the update flag is only passed on to the creation
        // of nested OfflineStat and RealmBatteryStat objects.
        RealmBattery obj = realm.createObject(RealmBattery.class);
        // An absent key leaves the field at its default; an explicit null throws because the
        // column is not nullable.
        if (json.has("avgMinutes")) {
            if (json.isNull("avgMinutes")) {
                throw new IllegalArgumentException("Trying to set non-nullable field avgMinutes to null.");
            } else {
                ((RealmBatteryRealmProxyInterface) obj).realmSet$avgMinutes((int) json.getInt("avgMinutes"));
            }
        }
        if (json.has("offlineStats")) {
            // An explicit null empties the list; an array first clears the list and then appends
            // one newly created element per entry, in array order.
            if (json.isNull("offlineStats")) {
                ((RealmBatteryRealmProxyInterface) obj).realmSet$offlineStats(null);
            } else {
                ((RealmBatteryRealmProxyInterface) obj).realmGet$offlineStats().clear();
                JSONArray array = json.getJSONArray("offlineStats");
                for (int i = 0; i < array.length(); i++) {
                    // Each array entry must be a JSON object, otherwise getJSONObject throws
                    // JSONException.
                    OfflineStat item = OfflineStatRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    ((RealmBatteryRealmProxyInterface) obj).realmGet$offlineStats().add(item);
                }
            }
        }
        if (json.has("realmBatteryStats")) {
            if (json.isNull("realmBatteryStats")) {
                ((RealmBatteryRealmProxyInterface) obj).realmSet$realmBatteryStats(null);
            } else {
                ((RealmBatteryRealmProxyInterface) obj).realmGet$realmBatteryStats().clear();
                JSONArray array = json.getJSONArray("realmBatteryStats");
                for (int i = 0; i < array.length(); i++) {
                    RealmBatteryStat item = RealmBatteryStatRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    ((RealmBatteryRealmProxyInterface) obj).realmGet$realmBatteryStats().add(item);
                }
            }
        }
        return obj;
    }

    public static RealmBattery createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        RealmBattery obj = realm.createObject(RealmBattery.class);
        // Consumes exactly one JSON object from the reader and leaves it after the closing brace,
        // so a caller iterating an array can go on to the next element.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("avgMinutes")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null token is consumed before throwing.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field avgMinutes to null.");
                } else {
                    ((RealmBatteryRealmProxyInterface) obj).realmSet$avgMinutes((int) reader.nextInt());
                }
            } else if (name.equals("offlineStats")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((RealmBatteryRealmProxyInterface) obj).realmSet$offlineStats(null);
                } else {
                    // Each nested call consumes one object from the array, so the loop ends at the
                    // closing bracket.
                    reader.beginArray();
                    while (reader.hasNext()) {
                        OfflineStat item = OfflineStatRealmProxy.createUsingJsonStream(realm, reader);
                        ((RealmBatteryRealmProxyInterface) obj).realmGet$offlineStats().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("realmBatteryStats")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((RealmBatteryRealmProxyInterface) obj).realmSet$realmBatteryStats(null);
                } else {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        RealmBatteryStat item = RealmBatteryStatRealmProxy.createUsingJsonStream(realm, reader);
                        ((RealmBatteryRealmProxyInterface) obj).realmGet$realmBatteryStats().add(item);
                    }
                    reader.endArray();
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

    public static RealmBattery copyOrUpdate(Realm realm, RealmBattery object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // Managed objects from a Realm on another thread are rejected; an unmanaged object has no
        // Realm and passes this check.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        // A managed object already in a Realm with the same path is returned as it is; anything
        // else is copied into a new object.
        return (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath()))
            ? object
            : copy(realm, object, update, cache);
    }

    public static RealmBattery copy(Realm realm, RealmBattery newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        RealmBattery realmObject = realm.createObject(RealmBattery.class);
        // The source is cached before its lists are copied, so a nested object that refers back to
        // it reuses this copy instead of recursing again.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((RealmBatteryRealmProxyInterface) realmObject).realmSet$avgMinutes(((RealmBatteryRealmProxyInterface) newObject).realmGet$avgMinutes());
        RealmList<OfflineStat> offlineStatsList = ((RealmBatteryRealmProxyInterface) newObject).realmGet$offlineStats();
        if (offlineStatsList != null) {
            // Items are appended to the new object's managed list, which writes links directly
            // into its row.
            RealmList<OfflineStat> offlineStatsRealmList = ((RealmBatteryRealmProxyInterface) realmObject).realmGet$offlineStats();
            for (int i = 0; i < offlineStatsList.size(); i++) {
                OfflineStat offlineStatsItem = offlineStatsList.get(i);
                // Items already copied in this operation are reused from the cache, so an item
                // that appears twice, or is shared with another object, becomes one managed
                // object.
                OfflineStat cacheofflineStats = (OfflineStat) cache.get(offlineStatsItem);
                if (cacheofflineStats != null) {
                    offlineStatsRealmList.add(cacheofflineStats);
                } else {
                    // copyOrUpdate returns items already managed under this Realm path unchanged,
                    // so only unmanaged or foreign items are copied.
                    offlineStatsRealmList.add(OfflineStatRealmProxy.copyOrUpdate(realm, offlineStatsList.get(i), update, cache));
                }
            }
        }
        RealmList<RealmBatteryStat> realmBatteryStatsList = ((RealmBatteryRealmProxyInterface) newObject).realmGet$realmBatteryStats();
        if (realmBatteryStatsList != null) {
            RealmList<RealmBatteryStat> realmBatteryStatsRealmList = ((RealmBatteryRealmProxyInterface) realmObject).realmGet$realmBatteryStats();
            for (int i = 0; i < realmBatteryStatsList.size(); i++) {
                RealmBatteryStat realmBatteryStatsItem = realmBatteryStatsList.get(i);
                RealmBatteryStat cacherealmBatteryStats = (RealmBatteryStat) cache.get(realmBatteryStatsItem);
                if (cacherealmBatteryStats != null) {
                    realmBatteryStatsRealmList.add(cacherealmBatteryStats);
                } else {
                    realmBatteryStatsRealmList.add(RealmBatteryStatRealmProxy.copyOrUpdate(realm, realmBatteryStatsList.get(i), update, cache));
                }
            }
        }
        return realmObject;
    }

    public static RealmBattery createDetachedCopy(RealmBattery realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        RealmBattery unmanagedObject;
        // Beyond maxDepth, or for a null object, nothing is copied and null is returned.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        // The cache is keyed by the managed object and records the shallowest depth at which it
        // was copied.
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        if (cachedObject != null) {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (RealmBattery)cachedObject.object;
            }
            unmanagedObject = (RealmBattery)cachedObject.object;
            cachedObject.minDepth = currentDepth;
        } else {
            unmanagedObject = new RealmBattery();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        }
        ((RealmBatteryRealmProxyInterface) unmanagedObject).realmSet$avgMinutes(((RealmBatteryRealmProxyInterface) realmObject).realmGet$avgMinutes());
        // At the last allowed depth the lists are set to null instead of copied, so the copy stops
        // following links here.
        if (currentDepth == maxDepth) {
            ((RealmBatteryRealmProxyInterface) unmanagedObject).realmSet$offlineStats(null);
        } else {
            RealmList<OfflineStat> managedofflineStatsList = ((RealmBatteryRealmProxyInterface) realmObject).realmGet$offlineStats();
            // The unmanaged list is attached before its items are filled, so a cycle that reaches
            // this object through the cache finds the same list instance.
            RealmList<OfflineStat> unmanagedofflineStatsList = new RealmList<OfflineStat>();
            ((RealmBatteryRealmProxyInterface) unmanagedObject).realmSet$offlineStats(unmanagedofflineStatsList);
            int nextDepth = currentDepth + 1;
            int size = managedofflineStatsList.size();
            OfflineStat item;
            for (int i = 0; i < size; i++) {
                // nextDepth never exceeds maxDepth here, because this branch runs only while
                // currentDepth is below maxDepth.
                item = OfflineStatRealmProxy.createDetachedCopy(managedofflineStatsList.get(i), nextDepth, maxDepth, cache);
                unmanagedofflineStatsList.add(item);
            }
        }
        if (currentDepth == maxDepth) {
            ((RealmBatteryRealmProxyInterface) unmanagedObject).realmSet$realmBatteryStats(null);
        } else {
            RealmList<RealmBatteryStat> managedrealmBatteryStatsList = ((RealmBatteryRealmProxyInterface) realmObject).realmGet$realmBatteryStats();
            RealmList<RealmBatteryStat> unmanagedrealmBatteryStatsList = new RealmList<RealmBatteryStat>();
            ((RealmBatteryRealmProxyInterface) unmanagedObject).realmSet$realmBatteryStats(unmanagedrealmBatteryStatsList);
            int nextDepth = currentDepth + 1;
            int size = managedrealmBatteryStatsList.size();
            RealmBatteryStat item;
            for (int i = 0; i < size; i++) {
                item = RealmBatteryStatRealmProxy.createDetachedCopy(managedrealmBatteryStatsList.get(i), nextDepth, maxDepth, cache);
                unmanagedrealmBatteryStatsList.add(item);
            }
        }
        return unmanagedObject;
    }

    @Override
    @SuppressWarnings("ArrayToString")
    public String toString() {
        // An invalid object cannot be read, so a fixed text is returned instead of touching the
        // row.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Example output: RealmBattery =
        // [{avgMinutes:5},{offlineStats:RealmList<OfflineStat>[2]},{realmBatteryStats:RealmList<RealmBatteryStat>[0]}].
        StringBuilder stringBuilder = new StringBuilder("RealmBattery = [");
        stringBuilder.append("{avgMinutes:");
        stringBuilder.append(realmGet$avgMinutes());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{offlineStats:");
        // Lists are shown only by their size, not by their contents.
        stringBuilder.append("RealmList<OfflineStat>[").append(realmGet$offlineStats().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{realmBatteryStats:");
        stringBuilder.append("RealmList<RealmBatteryStat>[").append(realmGet$realmBatteryStats().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState realmGet$proxyState() {
        // Exposes the bound Realm and row; the list setters use this on linked objects to compare
        // Realms and read row indices.
        return proxyState;
    }

    @Override
    public int hashCode() {
        // Identity is the Realm path, table name and row index, the same three values equals
        // compares.
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into an int by XORing its high and low halves; for example,
        // row index 5 contributes 5 because its high 32 bits are zero.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only proxies of exactly this class can compare equal, so an unmanaged RealmBattery never
        // equals a proxy.
        if (o == null || getClass() != o.getClass()) return false;

        RealmBatteryRealmProxy aRealmBattery = (RealmBatteryRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aRealmBattery.proxyState.getRealm$realm().getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aRealmBattery.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Two distinct proxy instances for the same row of the same table, in Realms with the same
        // path, are equal.
        if (proxyState.getRow$realm().getIndex() != aRealmBattery.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
