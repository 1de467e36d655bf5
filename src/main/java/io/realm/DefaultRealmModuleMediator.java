/*
 * Routes Realm's schema and object calls to the generated proxy of each of five model classes.
 * Every method tests the given class against those five in a fixed order. It hands the call to the
 * matching proxy's static method or package-private constructor, and throws the exception built by
 * getMissingProxyClassException when nothing matches. MODEL_CLASSES, filled once in the static
 * block, is the only shared state and is read-only afterwards. createTable and validateTable pass
 * the caller's transaction straight through, while copyOrUpdate first works out the model class
 * from the object it is given.
 */
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Table;

import it.h3g.myphone.realm.OfflineStat;
import it.h3g.myphone.realm.RealmAndroidProcess;
import it.h3g.myphone.realm.RealmBattery;
import it.h3g.myphone.realm.RealmBatteryStat;
import it.h3g.myphone.realm.RealmProcessStats;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Joins Realm to the proxies of the app's five model classes: each method hands the call to the
 * static method, or the constructor, of the class's XRealmProxy. It sits in io.realm because the
 * proxy constructors are package-private; Realm finds it by name.
 */
class DefaultRealmModuleMediator extends RealmProxyMediator {

    /**
     * Built once when the class loads; getModelClasses returns this same read-only instance on
     * every call.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<Class<? extends RealmModel>>();
        modelClasses.add(OfflineStat.class);
        modelClasses.add(RealmBattery.class);
        modelClasses.add(RealmBatteryStat.class);
        modelClasses.add(RealmAndroidProcess.class);
        modelClasses.add(RealmProcessStats.class);
        // Wrapping the set means a caller's add or remove throws UnsupportedOperationException
        // instead of changing the list of model classes.
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    @Override
    public Table createTable(Class<? extends RealmModel> clazz, ImplicitTransaction transaction) {
        // Matching uses equals on the exact Class, so a subclass of a model class, including its
        // own proxy class, falls through to the exception at the end.
        if (clazz.equals(OfflineStat.class)) {
            return OfflineStatRealmProxy.initTable(transaction);
        } else if (clazz.equals(RealmBattery.class)) {
            return RealmBatteryRealmProxy.initTable(transaction);
        } else if (clazz.equals(RealmBatteryStat.class)) {
            return RealmBatteryStatRealmProxy.initTable(transaction);
        } else if (clazz.equals(RealmAndroidProcess.class)) {
            return RealmAndroidProcessRealmProxy.initTable(transaction);
        } else if (clazz.equals(RealmProcessStats.class)) {
            return RealmProcessStatsRealmProxy.initTable(transaction);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public ColumnInfo validateTable(Class<? extends RealmModel> clazz, ImplicitTransaction transaction) {
        if (clazz.equals(OfflineStat.class)) {
            // For RealmBatteryStat and RealmAndroidProcess the proxy's validateTable throws
            // RealmMigrationNeededException on any schema mismatch, and that exception reaches the
            // caller unchanged.
            return OfflineStatRealmProxy.validateTable(transaction);
        } else if (clazz.equals(RealmBattery.class)) {
            return RealmBatteryRealmProxy.validateTable(transaction);
        } else if (clazz.equals(RealmBatteryStat.class)) {
            return RealmBatteryStatRealmProxy.validateTable(transaction);
        } else if (clazz.equals(RealmAndroidProcess.class)) {
            return RealmAndroidProcessRealmProxy.validateTable(transaction);
        } else if (clazz.equals(RealmProcessStats.class)) {
            return RealmProcessStatsRealmProxy.validateTable(transaction);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public String getTableName(Class<? extends RealmModel> clazz) {
        if (clazz.equals(OfflineStat.class)) {
            // No transaction is needed here: each proxy returns a constant name such as
            // "class_RealmBatteryStat".
            return OfflineStatRealmProxy.getTableName();
        } else if (clazz.equals(RealmBattery.class)) {
            return RealmBatteryRealmProxy.getTableName();
        } else if (clazz.equals(RealmBatteryStat.class)) {
            return RealmBatteryStatRealmProxy.getTableName();
        } else if (clazz.equals(RealmAndroidProcess.class)) {
            return RealmAndroidProcessRealmProxy.getTableName();
        } else if (clazz.equals(RealmProcessStats.class)) {
            return RealmProcessStatsRealmProxy.getTableName();
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, ColumnInfo columnInfo) {
        if (clazz.equals(OfflineStat.class)) {
            // columnInfo must be the ColumnInfo subtype that the matching validateTable returned,
            // because each proxy constructor casts it to its own type. clazz.cast only narrows the
            // generic type, since the proxy extends the model class.
            return clazz.cast(new OfflineStatRealmProxy(columnInfo));
        } else if (clazz.equals(RealmBattery.class)) {
            return clazz.cast(new RealmBatteryRealmProxy(columnInfo));
        } else if (clazz.equals(RealmBatteryStat.class)) {
            return clazz.cast(new RealmBatteryStatRealmProxy(columnInfo));
        } else if (clazz.equals(RealmAndroidProcess.class)) {
            return clazz.cast(new RealmAndroidProcessRealmProxy(columnInfo));
        } else if (clazz.equals(RealmProcessStats.class)) {
            return clazz.cast(new RealmProcessStatsRealmProxy(columnInfo));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * The update flag and the cache map are passed to the proxy unchanged, so one cache is shared
     * by every object copied during a single call.
     */
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // A proxy's model class is its superclass; an unmanaged object is of the model class itself.
        @SuppressWarnings("unchecked")
        Class<E> clazz = (Class<E>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        // Example: an unmanaged RealmBatteryStat resolves to RealmBatteryStat.class. A managed one
        // is a RealmBatteryStatRealmProxy whose superclass is RealmBatteryStat.class, so both
        // reach the same branch.
        if (clazz.equals(OfflineStat.class)) {
            return clazz.cast(OfflineStatRealmProxy.copyOrUpdate(realm, (OfflineStat) obj, update, cache));
        } else if (clazz.equals(RealmBattery.class)) {
            return clazz.cast(RealmBatteryRealmProxy.copyOrUpdate(realm, (RealmBattery) obj, update, cache));
        } else if (clazz.equals(RealmBatteryStat.class)) {
            return clazz.cast(RealmBatteryStatRealmProxy.copyOrUpdate(realm, (RealmBatteryStat) obj, update, cache));
        } else if (clazz.equals(RealmAndroidProcess.class)) {
            return clazz.cast(RealmAndroidProcessRealmProxy.copyOrUpdate(realm, (RealmAndroidProcess) obj, update, cache));
        } else if (clazz.equals(RealmProcessStats.class)) {
            return clazz.cast(RealmProcessStatsRealmProxy.copyOrUpdate(realm, (RealmProcessStats) obj, update, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }
}
