/*
 * Realm record for one process: a name, a package name, two CPU averages, an rx-support flag and a
 * list of RealmProcessStats samples. Every public getter and setter delegates to the matching
 * realmGet$/realmSet$ method instead of the field, so an override of those methods decides where
 * values are read and written. Nothing here computes the averages from the samples; they are plain
 * stored values.
 */
package it.h3g.myphone.realm;

import io.realm.RealmAndroidProcessRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Required;

/**
 * Processo android.
 * Le statistiche per questo processo sono in realmProcessStates (relazione 1 a n)
 */
public class RealmAndroidProcess extends RealmObject implements RealmAndroidProcessRealmProxyInterface {

    @Required
    private String name;

    private String packageName;
    private float cpu_p_avg_total;

    //indica se il dispositivo è supportato per quanto riguarda il valore rx
    private boolean is_rx_bytes_supported;
    /**
     * Null on a new unmanaged object until setRealmProcessStates is called.
     */
    private RealmList<RealmProcessStats> realmProcessStates;

    private float cpu_p_avg_24h;

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getPackageName() {
        return realmGet$packageName();
    }

    public void setPackageName(String packageName) {
        realmSet$packageName(packageName);
    }

    public float getCpu_p_avg_total() {
        return realmGet$cpu_p_avg_total();
    }

    public void setCpu_p_avg_total(float cpu_p_avg_total) {
        realmSet$cpu_p_avg_total(cpu_p_avg_total);
    }

    public boolean is_rx_bytes_supported() {
        return realmGet$is_rx_bytes_supported();
    }

    public void setIs_rx_bytes_supported(boolean is_rx_bytes_supported) {
        realmSet$is_rx_bytes_supported(is_rx_bytes_supported);
    }

    public RealmList<RealmProcessStats> getRealmProcessStates() {
        return realmGet$realmProcessStates();
    }

    public void setRealmProcessStates(RealmList<RealmProcessStats> realmProcessStates) {
        realmSet$realmProcessStates(realmProcessStates);
    }

    public float getCpu_p_avg_24h() {
        return realmGet$cpu_p_avg_24h();
    }

    public void setCpu_p_avg_24h(float cpu_p_avg_24h) {
        realmSet$cpu_p_avg_24h(cpu_p_avg_24h);
    }

    @Override
    public float realmGet$cpu_p_avg_24h() {
        return cpu_p_avg_24h;
    }

    @Override
    public float realmGet$cpu_p_avg_total() {
        return cpu_p_avg_total;
    }

    @Override
    public boolean realmGet$is_rx_bytes_supported() {
        return is_rx_bytes_supported;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$packageName() {
        return packageName;
    }

    /**
     * Declared with the raw RealmList type; getRealmProcessStates hands it out as
     * RealmList<RealmProcessStats> through an unchecked conversion.
     */
    @Override
    public RealmList realmGet$realmProcessStates() {
        return realmProcessStates;
    }

    @Override
    public void realmSet$cpu_p_avg_24h(float cpu_p_avg_24h) {
        this.cpu_p_avg_24h = cpu_p_avg_24h;
    }

    @Override
    public void realmSet$cpu_p_avg_total(float cpu_p_avg_total) {
        this.cpu_p_avg_total = cpu_p_avg_total;
    }

    @Override
    public void realmSet$is_rx_bytes_supported(boolean is_rx_bytes_supported) {
        this.is_rx_bytes_supported = is_rx_bytes_supported;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$packageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public void realmSet$realmProcessStates(RealmList<RealmProcessStats> realmProcessStates) {
        this.realmProcessStates = realmProcessStates;
    }

}
