/*
 * Drives the app's Wi-Fi-by-place behaviour through a launched Phone: with Wi-Fi first switched
 * off, a geofence enter report must turn it on and post a notification, an exit must turn it off
 * with another notification, and dwell or error reports must leave it off.
 */
package it.h3g.myphone.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiManager;

import it.h3g.myphone.start.Phone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Wi-Fi by location: the geofence transitions that Play services sends to WifiLocationService. */
@RunWith(RobolectricTestRunner.class)
public class WifiLocationServiceTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Test
    public void turnsWifiOnEnteringThePlaceAndOffLeavingItAndIgnoresOtherReports() {
        Phone phone = new Phone(storage.getRoot()).launch();
        WifiManager wifi = (WifiManager) phone.main().getSystemService(Context.WIFI_SERVICE);
        // Starting from off makes the enter step observable; had Wi-Fi already been on, the check
        // after it would pass even if the service did nothing.
        wifi.setWifiEnabled(false);
        assertTrue(phone.run("geofence enter").contains("notification: MyPhone - Wi-Fi attivato"));
        assertTrue(wifi.isWifiEnabled());
        assertTrue(phone.run("geofence exit").contains("notification: MyPhone - Wi-Fi disattivato"));
        assertFalse(wifi.isWifiEnabled());
        // a dwell, and the report that geofencing is not available, change nothing
        assertEquals("geofence dwell; Wi-Fi is off", phone.run("geofence dwell"));
        assertEquals("geofence error; Wi-Fi is off", phone.run("geofence error"));
    }
}
