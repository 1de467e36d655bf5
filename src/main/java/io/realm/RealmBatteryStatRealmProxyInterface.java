/*
 * Getters and setters for one stored battery reading: its level, minutes left and time in
 * milliseconds.
 */
package io.realm;

public interface RealmBatteryStatRealmProxyInterface {
    public int realmGet$batteryLevel();
    public void realmSet$batteryLevel(int value);
    public int realmGet$minutesLeft();
    public void realmSet$minutesLeft(int value);
    public long realmGet$atTimeMilliseconds();
    public void realmSet$atTimeMilliseconds(long value);
}
