/*
 * Hosts the login and register pages in a two-page ViewPager, with a radio group acting as tabs,
 * and leaves for MainActivity once a login is reported. Page and radio stay in step both ways:
 * checking a radio moves the pager, and swiping the pager checks the matching radio. The
 * EXTRA_TYPE extra picks the starting tab. The screen listens to LoginManager from creation until
 * login or destruction.
 */
package com.tallevex.ui.logregpage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tallevex.R;
import com.tallevex.manager.LoginManager;
import com.tallevex.ui.MainActivity;
import com.tallevex.util.MainThreadHandlerUtil;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener,
        RadioGroup.OnCheckedChangeListener, LoginManager.OnLogListener {
    /**
     * Key and values read in onCreate and set by LoginGuideActivity. Any value other than
     * TYPE_LOGIN opens the register tab.
     */
    public static final String EXTRA_TYPE = "type";
    public static final int TYPE_LOGIN = 1;
    public static final int TYPE_REGISTER = 2;

    private ViewPager mViewPager;

    private RadioGroup mRadioGroup;
    private RadioButton mRbLogin;
    private RadioButton mRbRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Views and listeners must exist before the radio below is checked, because checking it
        // fires onCheckedChanged, which moves the pager.
        initViews();

        int type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_LOGIN);
        if (type == TYPE_LOGIN) {
            mRbLogin.setChecked(true);
        }
        else {
            mRbRegister.setChecked(true);
        }
        // Registered here and removed after a login or when the screen is destroyed.
        LoginManager.getInstance().addOnLogListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoginManager.getInstance().removeOnLogListener(this);
    }

    private void initViews() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);

        mViewPager.setAdapter(new MyPagerAdapter());
        mViewPager.addOnPageChangeListener(this);

        mRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
        mRadioGroup.setOnCheckedChangeListener(this);
        mRbLogin = (RadioButton) findViewById(R.id.rb_login);
        mRbRegister = (RadioButton) findViewById(R.id.rb_register);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPageSelected(int position) {
        // Position 0 is the login page and 1 the register page, matching the order in which
        // MyPagerAdapter adds them.
        if (position == 0) {
            mRbLogin.setChecked(true);
        }
        else {
            mRbRegister.setChecked(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageScrolled(int position,
                               float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Any id other than rb_login selects the register page. When the call comes from
     * onPageSelected, the pager is already on that page.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_login) {
            mViewPager.setCurrentItem(0);
        }
        else {
            mViewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onLogin() {
        // Removal is posted to the main thread so it runs after this callback returns rather than
        // during it; onDestroy removes the listener again.
        MainThreadHandlerUtil.getMainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().removeOnLogListener(LoginActivity.this);
            }
        });
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onLogout() {
    }

    /**
     * Both page views are built once and kept for the activity's life, so form input survives when
     * a page is removed from the pager and added back.
     */
    class MyPagerAdapter extends PagerAdapter {
        List<View> viewList = new ArrayList<>();

        public MyPagerAdapter() {
            viewList.add(new LoginWidget(LoginActivity.this));
            viewList.add(new RegisterWidget(LoginActivity.this));
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The view itself is the key returned from instantiateItem, so an identity check is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = viewList.get(position);
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewList.get(position));
        }
    }
}
