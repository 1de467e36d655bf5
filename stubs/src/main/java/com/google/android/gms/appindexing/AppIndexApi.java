// Stand-in for AppIndexApi of App Indexing (com.google.android.gms.appindexing), written for this
// project: no registry here serves it. The indexing service is not rebuilt: start and end do
// nothing.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public interface AppIndexApi {

    void start(GoogleApiClient apiClient, Action action);

    void end(GoogleApiClient apiClient, Action action);
}
