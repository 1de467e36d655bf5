package it.h3g.myphone.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout width and height from one size to another. A size that is the same at
 * both ends, such as MATCH_PARENT, stays as it is.
 */
public class ResizeAnimation extends Animation {

    private final View view;
    private final int fromWidth;
    private final int fromHeight;
    private final int toWidth;
    private final int toHeight;

    public ResizeAnimation(View view, int fromWidth, int fromHeight, int toWidth, int toHeight) {
        this.view = view;
        this.fromWidth = fromWidth;
        this.fromHeight = fromHeight;
        this.toWidth = toWidth;
        this.toHeight = toHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        view.getLayoutParams().width = (int) (fromWidth + (toWidth - fromWidth) * interpolatedTime);
        view.getLayoutParams().height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
