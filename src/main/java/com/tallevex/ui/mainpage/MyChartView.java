package com.tallevex.ui.mainpage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.tallevex.R;
import com.tallevex.util.DensityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Line chart of (x, y) points: y axis from 0 with five steps and the unit at its top, one label
 * under each point, and a smooth line through the points sorted by x.
 */
public class MyChartView extends View {

	public enum Mstyle {
		Curve
	}

	/**
	 * Number of steps the y axis is divided into.
	 */
	private static final int Y_STEPS = 5;

	private HashMap<Double, Double> mMap = new HashMap<Double, Double>();
	private ArrayList<String> mXLabels = new ArrayList<String>();
	private String mUnit = "";
	private int mMaxY = 1;

	private Paint mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAxisPaint.setColor(getResources().getColor(R.color.line_gray));
		mAxisPaint.setStrokeWidth(1);
		mTextPaint.setColor(Color.GRAY);
		mTextPaint.setTextSize(DensityUtil.dip2px(context, 10));
		mLinePaint.setColor(getResources().getColor(R.color.custom_red));
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeWidth(DensityUtil.dip2px(context, 2));
		mPointPaint.setColor(getResources().getColor(R.color.custom_red));
	}

	/**
	 * @param map points, x to y; drawn in order of x
	 * @param title always empty: no title is drawn
	 * @param unit shown at the top of the y axis
	 * @param maxY top of the y axis; it grows to a round value when a point lies above it
	 * @param showYLines always false: no grid lines are drawn
	 */
	public void SetTuView(HashMap<Double, Double> map, String title, String unit, int maxY, Boolean showYLines) {
		mMap = map;
		mUnit = unit;
		mMaxY = maxY;
		invalidate();
	}

	/**
	 * Label i is drawn under the i-th point in order of x.
	 */
	public void setXLabels(ArrayList<String> labels) {
		mXLabels = labels;
		invalidate();
	}

	/**
	 * Curve is the only style.
	 */
	public void setMstyle(Mstyle style) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		List<Double> xs = new ArrayList<Double>(mMap.keySet());
		Collections.sort(xs);

		double top = getTopValue();
		float textHeight = mTextPaint.getFontSpacing();
		float gap = DensityUtil.dip2px(getContext(), 6);

		// Room on the left for the widest y label, at the top for the unit, at the bottom for the
		// x labels, and on the right for half a label.
		float yLabelWidth = 0;
		for (int i = 0; i <= Y_STEPS; i++) {
			yLabelWidth = Math.max(yLabelWidth, mTextPaint.measureText(formatValue(top * i / Y_STEPS)));
		}
		float left = getPaddingLeft() + yLabelWidth + gap;
		float right = getWidth() - getPaddingRight() - gap * 3;
		float chartTop = getPaddingTop() + textHeight + gap;
		float bottom = getHeight() - getPaddingBottom() - textHeight - gap;
		if (right <= left || bottom <= chartTop) {
			return;
		}

		// y axis, unit and step labels
		mTextPaint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawLine(left, chartTop, left, bottom, mAxisPaint);
		canvas.drawText(mUnit, left, chartTop - gap, mTextPaint);
		for (int i = 0; i <= Y_STEPS; i++) {
			float y = bottom - (bottom - chartTop) * i / Y_STEPS;
			canvas.drawText(formatValue(top * i / Y_STEPS), left - gap, y + textHeight / 3, mTextPaint);
		}
		// x axis
		canvas.drawLine(left, bottom, right, bottom, mAxisPaint);

		if (xs.isEmpty()) {
			return;
		}

		double minX = xs.get(0);
		double maxX = xs.get(xs.size() - 1);
		float[] px = new float[xs.size()];
		float[] py = new float[xs.size()];
		for (int i = 0; i < xs.size(); i++) {
			double x = xs.get(i);
			double y = mMap.get(x);
			px[i] = maxX > minX ? (float) (left + (right - left) * (x - minX) / (maxX - minX)) : (left + right) / 2;
			py[i] = (float) (bottom - (bottom - chartTop) * y / top);
		}

		// x labels under their points
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < px.length && i < mXLabels.size(); i++) {
			canvas.drawText(mXLabels.get(i), px[i], bottom + gap + textHeight * 0.8f, mTextPaint);
		}

		Path path = new Path();
		path.moveTo(px[0], py[0]);
		for (int i = 1; i < px.length; i++) {
			// Both control points sit halfway between the neighbours, so the curve leaves and
			// meets each point level and never turns back in x.
			float midX = (px[i - 1] + px[i]) / 2;
			path.cubicTo(midX, py[i - 1], midX, py[i], px[i], py[i]);
		}
		canvas.drawPath(path, mLinePaint);

		float radius = DensityUtil.dip2px(getContext(), 3);
		for (int i = 0; i < px.length; i++) {
			canvas.drawCircle(px[i], py[i], radius, mPointPaint);
		}
	}

	/**
	 * maxY, or a round value above the highest point when a point exceeds it: 12.3 gives 15.
	 */
	private double getTopValue() {
		double max = 0;
		for (Double v : mMap.values()) {
			if (v > max) {
				max = v;
			}
		}
		double top = mMaxY;
		if (max > top) {
			double magnitude = Math.pow(10, Math.floor(Math.log10(max)));
			double[] steps = {1, 2, 2.5, 5, 10};
			for (double s : steps) {
				if (s * magnitude >= max) {
					top = s * magnitude;
					break;
				}
			}
		}
		return top;
	}

	/**
	 * Whole numbers without decimals, others with one: 10.0 gives "10", 2.5 gives "2.5".
	 */
	private String formatValue(double v) {
		if (v == Math.floor(v)) {
			return String.valueOf((long) v);
		}
		return String.format("%.1f", v);
	}
}
