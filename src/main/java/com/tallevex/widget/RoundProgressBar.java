package com.tallevex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tallevex.R;
import com.tallevex.util.DensityUtil;

/**
 * A grey ring with a red arc from the top, clockwise, covering progress / max of the circle.
 * Progress above max shows the full ring.
 */
public class RoundProgressBar extends View {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private RectF mOval = new RectF();

    private int mRingWidth;

    private int mMax = 100;

    private int mProgress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mRingWidth = DensityUtil.dip2px(context, 8);
        mPaint.setStrokeWidth(mRingWidth);
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The stroke is centred on the oval, so half of it is kept inside the view.
        float radius = (Math.min(width, height) - mRingWidth) / 2f;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        mPaint.setColor(getResources().getColor(R.color.line_gray));
        canvas.drawCircle(cx, cy, radius, mPaint);

        if (mProgress > 0) {
            float sweep = 360f * Math.min(mProgress, mMax) / mMax;
            mPaint.setColor(getResources().getColor(R.color.custom_red));
            canvas.drawArc(mOval, -90, sweep, false, mPaint);
        }
    }
}
