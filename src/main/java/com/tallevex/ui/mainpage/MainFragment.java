/*
 * Drives the home dashboard, which is inflated once and reloaded on each view creation and after a
 * finished run. Each reload fetches the unread message badge, sign-in and point labels, and the
 * server's run history. Today's record from that history is merged with the step data manager's
 * live counters. The result goes to the run status widget, the progress ring, the headline texts
 * and the two seven-day charts. While the fragment is resumed it listens for steps and recomputes
 * today's totals. mRunDatas and mTodayData are the state shared between loading and step updates.
 */
package com.tallevex.ui.mainpage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tallevex.R;
import com.tallevex.http.ResponseHandler;
import com.tallevex.http.api.SportApi;
import com.tallevex.http.api.UserApi;
import com.tallevex.http.bean.NotificationCountResponse;
import com.tallevex.http.bean.RunData;
import com.tallevex.http.bean.RunDataResponse;
import com.tallevex.manager.LoginManager;
import com.tallevex.manager.StepDataManager;
import com.tallevex.stepcount.StepListener;
import com.tallevex.ui.BaseFragment;
import com.tallevex.ui.MainActivity;
import com.tallevex.ui.mypage.InviteActivity;
import com.tallevex.ui.mypage.MessageCenterActivity;
import com.tallevex.ui.run.ChooseRunActivity;
import com.tallevex.util.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MainFragment extends BaseFragment implements View.OnClickListener,StepListener {

	private MyChartView mCountChart;
	private MyChartView mDistanceChart;
	private RunStatusWidget mRunWidget;
	private MyProgressWidget mProgressWidget;
	private TextView mTodayCount;
	private TextView mTodayDistance;
	private TextView mSignUp;
	private TextView mLeftPoint;
	private TextView mInviteCount;
	private TextView mMsgCount;
	private TextView mPoint;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is kept across view recreation, so the lookups and listeners are set up
		// only on the first call, while loadData runs every time.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_main, container,
					false);
			mCountChart = (MyChartView) mRootView
					.findViewById(R.id.count_chart);
			mDistanceChart = (MyChartView) mRootView
					.findViewById(R.id.distance_chart);
			mRunWidget = (RunStatusWidget) mRootView
					.findViewById(R.id.run_status);
			mProgressWidget = (MyProgressWidget) mRootView
					.findViewById(R.id.my_progress);
			mTodayCount = (TextView) mRootView.findViewById(R.id.count_title);
			mTodayDistance = (TextView) mRootView
					.findViewById(R.id.distance_title);
			mSignUp = (TextView) mRootView.findViewById(R.id.btn_signup);
			mPoint = (TextView) mRootView.findViewById(R.id.point_get);
			mLeftPoint = (TextView)mRootView.findViewById(R.id.txt_sign_up);
			mInviteCount = (TextView)mRootView.findViewById(R.id.txt_invite_count);
			mMsgCount = (TextView)mRootView.findViewById(R.id.msg_count);
			mRootView.findViewById(R.id.btn_start).setOnClickListener(this);
			mRootView.findViewById(R.id.messages).setOnClickListener(this);
			mRootView.findViewById(R.id.btn_exchange).setOnClickListener(this);
			mRootView.findViewById(R.id.btn_invite).setOnClickListener(this);
			mRootView.findViewById(R.id.btn_signup).setOnClickListener(this);
		}
		loadData();
		return mRootView;
	}

	@Override
	protected void loadData() {
		// The badge is only ever shown here. A count of zero leaves it as it was, and it is hidden
		// when the messages entry is tapped.
		UserApi.getNotificationCount(getActivity(), 0, new ResponseHandler() {
			@Override
			public void onSuccess(String data) {
				NotificationCountResponse res = new Gson().fromJson(data,
						NotificationCountResponse.class);
				if (res.data > 0) {
					mMsgCount.setVisibility(View.VISIBLE);
					mMsgCount.setText(res.data + "");
				}
			}

			@Override
			public void onFailure(int responseCode, String errorMsg) {

			}
		});
		
		// Sign-in, point and invite labels use the cached user info and are left untouched for
		// guests.
		if(LoginManager.getInstance().isLogin()) {
			mSignUp.setText(LoginManager.getInstance().getUserInfo().signIn ? "已签到" : "签到");
			mLeftPoint.setText(getString(R.string.main_point_left, LoginManager.getInstance().getUserInfo().bonusPoint));
			mInviteCount.setText(getString(R.string.invite_count, LoginManager.getInstance().getUserInfo().inviteUserNum));
		}
		SportApi.getRunData(getActivity(), new ResponseHandler() {
			@Override
			public void onSuccess(String data) {
				Gson gson = new Gson();
				RunDataResponse ret = gson.fromJson(data,
						RunDataResponse.class);
				// Replaces the cached history and clears today's record so the day is rebuilt from
				// this response.
				mRunDatas = ret.data.runs;
				mTodayData = null;
				if (mRunDatas != null) {
					for (RunData d : mRunDatas) {
						// mTodayData is the same object as d, so the local steps, distance and
						// time are added into the list entry itself. If several records match
						// today, the last one wins.
						if (DateUtils.isToday(d.runDate)) {
							mTodayData = d;
							mTodayData.walkNum += StepDataManager.getInstance().mStepCount;
							mTodayData.distance += StepDataManager.getInstance().mDistance;
							// Active time grows by a quarter of the local step count. Calories are
							// recomputed from the merged steps, e.g. 5000 steps give 5000*34/1000
							// = 170.0.
							mTodayData.activeTime += StepDataManager.getInstance().mStepCount * 0.25f;
							mTodayData.calories = mTodayData.walkNum*34f / 1000f;
							// Distance goes out divided by 1000 and the fourth value is the
							// server's activePoint. The widget parses the first and third strings
							// back as floats.
							mRunWidget.updateView("" + mTodayData.distance / 1000f,
									DateUtils.timeSecondsToActiveTime(mTodayData.activeTime),
									"" + mTodayData.calories,
									"" + mTodayData.activePoint);
							mTodayDistance
									.setText(getString(R.string.today_distance,
											mTodayData.distance / 1000f));
							mTodayCount
									.setText(getString(R.string.today_count,
											mTodayData.walkNum));
							mProgressWidget.setData(mTodayData.walkNum);
							// Because d is mTodayData, this compares the merged step total with
							// the user's target. It requests the target bonus on every load that
							// finds the target reached.
							if (d.walkNum >= LoginManager.getInstance().getUserInfo().target) {
								UserApi.plusBonusPoint(getActivity(), 0, UserApi.POINT_TYPE_TARGET);//0表示步数达标给积分
							}
							String str = getString(R.string.main_point_tips, mTodayData.activePoint);
							SpannableString ss = new SpannableString(str);
							ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.custom_red));
							// The first span colours as many characters as activePoint has digits,
							// starting at offset 6 of the formatted text, e.g. 25 colours offsets
							// 6 to 8. The second span colours the two characters before the last
							// two.
							ss.setSpan(fcs, 6, (mTodayData.activePoint+"").length()+6, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
							ForegroundColorSpan fcs1 = new ForegroundColorSpan(getResources().getColor(R.color.custom_red));
							ss.setSpan(fcs1, str.length()-4, str.length()-2, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
							mPoint.setText(ss);
						}

					}
					// Charts are drawn whenever the history list is present, even if it is empty.
					setChartView();
				}
				// With no record for today yet, the steps about to be uploaded stay counted on screen.
				if (mTodayData == null) {
					mTodayData = new RunData();
					mTodayData.walkNum = StepDataManager.getInstance().mStepCount;
					mTodayData.distance = StepDataManager.getInstance().mDistance;
					mTodayData.activeTime = (int) (mTodayData.walkNum * 0.25f);
				}
				// The upload runs after the merge, whatever the history contained.
				StepDataManager.getInstance().uploadData();
			}

			@Override
			public void onFailure(int responseCode, String errorMsg) {
			}
		});
	}

	/**
	 * Builds seven points each for the step and distance charts, index 0 being six days ago and
	 * index 6 today. Every point is preset to 0, so days without a record plot as zero.
	 */
	private void setChartView() {
		HashMap<Double, Double> map1 = new HashMap<Double, Double>();
		HashMap<Double, Double> map2 = new HashMap<Double, Double>();
		
		ArrayList<String> xLabels = new ArrayList<>();
		for (int i = 0; i < 7; i++) {
			xLabels.add(DateUtils.getDateStringFromToday(6 - i));
			map1.put((double) i, 0.0);
			map2.put((double) i, 0.0);
		}
		
		if(mRunDatas != null && !mRunDatas.isEmpty()) {
			for(int i = 0; i < 7; i++) {
				for(RunData dd : mRunDatas) {
					// Labels are compared with runDate from its sixth character on, so the two
					// formats have to agree past that prefix. The first matching record fills the
					// slot, scaled to thousands, e.g. 8200 steps plot as 8.2.
					if(xLabels.get(i).equals(dd.runDate.substring(5))) {
						map1.put((double) i, dd.walkNum / 1000.0);
						map2.put((double) i, dd.distance / 1000.0);
						break;
					}
				}
			}
		}
		
		mCountChart.SetTuView(map1, "", "k", 10, false);
		mCountChart.setXLabels(xLabels);
		mCountChart.setMstyle(MyChartView.Mstyle.Curve);

		mDistanceChart.SetTuView(map2, "", "km", 10, false);
		mDistanceChart.setXLabels(xLabels);
		mDistanceChart.setMstyle(MyChartView.Mstyle.Curve);

		mCountChart.invalidate();
		mDistanceChart.invalidate();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_exchange:
			((MainActivity)getActivity()).setTab(2);
			break;
		case R.id.btn_start:
			// Request code 111 is what onActivityResult checks before reloading after a run.
			startActivityForResult(new Intent(getActivity(), ChooseRunActivity.class), 111);
			break;
		case R.id.messages:
			mMsgCount.setVisibility(View.GONE);
			Intent intent = new Intent(getActivity(), MessageCenterActivity.class);
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
			
		case R.id.btn_signup:
			// Guests get no feedback; the tap is ignored.
			if(!LoginManager.getInstance().isLogin()) {
				break;
			}
			if(LoginManager.getInstance().getUserInfo().signIn) {
				Toast.makeText(getActivity(), "今日已签到", Toast.LENGTH_SHORT).show();
			} else {
				UserApi.signIn(getActivity(), new ResponseHandler() {
					@Override
					public void onSuccess(String data) {
						// Only the label changes on success. The check above reads signIn from the
						// cached user info.
						mSignUp.setText("已签到");
					}
					
					@Override
					public void onFailure(int responseCode, String errorMsg) {
					}
				});
			}
			break;
		case R.id.btn_invite:
			startActivity(new Intent(getActivity(), InviteActivity.class));
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only for the run screen's request code with an OK result; any other result
		// leaves the screen as shown.
		if(requestCode == 111 && resultCode == Activity.RESULT_OK) {
			loadData();
		}
	};
	

	private ArrayList<RunData> mRunDatas;
	private RunData mTodayData;
	@Override
	public void onResume() {
		super.onResume();
		// Step updates arrive only between resume and pause, so a hidden fragment does no work on
		// them.
		StepDataManager.getInstance().addStepListener(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StepDataManager.getInstance().removeStepListener(this);
	}
	
	@Override
	public void onStep(int steps) {
		// Totals are recomputed from the stored day plus the live counters; the steps argument is
		// not used. Before the first load, local counts alone are shown.
		if(mTodayData != null) {
			// Totals add the live counters to the stored day, and time adds a quarter of the live
			// steps. The points shown are walkNum / 500 in integer division, e.g. 1200 stored
			// steps give 2.
			int count = mTodayData.walkNum + StepDataManager.getInstance().mStepCount;
			int distance = mTodayData.distance + StepDataManager.getInstance().mDistance;
			long time = mTodayData.activeTime + (long)(StepDataManager.getInstance().mStepCount * 0.25f);
			float calories = count*34/1000f;
			mRunWidget.updateView("" + distance / 1000f,
					DateUtils.timeSecondsToActiveTime(time), "" + calories,
					"" + mTodayData.walkNum / 500);
			mTodayDistance.setText(getString(R.string.today_distance,
					distance / 1000f));
			mTodayCount.setText(getString(R.string.today_count, count));
			mProgressWidget.setData(count);
		
		} else  {
			// No load has set today's record yet, so the counters alone are shown. For example,
			// 1000 steps give 250 of time, 34.0 calories and 2 points.
			int count = StepDataManager.getInstance().mStepCount;
			int distance = StepDataManager.getInstance().mDistance;
			long time = (long) (StepDataManager.getInstance().mStepCount * 0.25f);
			float calories = count*34/1000f;
			mRunWidget.updateView("" + distance / 1000f,
					DateUtils.timeSecondsToActiveTime(time), "" + calories, "" + count/500);
			mTodayDistance.setText(getString(R.string.today_distance,
					distance / 1000f));
			mTodayCount.setText(getString(R.string.today_count, count));
			mProgressWidget.setData(count);
		}
	}

}
