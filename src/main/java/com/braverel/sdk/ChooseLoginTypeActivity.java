/*
 * Shows the login chooser: the layout and both buttons are looked up by resource name through
 * ResourceHelper, and tapping a button hands its login type to YSDK.login and closes the screen.
 */
package com.braverel.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.braverel.sdk.utils.ResourceHelper;

/**
 * 选择QQ或微信登录
 */
public class ChooseLoginTypeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getIdentifier(this, "R.layout.uxmw_choose_login_type"));
        bindLogin("R.id.uxmw_login_qq", YSDK.LOGIN_TYPE_QQ);
        bindLogin("R.id.uxmw_login_wx", YSDK.LOGIN_TYPE_WX);
    }

    /**
     * loginType is final so the anonymous listener can capture it; each button gets its own
     * listener bound to one type.
     */
    private void bindLogin(String idName, final int loginType) {
        findViewById(ResourceHelper.getIdentifier(this, idName)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YSDK.login(loginType);
                // The chooser closes right after login is started, so it does not stay on the back
                // stack; LoginTest checks that the screen is finishing.
                finish();
            }
        });
    }
}
