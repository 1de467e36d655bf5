/*
 * Pages through cached media files and lets the user share or delete the one on screen. The
 * intent's KEY_TIPO picks images or videos, and the same value later decides which fragment each
 * page gets. The "posizione" extra sets the first page shown. Pages and mDataSource use the same
 * indexes, so the pager's current item always maps to a list element. Deleting returns the deleted
 * index to the caller as an activity result and closes the screen.
 */
package it.h3g.myphone.layout.gestione_multimedia;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import it.h3g.myphone.R;
import it.h3g.myphone.Utility;
import it.h3g.myphone.utils.FileUtility;
import it.h3g.myphone.valueobjects.FileInfo;

import java.util.ArrayList;

public class DettaglioGestioneMultimediaActivity extends SimpleCustomActivity implements View.OnClickListener {
    //
    // Member variables representing tipo and posizione of element.
    //
    public static final String KEY_TIPO = "tipo";
    /**
     * Accepted values of KEY_TIPO. An intent without the extra reads 0, which matches neither, so
     * mDataSource is not loaded.
     */
    public static final int TIPO_IMMAGINI = 100;
    public static final int TIPO_VIDEO = 200;

    private int mTipo;
    private int mPosition;


    //
    // UI Widgets.
    //
    private ViewPager viewPager;
    private ImageButton btnDelete;
    private ImageButton btnShare;

    //
    // UI Data Source.
    //
    private ArrayList<FileInfo> mDataSource;

    private ScreenSlidePagerAdapter pagerAdapter;

    //
    // Private Helper Methods.
    //
    private FileInfo getCurrentFile(){
        return mDataSource.get(viewPager.getCurrentItem());
    }

    private AlertDialog createAlertDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.gestionemultimedia_alert_cancellafile);

        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                deleteCurrentFile();
            }
        });

        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    /**
     * Runs only from the dialog's OK button. It deletes the file, then reports the deleted index
     * under "posizioneDaEliminare" with RESULT_OK so the caller can drop that entry.
     */
    private void deleteCurrentFile(){

        FileInfo file = getCurrentFile();

        FileUtility.deleteFile(file);

        Intent resultIntent = new Intent();
        resultIntent.putExtra("posizioneDaEliminare", viewPager.getCurrentItem());
        setResult(Activity.RESULT_OK, resultIntent);
        // finishActivity closes any activity this one started for result with request code 44.
        // finish then closes this screen, which delivers the result.
        finishActivity(44);
        finish();
    }

    @Override
    protected void createActivity() {

        //
        // Inflate the Layout
        //
        setContentView(R.layout.activity_gestione_multimedia);

        //
        // Remove the title setted from parent
        //
        removeTitleBar();

        //
        // Attach toolbar with UpButton
        //
        attachToolbar(true);

        //
        // Gets tipo and posizione of element.
        //
        mTipo = getIntent().getIntExtra(KEY_TIPO, 0);


        //
        // Prepare the Data Source
        //
        switch (mTipo) {
            // The data source is chosen here and used by ScreenSlidePagerAdapter and
            // getCurrentFile.
            case TIPO_IMMAGINI:
                mDataSource = FileUtility.getAllCachedImageFiles();
                break;
            case TIPO_VIDEO:
                mDataSource = FileUtility.getAllCachedVideoFiles();
                break;
        }

        // Defaults to 0, the first page, when the caller passes no position.
        mPosition = getIntent().getIntExtra("posizione", 0);

    }

    @Override
    protected void initializeUIObject() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        btnDelete = (ImageButton) findViewById(R.id.btn_delete);
        btnShare = (ImageButton) findViewById(R.id.btn_share);
    }

    @Override
    protected void attachUIListener() {
        btnDelete.setOnClickListener(this);
        btnShare.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_share:
                ArrayList<FileInfo> files = new ArrayList<>();
                files.add(getCurrentFile());

                Utility.shareFiles(this, files);
                break;
            case R.id.btn_delete:
                AlertDialog alert = createAlertDialog();

                alert.show();
                break;
        }
    }

    @Override
    protected void loadUI() {

        pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // Set after the adapter is attached, so the pager knows the page count and can jump
        // straight to the requested file.
        viewPager.setCurrentItem(mPosition);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        // Only the Up button does anything, and the method returns true for every item.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }

        return true;
    }

    // Inner Class to create fragment based on type of media file

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;

            FileInfo file = mDataSource.get(position);

            switch (mTipo) {
                case TIPO_IMMAGINI:
                    DetailFotoFragment fotoFragment = new DetailFotoFragment();
                    fotoFragment.setFile(file);
                    fragment = fotoFragment;
                    break;

                case TIPO_VIDEO:
                    DetailVideoFragment videoFragment = new DetailVideoFragment();
                    videoFragment.setFile(file);
                    fragment = videoFragment;
                    break;

                default:
                    // An unknown type gets an empty Fragment, so the pager still has a page for
                    // that position.
                    fragment = new Fragment();
                    break;
            }

            return fragment;
        }

        // getItem also runs for the off-screen neighbours the pager builds ahead: the title follows
        // the page shown.
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            changeToolbarTitle(mDataSource.get(position).getFullName());
        }

        @Override
        public int getCount() {
            // The page count follows mDataSource, which keeps indexes in line with getCurrentFile
            // and getItem.
            return mDataSource.size();
        }
    }
}
