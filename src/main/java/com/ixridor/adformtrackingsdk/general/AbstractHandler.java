/*
 * Shared base for tracking handlers, which runs as a daemon background thread started from its
 * constructor. Calls must follow an order: startTracking stores the context, track point ids and
 * default app name and runs the subclass onStart once, and only after that do onResume, onPause
 * and sendTrackPoint get past their checks instead of throwing. Disabling through setEnabled
 * blocks those same calls. Each settings change is passed to an abstract hook for the subclass to
 * act on. A template FakeTrackPoint holds the app name, parameters and order that sendFakeEvent
 * copies for each stored track point id.
 */
package com.ixridor.adformtrackingsdk.general;

import android.content.Context;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.ixridor.adformtrackingsdk.AdformTrackingSdk;
import com.ixridor.adformtrackingsdk.TrackPoint;
import com.ixridor.adformtrackingsdk.entities.FakeTrackPoint;
import com.ixridor.adformtrackingsdk.entities.Order;
import com.ixridor.adformtrackingsdk.exceptions.TrackingHandlerException;
import com.ixridor.adformtrackingsdk.utils.Utils;

import java.util.HashMap;

public abstract class AbstractHandler extends HandlerThread implements AdformTrackingSdk.Handler{
    protected Context context;
    protected String defaultAppName;
    /**
     * Only startTracking sets this, and nothing here clears it, so onStart runs at most once per
     * instance.
     */
    private boolean started = false;
    private boolean enabled = true;


    private FakeTrackPoint fakeTrackPoint = new FakeTrackPoint();
    private int[] trackPointIds;
    protected boolean simCardStateEnabled = false;
    protected boolean enabledHttps = true;

    public AbstractHandler() {
        // Passes the thread name and priority 1 to HandlerThread. As a daemon thread it does not
        // keep the process alive on its own.
        super("AdformTrackingSdk", 1);
        setDaemon(true);
        start();
    }

    @Override
    public void onResume(Context context) throws TrackingHandlerException {
        if (context == null) {
            throw new TrackingHandlerException("Context must be provided.");
        }
        // The context is stored before the state checks, so it is kept even when the call then
        // throws because tracking is disabled or not started.
        this.context = context;

        if (!enabled) {
            throw new TrackingHandlerException("Tracking service disabled.");
        }

        if (!started) {
            throw new TrackingHandlerException("Tracking service not stated. To start, use startTracking(Context, int). ");
        }
    }

    @Override
    public void onPause() throws TrackingHandlerException {
        if (!enabled) {
            throw new TrackingHandlerException("Tracking service disabled.");
        }

        if (!started) {
            throw new TrackingHandlerException("Tracking service not stated. To start, use startTracking(Context, int). ");
        }
    }

    @Override
    public void startTracking(Context context, int[] trackPointIds) throws IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException("Invalid context reference. ");
        }

        this.context = context;
        this.trackPointIds = trackPointIds;
        this.defaultAppName = Utils.getApplicationName(context);

        // A repeat call refreshes the context, ids and app name but does not run onStart again. A
        // call made while disabled stores these values but leaves the handler unstarted, so after
        // re-enabling, startTracking must be called again.
        if (!started && enabled ) {
            started = true;
            onStart();
        }
    }

    @Override
    public void sendTrackPoint(TrackPoint trackPoint) throws TrackingHandlerException, IllegalArgumentException {
        if (trackPoint == null) {
            throw new IllegalArgumentException("Provided track point has null reference!");
        }

        if (!enabled) {
            throw new TrackingHandlerException("Tracking service disabled.");
        }

        if (!started) {
            throw new TrackingHandlerException("Tracking service not stated. To start, use startTracking(Context, int). ");
        }

        // An empty app name is replaced by the name read from the context in startTracking, and
        // only after the checks above have passed.
        if (TextUtils.isEmpty(trackPoint.getAppName())) {
            trackPoint.setAppName(defaultAppName);
        }
    }


    @Override
    public void setEnabled(boolean isEnabled){
        // The hook fires only on a real change, so setting the same value twice calls
        // onEnabledChange once.
        if (this.enabled != isEnabled) {
            this.enabled = isEnabled;
            onEnabledChange(isEnabled);
        }
    }

    @Override
    public void setHttpsEnabled(boolean isEnabled) {
        // Unlike setEnabled, this setter and setSimCardStateEnabled call their hooks on every
        // call, even when the value does not change.
        this.enabledHttps = isEnabled;
        onEnabledHttpsChange(isEnabled);
    }

    @Override
    public void setSimCardStateEnabled(boolean enable) {
        this.simCardStateEnabled = enable;
        onSimCardStateEnabledChange(enable);
    }

    protected void sendFakeEvent(TrackPoint.TrackType type) {
        try {
            Utils.d("sendFakeEvent:" + type);
            for (int i=0;i<trackPointIds.length;i++) {
                // Each id gets its own clone of the template, so every send shares the template's
                // app name, parameters and order while the id and type differ. sendTrackPoint
                // applies the enabled and started checks. A failure is logged and stops the loop,
                // so the remaining ids are not sent.
                FakeTrackPoint fakeTrackPoint = this.fakeTrackPoint.clone();
                fakeTrackPoint.setTrackPointId(trackPointIds[i]);
                fakeTrackPoint.setType(type);

                sendTrackPoint(fakeTrackPoint);
            }
        } catch (CloneNotSupportedException e) {
            Utils.d(e.getMessage());
        } catch (TrackingHandlerException e) {
            Utils.d(e.getMessage());
        }
    }


    public String getDefaultAppName() {
        return defaultAppName;
    }

    @Override
    public void setAppName(String appName) {
        // This setter and the two below change only the template that sendFakeEvent clones, not
        // track points passed in by callers.
        fakeTrackPoint.setAppName(appName);
    }

    @Override
    public void setParameters(HashMap<String, String> params) {
        fakeTrackPoint.setParameters(params);
    }

    @Override
    public void setOrder(Order order) {
        fakeTrackPoint.setOrder(order);
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isEnabled() {
        return enabled;
    }


    protected abstract void onEnabledChange(boolean isEnabled);

    protected abstract void onSimCardStateEnabledChange(boolean isEnabled);

    protected abstract void onEnabledHttpsChange(boolean isEnabled);

    protected abstract void onStart() throws IllegalArgumentException;
}
