/*
 * setHint stores the text and redraws, and onDraw works out the frame from the view's current size
 * on every draw, so it follows layout changes.
 */
package com.ning.app.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ning.app.zxing.R;

/**
 * Drawn over the camera preview: a dimmed mask around a centred square frame, and the hint below
 * the frame.
 */
public final class ViewfinderView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mHint = "";

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The hint is 14 scaled pixels, so it follows the user's font scale.
        mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setHint(String hint) {
        // Null becomes empty, so drawText always gets a string.
        mHint = hint == null ? "" : hint;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth(), height = getHeight();
        // The side is five eighths of the shorter edge: a 1080 by 1920 view gives 675, with left
        // 202 and top 622.
        int side = Math.min(width, height) * 5 / 8;
        int left = (width - side) / 2, top = (height - side) / 2;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(getResources().getColor(R.color.viewfinder_mask));
        // Full-width bands above and below, plus side strips only as tall as the frame, cover the
        // mask without painting any area twice.
        canvas.drawRect(0, 0, width, top, mPaint);
        canvas.drawRect(0, top, left, top + side, mPaint);
        canvas.drawRect(left + side, top, width, top + side, mPaint);
        canvas.drawRect(0, top + side, width, height, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mPaint.setColor(getResources().getColor(R.color.possible_result_points));
        canvas.drawRect(left, top, left + side, top + side, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        // The baseline sits two text sizes below the frame.
        canvas.drawText(mHint, width / 2f, top + side + 2 * mPaint.getTextSize(), mPaint);
    }
}
