// Stand-in for Action of App Indexing (com.google.android.gms.appindexing), written for this project:
// no registry here serves it. Only what the project's code builds: a view action, which nothing
// reads back.
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {

    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    private Action() {
    }

    public static Action newAction(String type, String name, Uri webUrl, Uri appUri) {
        return new Action();
    }
}
