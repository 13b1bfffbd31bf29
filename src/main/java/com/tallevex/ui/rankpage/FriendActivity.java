/*
 * Shows one friend's profile, their last seven days of steps and distance, and lets the user
 * follow, unfollow or like them. onCreate reads the friend's uid, name, icon URL and mobile from
 * the intent, draws the header, then calls loadData. loadData fetches the run data and hands the
 * parsed bean to setViews, which fills the buttons and member badge and then has setChartView draw
 * both charts. mRunData holds the last loaded bean, and the follow and unfollow callbacks update
 * its flag in place so onClick keeps choosing the right action. The follow and like listeners are
 * attached only inside setViews, after mRunData is set.
 */
package com.tallevex.ui.rankpage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tallevex.R;
import com.tallevex.http.HttpUtil;
import com.tallevex.http.ResponseHandler;
import com.tallevex.http.api.SportApi;
import com.tallevex.http.bean.FriendRunDataBean;
import com.tallevex.http.bean.FriendRunDataResponse;
import com.tallevex.http.bean.RunData;
import com.tallevex.manager.LoginManager;
import com.tallevex.ui.mainpage.MyChartView;
import com.tallevex.util.DateUtils;
import com.tallevex.util.FastBlur;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.ImageLoadingListener;

public class FriendActivity extends AppCompatActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

	private MyChartView mCountChart;
	private MyChartView mDistanceChart;
	private TextView mMemberLevel;
	private int mUid;
	private String mMobile;
	private ProgressDialog mDialog;
	private String mName;
	private String mHeadUrl;
	private FriendRunDataBean mRunData;
	private TextView mCountTitle;
	private TextView mDistanceTitle;
	private TextView mBtnAttention;
	private CheckBox mCbxLike;
	private Dialog mConfirmDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends);
		mCountChart = (MyChartView)findViewById(R.id.count_chart);
		mDistanceChart = (MyChartView)findViewById(R.id.distance_chart);
		mMemberLevel = (TextView)findViewById(R.id.member_level);
		
		// -1 marks a missing uid; the activity closes before any view wiring or request happens.
		mUid = getIntent().getIntExtra("uid", -1);
		mName = getIntent().getStringExtra("name");
		mHeadUrl = getIntent().getStringExtra("icon");
		mMobile = getIntent().getStringExtra("mobile");
        if(mUid == -1){
        	finish();
        	return;
        }
        
        mCountTitle = (TextView)findViewById(R.id.count_title);
		mDistanceTitle = (TextView)findViewById(R.id.distance_title);
		mBtnAttention = (TextView)findViewById(R.id.btn_attention);
		mCbxLike = (CheckBox)findViewById(R.id.btn_like);
        
        findViewById(R.id.back).setOnClickListener(this);
        
        TextView  name = (TextView)findViewById(R.id.name);
        name.setText(mName);
       
        ImageView iv =(ImageView)findViewById(R.id.head_img);
        
        final View headLayout = findViewById(R.id.header_layout);
        // Without an icon URL, the bundled default head is blurred (radius 80, black mask) into
        // the header background. Otherwise the same blur is applied to the downloaded bitmap once
        // it loads, and the default head fills the ImageView meanwhile.
        if(TextUtils.isEmpty(mHeadUrl)){
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.head_default);
			BitmapDrawable bd = FastBlur.doBlurWithBlackMask(bitmap, 80, false);
			headLayout.setBackgroundDrawable(bd);
		}else{
			FinalBitmap.getInstance().display(iv, mHeadUrl, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
					BitmapDrawable bd = FastBlur.doBlurWithBlackMask(bitmap, 80, false);
					headLayout.setBackgroundDrawable(bd);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			}, R.drawable.head_default, iv.getWidth(), iv.getHeight());
		}
		
		loadData();
	}
	
	private void loadData(){
		showDialog();
		// The progress dialog opened above is closed in onFinish. An empty response leaves every
		// view untouched.
		SportApi.getFriendRunData(this, mUid, new ResponseHandler() {

			@Override
			public void onSuccess(String responseString) {
				if (!TextUtils.isEmpty(responseString)) {
					Gson gson = new Gson();
					FriendRunDataResponse ret = gson.fromJson(responseString, FriendRunDataResponse.class);
					setViews(ret.data);
				}
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {

			}

			@Override
			public void onFinish() {
				hideDialog();
			}
		});
		
	}
	
	protected void showDialog(){
		if(mDialog == null){
			mDialog = new ProgressDialog(this);
			mDialog.setMessage("加载中...");
			mDialog.setIndeterminate(true);
			// Cancelling the dialog asks HttpUtil to cancel requests tied to this activity.
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					HttpUtil.getInstance().cancelRequest(FriendActivity.this);
				}
			});
			mDialog.show();
		}
	}
	protected void hideDialog(){
		if(mDialog != null && mDialog.isShowing()){
			mDialog.dismiss();
		}

	}
	
	private void setViews(FriendRunDataBean bean){
		this.mRunData = bean;
		if(bean != null){
			// When the friend's mobile equals the logged-in user's, the follow button is made
			// INVISIBLE, keeping its space, so users are not offered a follow of themselves.
			if(LoginManager.getInstance().getUserInfo().mobile.equals(mMobile)){
				mBtnAttention.setVisibility(View.INVISIBLE);
			}else{
				mBtnAttention.setVisibility(View.VISIBLE);
			}
			
			if(bean.isAttention){
				mBtnAttention.setText("已关注");
			}else{
				mBtnAttention.setText("关注");
			}
			// An existing like is shown checked and locked. setChecked runs before the listener is
			// attached below, so restoring the state sends no second upvote.
			if(bean.isUpvote){
				mCbxLike.setChecked(true);
				mCbxLike.setEnabled(false);
			}else{
				mCbxLike.setChecked(false);
			}
			mBtnAttention.setOnClickListener(this);
			mCbxLike.setOnCheckedChangeListener(this);
			
			mMemberLevel.setVisibility(View.VISIBLE);
			Drawable bd = null;
			if(bean.isGoldMember()){
				mMemberLevel.setText("黄金会员");
				bd = getResources().getDrawable(R.drawable.icon_huiyuan);
				mMemberLevel.setCompoundDrawablesWithIntrinsicBounds(bd, null, null, null);
			}else{
				mMemberLevel.setText("普通会员");
				bd = getResources().getDrawable(R.drawable.icon_normal_member);
				mMemberLevel.setCompoundDrawablesWithIntrinsicBounds(bd, null, null, null);
			}
			
			setChartView();
		}
	}
	/**
	 * Builds seven points per chart: index 0 gets the label from getDateStringFromToday(6) and
	 * index 6 the one from getDateStringFromToday(0). Every point starts at 0, so days without a
	 * run plot as zero.
	 */
	private void setChartView(){
		ArrayList<RunData> runDatas = mRunData.runs;
		// 图表相关
		HashMap<Double, Double> map1 = new HashMap<Double, Double>();
		HashMap<Double, Double> map2 = new HashMap<Double, Double>();
		ArrayList<String> xLabels = new ArrayList<String>();
		
		for(int i = 0 ; i < 7; i++){
			//	初始化X坐标的日期
			xLabels.add(DateUtils.getDateStringFromToday(6-i));
			//	根据日期默认填数据
			map1.put((double) i, 0.0);
			map2.put((double) i, 0.0);
		}
		
		if(runDatas != null && !runDatas.isEmpty()){
			for(int i = 0 ; i < 7; i++){
				for(RunData dd : runDatas){
					// runDate minus its first five characters must equal the label, and the first
					// matching run wins for that day. Both values are divided by 1000 in double
					// arithmetic, so 8500 steps plot as 8.5 on the "k" chart and 3200 distance as
					// 3.2 on the "km" chart.
					if(xLabels.get(i).equals(dd.runDate.substring(5))){
						map1.put((double) i, (double) dd.walkNum/1000);
						map2.put((double) i, (double) dd.distance/1000);
						
						// Only today's run rewrites the two titles; without one they keep the
						// layout's text.
						if(DateUtils.isToday(dd.runDate)){
							mDistanceTitle.setText(getString(R.string.today_distance, dd.distance/1000.0f));
							mCountTitle.setText(getString(R.string.today_count, dd.walkNum));
						}
						
						break;
					}
				}
			}
		}
		
		mCountChart.SetTuView(map1,"","k",10,false);
		mCountChart.setXLabels(xLabels);
		mCountChart.setMstyle(MyChartView.Mstyle.Curve);
		
		mDistanceChart.SetTuView(map2,"","km",10,false);
		mDistanceChart.setXLabels(xLabels);
		mDistanceChart.setMstyle(MyChartView.Mstyle.Curve);
		
		// invalidate makes both charts redraw with the new points and labels.
		mCountChart.invalidate();
		mDistanceChart.invalidate();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_attention:
			// If the user already follows this friend, a confirmation is asked before unfollowing.
			// Otherwise a follow is sent, and on success the local flag and label switch to
			// followed. A failure changes neither.
			if(mRunData.isAttention){
				showConfirmDialog();
			}else{
				SportApi.attention(this, mUid, new ResponseHandler() {
					
					@Override
					public void onSuccess(String json) {
						mRunData.isAttention = true;
						mBtnAttention.setText("已关注");
					}
					
					@Override
					public void onFailure(int errorCode, String errorMsg) {
						
					}
				});
			}
			break;

		default:
			break;
		}
		
	}

	/**
	 * The dialog is built once and reused. Calling this while it shows dismisses it instead.
	 * Choosing "是" closes it and calls cancelAttention.
	 */
	private void showConfirmDialog(){
		if(mConfirmDialog == null){
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Dialog_No_Board);
			builder.setMessage("是否取消关注?");
			builder.setCancelable(true);
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// 取消关注
					cancelAttention();
				}
			});
			builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			mConfirmDialog = builder.create();
		}

		if(mConfirmDialog.isShowing()){
			mConfirmDialog.dismiss();
		}else{
			mConfirmDialog.show();
		}

	}
	
	/**
	 * On success the local follow flag is cleared, so the next tap on the button follows again.
	 */
	private void cancelAttention(){
		SportApi.cancelAttention(this, mUid, new ResponseHandler() {
			
			@Override
			public void onSuccess(String json) {
				mRunData.isAttention = false;
				mBtnAttention.setText("关注");
			}
			
			@Override
			public void onFailure(int errorCode, String errorMsg) {
				
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only checking sends an upvote, and the box is locked at once so repeated taps send no
		// duplicates. Unchecking, including the reset on failure, does nothing here.
		if(isChecked){
			mCbxLike.setEnabled(false);
			SportApi.upVote(this, mUid, new ResponseHandler() {
				
				@Override
				public void onSuccess(String json) {
					
				}
				
				@Override
				public void onFailure(int errorCode, String errorMsg) {
					// Not recorded: the box is cleared and unlocked so the like can be tried again.
					Toast.makeText(FriendActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
					mCbxLike.setChecked(false);
					mCbxLike.setEnabled(true);
				}
			});
		}
	}
	
	

	
}
