/*
 * A square relative layout that works as a checkable grid cell: setChecked shows or hides a
 * selection badge with animations and shrinks or enlarges the thumbnail. The child image views are
 * looked up on each measure pass, so before the first measure setChecked only records the state.
 * The deselected marker follows a session flag that every instance shares.
 */
package it.h3g.myphone.layout.gestione_multimedia.models;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import it.h3g.myphone.R;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

    /**
     * Because this starts as true, a first setChecked(true) plays no open animation; only a change
     * from false to true does.
     */
    private boolean isChecked = true;      //default value is img as selected
    private ImageView imgSelected;
    private ImageView imgDeselected;
    private ImageView imgThumbnail;
    /**
     * Static, so calling setSessionActive on any one instance changes how every instance shows the
     * deselected marker on its next setChecked.
     */
    private static boolean isSessionActive = false;

    private Animation openAnimation;
    private Animation closeAnimation;
    private Animation reduceImageAnimation;
    private Animation enlargeImageAnimation;

    public CheckableRelativeLayout(Context context) {
        this(context, null);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0, R.style.AppTheme);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CheckableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        openAnimation = AnimationUtils.loadAnimation(context, R.anim.fab_open);
        closeAnimation = AnimationUtils.loadAnimation(context, R.anim.check_close_animation);
        reduceImageAnimation = AnimationUtils.loadAnimation(context, R.anim.reduce_image);
        enlargeImageAnimation = AnimationUtils.loadAnimation(context, R.anim.enlarge_image);

        // The badge is hidden only when the close animation ends, so it stays visible while it
        // shrinks away. The open path instead makes it visible before starting.
        closeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                imgSelected.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, widthMeasureSpec); // for square mesaurements

        // The children are found here rather than in the constructor. setChecked checks
        // imgSelected for null to tell whether they have been found yet.
        imgSelected = (ImageView) findViewById(R.id.imageSelezionata);
        imgDeselected = (ImageView) findViewById(R.id.imageDeselezionata);
        imgThumbnail = (ImageView) findViewById(R.id.imageView);

    }


        @Override
    public void setChecked(boolean checked) {

        if (imgSelected !=null) {

            if (isSessionActive)
                imgDeselected.setVisibility(View.VISIBLE);
            else
                imgDeselected.setVisibility(View.GONE);

            // Animations run only on a real change. With isChecked true, setChecked(false) plays
            // close and enlarge, while setChecked(true) does nothing.
            if(checked) {
                if(!isChecked) {
                    imgSelected.setVisibility(View.VISIBLE);
                    imgSelected.startAnimation(openAnimation);
                    imgThumbnail.startAnimation(reduceImageAnimation);
                }
            }
            else
                if(isChecked) {
                    imgSelected.startAnimation(closeAnimation);
                    imgThumbnail.startAnimation(enlargeImageAnimation);
                }
        }

        // Recorded even when the views are not found yet, so the next call compares against this
        // value.
        isChecked = checked;
    }

    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked);
    }

    public void setSessionActive(boolean sessionActive) {
        isSessionActive = sessionActive;
    }
}
