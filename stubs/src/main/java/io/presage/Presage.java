// Stand-in for Presage of the Presage ad SDK (io.presage), written for this project: no registry
// here serves it, and the ad service is not rebuilt. There is never an ad: adToServe answers
// onAdNotFound at once; start, restart and pause do nothing.
package io.presage;

import android.content.Context;

import io.presage.utils.IADHandler;

public final class Presage {

    private static final Presage instance = new Presage();

    private Presage() {
    }

    public static Presage getInstance() {
        return instance;
    }

    public void setContext(Context context) {
    }

    public void start() {
    }

    public void restart() {
    }

    public void pause() {
    }

    public void adToServe(String type, IADHandler handler) {
        handler.onAdNotFound();
    }
}
