/*
 * Get and set pairs through which Realm code accesses OfflineStat's two int fields.
 */
package io.realm;

public interface OfflineStatRealmProxyInterface {
    public int realmGet$minutesLeft();
    public void realmSet$minutesLeft(int value);
    public int realmGet$batteryLevel();
    public void realmSet$batteryLevel(int value);
}
