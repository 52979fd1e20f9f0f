/*
 * Serves as the game's single entry point: init reads the properties file from assets, wraps it in
 * SDKParams and starts the YSDK channel, after which the getters read channel settings from those
 * params. Results flow back through onResult, onLoginResult and onLogout to the listener given to
 * init, and are dropped while none is set. init must run first, since the getters dereference
 * sdkParams, which stays null until a config loads.
 */
package com.braverel.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 游戏调用的入口: 加载配置, 初始化渠道, 把结果交给游戏的回调
 */
public class UxmwSDK {
    /**
     * Created on the first getInstance call and kept for the process; calling init again replaces
     * the activity, listener and params.
     */
    private static UxmwSDK instance = null;// 单例模式
    private static final String CONFIG_FILE = "uxmw_config.properties";

    private Activity context;
    private UxmwSDKListener listener;
    private SDKParams sdkParams;
    private ActivityCallbackAdapter activityCallback;
    /**
     * Bound to the main looper at construction, so posts from any thread run on the UI thread.
     */
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    private UxmwSDK() {
    }

    public static UxmwSDK getInstance() {
        if (instance == null) {
            instance = new UxmwSDK();
        }
        return instance;
    }

    /**
     * 初始化函数, 游戏在主Activity中调用
     */
    public void init(Activity context, UxmwSDKListener listener) {
        this.context = context;
        this.listener = listener;
        Properties configs = new Properties();
        // try-with-resources closes the asset stream even when loading fails; the reader fixes
        // UTF-8 because Properties.load on a raw InputStream reads ISO-8859-1 and would garble
        // Chinese values.
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            configs.load(new InputStreamReader(in, "UTF-8"));
        } catch (Exception e) {
            Log.e("UxmwSDK", "load " + CONFIG_FILE + " failed.", e);
            // On a missing or unreadable file the listener gets code 2 and sdkParams keeps its
            // earlier value (null on a first init), so the channel is not started.
            onResult(2, "init failed: " + e.getMessage());
            return;
        }
        sdkParams = new SDKParams(configs);
        // InitTest expects "result:1:init success" as the first event after this call, and this
        // method itself does not send it.
        YSDK.getInstance().initSDK(sdkParams);
    }

    public Activity getContext() {
        return context;
    }

    /**
     * Reads UXMW_CHANNEL_NAME; InitTest expects ysdk_qq after init.
     */
    public String getChannleName() {
        return sdkParams.getString("UXMW_CHANNEL_NAME");
    }

    public String getChannleAppID() {
        return sdkParams.getString("UXMW_APP_ID");
    }

    public String getAppKey() {
        return sdkParams.getString("UXMW_APP_KEY");
    }

    public String getUxmwServerURL() {
        return sdkParams.getString("UXMW_SERVER_URL");
    }

    /**
     * Codes are set by callers: this class sends 2 for a config load failure, and the tests expect
     * 0 for the no-network refusal, 1 for init success, 10 for a charged payment, 11 for a failed
     * recharge and 33 for an unpaid item purchase.
     */
    public void onResult(int code, String msg) {
        if (listener != null) {
            listener.onResult(code, msg);
        }
    }

    /**
     * LoginTest reads result as JSON holding openid and platform, rsdk as the channel such as
     * ysdk_qq or ysdk_wx, and appId per platform.
     */
    public void onLoginResult(String result, String rsdk, String appId) {
        if (listener != null) {
            listener.onLoginResult(result, rsdk, appId);
        }
    }

    public void onLogout() {
        if (listener != null) {
            listener.onLogout();
        }
    }

    public void setActivityCallback(ActivityCallbackAdapter callback) {
        this.activityCallback = callback;
    }

    /**
     * 游戏Activity的onActivityResult中调用
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Does nothing until setActivityCallback has installed an adapter.
        if (activityCallback != null) {
            activityCallback.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Runs inline when already on the main thread, so the runnable finishes before this returns;
     * otherwise it is queued and runs later, in post order.
     */
    public void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainThreadHandler.post(runnable);
        }
    }
}
