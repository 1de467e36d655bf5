/*
 * Realm object holding one battery level and minutes-left pair, used in RealmBattery's
 * offlineStats list. Only minutesLeft has a public getter, and it reads through realmGet$ rather
 * than the field, so an override of that method supplies the value.
 */
package it.h3g.myphone.realm;

import io.realm.OfflineStatRealmProxyInterface;
import io.realm.RealmObject;

public class OfflineStat extends RealmObject implements OfflineStatRealmProxyInterface {

    private int batteryLevel;
    private int minutesLeft;

    public OfflineStat() {
    }

    public OfflineStat(int batteryLevel, int minutesLeft){
        this.batteryLevel = batteryLevel;
        this.minutesLeft = minutesLeft;
    }

    public int getMinutesLeft(){
        return realmGet$minutesLeft();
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
    public void realmSet$batteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    @Override
    public void realmSet$minutesLeft(int minutesLeft) {
        this.minutesLeft = minutesLeft;
    }

}
