/*
 * Realm object for one battery sample: a level, a minutes-left value and the time it was taken.
 * Each field is read and written through the realmGet$/realmSet$ methods, so an override of those
 * supplies the stored values.
 */
package it.h3g.myphone.realm;

import io.realm.RealmBatteryStatRealmProxyInterface;
import io.realm.RealmObject;

public class RealmBatteryStat extends RealmObject implements RealmBatteryStatRealmProxyInterface {

    private int batteryLevel;
    private int minutesLeft;
    /**
     * Held as a long because a millisecond time value does not fit in an int.
     */
    private long atTimeMilliseconds;

    public int getBatteryLevel() {
        return realmGet$batteryLevel();
    }

    public void setBatteryLevel(int batteryLevel) {
        realmSet$batteryLevel(batteryLevel);
    }

    public int getMinutesLeft() {
        return realmGet$minutesLeft();
    }

    public void setMinutesLeft(int minutesLeft) {
        realmSet$minutesLeft(minutesLeft);
    }

    public long getAtTimeMilliseconds() {
        return realmGet$atTimeMilliseconds();
    }

    public void setAtTimeMilliseconds(long atTimeMilliseconds) {
        realmSet$atTimeMilliseconds(atTimeMilliseconds);
    }

    @Override
    public long realmGet$atTimeMilliseconds() {
        return atTimeMilliseconds;
    }

    @Override
    public int realmGet$batteryLevel() {
        return batteryLevel;
    }

    @Override
    public int realmGet$minutesLeft() {
        return minutesLeft;
    }

    @Override
    public void realmSet$atTimeMilliseconds(long atTimeMilliseconds) {
        this.atTimeMilliseconds = atTimeMilliseconds;
    }

    @Override
    public void realmSet$batteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    @Override
    public void realmSet$minutesLeft(int minutesLeft) {
        this.minutesLeft = minutesLeft;
    }
}
