package com.tallevex.ui.run;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tallevex.R;
import com.tallevex.ui.BaseActivity;

/**
 * Lets the user pick an indoor or an outdoor run. When the run screen returns RESULT_OK (its data
 * was uploaded) this screen closes with RESULT_OK too, so the home tab reloads.
 */
public class ChooseRunActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_CODE_RUN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_run);
        setTitle("选择运动");
        findViewById(R.id.btn_inside_run).setOnClickListener(this);
        findViewById(R.id.btn_outdoor_run).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_inside_run:
                startActivityForResult(new Intent(this, InsideRunActivity.class), REQUEST_CODE_RUN);
                break;
            case R.id.btn_outdoor_run:
                startActivityForResult(new Intent(this, OutdoorRunActivity.class), REQUEST_CODE_RUN);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A run left without uploading keeps the user here to pick again.
        if (requestCode == REQUEST_CODE_RUN && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
