package it.h3g.myphone.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.google.android.gms.location.places.ui.PlaceAutocomplete;

import java.util.Collections;

import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SignalStrengthBuilder;

/**
 * What the phone itself hands in for Home's facts, and the place picker's answer (a Google service here played by
 * the start). Commands: {@code wifi NAME|off}, {@code signal ASU}, {@code number PHONE_NUMBER},
 * {@code place ID LAT LNG ADDRESS}.
 */
class HandedIn {

    /** `wifi NAME|off`: the phone joins the Wi-Fi network NAME (or leaves it), and says so with CONNECTIVITY_ACTION. */
    static String wifi(Application app, String name) {
        boolean on = !name.equals("off");
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(on ? "\"" + name + "\"" : "<unknown ssid>");
        shadowOf(info).setSupplicantState(on ? SupplicantState.COMPLETED : SupplicantState.DISCONNECTED);
        shadowOf(wm).setConnectionInfo(info);
        NetworkInfo network = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, on);
        // Sticky, as the phone's connectivity broadcast was at the app's target level.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
        return on ? "wifi: connected to " + name : "wifi: not connected";
    }

    /** `signal ASU`: the GSM signal strength (0-31, 99 unknown) that the phone reports to its listeners. */
    static String signal(Activity screen, String asu) {
        int a;
        try {
            a = Integer.parseInt(asu);
        } catch (NumberFormatException e) {
            a = -1;
        }
        if ((a < 0 || a > 31) && a != 99)
            throw new Phone.Mistake("usage: signal ASU (0-31, or 99 for unknown)");
        // The phone measures dBm; ASU = (dBm + 113) / 2.
        SignalStrength strength = SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(
                CellSignalStrengthGsmBuilder.newBuilder().setRssi(a == 99 ? Integer.MAX_VALUE : 2 * a - 113).build())).build();
        shadowOf((TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(strength);
        return "signal: " + a + " asu";
    }

    /** `number PHONE_NUMBER`: the SIM's own number, as the phone reads it (the screens read it when they open). */
    static String number(Application app, Activity screen, String number) {
        if (number.isEmpty())
            throw new Phone.Mistake("usage: number PHONE_NUMBER");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(number);
        shadowOf((TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(number);
        return "SIM number: " + number;
    }

    /** `place ID LAT LNG ADDRESS`: the place the user picks in the open place picker, handed back as its result. */
    static String place(Activity caller, String words) {
        String[] p = words.split("\\s+", 4);
        if (p.length < 4)
            throw new Phone.Mistake("usage: place ID LAT LNG ADDRESS");
        double lat, lng;
        try {
            lat = Double.parseDouble(p[1]);
            lng = Double.parseDouble(p[2]);
        } catch (NumberFormatException e) {
            throw new Phone.Mistake("LAT and LNG are numbers, e.g. 45.4642 9.19");
        }
        Intent request;
        try {
            request = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY).build(caller);
        } catch (Exception e) {
            throw new Phone.Mistake("no place picker: " + e);
        }
        Intent result = new Intent()
                .putExtra(PlaceAutocomplete.EXTRA_PLACE_ID, p[0])
                .putExtra(PlaceAutocomplete.EXTRA_PLACE_ADDRESS, p[3])
                .putExtra(PlaceAutocomplete.EXTRA_PLACE_LATITUDE, lat)
                .putExtra(PlaceAutocomplete.EXTRA_PLACE_LONGITUDE, lng);
        try {
            shadowOf(caller).receiveResult(request, Activity.RESULT_OK, result);
        } catch (NullPointerException e) {
            throw new Phone.Mistake("the place picker is not open");
        }
        return "place picked: " + p[3] + " (" + lat + ", " + lng + ")";
    }
}
