// Stand-in for Place of the Places API (com.google.android.gms.location.places), written for this
// project: no registry here serves it. Only what the project's code reads of a picked place.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {

    String getId();

    CharSequence getAddress();

    LatLng getLatLng();
}
