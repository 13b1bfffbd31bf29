/*
 * Shows the launch screen, then routes to the main screen when logged in or to the login guide
 * otherwise. Banner pages come from a boot-screen list cached as JSON in settings on an earlier
 * run; with none cached, a default image stays up for 3 seconds. The move on goes through
 * mSkipRunnable, which the banner finishing its single pass, the skip button or the timer can
 * trigger. Each launch also fetches the list from the server, preloads its images and caches it,
 * so new pages appear on the next launch.
 */
package com.tallevex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.tallevex.R;
import com.tallevex.http.ResponseHandler;
import com.tallevex.http.api.BootScreenApi;
import com.tallevex.http.bean.BootScreenBean;
import com.tallevex.http.bean.BootScreenResponse;
import com.tallevex.manager.LoginManager;
import com.tallevex.preference.MySettings;
import com.tallevex.preference.PreferencesManager;
import com.tallevex.ui.logregpage.LoginGuideActivity;
import com.tallevex.ui.shoppage.BannerInfo;
import com.tallevex.widget.BannerView;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

/**
 * 启动页
 */
public class SplashActivity extends Activity implements View.OnClickListener, BannerView.OnBannerClickListener {

    /**
     * Time each banner page stays up, in milliseconds.
     */
    private static final int PERIOD = 2 * 1000;

    private BannerView mBanner;

    private Runnable mSkipRunnable = new Runnable() {
        @Override
        public void run() {
            // Several triggers can fire. Once finish() has run, later calls do nothing, so the
            // next screen opens only once.
            if (!isFinishing()) {
                if (LoginManager.getInstance().isLogin()) {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(SplashActivity.this, LoginGuideActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        View btn_skip = findViewById(R.id.btn_skip);
        btn_skip.setOnClickListener(this);
        mBanner = (BannerView) findViewById(R.id.banner);
        mBanner.setOnBannerClickListener(this);
        mBanner.setPeriod(PERIOD);
        // No looping: after the last page the completion listener below moves on.
        mBanner.setLoop(false);
        mBanner.setDefaultImage(R.drawable.splash);
        mBanner.setOnLoopCompleteListener(new BannerView.OnLoopCompleteListener() {
            @Override
            public void onLoopComplete() {
                mSkipRunnable.run();
            }
        });

        final MySettings set = (MySettings) PreferencesManager.getSettings();
        if (!TextUtils.isEmpty(set.bootScreenList)) {
            Gson gson = new Gson();
            BootScreenResponse data = gson.fromJson(set.bootScreenList, BootScreenResponse.class);
            ArrayList<BannerInfo> bannerList = new ArrayList<>();
            // Each cached entry keeps only its image url and link_url; a tapped banner's link is
            // handed to MainActivity.
            for (BootScreenBean bean : data.data) {
                BannerInfo info = new BannerInfo();
                info.link_url = bean.link_url;
                info.url = bean.url;

                bannerList.add(info);
            }
            mBanner.setDataList(bannerList);
        } else {
            // With no cached list the default image shows for 3000 ms, then the skip runs; the
            // skip button is hidden in this case.
            mBanner.postDelayed(mSkipRunnable, 3000);
            btn_skip.setVisibility(View.GONE);
        }

        // Fetched on every launch but not shown now: the result only refreshes the cache and
        // preloads images for next time.
        BootScreenApi.getBootScreenList(this, new ResponseHandler() {
            @Override
            public void onSuccess(final String data) {
                Gson gson = new Gson();
                BootScreenResponse ret = gson.fromJson(data, BootScreenResponse.class);
                // When the response has no list, the cache is kept as it was.
                if (ret.data != null) {
                    for (BootScreenBean bean : ret.data) {
                        FinalBitmap.getInstance().loadImage(bean.url, false, null);
                    }
                    set.bootScreenList = gson.toJson(ret);
                    set.sync();
                }
            }

            @Override
            public void onFailure(int responseCode, String errorMsg) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    public void onClick(View v) {
        // Stops paging and drops any pending timer before posting the skip, so this click queues
        // it only once.
        mBanner.stopAutoSlide();
        mBanner.removeCallbacks(mSkipRunnable);
        mBanner.post(mSkipRunnable);
    }

    @Override
    public void onBannerClicked(BannerInfo info) {
        // Taps do nothing unless the user is logged in and the banner has a link; MainActivity
        // then opens the link through redirect.
        if (LoginManager.getInstance().isLogin()) {
            if (!TextUtils.isEmpty(info.link_url)) {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                intent.putExtra("link_url", info.link_url);
                startActivity(intent);
                finish();
            }
        }
    }
}
