// Stand-in for LatLng of Google Maps (com.google.android.gms.maps.model), written for this project:
// no registry here serves play-services-maps. A latitude and longitude pair, in degrees.
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
