/*
 * Draws a white disc, fills it with blue from the bottom in proportion to the progress value out
 * of 100, and writes a black title on top. Each setter stores its value and calls invalidate, so
 * the next onDraw paints with it.
 */
package com.dalrodor.parentalcontrol.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round gauge filled from the bottom up to the progress value, with a title in its centre.
 */
public class WaveLoadingView extends View {

    private int mProgressValue;
    private String mCenterTitle = "";
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressValue(int progressValue) {
        mProgressValue = progressValue;
        invalidate();
    }

    public void setCenterTitle(String centerTitle) {
        mCenterTitle = centerTitle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius, mPaint);
        canvas.save();
        // The clip's top sits 2*radius*progress/100 above the disc's bottom. For example, a
        // 100x100 view with progress 30 gives radius 50, cy 50 and a top at 100-30=70, so the
        // lowest 30 px of the disc turn blue. Progress 0 leaves the disc white and 100 fills it.
        canvas.clipRect(0, cy + radius - 2 * radius * mProgressValue / 100f, getWidth(), getHeight());
        mPaint.setColor(Color.rgb(21, 101, 192));
        canvas.drawCircle(cx, cy, radius, mPaint);
        canvas.restore();
        mPaint.setColor(Color.BLACK);
        mPaint.setTextSize(radius / 3);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // The text baseline sits at cy, so the title's glyphs stand just above the centre.
        canvas.drawText(mCenterTitle, cx, cy, mPaint);
    }
}
