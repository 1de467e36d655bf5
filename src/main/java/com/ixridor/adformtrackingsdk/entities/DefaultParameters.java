/*
 * Collects a snapshot of device and app details for tracking requests. populateDefaultParameters
 * fills the fields from a non-null Context; until then every field keeps its Java default of null,
 * false or 0. getExtInfo packs the format tag, package name, version code and version name into a
 * list. getReferrer reads the stored referrer from the shared PersistentStorage instance each time
 * it is called, not from a field.
 */
package com.ixridor.adformtrackingsdk.entities;

import android.content.Context;

import com.ixridor.adformtrackingsdk.persistence.PersistentStorage;
import com.ixridor.adformtrackingsdk.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class DefaultParameters {
    /**
     * Always the first entry of the list from getExtInfo, ahead of the three app details that
     * follow it.
     */
    public static final String EXTRA_APP_EVENTS_INFO_FORMAT_VERSION = "a1";
    public static final String SDK_VALUE = "android";

    protected String sdk;
    protected boolean advertisingIdEnabled;
    protected String advertisingId;
    protected String applicationPackageName;
    protected boolean applicationTrackingEnabled;
    protected String[] urlSchemes;
    protected String bundleVersion;
    protected int bundleShortVersion;
    protected String attributionId;
    protected long created;
    protected String ui;


    /**
     * Overwrites the fields on each call. A null context leaves the object unchanged and throws
     * nothing. The advertising id is stored as given, and advertisingIdEnabled only records
     * whether it is non-null.
     */
    public void populateDefaultParameters(Context context, String adId) {
        if (context != null) {
            this.sdk = SDK_VALUE;
            this.applicationTrackingEnabled = true;
            this.attributionId = Utils.getAttributionId(context);
            // Milliseconds since the epoch, taken when this method runs rather than when the
            // object was constructed.
            this.created = (new Date()).getTime();
            this.ui = Utils.getActivityName(context);
            this.advertisingId = adId;
            this.advertisingIdEnabled = adId != null;
            this.applicationPackageName = Utils.getPackageName(context);
            this.bundleVersion = Utils.getAppVersionName(context);
            this.bundleShortVersion = Utils.getAppVersionCode(context);
        }
    }

    public String getReferrer() {
        String referrer = null;
        try {
             // An IllegalArgumentException from the lookup is printed and swallowed, so a failed
             // lookup reaches the caller as null.
             referrer = PersistentStorage.getInstance().getReferrer();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return referrer;
    }


    public ArrayList<String> getExtInfo() {
        // The order is fixed: format tag, package name, version code as text, version name. For
        // example, version code 42 becomes "42". Before population the list holds the tag, null,
        // "0" and null.
        ArrayList extInfo = new ArrayList();
        extInfo.add(EXTRA_APP_EVENTS_INFO_FORMAT_VERSION);
        extInfo.add(this.applicationPackageName);
        extInfo.add(String.valueOf(this.bundleShortVersion));
        extInfo.add(this.bundleVersion);
        return extInfo;
    }

    @Override
    public String toString() {
        return "DefaultParameters{" +

                ", advertisingIdEnabled=" + advertisingIdEnabled +
                ", sdk='" + sdk + '\'' +
                ", applicationPackageName='" + applicationPackageName + '\'' +
                ", applicationTrackingEnabled=" + applicationTrackingEnabled +
                ", urlSchemes=" + Arrays.toString(urlSchemes) +
                ", bundleVersion='" + bundleVersion + '\'' +
                ", bundleShortVersion='" + bundleShortVersion + '\'' +
                ", attributionId='" + attributionId + '\'' +
                ", created=" + created +
                ", ui='" + ui + '\'' +
                '}';
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public boolean isAdvertisingIdEnabled() {
        return advertisingIdEnabled;
    }

    public String getSdk() {
        return sdk;
    }

    public String getApplicationPackageName() {
        return applicationPackageName;
    }

    public boolean isApplicationTrackingEnabled() {
        return applicationTrackingEnabled;
    }

    public String[] getUrlSchemes() {
        return urlSchemes;
    }

    public String getBundleVersion() {
        return bundleVersion;
    }

    public int getBundleShortVersion() {
        return bundleShortVersion;
    }

    public String getAttributionId() {
        return attributionId;
    }

    public long getCreated() {
        return created;
    }

    public String getUi() {
        return ui;
    }
}
