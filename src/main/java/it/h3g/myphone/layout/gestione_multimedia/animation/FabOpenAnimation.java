/*
 * Makes the delete and share views visible as soon as an animation starts, so both are shown while
 * the animation plays. The end and repeat callbacks do nothing.
 */
package it.h3g.myphone.layout.gestione_multimedia.animation;

import android.view.View;
import android.view.animation.Animation;

public class FabOpenAnimation implements Animation.AnimationListener {

    private View btnDelete;
    private View btnShare;


    public FabOpenAnimation(View btnDelete, View btnShare) {
        this.btnDelete = btnDelete;
        this.btnShare = btnShare;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        btnDelete.setVisibility(View.VISIBLE);
        btnShare.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {}

    @Override
    public void onAnimationRepeat(Animation animation) {}
}
