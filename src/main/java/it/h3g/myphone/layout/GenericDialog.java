/*
 * Base for full-screen, non-cancelable dialogs with no title, a transparent background and a popup
 * animation. The constructor applies this window setup first and then calls the setupDialog and
 * setupListeners hooks, which subclasses override.
 */
package it.h3g.myphone.layout;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import it.h3g.myphone.R;

public class GenericDialog extends Dialog {

    public GenericDialog(Context context) {
        super(context);
        privateSetupDialog();
        // These hooks run inside the superclass constructor, so a subclass's own field
        // initializers have not run yet when they are called.
        setupDialog();
        setupListeners();
    }

    private void privateSetupDialog() {
        //set layout params and flags
        setCancelable(false);
        // Android requires window features to be requested before any content is set, so this
        // comes before any content a subclass adds in setupDialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setWindowAnimations(R.style.PopupDialogAnimation);
    }

    public void setupDialog() {

    }

    public void setupListeners() {

    }
}
