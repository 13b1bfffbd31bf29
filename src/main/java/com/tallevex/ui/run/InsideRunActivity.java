/*
 * Runs an indoor exercise session that is driven only by step callbacks from StepDataManager, with
 * a one-second ticker showing the elapsed time. startDetect and stopDetect switch the listener
 * registration, the ticker and the time bookkeeping together, and elapsed time is added to
 * totalTime only when stopDetect runs. Ending the session from the finish button or from back goes
 * through one confirmation dialog. The dialog stops counting first, so totalTime is complete, then
 * uploads steps, seconds and points, and closes with RESULT_OK on success.
 */
package com.tallevex.ui.run;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tallevex.R;
import com.tallevex.http.ResponseHandler;
import com.tallevex.http.api.SportApi;
import com.tallevex.http.bean.RunData;
import com.tallevex.manager.StepDataManager;
import com.tallevex.stepcount.StepListener;
import com.tallevex.ui.BaseActivity;
import com.tallevex.util.DateUtils;

public class InsideRunActivity extends BaseActivity implements View.OnClickListener, StepListener {
	/*
	 * 引用的资源控件
	 */
	private TextView mBtnPauseStart;
	private TextView mBtnFinish;
	
	private TextView mDistance;
	private TextView mTime;
	private TextView mCalorie;
	private TextView mVelocity;
	
	/*
	 * 运动状态
	 */
	boolean isStart = false;
	private Dialog mDialog;
	private RunData mRunData = new RunData();
	/**
	 * Milliseconds of finished running intervals. The open interval since startTime is added only
	 * by stopDetect, which is why isStart is checked to avoid stopping twice.
	 */
	private long totalTime = 0;
	private long startTime = 0;
	/**
	 * Reposts itself before updating, so it ticks every second until stopDetect removes it; the
	 * shown time is the banked time plus the open interval.
	 */
	private Runnable mCountRunnable = new Runnable() {
		@Override
		public void run() {
			mTime.postDelayed(mCountRunnable, 1000);
			mTime.setText(DateUtils.formatTimeString(totalTime + System.currentTimeMillis() - startTime));
		}
	};
	private int mStepCount = 0;
	/**
	 * Time of the previous onStep call, 0 until the first step arrives; used for the speed
	 * estimate.
	 */
	private long mLastTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inside_run);
		setTitle("室内运动");
		
		/*
		 * 初始化操作
		 */
		mDistance = (TextView) findViewById(R.id.distance);
		mTime = (TextView) findViewById(R.id.time);
		mCalorie = (TextView) findViewById(R.id.calorie);
		mVelocity = (TextView) findViewById(R.id.speed);

		findViewById(R.id.btn_pause_start).setOnClickListener(this);
		findViewById(R.id.btn_finish).setOnClickListener(this);
		
		// Counting starts as soon as the screen opens, since there is no separate start button.
		startDetect();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pause_start:
			if (isStart) {
				stopDetect();
			} else {
				startDetect();
			}
			break;
		case R.id.btn_finish:
			showConfirmDialog();
			break;
		default:
			break;
		}
	}
	
	private void showConfirmDialog() {
		if (mDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Dialog_No_Board);
			builder.setMessage("确认结束这次运动吗?");
			builder.setCancelable(true);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// 已暂停时不再重复累计时长
					if (isStart) {
						stopDetect();
					}
					uploadData();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			mDialog = builder.create();
		}
		
		// Calling this while the dialog is up closes it instead, so a second back press cancels
		// the prompt.
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		} else {
			mDialog.show();
		}
	}
	
	private void uploadData() {
		showDialog();
		mRunData.runNum = mStepCount;
		// Milliseconds are truncated to whole seconds, e.g. 125400 ms becomes 125 s.
		mRunData.activeTime = (int) (totalTime / 1000);
		// One point per five minutes, so 1800 s gives 6.
		mRunData.activePoint = mRunData.activeTime / (5 * 60);
		SportApi.uploadRunRecord(this, mRunData, new ResponseHandler() {
			@Override
			public void onSuccess(String data) {
				Toast.makeText(InsideRunActivity.this, "数据上传成功", Toast.LENGTH_SHORT).show();
				setResult(Activity.RESULT_OK);
				finish();
			}
			// On failure the activity stays open with counting stopped; the pause button resumes
			// counting, and confirming again retries the upload.
			@Override
			public void onFailure(int responseCode, String errorMsg) {
				Toast.makeText(InsideRunActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onFinish() {
				hideDialog();
			}
		});
	}

	/**
	 * Each call opens a new interval at startTime and posts the ticker; onClick and the dialog
	 * check isStart so that it alternates with stopDetect.
	 */
	private void startDetect() {
		isStart = true;
		startTime = System.currentTimeMillis();
		StepDataManager.getInstance().addStepListener(this);
		mTime.postDelayed(mCountRunnable, 1000);
	}

	private void stopDetect() {
		isStart = false;
		totalTime += (System.currentTimeMillis() - startTime);
		StepDataManager.getInstance().removeStepListener(this);
		mTime.removeCallbacks(mCountRunnable);
	}

	@Override
	public void onStep(int steps) {
		mStepCount += steps;
		// Distance and calories are derived from the running step total: 2000 steps show 2.00 and
		// 68.00, using 34 per 1000 steps.
		mDistance.setText(String.format("%.2f", mStepCount / 1000.0f));
		mCalorie.setText(String.format("%.2f", mStepCount * 34.0f / 1000.0f));
		// Speed is this callback's steps divided by the milliseconds since the previous callback,
		// times 3600. The first callback has no previous time, so it only records the time.
		if(mLastTime > 0) {
			float v = (float) steps / (System.currentTimeMillis() - mLastTime) * 3600;
			mVelocity.setText(String.format("%.2f",v));
		}
		mLastTime = System.currentTimeMillis();
	}

	@Override
	public void onBackClick() {
		showConfirmDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping here takes this activity off StepDataManager's listeners and cancels the
		// ticker, which would otherwise keep running.
		if (isStart) {
			stopDetect();
		}
	}
}
