/*
 * Shows one image file full screen in a zoomable ImageViewTouch and loads it from disk with
 * Picasso. setFile keeps both the FileInfo and its path, so the page can be rebuilt from the path
 * alone. createRootView must run before initializeUIObject, which reads the rootView it sets.
 */
package it.h3g.myphone.layout.gestione_multimedia;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import it.h3g.myphone.R;
import it.h3g.myphone.valueobjects.FileInfo;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;

public class DetailFotoFragment extends SimpleCustomFragment {

    private static final String KEY_PATH = "path";

    private FileInfo mFile;
    private ImageViewTouch mImageView;

    public void setFile(FileInfo file){
        mFile = file;
        // The path is kept in the arguments too, so a page that the pager restores finds its file.
        Bundle args = new Bundle();
        args.putString(KEY_PATH, file.getPath());
        setArguments(args);
    }

    @Override
    protected void getBundleParams() {
        // A FileInfo passed to setFile takes priority. Only when the fragment was recreated
        // without it is one rebuilt from the stored path.
        if (mFile == null && getArguments() != null) {
            mFile = new FileInfo();
            mFile.populateWithFile(new File(getArguments().getString(KEY_PATH)));
        }
    }

    @Override
    protected void initializeUIObject() {
        mImageView = (ImageViewTouch) rootView.findViewById(R.id.img_detail);
    }

    @Override
    protected void attachUIListener() {

    }

    @Override
    protected void loadUI() {
        if(mFile != null) {
            File file = new File(mFile.getPath());

            // The display type is set before loading so Picasso's bitmap is scaled to fit the
            // screen.
            mImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

            Picasso.with(getActivity())
                    .load(file)
                    .into(mImageView);
        }
    }

    @Override
    protected View createRootView(LayoutInflater inflater, ViewGroup container) {
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.GestioneMultimedia);
        rootView = inflater.cloneInContext(contextThemeWrapper).inflate(R.layout.gestione_multimedia_foto_detail, container, false);
        return rootView;
    }
}
