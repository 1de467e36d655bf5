/*
 * Tracks total and free amounts for internal and external storage, then derives percentages for
 * each one and for both combined. Each setter stores its pair, recomputes that storage's available
 * and used percentages, then calls mergeStorages. The combined figures therefore reflect the
 * latest values of both. Until external storage is set, its fields are zero, so the combined
 * figures equal the internal ones.
 */
package it.h3g.myphone.valueobjects;

/**
 * Class to handle storage informations
 */

public class StorageInfo {

    public long total;
    public long available;
    public long internal_total;
    public long internal_available;
    public long external_total;
    public long external_available;
    public float total_percentage_available;
    public float total_percentage_used;
    public float int_percentage_available;
    public float int_percentage_used;
    public float ext_percentage_available;
    public float ext_percentage_used;
    public boolean isExternalAvailable;

    public void setInternalStorage (long total, long available){
        this.internal_total = total;
        this.internal_available = available;
        this.int_percentage_available = this.percentageAvailable(total,available);
        this.int_percentage_used = this.percentageUsed(total,available);
        mergeStorages();
    }

    public void setExternalStorage (long total, long available){
        this.external_total = total;
        this.external_available = available;
        this.ext_percentage_available = this.percentageAvailable(total,available);
        this.ext_percentage_used = this.percentageUsed(total,available);
        mergeStorages();
    }

    /**
     * Adds the two storages together: for example, internal 200 total and 50 free plus external
     * 100 and 50 gives 300 and 100, which is 33.3% available and 66.7% used.
     */
    private void mergeStorages(){
        this.total = this.internal_total + this.external_total;
        this.available = this.internal_available + this.external_available;

        this.total_percentage_available = this.percentageAvailable(this.total, this.available);
        this.total_percentage_used = this.percentageUsed(this.total, this.available);
    }

    /**
     * The longs are widened to float, and the float division never throws. A zero total gives NaN
     * when available is also zero and Infinity otherwise.
     */
    private float percentageAvailable(float total, float available){
        return (available/total)*100;
    }

    private float percentageUsed(float total, float available){
        return ((total-available)/total)*100;
    }


}
