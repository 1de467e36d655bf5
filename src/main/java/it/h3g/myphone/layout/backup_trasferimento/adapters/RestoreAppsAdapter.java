/*
 * Lists APK files inside an AlertDialog the caller has already built, and lets the user start the
 * system installer for each one. Each row reads the archive's package info to show its icon and
 * shows the file name without the .apk suffix. A row fades to 40% opacity once it has been tapped.
 * Tapped files are recorded in clicckedApps. When every file in appsList has been tapped, the
 * dialog is dismissed; otherwise the list is redrawn. The constructor shows the dialog, so
 * creating the adapter is what opens it.
 */
package it.h3g.myphone.layout.backup_trasferimento.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.h3g.myphone.R;

import java.io.File;
import java.util.ArrayList;

public class RestoreAppsAdapter extends RecyclerView.Adapter<RestoreAppsAdapter.ViewHolder>
{
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView imageIconaApp;
        public TextView textNomeApp;
        public View rowView;

        public ViewHolder(View v)
        {
            super(v);
           imageIconaApp = (ImageView)v.findViewById(R.id.image_icona_applicazione);
           textNomeApp = (TextView)v.findViewById(R.id.text_nome_applicazione);
           rowView = v;
        }
    }

    public interface ItemListener
    {
    }

    private static final String normalText = "#000000";
    private static final String clicckedText = "#44000000";

    private AlertDialog dialog;
    private Context ctx;
    private ArrayList<File> appsList;
    /**
     * Files the user has tapped, in tap order. A file tapped twice appears twice, which does not
     * change the result of containsAll.
     */
    private ArrayList<File> clicckedApps = new ArrayList<>();

    public RestoreAppsAdapter(Context context, ArrayList<File> appArrayList, AlertDialog dialog)
    {
        super();
        this.ctx = context;
        this.appsList = appArrayList;
        this.dialog = dialog;
        this.dialog.show();
    }

    @Override
    public RestoreAppsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_dialog_app_restore_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position)
    {
        final File apkFile = appsList.get(position);
        String filePath = apkFile.getPath();
        // getPackageArchiveInfo reads the archive without installing it and returns null if it
        // cannot be parsed. In that case the icon is cleared, so a recycled row does not keep
        // another app's icon.
        final PackageInfo packageInfo = ctx.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
        if (packageInfo != null)
        {
            final ApplicationInfo appInfo = packageInfo.applicationInfo;
            // punta le risorse all'apk per poterne caricare l'icona
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            {
                // Without these paths, loadIcon would not read resources from the archive file.
                // The assignment runs only on API level 8 and above.
                appInfo.sourceDir = filePath;
                appInfo.publicSourceDir = filePath;
            }

            final Drawable icon = appInfo.loadIcon(ctx.getPackageManager());
            holder.imageIconaApp.setImageDrawable(icon);
        }
        else
        {
            holder.imageIconaApp.setImageDrawable(null);
        }

        String nomeFile = apkFile.getName();
        // Example: "app.apk" gives index 3 and becomes "app". A name that is just ".apk" (index 0)
        // or has no suffix (index -1) stays unchanged. "a.apk.apk" loses only its last suffix.
        int index = nomeFile.lastIndexOf(".apk");
        if(index > 0)
        {
            nomeFile = nomeFile.substring(0, index);
        }

        // Alpha is set in both branches because rows are recycled and would otherwise keep another
        // file's faded state.
        if(clicckedApps.contains(apkFile))
        {
            holder.rowView.setAlpha(0.40f);
        }
        else
        {
            holder.rowView.setAlpha(1.00f);
        }

        holder.textNomeApp.setText(nomeFile);

        holder.rowView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the APK in the package installer through its file URI.
                // FLAG_ACTIVITY_NEW_TASK is needed because ctx is not necessarily an Activity.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
                clicckedApps.add(apkFile);
                // The fade is applied at once. A later redraw restores it from clicckedApps in
                // onBindViewHolder.
                holder.rowView.setAlpha(0.40f);

                // With three files, this becomes true only after each of the three has been tapped
                // at least once, in any order.
                if(clicckedApps.containsAll(appsList))
                {
                    dialog.dismiss();
                }
                else
                {
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return appsList.size();
    }
}
