/*
 * Callbacks for the managed-apps list: a row click (with the row's view holder), a change to the
 * auto-startup check, and a delete request, each naming the row's AppInfo.
 */
package it.h3g.myphone.interfaces;

import it.h3g.myphone.layout.gestione_applicazioni.adapters.ManageAppsRecyclerAdapter;
import it.h3g.myphone.valueobjects.AppInfo;

public interface ManageAppsInterface {
    void onListItemClicked(AppInfo appInfo, ManageAppsRecyclerAdapter.H3GAppInfoViewHolder viewHolder);

    void onAutoStartupCheckChanged(AppInfo appInfo, boolean isChecked);

    void onDeleteApplicationClicked(AppInfo appInfo);
}
