/*
 * Turns Wi-Fi on when the device enters a geofence and off when it leaves, posting a matching
 * notification each time.
 */
package it.h3g.myphone.services;

import android.app.IntentService;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import it.h3g.myphone.Utility;

public class WifiLocationService extends IntentService {
	public static final String TAG = WifiLocationService.class.getSimpleName();
	public WifiLocationService() {
		super("WifiLocationService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		GeofencingEvent geoEvent = GeofencingEvent.fromIntent(intent);
		// An event that reports an error is dropped without changing Wi-Fi.
		if (!geoEvent.hasError()) {
			int transition = geoEvent.getGeofenceTransition();
			final WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);

			// Any other transition, such as dwell, falls through both branches and leaves Wi-Fi
			// untouched.
			if (transition == Geofence.GEOFENCE_TRANSITION_ENTER) {
				wifiManager.setWifiEnabled(true);
				Utility.sendNotificationWifiEnabled(this);
			} else if (transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
				wifiManager.setWifiEnabled(false);
				Utility.sendNotificationWifiDisabled(this);
			}
		}
	}
}
