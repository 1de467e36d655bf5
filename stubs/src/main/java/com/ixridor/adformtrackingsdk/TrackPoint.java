// Stand-in for TrackPoint of the Adform tracking SDK (com.ixridor.adformtrackingsdk), written for
// this project: no registry here serves it. The event data that the kept general/AbstractHandler
// sets; nothing sends it anywhere.
package com.ixridor.adformtrackingsdk;

import com.ixridor.adformtrackingsdk.entities.Order;

import java.util.HashMap;

public class TrackPoint {

    /** The kinds of event; the project's code names none. */
    public enum TrackType {
    }

    private int trackPointId;
    private TrackType type;
    private String appName;
    private HashMap<String, String> parameters;
    private Order order;

    public void setTrackPointId(int trackPointId) {
        this.trackPointId = trackPointId;
    }

    public void setType(TrackType type) {
        this.type = type;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setParameters(HashMap<String, String> parameters) {
        this.parameters = parameters;
    }

    public void setOrder(Order order) {
        this.order = order;
    }
}
