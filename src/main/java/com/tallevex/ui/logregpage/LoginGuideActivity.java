/*
 * Entry screen with two buttons that open LoginActivity on either the login or the register tab.
 * It stays registered with LoginManager and finishes itself when a login is reported, so the user
 * does not come back to it afterwards.
 */
package com.tallevex.ui.logregpage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.tallevex.R;
import com.tallevex.manager.LoginManager;
import com.tallevex.util.MainThreadHandlerUtil;

public class LoginGuideActivity extends AppCompatActivity implements View.OnClickListener, LoginManager.OnLogListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_guide);
        findViewById(R.id.btn_register).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        LoginManager.getInstance().addOnLogListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoginManager.getInstance().removeOnLogListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each handled id sets the type before the intent is started. Without the extra,
        // LoginActivity would open the login tab.
        Intent intent = new Intent(this, LoginActivity.class);
        switch (v.getId()) {
            case R.id.btn_login: {
                intent.putExtra(LoginActivity.EXTRA_TYPE, LoginActivity.TYPE_LOGIN);
                break;
            }
            case R.id.btn_register: {
                intent.putExtra(LoginActivity.EXTRA_TYPE, LoginActivity.TYPE_REGISTER);
                break;
            }
        }
        startActivity(intent);
    }

    @Override
    public void onLogin() {
        // Removal is deferred as in LoginActivity, and onDestroy removes the listener as well.
        MainThreadHandlerUtil.getMainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().removeOnLogListener(LoginGuideActivity.this);
            }
        });
        finish();
    }

    @Override
    public void onLogout() {
    }
}
