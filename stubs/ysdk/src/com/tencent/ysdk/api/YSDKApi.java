// Stand-in for Tencent's YSDK, a sign-in and billing service that is not rebuilt here (see
// stubs/ysdk in README.md). Login makes a local record for the platform and notifies the user
// listener; billing answers unpaid unless a test's own call to setPaid says otherwise; the
// anti-addiction listeners are kept as given.
package com.tencent.ysdk.api;

import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.Map;
import java.util.UUID;

public class YSDKApi {
    private static UserListener userListener;
    private static BuglyListener buglyListener;
    private static AntiAddictListener antiAddictListener;
    private static AntiRegisterWindowCloseListener antiRegisterWindowCloseListener;
    private static UserLoginRet record = null;// null: 未登录
    private static boolean paid = false;
    private static String lastRoleInfo = null;

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void setBuglyListener(BuglyListener listener) {
        buglyListener = listener;
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
        antiAddictListener = listener;
    }

    /**
     * Ignored in this stub, whereas YSDK uses it to turn its anti-addiction logging on or off.
     */
    public static void setAntiAddictLogEnable(boolean enable) {
    }

    public static void setAntiRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener) {
        antiRegisterWindowCloseListener = listener;
    }

    /**
     * Empty in this stub, whereas in YSDK the game forwards activity results here so QQ and WeChat
     * logins can finish.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void login(ePlatform platform) {
        record = new UserLoginRet();
        record.flag = 0;
        record.ret = 0;
        record.platform = platform.val();
        record.open_id = UUID.randomUUID().toString().replace("-", "");
        record.accessToken = UUID.randomUUID().toString();
        record.payToken = UUID.randomUUID().toString();
        record.pf = "standin-" + platform.name().toLowerCase();
        record.pf_key = UUID.randomUUID().toString();
        record.msg = "login success";
        notifyLogin();
    }

    private static void notifyLogin() {
        if (userListener != null) {
            UserLoginRet ret = new UserLoginRet();
            getLoginRecord(ret);
            userListener.OnLoginNotify(ret);
        }
    }

    public static void getLoginRecord(UserLoginRet ret) {
        UserLoginRet from = record == null ? new UserLoginRet() : record;
        ret.flag = from.flag;
        ret.ret = from.ret;
        ret.platform = from.platform;
        ret.open_id = from.open_id;
        ret.pf = from.pf;
        ret.pf_key = from.pf_key;
        ret.msg = from.msg;
        ret.accessToken = from.accessToken;
        ret.payToken = from.payToken;
    }

    public static void logout() {
        record = null;
    }

    /**
     * useLaunchUser is ignored in this stub, which re-sends the current record or returns false
     * when nobody is logged in, whereas YSDK uses it to choose between the current and the
     * launching account.
     */
    public static boolean switchUser(boolean useLaunchUser) {
        if (record == null) {
            return false;
        }
        notifyLogin();
        return true;
    }

    public static void setAntiAddictGameStart() {
    }

    public static void reportAntiAddictExecute(AntiAddictRet ret, long time) {
    }

    public static void reportGameRoleInfo(String zoneId, String zoneName, String roleId, String roleName,
                                          long roleCreateTime, long roleLevel, long roleVip, Map<String, String> ext) {
        lastRoleInfo = zoneId + "," + zoneName + "," + roleId + "," + roleName + "," + roleLevel;
    }

    /** The last role reported, as "zoneId,zoneName,roleId,roleName,level". */
    public static String getLastRoleInfo() {
        return lastRoleInfo;
    }

    /** Only a test's own call makes payments succeed. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static void buyGoods(boolean isCanChange, String zoneId, PayItem item, String appKey, byte[] appResData,
                                String midasExt, String ysdkExt, PayListener listener) {
        answer(ysdkExt, listener);
    }

    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] appResData,
                                String ysdkExt, PayListener listener) {
        answer(ysdkExt, listener);
    }

    private static void answer(String ext, PayListener listener) {
        PayRet ret = new PayRet();
        ret.ret = 0;
        ret.payState = paid ? 0 : 1;// 1: 未支付
        ret.ext = ext;
        listener.OnPayNotify(ret);
    }
}
