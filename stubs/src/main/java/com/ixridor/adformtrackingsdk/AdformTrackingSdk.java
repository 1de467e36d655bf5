// Stand-in for AdformTrackingSdk of the Adform tracking SDK (com.ixridor.adformtrackingsdk), written
// for this project: no registry here serves it, and the tracking service is not rebuilt. The
// statics that MainActivity calls do nothing and nothing is sent anywhere; Handler is the interface
// that the kept general/AbstractHandler implements.
package com.ixridor.adformtrackingsdk;

import android.content.Context;

import com.ixridor.adformtrackingsdk.entities.Order;
import com.ixridor.adformtrackingsdk.exceptions.TrackingHandlerException;

import java.util.HashMap;

public final class AdformTrackingSdk {

    private AdformTrackingSdk() {
    }

    public static void setAppName(String appName) {
    }

    public static void startTracking(Context context, int trackPointId) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause() {
    }

    public interface Handler {

        void onResume(Context context) throws TrackingHandlerException;

        void onPause() throws TrackingHandlerException;

        void startTracking(Context context, int[] trackPointIds);

        void sendTrackPoint(TrackPoint trackPoint) throws TrackingHandlerException;

        void setEnabled(boolean isEnabled);

        void setHttpsEnabled(boolean isEnabled);

        void setSimCardStateEnabled(boolean enable);

        void setAppName(String appName);

        void setParameters(HashMap<String, String> params);

        void setOrder(Order order);
    }
}
