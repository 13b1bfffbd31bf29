/*
 * Shows the current user's profile summary, points, membership and sign-in state, and routes taps
 * to the related screens, sign-in and logout. The view tree is built once and cached in mRootView.
 * refreshView fills it from the user info held by LoginManager, so the screen first shows cached
 * data. It is redrawn after loadData, which runs on every onResume, fetches fresh info and stores
 * it back into LoginManager. Sign-in and logout send their own requests and update the screen from
 * their replies.
 */
package com.tallevex.ui.mypage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tallevex.R;
import com.tallevex.http.ResponseHandler;
import com.tallevex.http.api.UserApi;
import com.tallevex.http.bean.RegisterResponse;
import com.tallevex.http.bean.UserInfoBean;
import com.tallevex.manager.LoginManager;
import com.tallevex.ui.BaseFragment;
import com.tallevex.ui.logregpage.LoginActivity;
import com.tallevex.util.FastBlur;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.ImageLoadingListener;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    private View mHeaderLayout;
    private ImageView mHeadImg;
    private TextView mBtnLogout;
    private TextView mName;
    private TextView mHeight;
    private TextView mWeight;
    private TextView mBmi;
    private TextView mTarget;
    private TextView mPoints;
    private TextView mInviteNum;
    private TextView mTargetTips;
    private TextView mSignOn;
    private TextView mAnimText;
    private TextView mMemberLevel;

    /**
     * Loaded once with the view and reused for every sign-in tap on mAnimText.
     */
    private Animation mAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // On a later onCreateView the cached root is returned as is, so the listeners and view
        // fields bound below stay as first set; refreshView here shows whatever user info is
        // already cached, before any network reply.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_mine, container, false);
            // Kept because its background is later replaced by the blurred avatar.
            mHeaderLayout = mRootView.findViewById(R.id.header_layout);
            mHeadImg = (ImageView) mRootView.findViewById(R.id.head_img);
            mHeadImg.setOnClickListener(this);
            mRootView.findViewById(R.id.invite_friend).setOnClickListener(this);
            mRootView.findViewById(R.id.message_center).setOnClickListener(this);
            mRootView.findViewById(R.id.adress).setOnClickListener(this);
            mRootView.findViewById(R.id.exchange_log).setOnClickListener(this);
            mRootView.findViewById(R.id.about).setOnClickListener(this);
            mRootView.findViewById(R.id.user_info_layout).setOnClickListener(this);
            mSignOn = (TextView)mRootView.findViewById(R.id.sign_on);
            mSignOn.setOnClickListener(this);
            mBtnLogout = (TextView) mRootView.findViewById(R.id.btn_logout);
            mBtnLogout.setOnClickListener(this);
            mName = (TextView)mRootView.findViewById(R.id.name);
            mName.setOnClickListener(this);
            mHeight = (TextView)mRootView.findViewById(R.id.height);
            mWeight = (TextView)mRootView.findViewById(R.id.weight);
            mBmi = (TextView)mRootView.findViewById(R.id.bmi);
            mTarget = (TextView)mRootView.findViewById(R.id.target);
            mTargetTips = (TextView)mRootView.findViewById(R.id.target_tips);
            mPoints = (TextView)mRootView.findViewById(R.id.bonus_point);
            mInviteNum = (TextView)mRootView.findViewById(R.id.invite_num);
            mMemberLevel = (TextView)mRootView.findViewById(R.id.member_level);
            mAnimText = (TextView)mRootView.findViewById(R.id.anim);
            mAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_up);
            refreshView();
        }
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the fragment resumes, so the user info is fetched again whenever this
        // screen becomes visible.
        loadData();
    }

    @Override
    protected void loadData() {
        UserApi.getUserInfo(getActivity(), new ResponseHandler() {

            @Override
            public void onSuccess(String data) {
                Gson gson = new Gson();
                RegisterResponse ret = gson.fromJson(data, RegisterResponse.class);
                // A reply without data changes nothing, and failures are ignored, so the screen
                // keeps the cached values.
                if (ret.data != null) {
                    // The fresh info is stored first because refreshView reads it back from
                    // LoginManager, not from this reply.
                    LoginManager.getInstance().setUserInfo(ret.data);
                    if (LoginManager.getInstance().isLogin()) {
                        // The logout button shows only while LoginManager reports a login after
                        // the new info is stored.
                        mBtnLogout.setVisibility(View.VISIBLE);
                    } else {
                        mBtnLogout.setVisibility(View.GONE);
                    }
                    refreshView();
                }
            }

            @Override
            public void onFailure(int responseCode, String errorMsg) {

            }
        });
    }

    private void refreshView() {
        final UserInfoBean bean = LoginManager.getInstance().getUserInfo();

        // With no cached user info nothing is filled, and the views keep their layout defaults.
        if(bean!=null){
            if(TextUtils.isEmpty(bean.nickname)){
                mName.setText(bean.mobile);
            }else{
                mName.setText(bean.nickname);
            }

            // Each number is inserted into a format string resource.
            mTarget.setText(getString(R.string.target, bean.target));
            mPoints.setText(getString(R.string.point_left, bean.bonusPoint));
            mHeight.setText(bean.height + "cm");
            mWeight.setText(bean.weight + "kg");
            // BMI from centimetres: weight divided by height twice, times 10000; 70 kg at 175 cm
            // gives 70/175/175*10000 = 22.857, shown as 22.9. Because this is float division, a
            // height of 0 yields Infinity or NaN instead of throwing.
            float bmi = ((float)bean.weight)/bean.height/bean.height * 100 * 100;
            mBmi.setText(String.format("%.1f", bmi));
            mTargetTips.setText(getString(R.string.target_tip, bean.suggestTarget));
            // Gold members get the gold label and icon, and every other user gets the ordinary
            // label and icon, drawn to the left of the text.
            if(bean.isGoldMember()) {
                mMemberLevel.setText("黄金会员");
                Drawable bd = getResources().getDrawable(R.drawable.icon_huiyuan);
                mMemberLevel.setCompoundDrawablesWithIntrinsicBounds(bd, null, null, null);
            } else {
                mMemberLevel.setText("普通会员");
                Drawable bd = getResources().getDrawable(R.drawable.icon_normal_member);
                mMemberLevel.setCompoundDrawablesWithIntrinsicBounds(bd, null, null, null);
            }
            // The header background becomes a blurred, dark-masked copy of an image: the default
            // head image when there is no icon URL, otherwise the loaded icon once it arrives.
            if(TextUtils.isEmpty(bean.icon)){
                BitmapDrawable bd = FastBlur.doBlurWithBlackMask(BitmapFactory.decodeResource(getResources(), R.drawable.head_default), 80, false);
                mHeaderLayout.setBackgroundDrawable(bd);
            }else{
                // The loader puts the icon into mHeadImg, with head_default as placeholder and the
                // view's current width and height as size; only a completed load updates the
                // header background.
                FinalBitmap.getInstance().display(mHeadImg, bean.icon, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        BitmapDrawable bd = FastBlur.doBlurWithBlackMask(bitmap, 80, false);
                        mHeaderLayout.setBackgroundDrawable(bd);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                }, R.drawable.head_default, mHeadImg.getWidth(), mHeadImg.getHeight());
            }
            mInviteNum.setText(getResources().getString(R.string.invite_num, bean.inviteUserNum));
            // Only a true flag is applied here; false leaves the button as it was.
            if(bean.signIn){
                mSignOn.setEnabled(false);
                mSignOn.setText("已签到");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // These three areas share one action and open the profile editor.
            case R.id.head_img:
            case R.id.name:
            case R.id.user_info_layout:
                startActivity(new Intent(getActivity(), EditUserInfoActivity.class));
                break;
            case R.id.sign_on:
                // The check uses cached info, which reflects the last successful loadData. Without
                // a user there is nobody to sign in.
                if(!LoginManager.getInstance().isLogin()){
                    return;
                }
                // A repeat tap after signing in shows a toast instead of sending another request.
                if(LoginManager.getInstance().getUserInfo().signIn){
                    Toast.makeText(getActivity(), "今日已签到", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The floating text is shown and animated at once, before the request is sent, and
                // hidden after 1000 ms whether or not sign-in succeeds.
                mAnimText.setVisibility(View.VISIBLE);
                mAnimText.startAnimation(mAnimation);
                // new Handler() binds to the looper of the clicking thread, the main thread, so
                // the delayed hide can touch the view.
                new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        mAnimText.setVisibility(View.GONE);
                    }
                }, 1000);
                UserApi.signIn(getActivity(), new ResponseHandler() {

                    @Override
                    public void onSuccess(String data) {
                        // The button is disabled right away, and loadData then fetches the user
                        // info again so the cached signIn flag and the rest of the screen match
                        // the server.
                        mSignOn.setEnabled(false);
                        mSignOn.setText("已签到");
                        loadData();
                    }

                    // A failed sign-in leaves the button enabled, so the user can tap again.
                    @Override
                    public void onFailure(int responseCode, String errorMsg) {

                    }
                });
                break;
            case R.id.invite_friend:
                startActivity(new Intent(getActivity(), InviteActivity.class));
                break;
            case R.id.message_center:
                startActivity(new Intent(getActivity(), MessageCenterActivity.class));
                break;
            case R.id.adress:
                startActivity(new Intent(getActivity(), AddressActivity.class));
                break;
            case R.id.exchange_log:
                startActivity(new Intent(getActivity(), ExchangeActivity.class));
                break;
            case R.id.about:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.btn_logout:
                // The hosting activity is finished before the logout request is sent; it is kept
                // here, as the fragment may be detached by the time the reply comes.
                final Activity activity = getActivity();
                activity.finish();
                UserApi.logout(getActivity(), new ResponseHandler() {

                    @Override
                    public void onSuccess(String data) {
                        LoginManager.getInstance().onLogout();
                        mBtnLogout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(int responseCode, String errorMsg) {
                        // Only response code 500 sends the user to LoginActivity, on its login page.
                        // Other failures change nothing here.
                        if(responseCode == 500) {
                            mBtnLogout.setVisibility(View.GONE);
                            Intent intent = new Intent(activity, LoginActivity.class);
                            intent.putExtra(LoginActivity.EXTRA_TYPE, LoginActivity.TYPE_LOGIN);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }
}
