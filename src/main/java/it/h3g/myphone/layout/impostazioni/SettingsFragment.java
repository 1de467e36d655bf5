/*
 * A settings screen with three collapsible sections: a daily Wi-Fi on/off schedule with week-day
 * choices and a location trigger, a daily maintenance alarm, and a battery monitor switch. Each
 * setting is read from Prefs when the fragment object is constructed. onViewCreated shows the
 * settings in the Butter Knife-bound views, and every user change writes back to Prefs. Time
 * pickers and switches cancel and reschedule AlarmManager broadcasts; these depend on
 * mAlarmManager, which is set in onActivityCreated. Choosing a place sends a result back through
 * onActivityResult, which stores the place and registers a 500 m geofence with Play services.
 * Turning the location switch on or off waits for Dexter to grant fine location.
 */
package it.h3g.myphone.layout.impostazioni;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.SwitchCompat;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.pixplicity.easyprefs.library.Prefs;

import it.h3g.myphone.R;
import it.h3g.myphone.Utility;
import it.h3g.myphone.layout.GenericFragment;
import it.h3g.myphone.services.BatteryUsageService;
import it.h3g.myphone.services.WifiLocationService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;

/**
 * ctx and setUpToolBar are not declared here and come from GenericFragment.
 */
public class SettingsFragment extends GenericFragment {

    /**
     * Codes 1, 2, 6 and 7 identify the broadcast PendingIntents. AlarmManager.cancel matches on
     * action plus request code, so each code must stay paired with its own action. Code 3 tags the
     * place picker's result in onActivityResult.
     */
    private static final int TURN_ON_WIFI_REQUEST_CODE = 1;
    private static final int TURN_OFF_WIFI_REQUEST_CODE = 2;
    private static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 3;
    private static final int WIFI_LOCATION_REQUEST_CODE = 4;
    private static final int BATTERY_REQUEST_CODE = 6;
    private static final int MANUTENZIONE_REQUEST_CODE = 7;

    @BindView(R.id.settings_wifi_toggle)
    LinearLayout mWifiToggle;
    @BindView(R.id.settings_wifi)
    LinearLayout mWifi;
    @BindView(R.id.wifi_arrow)
    ImageView mWifiArrow;
    @BindView(R.id.wifi_time_start)
    TextView mWifiTimeStart;
    @BindView(R.id.wifi_time_end)
    TextView mWifiTimeEnd;
    @BindView(R.id.settings_wifi_switch)
    SwitchCompat mWifiSwitch;
    @BindView(R.id.wifi_location)
    EditText mWifiLocation;
    @BindView(R.id.wifi_location_switch)
    SwitchCompat mWifiLocationSwitch;
    @BindView(R.id.publisherAdView)
    PublisherAdView mPublisherAdView;
    @BindView(R.id.settings_scroll)
    ScrollView mScrollView;
    @BindViews({R.id.wifi_lunedi, R.id.wifi_martedi, R.id.wifi_mercoledi, R.id.wifi_giovedi,
            R.id.wifi_venerdi, R.id.wifi_sabato, R.id.wifi_domenica})
    TextView[] mWifiWeekDays;
    @BindView(R.id.settings_manutenzione_toggle)
    LinearLayout mManutenzioneToggle;
    @BindView(R.id.settings_manutenzione)
    LinearLayout mManutenzione;
    @BindView(R.id.manutenzione_arrow)
    ImageView mManutenzioneArrow;
    @BindView(R.id.manutenzione_time)
    TextView mManutenzioneTime;
    @BindView(R.id.manutenzione_switch)
    SwitchCompat mManutenzioneSwitch;
    @BindViews({R.id.manutenzione_lunedi, R.id.manutenzione_martedi, R.id.manutenzione_mercoledi,
            R.id.manutenzione_giovedi, R.id.manutenzione_venerdi, R.id.manutenzione_sabato,
            R.id.manutenzione_domenica})
    TextView[] mManutenzioneWeekDays;
    @BindView(R.id.settings_batteria_toggle)
    LinearLayout mBatteriaToggle;
    @BindView(R.id.settings_batteria)
    LinearLayout mBatteria;
    @BindView(R.id.batteria_arrow)
    ImageView mBatteriaArrow;
    @BindView(R.id.batteria_switch)
    SwitchCompat mBatteriaSwitch;

    private GoogleApiClient mGoogleApiClient;
    private AlarmManager mAlarmManager;
    /**
     * Record which section is expanded. Each header click resets the other two flags, so at most
     * one is true afterwards. onViewCreated starts with the Wi-Fi section open.
     */
    private boolean mWifiToggled = false;
    private boolean mManutenzioneToggled = false;
    private boolean mBatteriaToggled = false;

    /**
     * Uses a 24-hour hour:minute pattern, for example 18:05 for 6:05 pm. Any stored millis,
     * whatever its date, is shown only as a time of day.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("HH:mm", Locale.ITALY);

    /**
     * These initializers run when the object is constructed, before onCreate, so Prefs must
     * already be usable by then. The current-time defaults make a never-set time show the current
     * clock time.
     */
    private long mWifiStartMillis = Prefs.getLong("wifi_start_date", System.currentTimeMillis());
    private long mWifiEndMillis = Prefs.getLong("wifi_end_date", System.currentTimeMillis());
    private boolean mWifiTimeEnabled = Prefs.getBoolean("wifi_time_enabled", false);
    /**
     * Stays null until the user first taps a day. buildWeekDaysArray then keeps the defaults
     * below.
     */
    private String mWifiWeekDaysEnabledString = Prefs.getString("wifi_week_days", null);
    private boolean mWifiLocationEnabled = Prefs.getBoolean("wifi_location_enabled", false);
    private String mWifiLocationAddress = Prefs.getString("wifi_location_address", "");
    private boolean mManutenzioneTimeEnabled = Prefs.getBoolean("manutenzione_enabled", false);
    private long mManutenzioneStartMillis = Prefs.getLong("manutenzione_time", System.currentTimeMillis());
    private String mManutenzioneWeekDaysEnabledString = Prefs.getString("manutenzione_week_days", null);
    private boolean mBatteriaEnabled = Prefs.getBoolean("batteria_toggled", false);

    /**
     * Boxed flags, one per day TextView at the same index: the first five default to on and the
     * last two to off. They are overwritten from the saved string and then flipped in place by
     * taps.
     */
    private Boolean[] mWifiWeekDaysEnabled = new Boolean[]{true, true, true, true, true, false, false};
    private Boolean[] mManutenzioneWeekDaysEnabled = new Boolean[]{true, true, true, true, true, false, false};

    /**
     * setupWeekDays cannot assign a caller's field itself, so it hands the saved string back
     * through this callback. Each section's callback then stores the string in its own field.
     */
    public interface OnWeekDaysSaved {
        void save(String daysEnabled);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onActivityResult builds and connects its own client with connection callbacks, and
        // replaces this one.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setUpToolBar(H3GFragment.IMPOSTAZIONI);

        // Every alarm method below uses this field, so none of them may run before
        // onActivityCreated.
        mAlarmManager = (AlarmManager) this.getActivity().getSystemService(Context.ALARM_SERVICE);

        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating through a cloned inflater wrapped in the Impostazioni style applies that theme
        // to this layout only, not to the activity.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.Impostazioni);
        View v = inflater.cloneInContext(contextThemeWrapper).inflate(R.layout.settings, container, false);
        // Binding has to happen here, because onViewCreated reads the bound fields right after
        // this returns.
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setup ad
        PublisherAdRequest adRequest = Utility.makeAdRequest(ctx);
        // Only onAdLoaded adds any behaviour. After an ad loads, the scroll view is moved back to
        // the top. The other overrides only call through to the base class.
        mPublisherAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mScrollView.scrollTo(0, 0);
            }
        });
        mPublisherAdView.loadAd(adRequest);

        // Setup week days
        buildWeekDaysArray(mWifiWeekDaysEnabledString, mWifiWeekDaysEnabled);
        // The flags must be filled from the saved string before this call, because setupWeekDays
        // paints each day's background from them straight away.
        setupWeekDays(mWifiWeekDaysEnabled, mWifiWeekDays, "wifi_week_days", new OnWeekDaysSaved() {
            @Override
            public void save(String result) {
                mWifiWeekDaysEnabledString = result;
            }
        });

        buildWeekDaysArray(mManutenzioneWeekDaysEnabledString, mManutenzioneWeekDaysEnabled);
        setupWeekDays(mManutenzioneWeekDaysEnabled, mManutenzioneWeekDays, "manutenzione_week_days",
                new OnWeekDaysSaved() {
                    @Override
                    public void save(String result) {
                        mManutenzioneWeekDaysEnabledString = result;
                    }
                });

        // Only hour and minute are shown. The stored date part matters only to nextAlarmMillis and
        // to the minute-of-day comparisons.
        mWifiTimeStart.setText(mDateFormat.format(new Date(mWifiStartMillis)));
        mWifiTimeEnd.setText(mDateFormat.format(new Date(mWifiEndMillis)));
        mManutenzioneTime.setText(mDateFormat.format(new Date(mManutenzioneStartMillis)));

        // setChecked runs before the listener is attached, so restoring the saved state does not
        // write Prefs or reschedule the alarm.
        mManutenzioneSwitch.setChecked(mManutenzioneTimeEnabled);
        mManutenzioneSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mManutenzioneTimeEnabled = !mManutenzioneTimeEnabled;
                // Saves the flag, then cancels the maintenance alarm and schedules it again only
                // if the flag is now on.
                Prefs.putBoolean("manutenzione_enabled", mManutenzioneTimeEnabled);
                toggleManutenzioneAlarm();
            }
        });

        // As with the maintenance switch, the state is restored before the listener is attached,
        // so no service call or broadcast fires on display.
        mBatteriaSwitch.setChecked(mBatteriaEnabled);
        mBatteriaSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                mBatteriaEnabled = isChecked;
                Prefs.putBoolean("batteria_toggled", mBatteriaEnabled);

                // The service follows the switch through BatteryUsageService's static helpers.
                if (mBatteriaEnabled) {
                    BatteryUsageService.startService(ctx);
                } else {
                    BatteryUsageService.stopService(ctx);
                }

                // Besides starting or stopping the service, the switch sends an on or off
                // broadcast at once through a PendingIntent with code 6. A CanceledException is
                // only printed.
                Intent i = new Intent(mBatteriaEnabled ? "it.h3g.myphone.ACTION_BATTERY_ON"
                        : "it.h3g.myphone.ACTION_BATTERY_OFF");
                PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), BATTERY_REQUEST_CODE, i, 0);
                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
        });

        mWifiLocationSwitch.setChecked(mWifiLocationEnabled);
        // The field stays enabled whatever the switch shows, so tapping it can still turn location
        // on through the click listener below.
        mWifiLocation.setEnabled(true);
        mWifiLocation.setText(mWifiLocationAddress);
        mWifiLocation.clearFocus();

        // The switch only gets its listener when Dexter has no permission request running at the
        // moment the view is set up.
        if (!Dexter.isRequestOngoing()) {
            mWifiLocationSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {
                    // Switching on and switching off both go through the permission check. The
                    // state isChecked is applied only once the permission is granted.
                    Dexter.checkPermission(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                            setWifiLocationToggle(isChecked);
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                            // On denial the user sees an alert and the switch is unchecked again,
                            // so it never shows on without the permission.
                            Utility.quickAlertDialog(getActivity(), R.string.wifi_permissions_title,
                                    R.string.wifi_permissions_content);
                            mWifiLocationSwitch.setChecked(false);
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest,
                                                                       final PermissionToken permissionToken) {
                            // When Dexter asks for a rationale, the user sees an explanation
                            // first. Confirming it resumes the request through the token, which
                            // leads to the system permission prompt.
                            Utility.quickAlertDialog(getActivity(), R.string.wifi_permissions_title,
                                    R.string.wifi_permissions_content,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            permissionToken.continuePermissionRequest();
                                        }
                                    });
                        }
                    }, Manifest.permission.ACCESS_FINE_LOCATION);
                }
            });
        }

        // Tapping the address turns the location flag on without a permission check of its own.
        // When the switch listener is attached, the setChecked here fires it, and that runs the
        // Dexter check before the picker result arrives.
        mWifiLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When we click on the location then we need to enable it
                if (!mWifiLocationEnabled) {
                    mWifiLocationEnabled = true;
                    Prefs.putBoolean("wifi_location_enabled", mWifiLocationEnabled);
                    mWifiLocationSwitch.setChecked(mWifiLocationEnabled);
                }

                initPlaceAutocomplete();
            }
        });

        // Switch state is restored before the listener is attached. A change re-evaluates both the
        // start and the end alarm, since each is only scheduled while mWifiTimeEnabled is true.
        mWifiSwitch.setChecked(mWifiTimeEnabled);
        mWifiSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                mWifiTimeEnabled = isChecked;
                Prefs.putBoolean("wifi_time_enabled", mWifiTimeEnabled);
                toggleAlarm();
            }
        });

        // The Wi-Fi section opens expanded. With the flag true, the first click on its header
        // collapses it.
        mWifiToggled = true;
        showItem(mWifi, mWifiArrow);
        // The three header handlers share one pattern: hide the two other sections, flip this one,
        // and reset the others' flags so they open on their next click.
        mWifiToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hide all elements
                hideItem(mManutenzione, mManutenzioneArrow);
                hideItem(mBatteria, mBatteriaArrow);

                // Show/Hide our desired items
                if (mWifiToggled) {
                    hideItem(mWifi, mWifiArrow);
                } else {
                    showItem(mWifi, mWifiArrow);
                }

                mWifiToggled = !mWifiToggled;

                // Reset the others
                mManutenzioneToggled = false;
                mBatteriaToggled = false;
            }
        });

        // Same collapsing pattern as the Wi-Fi header, applied to the maintenance section.
        mManutenzioneToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hide all elements
                hideItem(mWifi, mWifiArrow);
                hideItem(mBatteria, mBatteriaArrow);

                // Show/Hide our desired item
                if (mManutenzioneToggled) {
                    hideItem(mManutenzione, mManutenzioneArrow);
                } else {
                    showItem(mManutenzione, mManutenzioneArrow);
                }

                // Reset the others
                mWifiToggled = false;
                mManutenzioneToggled = !mManutenzioneToggled;
                mBatteriaToggled = false;
            }
        });

        // Same collapsing pattern as the Wi-Fi header, applied to the battery section.
        mBatteriaToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hide all elements
                hideItem(mWifi, mWifiArrow);
                hideItem(mManutenzione, mManutenzioneArrow);

                // Show/Hide our desired item
                if (mBatteriaToggled) {
                    hideItem(mBatteria, mBatteriaArrow);
                } else {
                    showItem(mBatteria, mBatteriaArrow);
                }

                // Reset the others
                mWifiToggled = false;
                mManutenzioneToggled = false;
                mBatteriaToggled = !mBatteriaToggled;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the place picker's result is handled. A cancelled pick just clears focus and leaves
        // the stored place unchanged.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            mWifiLocation.clearFocus();
            if (resultCode == Activity.RESULT_OK) {
                // Nothing is stored or registered unless fine location is granted at this point,
                // since the geofencing calls below need it.
                int locationPermission = ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION);
                if (locationPermission == PackageManager.PERMISSION_GRANTED) {
                    Place place = PlaceAutocomplete.getPlace(getActivity(), data);
                    mWifiLocationAddress = place.getAddress().toString();
                    // Address, latitude and longitude sit under separate keys.
                    // setWifiLocationToggle and the GEOFENCE_NOT_AVAILABLE branch remove all three together.
                    Prefs.putString("wifi_location_address", mWifiLocationAddress);
                    Prefs.putDouble("wifi_location_lat", place.getLatLng().latitude);
                    Prefs.putDouble("wifi_location_lng", place.getLatLng().longitude);
                    mWifiLocation.setText(mWifiLocationAddress);
                    mWifiLocation.clearFocus();

                    // Create a geofence that never expires
                    Geofence geofence = new Geofence.Builder()
                            .setRequestId(place.getId())
                            .setCircularRegion(place.getLatLng().latitude, place.getLatLng().longitude,
                                    500.0f)
                            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                            .setExpirationDuration(Geofence.NEVER_EXPIRE)
                            .build();

                    // Build the geofencing request, triggering when we enter the area
                    final GeofencingRequest request = new GeofencingRequest.Builder()
                            .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                            .addGeofence(geofence)
                            .build();

                    // Setup the intent to be launched
                    Intent locationIntent = new Intent(getActivity(), WifiLocationService.class);
                    locationIntent.setAction("it.h3g.myphone.ACTION_WIFI_LOCATION");
                    // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent
                    // identity on every pick. That lets removeGeofences drop the geofences
                    // registered earlier with it, so only the latest place stays active.
                    final PendingIntent pendingIntent = PendingIntent.getService(getActivity(), 0, locationIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    // Register the new location
                    mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                            .addApi(LocationServices.API)
                            .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                                // Runs asynchronously once connect succeeds. Permission is checked
                                // again because it may have changed since the result arrived.
                                @Override
                                public void onConnected(@Nullable Bundle bundle) {
                                    int locationPermission = ContextCompat.checkSelfPermission(getActivity(),
                                            Manifest.permission.ACCESS_FINE_LOCATION);
                                    if (locationPermission == PackageManager.PERMISSION_GRANTED) {
                                        // The remove is issued before the add, so the previous
                                        // place's geofence is cleared before the new one is
                                        // registered.
                                        LocationServices.GeofencingApi.removeGeofences(mGoogleApiClient,
                                                pendingIntent);
                                        LocationServices.GeofencingApi.addGeofences(mGoogleApiClient,
                                                request, pendingIntent)
                                                .setResultCallback(new ResultCallback<Status>() {
                                                    @Override
                                                    public void onResult(@NonNull Status status) {
                                                        // Geofencing service not available
                                                        if (status.getStatusCode() == GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE) {
                                                            // When geofencing is unavailable, the stored place,
                                                            // its coordinates and the enabled flag are all
                                                            // removed, the UI is cleared, and the user gets an
                                                            // alert.
                                                            mWifiLocationAddress = "";
                                                            mWifiLocation.setText(mWifiLocationAddress);
                                                            mWifiLocationSwitch.setChecked(false);
                                                            Prefs.remove("wifi_location_enabled");
                                                            Prefs.remove("wifi_location_address");
                                                            Prefs.remove("wifi_location_lat");
                                                            Prefs.remove("wifi_location_lng");
                                                            Utility.quickAlertDialog(getActivity(),
                                                                    R.string.wifi_location_not_available_title,
                                                                    R.string.wifi_location_not_available);
                                                        }
                                                    }
                                                });
                                    }
                                }

                                @Override
                                public void onConnectionSuspended(int i) {

                                }
                            })
                            .build();
                    // Nothing is registered until this connect completes and onConnected runs.
                    mGoogleApiClient.connect();
                }
            }
        }
    }

    /**
     * Uses the one-argument picker, which opens at the current clock time rather than at the
     * stored maintenance time.
     */
    @OnClick(R.id.manutenzione_time)
    void onManutenzioneClick() {
        buildTimePicker(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                // Builds today's date with the picked hour and minute and zero seconds. For
                // example, picking 07:30 at 15:00 gives today at 07:30, which is already past;
                // toggleManutenzioneAlarm then moves it to tomorrow through nextAlarmMillis.
                DateTime dt = new DateTime();
                dt = dt.withHourOfDay(hourOfDay)
                        .withMinuteOfHour(minute)
                        .withSecondOfMinute(0)
                        .withMillisOfSecond(0);

                mManutenzioneStartMillis = dt.getMillis();
                mManutenzioneTime.setText(mDateFormat.format(new Date(mManutenzioneStartMillis)));
                Prefs.putLong("manutenzione_time", mManutenzioneStartMillis);
                toggleManutenzioneAlarm();
            }
        });
    }

    /**
     * The picker opens at the stored start time.
     */
    @OnClick(R.id.wifi_time_start)
    void onWifiTimeStartClick() {
        buildTimePicker(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                DateTime dt = new DateTime();
                dt = dt.withHourOfDay(hourOfDay)
                        .withMinuteOfHour(minute)
                        .withSecondOfMinute(0)
                        .withMillisOfSecond(0);

                // Check that we don't equal the wifi end time
                if (new DateTime(mWifiEndMillis).getMinuteOfDay() == dt.getMinuteOfDay()) {
                    Utility.quickAlertDialog(getActivity(), R.string.nome_app, R.string.wifi_date_equals);
                } else {
                    mWifiStartMillis = dt.getMillis();
                    mWifiTimeStart.setText(mDateFormat.format(new Date(mWifiStartMillis)));
                    Prefs.putLong("wifi_start_date", mWifiStartMillis);
                    // Only the turn-on alarm is rescheduled here; the turn-off alarm keeps its
                    // time.
                    toggleOnWifiAlarm();
                }
            }
        }, true);
    }

    @OnClick(R.id.wifi_time_end)
    void onWifiTimeEndClick() {
        buildTimePicker(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                DateTime dt = new DateTime();
                dt = dt.withHourOfDay(hourOfDay)
                        .withMinuteOfHour(minute)
                        .withSecondOfMinute(0)
                        .withMillisOfSecond(0);

                // Check that we don't equal the wifi start time
                if (new DateTime(mWifiStartMillis).getMinuteOfDay() == dt.getMinuteOfDay()) {
                    Utility.quickAlertDialog(getActivity(), R.string.nome_app, R.string.wifi_date_equals);
                } else {
                    mWifiEndMillis = dt.getMillis();
                    mWifiTimeEnd.setText(mDateFormat.format(new Date(mWifiEndMillis)));
                    Prefs.putLong("wifi_end_date", mWifiEndMillis);
                    toggleOffWifiAlarm();
                }
            }
        }, false);
    }

    /**
     * Cancel first, so a time change replaces the old alarm and a disabled schedule leaves none.
     * The intent carries only an action, so cancel matches on action plus request code. The alarm
     * repeats every INTERVAL_DAY from the next time the stored clock time comes, and RTC_WAKEUP
     * wakes the device for it.
     */
    void toggleOnWifiAlarm() {
        // Turn on at start
        Intent turnOnIntent = new Intent("it.h3g.myphone.ACTION_TURN_ON_WIFI");
        PendingIntent turnOnPending = PendingIntent.getBroadcast(getActivity(), TURN_ON_WIFI_REQUEST_CODE,
                turnOnIntent, 0);
        mAlarmManager.cancel(turnOnPending);
        if (mWifiTimeEnabled) {
            // For example, with a start stored as 07:00 several days ago and the clock at 09:00
            // now, the first alarm fires tomorrow at 07:00 and then daily.
            mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextAlarmMillis(mWifiStartMillis), AlarmManager.INTERVAL_DAY,
                    turnOnPending);
        }
    }

    /**
     * Same scheme as toggleOnWifiAlarm, using the end time, the turn-off action and request code
     * 2.
     */
    void toggleOffWifiAlarm() {
        // Turn off at end
        Intent turnOffIntent = new Intent("it.h3g.myphone.ACTION_TURN_OFF_WIFI");
        PendingIntent turnOffPending = PendingIntent.getBroadcast(getActivity(), TURN_OFF_WIFI_REQUEST_CODE,
                turnOffIntent, 0);
        mAlarmManager.cancel(turnOffPending);
        if (mWifiTimeEnabled) {
            mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextAlarmMillis(mWifiEndMillis), AlarmManager.INTERVAL_DAY,
                    turnOffPending);
        }
    }

    /**
     * Runs when the Wi-Fi switch flips, because that flag controls both alarms.
     */
    void toggleAlarm() {
        toggleOnWifiAlarm();
        toggleOffWifiAlarm();
    }

    /**
     * Opens at the current clock time. The picker uses a 24-hour layout when the device setting
     * asks for one.
     */
    private void buildTimePicker(TimePickerDialog.OnTimeSetListener listener) {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        new TimePickerDialog(getActivity(), listener, hour, minute,
                DateFormat.is24HourFormat(getActivity())).show();
    }

    /**
     * start chooses whether the picker opens at the stored start time or the stored end time.
     */
    private void buildTimePicker(TimePickerDialog.OnTimeSetListener listener, boolean start) {
        int hour, minute;
        if (start) {
            DateTime dt = new DateTime(mWifiStartMillis);
            hour = dt.getHourOfDay();
            minute = dt.getMinuteOfHour();
        } else {
            DateTime dt = new DateTime(mWifiEndMillis);
            hour = dt.getHourOfDay();
            minute = dt.getMinuteOfHour();
        }

        new TimePickerDialog(getActivity(), listener, hour, minute,
                DateFormat.is24HourFormat(getActivity())).show();
    }

    /**
     * Parses the space-separated tokens written by saveWeekDaysArray; any token other than exactly
     * "true" counts as off. A null string leaves the defaults unchanged, and a string with fewer
     * tokens updates only the leading slots. For example, "false true true true true false false"
     * turns only the first day off.
     */
    private void buildWeekDaysArray(String enabledString, Boolean[] weekDaysEnabled) {
        if (enabledString != null) {
            final String[] strings = enabledString.split(" ");
            for (int i = 0; i < strings.length; i++) {
                weekDaysEnabled[i] = strings[i].equals("true");
            }
        }
    }

    /**
     * Writes each flag followed by a space, then trims the trailing space. For example, all on
     * gives seven "true" tokens separated by single spaces. The string is saved under pref and
     * also returned so the caller's field matches Prefs.
     */
    private String saveWeekDaysArray(Boolean[] weekDaysEnabled, String pref) {
        String result = "";
        for (boolean b : weekDaysEnabled) {
            result += String.valueOf(b) + " ";
        }
        result = result.trim();
        Prefs.putString(pref, result);
        return result;
    }

    /**
     * weekDays and weekDaysEnabled are indexed together, so they must have equal length. Each
     * view's tag holds its index, so a single handler body can find its slot.
     */
    private void setupWeekDays(final Boolean[] weekDaysEnabled, TextView[] weekDays, final String pref,
                               final OnWeekDaysSaved listener) {
        for (int i = 0; i < weekDays.length; i++) {
            final TextView day = weekDays[i];
            day.setTag(i);
            toggleWeekDayBackground(day, weekDaysEnabled[i]);
            day.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The index comes from the view's tag, not from the loop variable.
                    final int i = (int) view.getTag();
                    weekDaysEnabled[i] = !weekDaysEnabled[i];
                    toggleWeekDayBackground((TextView) view, weekDaysEnabled[i]);
                    // Every tap rewrites the whole string for this section and passes it to the
                    // section's callback.
                    listener.save(saveWeekDaysArray(weekDaysEnabled, pref));
                }
            });
        }
    }

    private void toggleWeekDayBackground(TextView day, boolean enabled) {
        // Requires each day TextView to sit directly inside a PercentRelativeLayout. The highlight
        // is drawn on that parent, not on the text view itself.
        final PercentRelativeLayout layout = (PercentRelativeLayout) day.getParent();
        if (enabled) {
            layout.setBackgroundResource(R.drawable.rounded_background);
            day.setTextColor(getResources().getColor(android.R.color.white));
        } else {
            layout.setBackgroundResource(android.R.color.transparent);
            day.setTextColor(getResources().getColor(R.color.nero_testi));
        }
    }

    /**
     * Turning location off clears the field and removes the address and both coordinates. Turning
     * it on only saves the flag and enables the field; the place is set later by the picker.
     */
    private void setWifiLocationToggle(boolean isChecked) {
        mWifiLocationEnabled = isChecked;
        Prefs.putBoolean("wifi_location_enabled", mWifiLocationEnabled);
        mWifiLocation.setEnabled(mWifiLocationEnabled);
        mWifiLocation.clearFocus();
        if (!mWifiLocationEnabled) {
            mWifiLocation.setText("");
            Prefs.remove("wifi_location_address");
            Prefs.remove("wifi_location_lng");
            Prefs.remove("wifi_location_lat");
        }
    }

    private void toggleManutenzioneAlarm() {
        // Cancel the current alarm and reschedule it if enabled
        Intent manutenzioneIntent = new Intent("it.h3g.myphone.ACTION_MANUTENZIONE");
        PendingIntent manutenzionePendingIntent = PendingIntent.getBroadcast(getActivity(),
                MANUTENZIONE_REQUEST_CODE, manutenzioneIntent, 0);
        mAlarmManager.cancel(manutenzionePendingIntent);
        if (mManutenzioneTimeEnabled) {
            // Unlike the exact RTC_WAKEUP Wi-Fi alarms, this one is inexact and uses RTC, so it
            // does not wake the device and its delivery time may be shifted.
            mAlarmManager.setInexactRepeating(AlarmManager.RTC, nextAlarmMillis(mManutenzioneStartMillis), AlarmManager.INTERVAL_DAY,
                    manutenzionePendingIntent);
        }
    }

    /**
     * The stored time moved on by whole days until it is not in the past, so an alarm for a time
     * already gone today first rings tomorrow instead of at once.
     */
    private static long nextAlarmMillis(long millis) {
        // The loop runs once per day that has passed. Because isBeforeNow is strict, a time
        // exactly equal to now is kept. For example, 08:00 two days ago, checked at 10:00 now,
        // becomes 08:00 tomorrow after three additions.
        DateTime dt = new DateTime(millis);
        while (dt.isBeforeNow()) {
            dt = dt.plusDays(1);
        }
        return dt.getMillis();
    }

    /**
     * The arrow turns to 180 degrees when a section is open and back to 0 when it is closed. The
     * turn is animated through the view's property animator.
     */
    private void showItem(LinearLayout mainView, ImageView arrow) {
        mainView.setVisibility(View.VISIBLE);
        arrow.animate().rotation(180.f).start();
    }

    private void hideItem(LinearLayout mainView, ImageView arrow) {
        mainView.setVisibility(View.GONE);
        arrow.animate().rotation(0.f).start();
    }

    /**
     * Opens the Places picker as an overlay, and the result returns to onActivityResult under
     * PLACE_AUTOCOMPLETE_REQUEST_CODE. On a Play services error it logs, shows Play services' error
     * dialog when the error can be repaired, and clears focus from the field.
     */
    private void initPlaceAutocomplete() {
        try {
            Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY)
                    .build(getActivity());
            // The fragment's own startActivityForResult is used, so the result comes back to this
            // fragment's onActivityResult.
            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
            GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), e.getConnectionStatusCode(), 5).show();
            mWifiLocation.clearFocus();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
            GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), e.errorCode, 5);
            mWifiLocation.clearFocus();
        }
    }
}
