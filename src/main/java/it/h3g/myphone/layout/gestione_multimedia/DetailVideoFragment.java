/*
 * Shows one video file as its thumbnail, then plays it in place when the thumbnail is tapped.
 * Tapping hides the image and starts the VideoView, and finishing playback brings the image back.
 * As in the photo page, the path is also kept in the arguments so a recreated fragment can rebuild
 * its FileInfo.
 */
package it.h3g.myphone.layout.gestione_multimedia;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import it.h3g.myphone.R;
import it.h3g.myphone.valueobjects.FileInfo;

import java.io.File;

public class DetailVideoFragment extends SimpleCustomFragment implements View.OnClickListener {

    private static final String KEY_PATH = "path";

    private FileInfo mFile;

    //
    // UI Widgets
    //
    private ImageView mImageView;
    private VideoView mVideoView;

    public void setFile(FileInfo file){
        mFile = file;
        // The path is kept in the arguments too, so a page that the pager restores finds its file.
        Bundle args = new Bundle();
        args.putString(KEY_PATH, file.getPath());
        setArguments(args);
    }

    @Override
    protected void getBundleParams() {
        // A FileInfo passed to setFile takes priority, so the path is read only when the fragment
        // was recreated without it.
        if (mFile == null && getArguments() != null) {
            mFile = new FileInfo();
            mFile.populateWithFile(new File(getArguments().getString(KEY_PATH)));
        }
    }

    @Override
    protected void initializeUIObject() {
        mImageView = (ImageView) rootView.findViewById(R.id.img_detail);
        mVideoView = (VideoView) rootView.findViewById(R.id.video_view);
    }

    @Override
    protected void attachUIListener() {
        mImageView.setOnClickListener(this);
        // On completion the views swap back, so the thumbnail is visible again and another tap
        // replays the video.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mImageView.setVisibility(View.VISIBLE);
                mVideoView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void loadUI() {
        if(mFile != null) {
            // The thumbnail reaches the view through this callback, whenever FileInfo delivers it.
            mFile.getVideoThumbnail(new FileInfo.OnGetVideoThumbnailAction() {
                @Override
                public void onComplete(Bitmap thumbnail) {
                    mImageView.setImageBitmap(thumbnail);
                }
            });

            // The video is only prepared here with its controls. Playback starts from onClick.
            MediaController mediaController = new MediaController(getContext());
            Uri videoUri = Uri.fromFile(mFile.getFile());

            mVideoView.setVideoURI(videoUri);
            mVideoView.setMediaController(mediaController);
        }
    }

    @Override
    protected View createRootView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.gestione_multimedia_video_detail, container, false);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Only the thumbnail is registered with this listener, so no other IDs need handling.
        switch (view.getId()){
            case R.id.img_detail:
                mImageView.setVisibility(View.GONE);
                mVideoView.setVisibility(View.VISIBLE);
                mVideoView.start();
                break;
        }

    }
}
