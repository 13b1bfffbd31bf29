/*
 * Tracks an outdoor run by combining accelerometer step detection with location fixes drawn on a
 * map. Location updates arrive from onCreate until onDestroy and extend the track and the speed.
 * The accelerometer listener is registered only from the start or resume button until a pause, the
 * done confirmation or destruction. Steps drive calories and active time, while location drives
 * distance, which grows only after the start button is hidden and while the run is not paused. The
 * done button and back both open one confirmation dialog, which uploads the run or, if it never
 * started, just closes.
 */
package com.tallevex.ui.run;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.tallevex.R;
import com.tallevex.http.ResponseHandler;
import com.tallevex.http.api.SportApi;
import com.tallevex.http.api.UserApi;
import com.tallevex.http.bean.RunData;
import com.tallevex.manager.LocationManager;
import com.tallevex.manager.TTSManager;
import com.tallevex.stepcount.StepDetector;
import com.tallevex.stepcount.StepListener;
import com.tallevex.ui.BaseActivity;
import com.tallevex.ui.mainpage.RunStatusWidget;
import com.tallevex.util.DateUtils;

import java.util.ArrayList;

/**
 * 使用加速度传感器计步，使用百度地图计算移动距离并显示跑步轨迹
 */
public class OutdoorRunActivity extends BaseActivity implements StepListener, View.OnClickListener, LocationManager.OnLocationUpdateListener {
	
	// 运动数据
	private int mStepCount = 0;
	/**
	 * Time of the last location fix, or of the last start or resume, used as the time base of the
	 * fallback speed estimate.
	 */
	private long startTime;
	private RunData mRunData = new RunData();
	
	// 地图和定位
	private MapView mMapView;
	private ArrayList<LatLng> mPositionList;
	private int mVelocity = 0;	// km/h
	
	private RunStatusWidget mStatusWidget;
	private LinearLayout	mBottomLayout;
	private TextView mBtnPause;
	private TextView mBtnStart;
	private Dialog mDialog;
	
	/**
	 * Starts true although counting has not begun, so code that must know whether the run started
	 * also checks that the start button is hidden.
	 */
	private boolean isStart = true;
	/**
	 * Receives raw accelerometer events and reports steps back through onStep.
	 */
	private StepDetector stepDetector;
	private SensorManager sensorManager;
	/**
	 * Cleared by the first location fix, so the camera is centered only once.
	 */
	private boolean isFirstLoc = true;
	private long mBonusStartTime;
	/**
	 * Counts onStep calls since the last bonus; reset whenever a bonus is granted.
	 */
	private int mBonusCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_run);
		setTitle(R.string.my_sport);

		mPositionList = new ArrayList<LatLng>();

		initViews();
		
		/*
		 * 启动步数监测器
		 */
		stepDetector = new StepDetector();
		stepDetector.addStepListener(this);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		
		// runDate holds the creation time in epoch milliseconds as a string.
		mRunData.runDate = "" + System.currentTimeMillis();
		// Location updates are registered here, so the track grows before start and while paused;
		// onLocationUpdate adds distance only while the run is going.
		LocationManager.getInstance().addOnLocationUpdateListener(this);
	}

	private void initViews() {
		mStatusWidget = (RunStatusWidget) findViewById(R.id.run_status);
		mStatusWidget.setRunMode();
		mBtnPause = (TextView) findViewById(R.id.btn_pause_start);
		mBtnPause.setOnClickListener(this);
		mBtnStart = (TextView) findViewById(R.id.btn_start);
		mBtnStart.setOnClickListener(this);
		findViewById(R.id.btn_done).setOnClickListener(this);
		mBottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		
		initMapView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.getMap().setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		LocationManager.getInstance().removeLocationUpdateListener(this);
		// Unregisters the accelerometer listener in every case, whether or not the run was started
		// or paused.
		stopDetect();
	}

	private void startDetect() {
		startTime = System.currentTimeMillis();
		// Starting or resuming also restarts the bonus timer, so a pause restarts the 54000 ms
		// wait but leaves mBonusCount as it was.
		mBonusStartTime = startTime;
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// SENSOR_DELAY_FASTEST requests the highest event rate for the step detector.
		sensorManager.registerListener(stepDetector, sensor, SensorManager.SENSOR_DELAY_FASTEST);
	}

	private void stopDetect() {
		sensorManager.unregisterListener(stepDetector);
	}

	@Override
	public void onStep(int count) {
		mStepCount += count;
		
		// Calories use 34 per 1000 steps, e.g. 1500 steps give 51.0.
		float calories = mStepCount * 34 / 1000.0f;
		mRunData.calories = calories;
		// Active time is estimated at half a second per step, in whole seconds, so 600 steps give
		// 300 s, which is worth one point at upload.
		mRunData.activeTime = (int) (mStepCount * 0.5f);
		// Distance is shown in kilometres from the metre total; velocity is the value set by the
		// last location fix.
		mStatusWidget.updateView(mRunData.distance / 1000.0f + "", DateUtils.timeSecondsToActiveTime(mRunData.activeTime), calories + "", mVelocity + "");
		
		// This counts onStep callbacks, not steps. The bonus needs at least 1000 callbacks and
		// more than 15 * 60 * 60 = 54000 ms since mBonusStartTime. Both then restart.
		mBonusCount++;
		if(System.currentTimeMillis() - mBonusStartTime > 15 * 60 * 60 && mBonusCount >= 1000) {
			mBonusStartTime = System.currentTimeMillis();
			mBonusCount = 0;
			UserApi.plusBonusPoint(this, 1, UserApi.POINT_TYPE_1000);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This button can only be reached once the start button has revealed the bottom layout. It
		// flips between stopping the sensor and resuming it, with a spoken cue each way.
		case R.id.btn_pause_start:
			if (isStart) {
				TTSManager.getInstance().speak("休息一下");
				stopDetect();
				mBtnPause.setText(R.string.continue_run);
				isStart = false;
			} else {
				TTSManager.getInstance().speak("继续跑步");
				startDetect();
				mBtnPause.setText(R.string.pause);
				isStart = true;
			}
			break;
		case R.id.btn_start:
			// A hidden start button is the marker, checked elsewhere, that the run has begun.
			mBtnStart.setVisibility(View.GONE);
			mBottomLayout.setVisibility(View.VISIBLE);
			startDetect();
			TTSManager.getInstance().speak("开始跑步");
			break;
		case R.id.btn_done:
			showConfirmDialog();
			break;
		}
	}

	public void pause() {
		mBtnPause.setVisibility(View.GONE);
	}

	/*
	 * 重置用于计算速度的起始时间
	 */
	private void resetStart() {
		startTime = System.currentTimeMillis();
	}

	/**
	 * 位置监听器
	 */
	@Override
	public void onLocationUpdate(BDLocation info) {
		MyLocationData locData = new MyLocationData.Builder().accuracy(info.getRadius()).direction(info.getDerect()).latitude(info.getLatitude())
				.longitude(info.getLongitude()).build();
		mMapView.getMap().setMyLocationData(locData);

		LatLng posInfo = new LatLng(info.getLatitude(), info.getLongitude());
		// The first fix animates the map to zoom level 18 around the user.
		if (isFirstLoc) {
			isFirstLoc = false;
			MapStatus.Builder builder = new MapStatus.Builder();
			builder.target(posInfo).zoom(18.0f);
			mMapView.getMap().animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
		}
		mPositionList.add(posInfo);

		if (mPositionList.size() > 1) {
			// Each fix adds only the distance from the previous fix, measured between the last two
			// recorded points.
			double dis = LocationManager.getDistance(mPositionList.get(mPositionList.size() - 2), posInfo);
			if(info.hasSpeed()) {
				// has speed in m/s to km/h
				mVelocity = (int) (info.getSpeed() * 3.6f);
			} else {
				// Without a GPS speed, metres over milliseconds times 3600 gives km/h: 10 m in
				// 2000 ms yields 10 / 2000 * 3600 = 18.
				mVelocity = (int) (dis / (System.currentTimeMillis() - startTime) * 3600);
			}
			// The time base restarts at every fix, so the fallback always measures the latest
			// segment.
			resetStart();

			if (mBtnStart.getVisibility() == View.GONE && isStart) {
				// Each segment is truncated to whole metres before it is added, e.g. 7.9 m counts
				// as 7.
				mRunData.distance += (int) dis;
			}
			
			// 增加轨迹线
			OverlayOptions ooPolyline = new PolylineOptions().width(10).color(0xAA0000FF).points(mPositionList);
			// Each time, a new overlay is added with the full point list, so the line runs through
			// every recorded fix.
			mMapView.getMap().addOverlay(ooPolyline);
		}
	}

	private void initMapView() {
		mMapView = (MapView) findViewById(R.id.map_view);
		mMapView.showZoomControls(false);
		mMapView.getMap().setMyLocationEnabled(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the first back key event is intercepted and sent to the confirmation dialog; key
		// repeats and other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			result = true;
			showConfirmDialog();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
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
					// If the run was never started, confirming just closes the screen without an
					// upload.
					if (mBtnStart.getVisibility() == View.GONE) {
						stopDetect();
						// The spoken summary uses the distance total divided by 1000 and the
						// active time divided by 60.
						TTSManager.getInstance().speak("结束运动，您本次跑步" + mRunData.distance / 1000 + "公里，运动" + mRunData.activeTime / 60 + "分钟");
						uploadData();
					} else {
						dialog.dismiss();
						finish();
					}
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

		if (mDialog.isShowing()) {
			mDialog.dismiss();
		} else {
			mDialog.show();
		}
	}

	private void uploadData() {
		showDialog();
		// Steps go into runNum; distance, calories and activeTime were already filled in by the
		// callbacks.
		mRunData.runNum = mStepCount;
		// activeTime is in seconds: one point per five minutes.
		mRunData.activePoint = mRunData.activeTime / (5 * 60);
		// On success the caller receives RESULT_OK. On failure the sensor stays stopped and the
		// screen stays open, and confirming again retries the upload.
		SportApi.uploadRunRecord(this, mRunData, new ResponseHandler() {
			@Override
			public void onSuccess(String data) {
				Toast.makeText(OutdoorRunActivity.this, "数据上传成功", Toast.LENGTH_SHORT).show();
				setResult(Activity.RESULT_OK);
				finish();
			}

			@Override
			public void onFailure(int responseCode, String errorMsg) {
				Toast.makeText(OutdoorRunActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				hideDialog();
			}
		});
	}

	@Override
	public void onBackClick() {
		showConfirmDialog();
	}
	
	@Override
	protected void onPause() {
	    // activity 暂停时同时暂停地图控件
	    mMapView.onPause();
	    super.onPause();
	}
	
	@Override
	protected void onResume() {
	    // activity 恢复时同时恢复地图控件
	    mMapView.onResume();
	    super.onResume();
	}
}
