/*
 * Shows today's step count against the user's target on a round progress bar scaled 0 to 100. The
 * target is read only once, in init, so later changes to it are not picked up.
 */
package com.tallevex.ui.mainpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallevex.R;
import com.tallevex.manager.LoginManager;
import com.tallevex.widget.RoundProgressBar;

public class MyProgressWidget extends RelativeLayout {
	
	private TextView mCurrentCount;
	private TextView mTargetCount;
	private RoundProgressBar mProgress;
	private int target;

	public MyProgressWidget(Context context) {
		this(context, null);
	}

	public MyProgressWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.my_progress_widget, this);
		mCurrentCount = (TextView) findViewById(R.id.current_count);
		mTargetCount = (TextView) findViewById(R.id.target_count);
		mProgress = (RoundProgressBar) findViewById(R.id.roundProgressBar);
		mProgress.setMax(100);
		// With no user info the target stays 0, and setData then always shows 0 progress.
		if(LoginManager.getInstance().getUserInfo() != null) {
			target = LoginManager.getInstance().getUserInfo().target;
			mTargetCount.setText(getResources().getString(R.string.target, target));
		}
	}
	public void setData(int current) {
		mCurrentCount.setText(current + "");
		
		if (target == 0) {
			mProgress.setProgress(0);
		}else {
			// The percentage is truncated toward zero, e.g. 3500 of 10000 gives 35. Only negatives
			// are clamped, so 12000 of 10000 gives 120.
			int p = (int) ((current / (float) target) * 100);
			if(p < 0) p = 0;
			mProgress.setProgress(p);
		}
	}

}
