/*
 * Declares the accessor pairs for the integer field and the two linked lists, which the proxy
 * implements and other proxy code casts to when reading or writing fields.
 */
package io.realm;

import it.h3g.myphone.realm.OfflineStat;
import it.h3g.myphone.realm.RealmBatteryStat;

public interface RealmBatteryRealmProxyInterface {
    public int realmGet$avgMinutes();
    public void realmSet$avgMinutes(int value);
    public RealmList<OfflineStat> realmGet$offlineStats();
    public void realmSet$offlineStats(RealmList<OfflineStat> value);
    public RealmList<RealmBatteryStat> realmGet$realmBatteryStats();
    public void realmSet$realmBatteryStats(RealmList<RealmBatteryStat> value);
}
