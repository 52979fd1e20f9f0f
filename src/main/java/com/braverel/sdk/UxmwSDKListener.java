/*
 * Implemented by the game; UxmwSDK relays channel results to these methods on the listener passed
 * to init.
 */
package com.braverel.sdk;

/**
 * 游戏实现的回调, 接收SDK的结果
 */
public interface UxmwSDKListener {
    void onResult(int code, String msg);

    void onLoginResult(String result, String rsdk, String appId);

    void onLogout();
}
