/*
 * Realm object for one per-process sample: when it was saved, a start time, a received-byte count,
 * a CPU percentage and an rx-support flag. Lists of these fill
 * RealmAndroidProcess.realmProcessStates. Every public accessor delegates to realmGet$/realmSet$,
 * never to the field directly.
 */
package it.h3g.myphone.realm;

import io.realm.RealmObject;
import io.realm.RealmProcessStatsRealmProxyInterface;

public class RealmProcessStats extends RealmObject implements RealmProcessStatsRealmProxyInterface {

    //Tempo di salvataggio
    private long savedAt;

    private long startTime;
    /**
     * Stored as given even when is_rx_bytes_supported is false; the class does not check or clear
     * it.
     */
    private long rx_bytes;
    private float cpu_percentage;
    /**
     * Kept on each sample as well as on RealmAndroidProcess; nothing in these classes keeps the
     * two in step.
     */
    private boolean is_rx_bytes_supported;

    public long getStartTime() {
        return realmGet$startTime();
    }

    public void setStartTime(long startTime) {
        realmSet$startTime(startTime);
    }

    public long getSavedAt() {
        return realmGet$savedAt();
    }

    public void setSavedAt(long savedAt) {
        realmSet$savedAt(savedAt);
    }

    public long getRx_bytes() {
        return realmGet$rx_bytes();
    }

    public void setRx_bytes(long rx_bytes) {
        realmSet$rx_bytes(rx_bytes);
    }

    public float getCpu_percentage() {
        return realmGet$cpu_percentage();
    }

    public void setCpu_percentage(float cpu_percentage) {
        realmSet$cpu_percentage(cpu_percentage);
    }

    /**
     * Named after the field rather than in isX form, so callers use is_rx_bytes_supported().
     */
    public boolean is_rx_bytes_supported() {
        return realmGet$is_rx_bytes_supported();
    }

    public void setIs_rx_bytes_supported(boolean is_rx_bytes_supported) {
        realmSet$is_rx_bytes_supported(is_rx_bytes_supported);
    }

    @Override
    public float realmGet$cpu_percentage() {
        return cpu_percentage;
    }

    @Override
    public boolean realmGet$is_rx_bytes_supported() {
        return is_rx_bytes_supported;
    }

    @Override
    public long realmGet$rx_bytes() {
        return rx_bytes;
    }

    @Override
    public long realmGet$savedAt() {
        return savedAt;
    }

    @Override
    public long realmGet$startTime() {
        return startTime;
    }

    @Override
    public void realmSet$cpu_percentage(float cpu_percentage) {
        this.cpu_percentage = cpu_percentage;
    }

    @Override
    public void realmSet$is_rx_bytes_supported(boolean is_rx_bytes_supported) {
        this.is_rx_bytes_supported = is_rx_bytes_supported;
    }

    @Override
    public void realmSet$rx_bytes(long rx_bytes) {
        this.rx_bytes = rx_bytes;
    }

    @Override
    public void realmSet$savedAt(long savedAt) {
        this.savedAt = savedAt;
    }

    @Override
    public void realmSet$startTime(long startTime) {
        this.startTime = startTime;
    }

}
