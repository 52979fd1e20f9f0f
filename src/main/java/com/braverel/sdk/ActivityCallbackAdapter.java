/*
 * Every hook has an empty body, so a subclass overrides only the Activity lifecycle events it
 * needs; UxmwSDK.onActivityResult forwards its arguments to whichever adapter setActivityCallback
 * installed.
 */
package com.braverel.sdk;

import android.content.Intent;

/**
 * 游戏Activity生命周期回调, 渠道按需覆盖
 */
public class ActivityCallbackAdapter {
    public void onCreate() {
    }

    public void onRestart() {
    }

    public void onNewIntent(Intent paramIntent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
