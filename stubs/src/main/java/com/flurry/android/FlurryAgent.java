// Stand-in for FlurryAgent of the Flurry analytics SDK (com.flurry.android), written for this
// project: no registry here serves it, and the analytics service is not rebuilt. Sessions do
// nothing and nothing is sent.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }
}
