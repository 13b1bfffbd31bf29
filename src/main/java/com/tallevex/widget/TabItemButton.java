/*
 * Radio button used as a tab that draws its own underlines. onDraw first runs the normal button
 * drawing, then draws a thin gray line along the bottom edge. When the button is checked, it also
 * draws a thicker red bar under the label, sized by getSize. Both lines and the text measuring
 * share one Paint.
 */
package com.tallevex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.tallevex.R;
import com.tallevex.util.DensityUtil;

public class TabItemButton extends RadioButton {

    private Paint mPaint = new Paint();

    private int mLineWidth;

    private int mLinePadding;

    public TabItemButton(Context context) {
        this(context, null);
    }

    public TabItemButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The starting color is replaced in onDraw, which sets the color on every pass.
        mPaint.setColor(getResources().getColor(R.color.custom_red));

        mLinePadding = DensityUtil.dip2px(getContext(), 6);
        mLineWidth = DensityUtil.dip2px(getContext(), 1.5f);
    }

    public Size getSize() {
        if (mPaint != null) {
            final Size size = new Size();
            mPaint.setTextSize(getTextSize());

            String txt = getText().toString();
            size.width = mPaint.measureText(txt);

            FontMetrics fm = mPaint.getFontMetrics();
            // The height is the text's full span, top to descent, rounded up, plus 2 pixels.
            size.height = (float) (Math.ceil(fm.descent - fm.top) + 2);
            return size;
        }

        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPaint != null) {
            // The shared Paint may still hold the red bar's thicker stroke from the last checked
            // draw, so the width is reset first.
            mPaint.setStrokeWidth(1);
            mPaint.setColor(getResources().getColor(R.color.line_gray));
            canvas.drawLine(0, getHeight() - mLineWidth + 1, getWidth(), getHeight() - mLineWidth + 1, mPaint);

            if (isChecked()) {

                Size size = getSize();

                float width = getWidth();

                // The bar reaches mLinePadding past each end of the centred label: width 200,
                // label 40, padding 12 gives 68 to 132.
                float startX = (width - size.width) / 2 - mLinePadding;
                float stopX = startX + size.width + mLinePadding * 2;

                // mLineWidth is an int, so a width of 3 halves to 1 and the bar's centre sits 1
                // pixel above the bottom.
                float startY = getHeight() - mLineWidth / 2;
                float stopY = startY;

                mPaint.setStrokeWidth(mLineWidth);
                mPaint.setColor(getResources().getColor(R.color.custom_red));
                canvas.drawLine(startX, startY, stopX, stopY, mPaint);
            }
        }
    }

    public class Size {
        float width;

        float height;
    }

}
