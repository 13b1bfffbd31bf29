/*
 * Hosts the app's four tabs and, while it lives, holds a partial wake lock, starts the step
 * service and watches a step sensor. onCreate builds the tabs and selects the one named by the
 * launching intent. It then acquires the wake lock, registers a screen receiver and the sensor
 * listener, and opens any link passed in the intent; onDestroy releases all three. The sensor
 * listener and the receiver share mCount, mIsSystemSensor and screen_off_time: a screen-off
 * broadcast resets the count, and on unlock the receiver judges whether the fallback sensor kept
 * reporting. For a logged-in user, the push registration ID is sent to the server when it differs
 * from the stored one.
 */
package com.tallevex.ui;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.tallevex.R;
import com.tallevex.http.ResponseHandler;
import com.tallevex.http.api.UserApi;
import com.tallevex.manager.LoginManager;
import com.tallevex.stepcount.StepService;
import com.tallevex.ui.mainpage.MainFragment;
import com.tallevex.ui.mypage.MineFragment;
import com.tallevex.ui.rankpage.RankFragment;
import com.tallevex.ui.shoppage.ShopFragment;
import com.tallevex.util.LogUtils;

import java.util.List;

public class MainActivity extends AppCompatActivity implements TabHost.OnTabChangeListener {

    /**
     * Key of the intent extra that picks the starting tab, and also the Bundle key under which
     * each tab fragment gets its own position.
     */
    public static final String EXTRA_INDEX = "index";

    private FragmentTabHost mTabHost;

    /**
     * init tab items string text
     */
    private String[] mTabTextStrings = null;

    /**
     * tab host will jump to these fragment
     */
    private Class<?>[] mTabFragments = {MainFragment.class, RankFragment.class,
            ShopFragment.class, MineFragment.class};

    /**
     * tab view icon image
     */
    private int[] mTabItemIcons = {R.drawable.main_tab_selector,
            R.drawable.rank_tab_selector, R.drawable.shop_tab_selector,
            R.drawable.mine_tab_selector};
    /**
     * Keeps the CPU running while the screen is off; acquired in onCreate and released in
     * onDestroy.
     */
    private PowerManager.WakeLock mWakeLock;
    private SensorManager sensorManager;
    /**
     * Starts true, so until a sample arrives the receiver treats the step detector as present and
     * shows no warning.
     */
    private boolean mIsSystemSensor = true;
    /**
     * With a step detector every event sets mIsSystemSensor to true. With the accelerometer
     * fallback each sample adds to mCount and marks the fallback as in use. The screen-on check in
     * mReceiver reads both fields.
     */
    private SensorEventListener stepDetector = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            Log.e("wcb","onSensorChanged");
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
                mCount++;
                mIsSystemSensor = false;
            }else{
                mIsSystemSensor = true;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };
    /**
     * Time of the last screen-off broadcast in epoch milliseconds; it stays 0 until the first one,
     * so the 5-second test below passes on any unlock that comes before a screen-off.
     */
    private long screen_off_time = 0;
    /**
     * Accelerometer samples received since the last screen-off.
     */
    private int mCount = 0;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only screen-off and user-present are registered, so the else branch handles
            // unlocking.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                screen_off_time = System.currentTimeMillis();
                mCount = 0;
            } else if (isForeground(MainActivity.this, MainActivity.class.getName())) {
                // accelerometer fallback barely fired while the screen was off
                if (System.currentTimeMillis() - screen_off_time > 5 * 1000) {
                    // Example: screen off at 0 s, unlocked at 8 s, accelerometer in use with
                    // mCount 2. Then 8000 > 5000 and 2 < 3, so the toast warns that counting with
                    // the screen locked is not supported. With the step detector, or with 3 or
                    // more samples, nothing is shown.
                    if (!mIsSystemSensor && mCount < 3) {
                        Toast.makeText(MainActivity.this, "您的手机系统版本暂不支持锁屏后记步哦", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Started on every creation of this activity; nothing in this class stops it.
        startService(new Intent(this, StepService.class));
        //init tab text strings
        mTabTextStrings = getResources().getStringArray(R.array.main_tab_title);

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(getApplicationContext(), getSupportFragmentManager(),
                R.id.realtabcontent);
        mTabHost.getTabWidget().setDividerDrawable(null); //remove default divider
        // The fragment array sets the tab count, and titles and icons are read with the same i.
        // All three arrays must stay in the same order, and the title array needs at least this
        // many entries.
        int count = mTabFragments.length;

        for (int i = 0; i < count; i++) {
            // The title doubles as the tab tag that is passed to onTabChanged.
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTabTextStrings[i]).setIndicator(
                    getTabItemView(i));
            if (tabSpec != null) {
                Bundle bundle = new Bundle();
                // Each fragment receives its position under EXTRA_INDEX as its arguments.
                bundle.putInt(EXTRA_INDEX, i);
                mTabHost.addTab(tabSpec, mTabFragments[i], bundle);
            }
        }
        mTabHost.setOnTabChangedListener(this);

        // Defaults to 0, the first tab, when the intent carries no index.
        int index = getIntent().getIntExtra(EXTRA_INDEX, 0);
        mTabHost.setCurrentTab(index);

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AcceleratePersisit");
        mWakeLock.acquire();

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered here and unregistered in onDestroy, so the unlock warning only runs while
        // this activity exists.
        registerReceiver(mReceiver, intentFilter);
        registerSensor();
        redirect(getIntent());

        if (LoginManager.getInstance().isLogin()) {
            final String pushid = JPushInterface.getRegistrationID(this);
            // Binds only when the push SDK has issued an ID that differs from the one cached in
            // the user info, so unchanged IDs cost no request.
            if (!TextUtils.isEmpty(pushid) && !pushid.equals(LoginManager.getInstance().getUserInfo().pushid)) {
                UserApi.bindPushid(this, pushid, new ResponseHandler() {
                    @Override
                    public void onSuccess(String data) {
                        // getUserInfo can be null by the time the response arrives. On failure
                        // nothing is cached, so the next launch retries the bind.
                        if (LoginManager.getInstance().getUserInfo() != null) {
                            LoginManager.getInstance().getUserInfo().pushid = pushid;
                        }
                    }

                    @Override
                    public void onFailure(int responseCode, String errorMsg) {

                    }
                });
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtils.e("wcb","MainActivity--onNewIntent()");
        super.onNewIntent(intent);
        // Uses the passed intent because getIntent() still returns the launching one; a link
        // delivered to a running instance is handled here.
        redirect(intent);
    }

    /**
     * Opens the link_url extra, if any, with an ACTION_VIEW intent; SplashActivity sets this extra
     * when a logged-in user taps a banner. If no activity can show the URI, the exception is only
     * logged.
     */
    private void redirect(Intent newIntent) {
        String link_url = newIntent.getStringExtra("link_url");
        if (!TextUtils.isEmpty(link_url)) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(link_url);
            intent.setData(content_url);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prefers the hardware step detector and falls back to the accelerometer; the listener's type
     * check tells the two apart.
     */
    private void registerSensor(){
        sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        if (null == sensor){
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        sensorManager.registerListener(stepDetector,sensor,SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Returns true only when the top activity of the most recent task is className inside package
     * com.tallevex. It returns false for a null context, an empty name or an empty task list.
     */
    private boolean isForeground(Context context, String className) {
        if (context == null || TextUtils.isEmpty(className))
            return false;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            if (cpn.getPackageName().equals("com.tallevex") && className.equals(cpn.getClassName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * TabIndicator view
     *
     * @param index tab index
     * @return tab view
     */
    private View getTabItemView(int index) {
        // Stays null when index is past the title array.
        View view = null;
        if (mTabTextStrings != null && mTabTextStrings.length > index) {
            view = LayoutInflater.from(this).inflate(R.layout.tab_item_view, null);
            ImageView tabItemView = (ImageView) view.findViewById(R.id.tab_icon);
            tabItemView.setImageResource(mTabItemIcons[index]);

            TextView tv = (TextView) view.findViewById(R.id.tab_txt);
            tv.setText(mTabTextStrings[index]);
        }
        return view;
    }

    @Override
    public void onTabChanged(String tabId) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the three acquisitions made in onCreate: the wake lock, the receiver and the
        // sensor listener.
        mWakeLock.release();
        unregisterReceiver(mReceiver);
        sensorManager.unregisterListener(stepDetector);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this page to the statistics service; paired with the call in onPause.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    /**
     * Lets other code switch tabs; index is a position in the tab arrays, 0 to 3.
     */
    public void setTab(int index) {
        mTabHost.setCurrentTab(index);
    }
}
