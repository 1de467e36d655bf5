package it.h3g.myphone.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import org.robolectric.android.controller.ActivityController;

/**
 * The screen of another app that the app opened for a result (a package installer, for instance): it shows what it
 * was asked; {@code back} returns to the app, which gets the result (cancelled), as on the phone.
 */
public class OtherApp extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("another app");
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra("start.asked"));
        setContentView(text);
    }

    /** The request that started the activity, to which its result answers (for another app, as the app made it). */
    static Intent request(ActivityController<? extends Activity> controller) {
        Intent asked = controller.getIntent().getParcelableExtra("start.request");
        return asked != null ? asked : controller.getIntent();
    }

    /** A dialog is in front unless it belongs to an activity that another one covers (an app opened over it). */
    static boolean inFront(Dialog dialog, Activity top) {
        Context c = dialog.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity))
            c = ((ContextWrapper) c).getBaseContext();
        return !(c instanceof Activity) || c == top || Apks.translucent(top);
    }
}
