/*
 * Holds the icon and the large and small text views of one home list row. Each view is found by id
 * once, when the holder is created, so whatever fills a row can reuse them without looking them up
 * again.
 */
package it.h3g.myphone.layout.home.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.h3g.myphone.R;

public class HomeRecyclerHolder extends RecyclerView.ViewHolder {

    protected ImageView icon;
    protected TextView bigText;
    protected TextView smallText;

    public HomeRecyclerHolder(View itemView) {
        super(itemView);
        icon = (ImageView) itemView.findViewById(R.id.list_icon_home);
        bigText = (TextView) itemView.findViewById(R.id.list_big_text_home);
        smallText = (TextView) itemView.findViewById(R.id.list_small_text_home);
    }



}
