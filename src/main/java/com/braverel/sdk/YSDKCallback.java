/*
 * Receives YSDK's login and pay notifications and hands each one to a static handler on YSDK,
 * choosing the pay handler by the result.
 */
package com.braverel.sdk;

import android.util.Log;

import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * YSDK的登录, Bugly和充值回调
 */
public class YSDKCallback implements UserListener, BuglyListener, PayListener {

    @Override
    public void OnLoginNotify(UserLoginRet ret) {
        Log.d("UxmwSDK", "OnLoginNotify flag:" + ret.flag);
        // The flag is only logged; every notification, failed ones included, goes on to
        // letUserLogin(false).
        YSDK.letUserLogin(false);
    }

    /**
     * 充值结果: 充值成功后向游戏服扣费, 否则通知失败
     */
    @Override
    public void OnPayNotify(PayRet ret) {
        Log.d("UxmwSDK", "recharge result:" + ret.toString());
        // Both must be 0 to count as paid (the stub sets payState 1 when unpaid); anything else
        // goes to the failure path with the ext string given when the payment was started.
        if (ret.ret == 0 && ret.payState == 0) {
            YSDK.chargeWhenPaySuccess();
        } else {
            YSDK.chargeWhenChargeFail(ret.ext);
        }
    }
}
