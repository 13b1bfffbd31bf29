/*
 * Shows distance, time and calories, plus a fourth value that goes to either the points row or the
 * velocity row. Which row gets it depends on the rows' current visibility, which setRunMode
 * changes for running.
 */
package com.tallevex.ui.mainpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallevex.R;

public class RunStatusWidget extends LinearLayout {

	private TextView mDistance;
	private TextView mTime;
	private TextView mCalorie;
	private TextView mPoint;
	private TextView mVelocity;
	private View mPointLayout;
	private View mVelocityLayout;
	private TextView mDistanceTip;

	public RunStatusWidget(Context context) {
		super(context, null);
		init();
	}

	public RunStatusWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.run_status_widget,
				this);
		mDistance = (TextView) findViewById(R.id.distance);
		mTime = (TextView) findViewById(R.id.time);
		mCalorie = (TextView) findViewById(R.id.calorie);
		mPoint = (TextView) findViewById(R.id.point);
		mVelocity = (TextView) findViewById(R.id.velocity);
		mPointLayout = findViewById(R.id.point_layout);
		mVelocityLayout = findViewById(R.id.velocity_layout);
		mDistanceTip = (TextView) findViewById(R.id.dis_tip);
	}

	public void updateView(String distance, String time, String calorie, String point) {
		// Distance and calorie arrive as strings and are parsed back to floats to show one
		// decimal, e.g. "1.234" becomes 1.2. Non-numeric text throws NumberFormatException, and
		// the format uses the default locale.
		mDistance.setText(String.format("%.1f", Float.parseFloat(distance)));
		mTime.setText(time);
		mCalorie.setText(String.format("%.1f", Float.parseFloat(calorie)));
		// The fourth value is routed by visibility: once setRunMode hides the points row, it is
		// written to the velocity view instead.
		if (mPointLayout.getVisibility() == View.VISIBLE) {
			mPoint.setText(point);
		} else {
			mVelocity.setText(point);
		}
	}

	/**
	 * Switches the widget to the running display: points hidden, velocity shown and the distance
	 * caption changed. Nothing in this class switches it back.
	 */
	public void setRunMode() {
		mPointLayout.setVisibility(View.GONE);
		mVelocityLayout.setVisibility(View.VISIBLE);
		mDistanceTip.setText(R.string.run_dis);
	}
}
