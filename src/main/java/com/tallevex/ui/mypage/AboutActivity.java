/*
 * Shows the about screen under a fixed title, with the app's version name read from the
 * application singleton and prefixed with a label and "V".
 */
package com.tallevex.ui.mypage;

import android.os.Bundle;
import android.widget.TextView;

import com.tallevex.R;
import com.tallevex.TallevexApp;
import com.tallevex.ui.BaseActivity;

/**
 * 关于
 **/
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById below, which looks up the version text in it.
        setContentView(R.layout.activity_about);
        setTitle("关于我们");
        TextView version = (TextView) findViewById(R.id.txt_version);
        version.setText("当前版本 V" + TallevexApp.getInstance().getAppVersionName());
    }
}
