/*
 * Accessors that Realm code uses to get and set a model's fields: one RealmList of
 * RealmProcessStats, a boolean, two Strings and two floats, each as a get and set pair.
 */
package io.realm;

import it.h3g.myphone.realm.RealmProcessStats;

public interface RealmAndroidProcessRealmProxyInterface {
    public RealmList<RealmProcessStats> realmGet$realmProcessStates();
    public void realmSet$realmProcessStates(RealmList<RealmProcessStats> value);
    public boolean realmGet$is_rx_bytes_supported();
    public void realmSet$is_rx_bytes_supported(boolean value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$packageName();
    public void realmSet$packageName(String value);
    public float realmGet$cpu_p_avg_24h();
    public void realmSet$cpu_p_avg_24h(float value);
    public float realmGet$cpu_p_avg_total();
    public void realmSet$cpu_p_avg_total(float value);
}
