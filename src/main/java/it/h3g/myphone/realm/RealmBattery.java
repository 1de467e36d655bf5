/*
 * Realm object grouping battery history: a list of timed RealmBatteryStat samples, a list of
 * OfflineStat level/minutes pairs and one averaged minutes value. All accessors go through the
 * realmGet$/realmSet$ methods.
 */
package it.h3g.myphone.realm;

import io.realm.RealmBatteryRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;

public class RealmBattery extends RealmObject implements RealmBatteryRealmProxyInterface {

    /**
     * Both lists are null on a new unmanaged object until their setters are called.
     */
    private RealmList<RealmBatteryStat> realmBatteryStats;

    private RealmList<OfflineStat> offlineStats;

    /**
     * Stays -1 on a new object until setAvgMinutes stores a value, which keeps "never set"
     * distinct from an average of 0.
     */
    private int avgMinutes = -1;

    public int getAvgMinutes() {
        return realmGet$avgMinutes();
    }

    public void setAvgMinutes(int avgMinutes) {
        realmSet$avgMinutes(avgMinutes);
    }

    public RealmList<RealmBatteryStat> getRealmBatteryStats() {
        return realmGet$realmBatteryStats();
    }

    public void setRealmBatteryStats(RealmList<RealmBatteryStat> realmBatteryStats) {
        realmSet$realmBatteryStats(realmBatteryStats);
    }

    public RealmList<OfflineStat> getOfflineStats() {
        return realmGet$offlineStats();
    }

    public void setOfflineStats(RealmList<OfflineStat> offlineStats) {
        realmSet$offlineStats(offlineStats);
    }

    @Override
    public int realmGet$avgMinutes() {
        return avgMinutes;
    }

    @Override
    public RealmList realmGet$offlineStats() {
        return offlineStats;
    }

    @Override
    public RealmList realmGet$realmBatteryStats() {
        return realmBatteryStats;
    }

    @Override
    public void realmSet$avgMinutes(int avgMinutes) {
        this.avgMinutes = avgMinutes;
    }

    @Override
    public void realmSet$offlineStats(RealmList<OfflineStat> offlineStats) {
        this.offlineStats = offlineStats;
    }

    @Override
    public void realmSet$realmBatteryStats(RealmList<RealmBatteryStat> realmBatteryStats) {
        this.realmBatteryStats = realmBatteryStats;
    }
}
