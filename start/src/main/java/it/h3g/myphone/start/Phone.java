/*
 * Plays the device around the app under Robolectric: run splits a command line, acts on the screen
 * or hands the work to a helper, then settle runs the main looper and turns the starts, finishes
 * and stops that Robolectric only records into real activity and service lifecycles. The
 * activities deque holds the running screens with the top one first; top, dialog and visible read
 * it to decide where a command acts, so launch must come before any command. Everything the app
 * showed meanwhile gathers in events until said drains it. The seen and taken sets make each
 * toast, notification, permission request and start count once.
 */
package it.h3g.myphone.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import it.h3g.myphone.MainActivity;
import it.h3g.myphone.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The phone, as the start plays it under Robolectric: it launches the app's MainActivity, runs the activities and
 * services the app starts, answers permission requests, delivers broadcasts, and acts on the screen as a person
 * would, one command at a time. It is the host's part only: the app's own code runs unchanged.
 */
public class Phone {

    /** What a command said was wrong (a mistyped command or id): answered with a message, the app goes on. */
    public static class Mistake extends RuntimeException {
        /**
         * Package-private, so only the start's own classes raise it; run does not catch it, so a
         * command that throws skips the settle that follows it.
         */
        Mistake(String message) {
            super(message);
        }
    }

    /**
     * One screen on the stack: its controller, the activity that started it and the request code
     * its result answers; a code of -1 means finishing hands nothing back.
     */
    private static class Running {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final int requestCode;

        Running(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    /**
     * Read once per Phone from the current Robolectric environment; every shadow and system
     * service below is taken from it.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final File storage;
    /**
     * The head is the top screen (push and peek); the last element is the first one launched,
     * which finishedActivity never closes.
     */
    private final Deque<Running> activities = new ArrayDeque<>();
    /**
     * Keyed by class name, so a second start of a running service reuses its controller and only
     * delivers another start command.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Filled by commands and by settle; emptied only by said.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * ShadowToast's count only grows, so a larger count means new toasts; when several arrive
     * between two settles only the latest text is reported.
     */
    private int toastsSeen;
    /**
     * Identity hash codes of notifications already reported, so a notification still active at the
     * next settle is not reported twice.
     */
    private final List<Integer> notificationsSeen = new ArrayList<>();
    /**
     * Holds the request objects themselves: getLastRequestedPermission keeps returning the last
     * request, and this set makes allow or deny skip it once answered.
     */
    private final java.util.Set<Object> permissionsAnswered = new java.util.HashSet<>(); // every request answered
    /**
     * Compared by identity, so the same Intent object seen in both Robolectric lists counts once,
     * while two equal but separate starts both run.
     */
    private final java.util.Set<Intent> startsTaken = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    /** Does the phone's part that Robolectric leaves undone, with the given folder as the phone's storage. */
    public Phone(File storage) {
        this.storage = storage;
        storage.mkdirs();
        // Points the app's external storage at the folder, so the files the app writes land in it.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath()); // Pictures, Movies, Music... are in it
        // The native library folder is set to one that exists under the cache, so code reading
        // nativeLibraryDir finds a real directory.
        File lib = new File(app.getCacheDir(), "lib");
        lib.mkdirs();
        app.getApplicationInfo().nativeLibraryDir = lib.getAbsolutePath();
        // A phone starts the app in a new process; here the permission library's static instance outlives an earlier
        // run in the same JVM, so it is made anew for this application, as H3GApplication made it in that process.
        try {
            // Clears the private static field before initialize, so initialize binds the library
            // to this application and not to one from an earlier run.
            Field dexter = com.karumi.dexter.Dexter.class.getDeclaredField("instance");
            dexter.setAccessible(true);
            dexter.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        com.karumi.dexter.Dexter.initialize(app);
        it.h3g.myphone.utils.FileUtility.invalidateCache(); // nor has a new process scanned the files yet
        // The id comes from the storage path, so the same folder gives the same id on every run;
        // it also clears the network's peers and announced port.
        Network.identify(app, storage);
        Providers.register();
        Processes.boot();
        Storage.boot(storage);
    }

    /** Starts the app from the launcher. */
    public Phone launch() {
        // setup takes MainActivity through create, start and resume; the null caller and request
        // code -1 mean its finish hands back no result.
        activities.push(new Running(Robolectric.buildActivity(MainActivity.class).setup(), null, -1));
        // Lets the app run what it posted at startup, including any activities or services it
        // starts at once.
        settle();
        return this;
    }

    public Activity top() {
        // Needs launch first: on an empty deque peek gives null and this call fails.
        return activities.peek().controller.get();
    }

    public MainActivity main() {
        // Walks from the top down and returns the first MainActivity, so screens opened over it do
        // not hide it.
        for (Running r : activities)
            if (r.controller.get() instanceof MainActivity)
                return (MainActivity) r.controller.get();
        throw new Mistake("the app is not running");
    }

    /** Runs one command line; returns what the phone showed meanwhile (toasts, other apps, notifications). */
    public String run(String line) {
        // At most three parts: command, first argument and the rest with its inner spaces kept,
        // e.g. "type search hello world" gives type, search and "hello world".
        String[] w = line.trim().split("\\s+", 3);
        switch (w[0]) {
            case "menu":
                menu(arg(w, 1));
                break;
            case "tap":
                // Without a third word the first matching view is tapped.
                tap(arg(w, 1), w.length > 2 ? number(w[2]) : 0);
                break;
            case "item":
                // "item list 3 long": the rest "3 long" gives row 3 from its first word, and a
                // rest ending in "long" asks for a long press.
                item(arg(w, 1), number(arg(w, 2).split("\\s+")[0]), arg(w, 2).endsWith("long"));
                break;
            case "type":
                // With no text the field is emptied.
                type(arg(w, 1), w.length > 2 ? w[2] : "");
                break;
            case "button":
                button(arg(w, 1));
                break;
            case "back":
                back();
                break;
            case "time":
                time(arg(w, 1));
                break;
            case "tab":
                tab(number(arg(w, 1)));
                break;
            case "allow":
            case "deny":
                permission(w[0].equals("allow"));
                break;
            case "wait":
                waitFor(number(arg(w, 1)));
                break;
            case "shot":
                shot(new File(arg(w, 1)));
                break;
            case "send":
                send(arg(w, 1));
                break;
            case "notification":
                notification(number(arg(w, 1)));
                break;
            case "cache": events.add(Storage.cache(app, arg(w, 1), arg(w, 2).trim())); break;
            case "app": events.add(Processes.app(app, arg(w, 1), w.length > 2 ? w[2] : "")); break;
            case "battery": events.add(Processes.battery(app, arg(w, 1), w.length > 2 ? w[2].trim() : "")); break;
            case "memory": events.add(Processes.memory(app, arg(w, 1))); break;
            case "uninstall": events.add(Processes.uninstall(app, arg(w, 1))); break;
            case "geofence": events.add(Processes.geofence(this, arg(w, 1))); break;
            case "wifi": events.add(HandedIn.wifi(app, arg(w, 1))); break;
            case "signal": events.add(HandedIn.signal(main(), arg(w, 1))); break;
            // These take everything after the command word, so a number or place of several words
            // reaches the helper whole.
            case "number": events.add(HandedIn.number(app, main(), line.trim().substring(w[0].length()).trim())); break;
            case "place": events.add(HandedIn.place(main(), line.trim().substring(w[0].length()).trim())); break;
            // The whole line goes to Network, which splits it itself so that a peer name may
            // contain spaces.
            case "peer": Network.peer(app, line); break;
            case "contact": case "event": case "call": Providers.add(line); break;
            // Joins the first argument to the rest again, so a file path with single spaces in it
            // still names one file.
            case "apk": Apks.install(app, new File(arg(w, 1) + (w.length > 2 ? " " + w[2] : ""))); break;
            case "qr": events.add(Camera.show(this, line.trim().substring(w[0].length()).trim())); break;
            default:
                // Thrown before settle, so an unknown command changes nothing on the phone.
                throw new Mistake("unknown command '" + w[0] + "'");
        }
        // Runs after every command, so the screens and services the command caused are in place
        // before the next one.
        settle();
        // The returned text includes what settle itself added, such as toasts and notifications
        // the command caused.
        return said();
    }

    /** What the phone showed since the last call (toasts, notifications, other apps, permission requests). */
    public String said() {
        // Lines in the order they happened; a call with nothing new returns an empty string.
        String said = String.join("\n", events);
        events.clear();
        return said;
    }

    private static String arg(String[] w, int i) {
        // Missing words become a Mistake naming the command instead of an index error.
        if (w.length <= i)
            throw new Mistake("'" + w[0] + "' needs more words");
        return w[i];
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            // A non-numeric word becomes a Mistake quoting it, so the caller sees which word was
            // wrong.
            throw new Mistake("'" + s + "' is not a number");
        }
    }

    static int id(String name) {
        try {
            // The id is read from the app's public R.id field by reflection, so the name must be
            // the exact resource entry name.
            Field f = R.id.class.getField(name);
            return f.getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new Mistake("no view id '" + name + "'");
        }
    }

    // ---- commands ----

    /** A tap on the drawer item with that id. */
    public void menu(String name) {
        // The item is picked through MainActivity's own listener, with no touch; the drawer need
        // not be open.
        NavigationView nav = (NavigationView) main().findViewById(R.id.nav_view);
        android.view.MenuItem item = nav.getMenu().findItem(id(name));
        if (item == null)
            throw new Mistake("the drawer has no item '" + name + "'");
        main().onNavigationItemSelected(item);
    }

    /** A click on the (n-th) visible view with that id, in the open dialog or else on the screen; else a toolbar menu item. */
    public void tap(String name, int n) {
        // A dialog's views take precedence: visible looks at the open dialog first and at the
        // screen only when the dialog has no such view.
        List<View> found = visible(id(name));
        if (found.size() > n) {
            View v = found.get(n);
            if (!v.isEnabled())
                throw new Mistake("'" + name + "' is disabled");
            // When the view has no click listener of its own, a clickable parent gets the click,
            // as a row whose listener sits on its container; a CompoundButton is left out because
            // its click already toggles it.
            if (!v.performClick() && !(v instanceof CompoundButton) && v.getParent() instanceof View && ((View) v.getParent()).isClickable())
                ((View) v.getParent()).performClick();
            return;
        }
        // Only when no visible view matches does a toolbar menu item count, and only for the first
        // match (n of 0).
        android.view.MenuItem option = toolbarItem(top().getWindow().getDecorView(), id(name));
        if (n == 0 && option != null && option.isVisible() && option.isEnabled()) {
            top().onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, option);
            return;
        }
        throw new Mistake("no visible view '" + name + "'" + (n > 0 ? " number " + n : ""));
    }

    /** A click (or a long press) on row pos of that list or grid. */
    public void item(String name, int pos, boolean longPress) {
        List<View> found = visible(id(name));
        if (found.isEmpty())
            throw new Mistake("no visible list '" + name + "'");
        // Only the first visible list with that id is used.
        View list = found.get(0);
        if (list instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) list;
            if (rv.getAdapter() == null || pos >= rv.getAdapter().getItemCount())
                throw new Mistake("'" + name + "' has no row " + pos);
            // The row is scrolled to and the list laid out, so its view holder exists before it is
            // looked up; layout skips a list already sized and laid out.
            rv.scrollToPosition(pos);
            layout(rv);
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(pos);
            if (h == null)
                throw new Mistake("row " + pos + " of '" + name + "' is not on screen");
            if (longPress)
                longPress(h.itemView);
            else
                h.itemView.performClick();
        } else if (list instanceof AdapterView) {
            AdapterView<?> av = (AdapterView<?>) list;
            if (av.getAdapter() == null || pos >= av.getAdapter().getCount())
                throw new Mistake("'" + name + "' has no row " + pos);
            // A fresh row is built with no view to reuse; it stands for the row in the listener's
            // arguments and is not attached to the list.
            View row = av.getAdapter().getView(pos, null, av);
            if (longPress)
                av.getOnItemLongClickListener().onItemLongClick(av, row, pos, pos);
            else
                av.performItemClick(row, pos, av.getAdapter().getItemId(pos));
        } else {
            throw new Mistake("'" + name + "' is not a list");
        }
    }

    /** A finger on the view's middle that is held past the long-press timeout, then lifted. */
    private static void longPress(View v) {
        // Both events use the uptime clock that the main looper's shadow advances, so the
        // long-press check posted on the down event becomes due.
        long down = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        // E.g. with a tap timeout of 100 ms and a long-press timeout of 500 ms the finger is held
        // 700 ms, 100 more than needed, so the long press fires before the lift.
        long held = ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(held));
        v.dispatchTouchEvent(MotionEvent.obtain(down, down + held, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
    }

    public void type(String name, String text) {
        // Only the first visible match is typed into; setText replaces the whole text and notifies
        // the field's text watchers.
        List<View> found = visible(id(name));
        if (found.isEmpty() || !(found.get(0) instanceof EditText))
            throw new Mistake("no visible field '" + name + "'");
        ((EditText) found.get(0)).setText(text);
    }

    public void button(String which) {
        Dialog d = dialog();
        if (d == null)
            throw new Mistake("no dialog is open");
        // The three button constants are negative, so 0 is free to mean an unknown word.
        int b = which.equals("positive") ? DialogInterface.BUTTON_POSITIVE
                : which.equals("negative") ? DialogInterface.BUTTON_NEGATIVE
                : which.equals("neutral") ? DialogInterface.BUTTON_NEUTRAL : 0;
        if (b == 0)
            throw new Mistake("a button is positive, negative or neutral");
        // Only the two AlertDialog kinds have buttons to look up; any other dialog gives null and
        // the Mistake below.
        View button = d instanceof android.support.v7.app.AlertDialog ? ((android.support.v7.app.AlertDialog) d).getButton(b)
                : d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(b) : null;
        // A button the dialog never set is not shown, so isShown tells an absent button from a
        // real one.
        if (button == null || !button.isShown())
            throw new Mistake("the dialog has no " + which + " button");
        button.performClick();
    }

    /** Turns the open time picker to HH:MM, as a person does before pressing OK. */
    public void time(String hhmm) {
        // Only the time changes: OK still needs its own button command.
        Dialog d = dialog();
        String[] t = hhmm.split(":");
        // Which message is thrown depends on whether a time picker is open: then the text was
        // malformed, e.g. "930" splits into one part.
        if (!(d instanceof android.app.TimePickerDialog) || t.length != 2)
            throw new Mistake(d instanceof android.app.TimePickerDialog ? "a time is HH:MM" : "no time picker is open");
        ((android.app.TimePickerDialog) d).updateTime(number(t[0]), number(t[1]));
    }

    /** A tap on the n-th tab of the tab bar on the screen. */
    public void tab(int n) {
        List<View> bars = new ArrayList<>();
        // Tabs are searched depth-first through visible views only, and the first bar found is
        // used.
        collectClass(top().getWindow().getDecorView(), android.support.design.widget.TabLayout.class, bars);
        if (bars.isEmpty() || n >= ((android.support.design.widget.TabLayout) bars.get(0)).getTabCount())
            throw new Mistake("no tab " + n + " on the screen");
        ((android.support.design.widget.TabLayout) bars.get(0)).getTabAt(n).select();
        // Gives the selection's posted work and the pager's switch half a second of looper time.
        waitFor(500);
        // A pager scrolls as the screen is drawn: its scroll is run to the end, so that the pager settles (is idle).
        List<View> pagers = new ArrayList<>();
        collectClass(top().getWindow().getDecorView(), android.support.v4.view.ViewPager.class, pagers);
        for (View pager : pagers) {
            pager.computeScroll();
            pager.computeScroll();
        }
    }

    private static void collectClass(View v, Class<?> cls, List<View> found) {
        // A hidden view hides its whole subtree, so nothing below it is collected.
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (cls.isInstance(v))
            found.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collectClass(((ViewGroup) v).getChildAt(i), cls, found);
    }

    public void back() {
        // An open dialog takes the back press; only without one does the top screen get it.
        Dialog d = dialog();
        if (d != null)
            d.onBackPressed();
        else
            top().onBackPressed();
        if (shadowOf(top()).isTaskMovedToBack()) { // the user then comes back to it from the recent apps
            events.add("the app moves to the background");
            // The shadow's flag is reset, so the next back is not reported as a move to the
            // background again.
            org.robolectric.util.ReflectionHelpers.setField(shadowOf(top()), "isTaskMovedToBack", false);
        }
    }

    /** Answers the pending runtime permission request, as the person does in the system's dialog. */
    public void permission(boolean allow) {
        // Walks from the top down and answers the first activity whose last request is still
        // unanswered; the same answer goes to every permission of that request.
        for (Running r : activities) {
            ShadowActivity.PermissionsRequest request = shadowOf(r.controller.get()).getLastRequestedPermission();
            if (request == null || permissionsAnswered.contains(request))
                continue;
            permissionsAnswered.add(request);
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++)
                results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            // The application's granted set is changed as well, so the app's later permission
            // checks agree with the result it receives.
            if (allow)
                shadowOf(app).grantPermissions(request.requestedPermissions);
            else
                shadowOf(app).denyPermissions(request.requestedPermissions);
            for (String p : request.requestedPermissions) // after a denial the system offers a rationale, as Android does
                shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, !allow);
            // The result goes straight to the activity that asked, with the request code it asked
            // with.
            r.controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            return;
        }
        // Reached when no activity has an unanswered request, including when allow or deny is
        // repeated.
        throw new Mistake("no permission request is pending");
    }

    /** Lets the app's threads, timers and main looper run for that long. */
    public void waitFor(long ms) {
        // Real time, so the app's background threads get to run; each pass sleeps 20 ms, moves the
        // main looper 20 ms ahead and settles, e.g. wait 500 makes at most about 25 passes.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is set again before returning, so a caller higher up still
                // sees the interruption.
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            settle();
        }
    }

    /** Delivers a broadcast as the phone does: the app's pending alarm with that action if there is one. */
    public void send(String action) {
        android.app.AlarmManager am = (android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The first scheduled alarm whose saved intent has that action fires, in the order the
        // shadow lists them; only when none matches is a plain broadcast sent.
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            PendingIntent pi = alarm.operation;
            if (pi != null && action.equals(shadowOf(pi).getSavedIntent().getAction())) {
                try {
                    pi.send();
                } catch (PendingIntent.CanceledException e) {
                    throw new Mistake("the alarm was cancelled");
                }
                return;
            }
        }
        app.sendBroadcast(new Intent(action));
    }

    /** Taps the n-th notification of the status bar. */
    public void notification(int n) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The index is the position in the shadow's list of every notification posted.
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // A notification without a content intent cannot be tapped and counts as missing.
        if (n >= all.size() || all.get(n).contentIntent == null)
            throw new Mistake("no notification " + n + " to tap");
        try {
            all.get(n).contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new Mistake("the notification's action was cancelled");
        }
    }

    /** Writes a PNG of the screen, with the open dialog over it. */
    public void shot(File file) {
        View decor = top().getWindow().getDecorView();
        // The screen is laid out first if it has never been, so it draws at a real size.
        layout(decor);
        // At least one pixel each way, since a bitmap cannot be created with a zero side.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        Dialog d = dialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            layout(dv);
            // A translucent black wash over the screen, then the dialog centred on it: e.g. a
            // 480-pixel-wide shot and a 400-pixel-wide dialog place the dialog 40 pixels from the
            // left.
            canvas.drawColor(0x88000000);
            canvas.save();
            canvas.translate((bitmap.getWidth() - dv.getWidth()) / 2f, (bitmap.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        // A bare file name has no parent folder, and nothing is created for it.
        if (file.getParentFile() != null)
            file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new Mistake("cannot write " + file + ": " + e.getMessage());
        }
        // The path is reported like anything else the phone showed.
        events.add("shot: " + file);
    }

    private static void layout(View v) {
        // Only a view never sized or waiting for a layout is laid out; a missing width or height
        // defaults to 480 by 800, measured exactly.
        if (v.getWidth() == 0 || v.isLayoutRequested()) {
            int w = v.getWidth() > 0 ? v.getWidth() : 480, h = v.getHeight() > 0 ? v.getHeight() : 800;
            v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, w, h);
        }
    }

    // ---- the phone's side ----

    /** Runs what is due on the main looper, then the activities and services the app started or stopped. */
    public void settle() {
        // Each round idles the main looper, then handles at most one kind of change: an activity
        // start, else the service changes, else one finished activity, because the checks stop at
        // the first true one. Twenty rounds bound a chain of starts; a round that finds nothing
        // ends it.
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!startedActivity() && !startedService() && !finishedActivity())
                break;
        }
        // Reported here, once per settle, so a command reports the toast it caused.
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            events.add("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Collected after the looper ran, so what the helpers heard during this command comes out
        // with it.
        events.addAll(Network.news());
        events.addAll(Providers.news());
        events.addAll(Apks.news());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only notifications still active are seen, so one posted and cancelled between two
        // settles is never reported.
        for (android.service.notification.StatusBarNotification s : nm.getActiveNotifications()) {
            Notification n = s.getNotification();
            // Keyed by the object's identity: a notification posted again as a new object is
            // reported again.
            int key = System.identityHashCode(n);
            if (!notificationsSeen.contains(key)) {
                notificationsSeen.add(key);
                events.add("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " - "
                        + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }

    private boolean startedActivity() {
        Activity caller = top();
        for (Running r : activities) // another app that covers the app starts nothing: the app's top activity did
            if (!((caller = r.controller.get()) instanceof OtherApp))
                break;
        // Pops this activity's next start made for a result, so the request code comes with it.
        ShadowActivity.IntentForResult next = shadowOf(caller).getNextStartedActivityForResult();
        // Robolectric lists each start twice (for results, and all starts): take it from both, so it runs once.
        Intent fromApp = shadowOf(app).getNextStartedActivity();
        // The for-result entry wins because it carries the request code; the application's list
        // covers plain starts.
        Intent intent = next != null ? next.intent : fromApp;
        if (intent == null)
            return false;
        // A start made on another thread may reach one list before the other: the second sight of it starts nothing.
        if (!startsTaken.add(intent))
            return true;
        // A plain start has -1, so its finish hands nothing back.
        int requestCode = next != null ? next.requestCode : -1;
        // The system's permission screen is not run as an activity: it is only reported, and waits
        // for allow or deny.
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            events.add("asks for permission (allow / deny): "
                    + String.join(", ", intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));
            return true;
        }
        // A start naming one of the app's own activity classes runs it here; anything else counts
        // as another app.
        Class<? extends Activity> cls = ownActivity(intent);
        if (cls == null) {
            events.add("opens another app: " + describe(intent));
            // The other app may be played by a helper; when it returns a screen, that screen goes
            // on top and covers the app.
            Processes.otherApp(caller, intent);
            ActivityController<? extends Activity> other = Apks.otherApp(app, caller, intent, requestCode, describe(intent));
            if (other != null) {
                activities.peek().controller.pause().stop();
                // A start with FLAG_ACTIVITY_NEW_TASK opens another task, so its result is not
                // handed back (-1).
                activities.push(new Running(other, caller, (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 ? -1 : requestCode));
            }
            return true;
        }
        Running below = activities.peek();
        // The screen below is always paused; it is stopped only when the new one covers it.
        below.controller.pause();
        activities.push(new Running(Robolectric.buildActivity(cls, intent).setup(), caller, requestCode));
        if (!Apks.translucent(top())) // an activity that covers the screen stops the one below, as on the phone
            below.controller.stop();
        return true;
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> ownActivity(Intent intent) {
        // A start naming no component (an implicit intent) cannot be one of the app's activities.
        if (intent.getComponent() == null)
            return null;
        try {
            // A class that cannot be loaded, or is not an Activity, also counts as another app.
            Class<?> c = Class.forName(intent.getComponent().getClassName());
            return Activity.class.isAssignableFrom(c) ? (Class<? extends Activity>) c : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Closes an activity that finished, on top or under one it started meanwhile, and hands its result back. */
    private boolean finishedActivity() {
        // The deque is walked from the top and the last match kept, so the lowest finishing screen
        // closes first; the bottom screen is left out.
        Running r = null;
        for (Running each : activities)
            if (each != activities.peekLast() && each.controller.get().isFinishing())
                r = each;
        if (r == null)
            return false;
        // Read before removal, since afterwards the peek gives the screen below.
        boolean wasTop = r == activities.peek();
        activities.remove(r);
        ShadowActivity child = shadowOf(r.controller.get());
        // Closed through pause, stop and destroy, the same order as on the phone.
        r.controller.pause().stop().destroy();
        // The caller gets the result against the request it made; for another app's screen that is
        // the request kept in its intent.
        if (r.requestCode >= 0)
            shadowOf(r.caller).receiveResult(OtherApp.request(r.controller), child.getResultCode(), child.getResultIntent());
        // Only when the top screen closed does the one below come back; closing a screen under
        // another leaves the top as it was.
        if (wasTop)
            activities.peek().controller.restart().resume();
        return true;
    }

    @SuppressWarnings("unchecked")
    private boolean startedService() {
        boolean any = false;
        Intent intent;
        // Drains the started list; a service already running only gets another start command,
        // always with start id 1.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            any = true;
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> sc = services.get(name);
            try {
                if (sc == null) {
                    sc = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                    services.put(name, sc);
                }
            } catch (ClassNotFoundException e) {
                // An unknown class is reported and skipped, and the rest of the list is still
                // started.
                events.add("starts an unknown service: " + name);
                continue;
            }
            sc.withIntent(intent).startCommand(0, 1);
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            any = true;
            // A stop for a service never started here is taken from the list and ignored.
            ServiceController<? extends Service> sc = services.remove(intent.getComponent().getClassName());
            if (sc != null)
                sc.destroy();
        }
        // Iterates over a copy, since services stopped by themselves are removed from the map
        // inside the loop.
        for (Map.Entry<String, ServiceController<? extends Service>> e : new ArrayList<>(services.entrySet())) {
            if (shadowOf(e.getValue().get()).isStoppedBySelf()) {
                services.remove(e.getKey());
                e.getValue().destroy();
                any = true;
            }
        }
        return any;
    }

    public boolean serviceRunning(Class<? extends Service> cls) {
        // True from a start until a stop or the service's own stopSelf is seen by settle.
        return services.containsKey(cls.getName());
    }

    private static String describe(Intent intent) {
        // The action comes first ("null" when there is none), then data, type and every extra as
        // key=value.
        StringBuilder s = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null)
            s.append(' ').append(intent.getData());
        if (intent.getType() != null)
            s.append(" type ").append(intent.getType());
        if (intent.getExtras() != null)
            for (String k : intent.getExtras().keySet())
                s.append(' ').append(k).append('=').append(intent.getExtras().get(k));
        return s.toString();
    }

    // ---- what the screen shows ----

    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Newest shown first: the last shown dialog still showing and not behind a covering screen
        // is the open one.
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing() && OtherApp.inFront(shown.get(i), top()))
                return shown.get(i);
        return null;
    }

    /** The visible views with that id: in the open dialog, else on the screen of the top activity. */
    public List<View> visible(int id) {
        List<View> found = new ArrayList<>();
        Dialog d = dialog();
        // A dialog with no such view falls back to the screen below it.
        if (d != null)
            collect(d.getWindow().getDecorView(), id, found);
        if (found.isEmpty())
            collect(top().getWindow().getDecorView(), id, found);
        return found;
    }

    /** The item with that id in the menu of a toolbar on the screen. */
    private static android.view.MenuItem toolbarItem(View v, int id) {
        // The first toolbar that has the item answers; a toolbar without it lets the search go on
        // through the rest of the tree.
        if (v instanceof android.support.v7.widget.Toolbar)
            return ((android.support.v7.widget.Toolbar) v).getMenu().findItem(id);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.view.MenuItem item = toolbarItem(((ViewGroup) v).getChildAt(i), id);
                if (item != null)
                    return item;
            }
        return null;
    }

    /** Of a pager's pages only the one shown counts; the neighbours it keeps ready are off screen. */
    private static boolean onScreen(View parent, View child) {
        // Only a pager that has been laid out filters its pages; any other parent, or a pager of
        // zero width, keeps every child.
        if (!(parent instanceof android.support.v4.view.ViewPager) || parent.getWidth() == 0)
            return true;
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        // A page's index is its left edge over the page width, rounded: e.g. with width 480 a page
        // at left 960 is page 2, on screen only when the current item is 2.
        return Math.round((child.getLeft() - parent.getPaddingLeft()) / (float) width)
                == ((android.support.v4.view.ViewPager) parent).getCurrentItem();
    }

    private static void collect(View v, int id, List<View> found) {
        // Hidden views and off-screen pager pages are pruned with their whole subtrees.
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v.getId() == id)
            found.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (onScreen(v, ((ViewGroup) v).getChildAt(i)))
                    collect(((ViewGroup) v).getChildAt(i), id, found);
    }

    /** The title, the texts of the visible views with their id names, and the open dialog with its buttons. */
    public String screen() {
        StringBuilder s = new StringBuilder();
        Activity a = top();
        // The support action bar holds the title an AppCompat screen shows; other screens use
        // their own title.
        CharSequence title = a instanceof AppCompatActivity && ((AppCompatActivity) a).getSupportActionBar() != null
                ? ((AppCompatActivity) a).getSupportActionBar().getTitle() : a.getTitle();
        s.append("== ").append(a.getClass().getSimpleName()).append(": ").append(title).append('\n');
        // Each line is indented the same, whatever its depth in the tree.
        texts(a.getWindow().getDecorView(), s, "  ");
        Dialog d = dialog();
        if (d != null) {
            s.append("-- dialog");
            CharSequence dt = shadowOf(d).getTitle();
            // A dialog without a title shows only the "-- dialog" line.
            if (dt != null && dt.length() > 0)
                s.append(": ").append(dt);
            s.append('\n');
            texts(d.getWindow().getDecorView(), s, "  ");
        }
        return s.toString();
    }

    private void texts(View v, StringBuilder s, String indent) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        // A web view shows only its address, not its page.
        if (v instanceof android.webkit.WebView) {
            s.append(indent).append(name(v)).append(": (page) ").append(((android.webkit.WebView) v).getUrl()).append('\n');
        } else if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence text = t.getText();
            boolean field = v instanceof EditText;
            // Empty plain text is left out, but a field or check box is always shown, so empty
            // fields can still be found by name.
            if ((text != null && text.length() > 0) || field || v instanceof CompoundButton) {
                s.append(indent);
                if (v instanceof CompoundButton)
                    s.append(((CompoundButton) v).isChecked() ? "[x] " : "[ ] ");
                s.append(name(v)).append(": ");
                s.append(field ? "\"" + text + "\"" : text);
                // An empty field shows its hint in brackets, as the screen shows it.
                if (field && text.length() == 0 && t.getHint() != null)
                    s.append(" (").append(t.getHint()).append(')');
                s.append('\n');
            }
        } else if (v instanceof CompoundButton || (v.isClickable() && v.getId() != View.NO_ID && !(v instanceof ViewGroup))) {
            s.append(indent).append(v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") : "(button) ")
                    .append(name(v)).append('\n');
        } else if (v instanceof android.widget.Checkable && v.getId() != View.NO_ID) {
            s.append(indent).append(((android.widget.Checkable) v).isChecked() ? "[x] " : "[ ] ").append(name(v)).append('\n');
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (onScreen(v, ((ViewGroup) v).getChildAt(i)))
                    texts(((ViewGroup) v).getChildAt(i), s, indent);
    }

    private String name(View v) {
        // A view without an id shows "-", and an id missing from the app's resources its number
        // after "#".
        if (v.getId() == View.NO_ID)
            return "-";
        try {
            return app.getResources().getResourceEntryName(v.getId());
        } catch (android.content.res.Resources.NotFoundException e) {
            return "#" + v.getId();
        }
    }
}
