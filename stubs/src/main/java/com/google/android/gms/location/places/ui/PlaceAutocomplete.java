// Stand-in for PlaceAutocomplete of the Places API (com.google.android.gms.location.places.ui),
// written for this project: no registry here serves it, and the place picker (a Google service) is
// not rebuilt. IntentBuilder gives the Intent that asks for the picker; getPlace reads the picked
// place back from the extras of the result Intent, where whoever answers for the picker (the start,
// a test) puts it under the EXTRA_PLACE_* keys below.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtilLight;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public final class PlaceAutocomplete {

    public static final int MODE_OVERLAY = 2;

    /** String: the place id. */
    public static final String EXTRA_PLACE_ID = "place_id";
    /** String: the place address. */
    public static final String EXTRA_PLACE_ADDRESS = "place_address";
    /** double: the latitude in degrees. */
    public static final String EXTRA_PLACE_LATITUDE = "place_latitude";
    /** double: the longitude in degrees. */
    public static final String EXTRA_PLACE_LONGITUDE = "place_longitude";

    private PlaceAutocomplete() {
    }

    /** The place in the result Intent, or null when it holds none. */
    public static Place getPlace(Context context, Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_PLACE_ID)) {
            return null;
        }
        final String id = intent.getStringExtra(EXTRA_PLACE_ID);
        final String address = intent.getStringExtra(EXTRA_PLACE_ADDRESS);
        final LatLng latLng = new LatLng(intent.getDoubleExtra(EXTRA_PLACE_LATITUDE, 0),
                intent.getDoubleExtra(EXTRA_PLACE_LONGITUDE, 0));
        return new Place() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public CharSequence getAddress() {
                return address;
            }

            @Override
            public LatLng getLatLng() {
                return latLng;
            }
        };
    }

    public static class IntentBuilder {

        private final int mode;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        /** The Intent that asks Google Play services for the picker, in the chosen mode. */
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            Intent intent = new Intent("com.google.android.gms.location.places.ui.AUTOCOMPLETE");
            intent.setPackage(GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_PACKAGE);
            intent.putExtra("mode", mode);
            return intent;
        }
    }
}
