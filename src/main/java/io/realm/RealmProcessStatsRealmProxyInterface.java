package io.realm;

/**
 * One get/set pair per stored field. The method names keep the field names exactly as they are,
 * underscores included.
 */
public interface RealmProcessStatsRealmProxyInterface {
    public long realmGet$savedAt();
    public void realmSet$savedAt(long value);
    public long realmGet$startTime();
    public void realmSet$startTime(long value);
    public long realmGet$rx_bytes();
    public void realmSet$rx_bytes(long value);
    public float realmGet$cpu_percentage();
    public void realmSet$cpu_percentage(float value);
    public boolean realmGet$is_rx_bytes_supported();
    public void realmSet$is_rx_bytes_supported(boolean value);
}
