// Stand-in for Circle-Progress-View (at.grabner.circleprogress.CircleProgressView), written for this
// project: no registry here serves it. Only the members that the project's code calls. A dial that
// draws the percentage it is given as an arc, with the figure (or a text) in the middle.
package at.grabner.circleprogress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {

    private float mValue = 0;
    private String mText;

    private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCircleBounds = new RectF();

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The bar takes the theme's accent colour.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        int barColor = a.getColor(0, Color.rgb(0x00, 0x96, 0x88));
        a.recycle();
        mRimPaint.setStyle(Paint.Style.STROKE);
        mRimPaint.setColor(Color.rgb(0xE0, 0xE0, 0xE0));
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeCap(Paint.Cap.ROUND);
        mBarPaint.setColor(barColor);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(barColor);
    }

    /** A percentage: below 0 (or NaN) draws as 0, above 100 (or Infinity) as 100. */
    public void setValue(float value) {
        if (Float.isNaN(value) || value < 0) {
            value = 0;
        } else if (value > 100) {
            value = 100;
        }
        mValue = value;
        mText = null;
        invalidate();
    }

    /** Shows this text in the middle in place of the figure, until the next setValue. */
    public void setText(String text) {
        mText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float diameter = Math.min(width, height);
        if (diameter <= 0) {
            return;
        }
        float stroke = diameter / 10f;
        mRimPaint.setStrokeWidth(stroke);
        mBarPaint.setStrokeWidth(stroke);
        float left = getPaddingLeft() + (width - diameter) / 2f + stroke / 2f;
        float top = getPaddingTop() + (height - diameter) / 2f + stroke / 2f;
        mCircleBounds.set(left, top, left + diameter - stroke, top + diameter - stroke);

        canvas.drawArc(mCircleBounds, 0, 360, false, mRimPaint);
        canvas.drawArc(mCircleBounds, -90, mValue * 3.6f, false, mBarPaint);

        String text = mText != null ? mText : Math.round(mValue) + "%";
        mTextPaint.setTextSize(diameter / 5f);
        float textY = mCircleBounds.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText(text, mCircleBounds.centerX(), textY, mTextPaint);
    }
}
