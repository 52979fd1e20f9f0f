/*
 * Connects the game-facing UxmwSDK layer to YSDKApi for login, payment, role reporting and
 * anti-addiction prompts. initSDK reads configuration into static fields and registers listeners.
 * login opens a type chooser, login(int) drives YSDKApi, and letUserLogin turns the stored login
 * record into a JSON result that is either delivered or cached until the game calls login. Payment
 * either buys a PayItem directly or, with payType 1, queries a balance on a game server, recharges
 * the shortfall and then asks the server to charge, with payData carrying the order between those
 * steps.
 */
package com.braverel.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.braverel.sdk.platform.UxmwExitListener;
import com.braverel.sdk.utils.EncryptUtils;
import com.braverel.sdk.utils.ResourceHelper;
import com.braverel.sdk.utils.UxmwHttpUtils;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearly all state is static and shared across the single instance from getInstance. Only the
 * anti-addiction listener, the preferences, the submitted user ID and the dialog context live on
 * the instance, so those need the same object that initSDK ran on.
 */
public class YSDK {
    private static YSDK instance = null;// 单例模式
    /**
     * Chooses the flow in pay: 1 runs the balance query and recharge path, and any other value
     * buys the item directly. parseSDKParams replaces this default with M_PAY_TYPE.
     */
    private static int payType = 1;
    /**
     * Both URLs get "/" plus the channel name in parseSDKParams. reqCharge later swaps "qq" and
     * "wx" inside them in place to match the logged-in platform.
     */
    private static String queryUrl;
    private static String payUrl;
    private static String appKey;
    private static String coinIconName; //货币的图标名

    /**
     * letUserLogin fills these from the login record and reqCharge sends them. openKey is the pay
     * token on the QQ platform and the access token on WX.
     */
    private static String openId;
    private static String openKey;
    private static String pf;
    private static String pfKey;
    /**
     * Only login(int) sets this to true, and letUserLogin clears it when it delivers a result. It
     * tells letUserLogin whether the game actually asked to log in.
     */
    private static boolean logined = false;
    public static int lastLoginType = 0;// 0: 未登录 1:QQ 2:微信
    public static final int LOGIN_TYPE_QQ = 1;// QQ登录
    public static final int LOGIN_TYPE_WX = 2;// 微信登录
    /**
     * JSON of a login that completed while logined was false. login hands it to the game once and
     * then clears it.
     */
    private static String lastLoginResult = null; // 游戏请求登录后的结果
    private static boolean inited = false;
    /**
     * Passed inverted as the amount-changeable argument of YSDKApi.recharge, so with fixedPay set
     * that argument is false.
     */
    private static boolean fixedPay;
    /**
     * When false, payForCoin, payInternal and chargeWhenPaySuccess send zone "1". When true, they
     * send PayParams.getServerId.
     */
    private static boolean multiServers;
    public static final int REQ_TYPE_QUERY = 1;
    public static final int REQ_TYPE_CHARGE = 2;
    /**
     * The order in progress for the balance flow. payForCoin sets it and payInternal and
     * QueryReqTask read it. It is cleared after chargeWhenPaySuccess or chargeWhenChargeFail
     * starts its request, so a second call returns early.
     */
    private static PayParams payData;
    /**
     * Replaced on each successful QQ or WX login and "" until then, so commitAuth and preRxmwOrder
     * send an empty rsdk before any login.
     */
    static String rsdk = "";// 渠道名称
    static String appId = "";// 当前登录平台的appId
    /**
     * Multiplier from the game's price to the platform amount. With price 6 and ratio 10, the
     * platform sees 60.
     */
    private static int ratio;
    private static String qqAppId;
    private static String wxAppId;

    /**
     * At most one progress dialog exists, because showProgressDialog creates nothing while this is
     * non-null.
     */
    private static ProgressDialog loadingDialog = null;
    /**
     * Guards the type 2 and type 3 anti-addiction prompts so only one of them shows at a time. It
     * is reset when that prompt is closed through its button.
     */
    public static boolean mAntiAddictExecuteState = false;//防沉迷提示是否正在显示
    /**
     * Holds per-user "<userID>_hasAdault" flags. It is created in initSDK, so before initSDK runs,
     * queryAntiAddiction prompts every time.
     */
    private SharedPreferences authSharedPreferences;//uxmw提交的防沉迷信息
    /**
     * The last user ID passed to queryAntiAddiction. GetOrderTask uses it as the key when it
     * records a successful submission.
     */
    private String xmwuserID;//防沉迷提交认证信息时使用的用户ID
    private Context mContext;

    private YSDK() {
    }

    public static YSDK getInstance() {
        if (instance == null) {
            instance = new YSDK();
        }
        return instance;
    }

    public static boolean isStartLogined() {
        return logined;
    }

    /**
     * Reads every setting the login and pay paths depend on. The two URLs get the channel name
     * appended here: a params value "X" with channel c becomes "X/c".
     */
    private void parseSDKParams(SDKParams params) {
        fixedPay = params.getBoolean("WG_FIXEDPAY");
        coinIconName = params.getString("WG_COIN_ICON_NAME");
        multiServers = params.getBoolean("WG_MULTI_SERVERS");
        queryUrl = params.getString("WG_QUERY_URL") + "/" + UxmwSDK.getInstance().getChannleName();
        payUrl = params.getString("WG_PAY_URL") + "/" + UxmwSDK.getInstance().getChannleName();
        ratio = params.getInt("WG_RATIO");
        appKey = params.getString("M_APP_KEY");
        payType = params.getInt("M_PAY_TYPE");
        qqAppId = params.getString("QQ_APP_ID");
        wxAppId = params.getString("WX_APP_ID");
    }

    /**
     * Parsing must run before initSDK(Activity), since pay and login read these static settings.
     * This overload does both, using the UxmwSDK activity.
     */
    public void initSDK(SDKParams params) {
        parseSDKParams(params);
        initSDK(UxmwSDK.getInstance().getContext());
    }

    /**
     * 初始化sdk函数
     */
    public void initSDK(Activity context) {
        inited = true;
        // 防沉迷弹窗使用的上下文
        mContext = context;
        // Created only once, so repeated init calls keep the same preferences object.
        if (authSharedPreferences == null) {
            authSharedPreferences = context.getSharedPreferences("auth_submit", Context.MODE_PRIVATE);
        }
        // 设置系统回调
        YSDKApi.setUserListener(new YSDKCallback());
        YSDKApi.setBuglyListener(new YSDKCallback());
        // Init success is reported to the game before the anti-addiction listeners below are
        // registered.
        UxmwSDK.getInstance().onResult(1, "init success");
        YSDKApi.setAntiAddictListener(antiAddictListener);//设置防沉迷监听
        YSDKApi.setAntiAddictLogEnable(false);
        //设置防沉迷界面关闭监听，顾客选择登录时使用
        YSDKApi.setAntiRegisterWindowCloseListener(new AntiRegisterWindowCloseListener() {
            @Override
            public void onWindowClose() {
                YSDK.this.login();
            }
        });

        UxmwSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {

            @Override
            public void onRestart() {
            }

            @Override
            public void onNewIntent(Intent paramIntent) {
            }

            @Override
            public void onCreate() {
                Log.e("UxmwSDK", "YSDK onCreate");
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode,
                                         Intent data) {
                // Passes activity results on to YSDKApi. Apart from the onCreate log, this is the
                // only hook with a body.
                YSDKApi.onActivityResult(requestCode, resultCode, data);
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onDestroy() {
            }

            @Override
            public void onResume() {
            }
        });
    }

    /**
     * A record with flag 0 maps its platform number to ePlatform. Any other flag gives
     * ePlatform.None, which login(int) treats as not logged in.
     */
    public static ePlatform getPlatform() {
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        if (ret.flag == 0) {
            return ePlatform.getEnum(ret.platform);
        }
        return ePlatform.None;
    }

    /**
     * Logs out of YSDKApi first, then notifies UxmwSDK. Modal anti-addiction prompts use this same
     * path.
     */
    public static void logout() {
        YSDKApi.logout();
        UxmwSDK.getInstance().onLogout();
    }

    /**
     * Ends the activity held by UxmwSDK.
     */
    public void exitSDK(Activity context, UxmwExitListener uXmwExitListener) {
        UxmwSDK.getInstance().getContext().finish();
    }

    public static void switchLogin() {
        YSDKApi.switchUser(true);
    }

    /**
     * Produces {"accountType":n,"openId":"..."}. A JSONException is only printed, and whatever was
     * put so far is returned.
     */
    private static String encodeLoginResult(int requesttype, String openId) {
        JSONObject ext = new JSONObject();
        try {
            ext.put("accountType", requesttype);
            ext.put("openId", openId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ext.toString();
    }

    /**
     * 登陆函数
     */
    public void login() {
        // An offline device reports code 0 and returns before any cached result is consumed.
        if (!SDKTools.isNetworkAvailable(UxmwSDK.getInstance().getContext())) {
            UxmwSDK.getInstance().onResult(0, "The network now is unavailable");
            return;
        }
        try {
            // A login that finished before the game asked is replayed once, then cleared, so the
            // next call opens the chooser.
            if (lastLoginResult != null) {// 延时调用
                Log.d("UxmwSDK", "already auto logined. callback result directly.");
                UxmwSDK.getInstance().onLoginResult(lastLoginResult, rsdk, appId);
                lastLoginResult = null;
            } else {
                openLoginUI();
            }
        } catch (Exception e) {
            // Exceptions from either branch surface as code 5 with the exception message.
            UxmwSDK.getInstance().onResult(5, e.getMessage());
            e.printStackTrace();
        }
    }

    public static void openLoginUI() {
        Intent intent = new Intent(UxmwSDK.getInstance().getContext(), ChooseLoginTypeActivity.class);
        UxmwSDK.getInstance().getContext().startActivity(intent);
    }

    /**
     * Marks the login as requested so letUserLogin delivers instead of caching. A record already
     * on the chosen platform is reused through letUserLogin(true), and no record logs in fresh. A
     * record on the other platform is logged out first: choosing WX while the record says QQ takes
     * the default branch, then logout, then login(WX). A loginType other than 1 or 2 sets the two
     * fields and does nothing else.
     */
    public static void login(int loginType) {
        logined = true;
        lastLoginType = loginType;
        ePlatform platform = getPlatform();
        Log.d("UxmwSDK", "call login. login platform:" + platform);
        switch (loginType) {
            case LOGIN_TYPE_QQ:
                switch (platform) {
                    case None:
                        YSDKApi.login(ePlatform.QQ);
                        break;
                    case QQ:
                        letUserLogin(true);
                        break;
                    default:
                        YSDKApi.logout();
                        YSDKApi.login(ePlatform.QQ);
                        break;
                }
                break;
            case LOGIN_TYPE_WX:
                switch (platform) {
                    case None:
                        YSDKApi.login(ePlatform.WX);
                        break;
                    default:
                        YSDKApi.logout();
                        YSDKApi.login(ePlatform.WX);
                        break;
                    case WX:
                        letUserLogin(true);
                        break;
                }
                break;
        }

    }

    public static void showDiffLogin() {
        AlertDialog.Builder builder = new AlertDialog.Builder(UxmwSDK.getInstance().getContext());
        builder.setTitle("异账号提示");
        builder.setMessage("你当前拉起的账号与你本地的账号不一致，请选择使用哪个账号登陆：");
        // 本地账号
        builder.setPositiveButton("本地账号", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                Toast.makeText(UxmwSDK.getInstance().getContext(), "选择使用本地账号", Toast.LENGTH_LONG).show();
                if (!YSDKApi.switchUser(false)) {
                    UxmwSDK.getInstance().onLogout();
                }
            }
        });
        // 拉起账号
        builder.setNeutralButton("拉起账号", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                Toast.makeText(UxmwSDK.getInstance().getContext(), "选择使用拉起账号", Toast.LENGTH_LONG).show();
                if (!YSDKApi.switchUser(true)) {
                    UxmwSDK.getInstance().onLogout();
                }
            }
        });
        builder.show();
    }

    @SuppressLint("NewApi")
    private static boolean isUserLogined() {
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        return !(ret.getAccessToken().isEmpty());
    }

    // autoLogin为true时登录失败会打开选择登录类型界面，否则回调登录失败
    @SuppressWarnings("deprecation")
    public static void letUserLogin(boolean autoLogin) {
        // UserLoginRet ret拿到用户信息
        UxmwSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                UserLoginRet ret = new UserLoginRet();
                YSDKApi.getLoginRecord(ret);
                Log.d("UxmwSDK", "flag: " + ret.flag);
                Log.d("UxmwSDK", "platform: " + ret.platform);
                // A non-zero ret means no usable record. With autoLogin the chooser opens again;
                // otherwise code 5 is reported.
                if (ret.ret != 0) {// 跳转到选择登陆类型界面
                    Log.d("UxmwSDK", "UserLogin error!!!");
                    if (autoLogin) {
                        openLoginUI();
                    } else {
                        UxmwSDK.getInstance().onResult(5, "login failed.");
                    }
                } else {// 登陆成功
                    // 开始游戏计时
                    YSDKApi.setAntiAddictGameStart();
                    // These fields feed reqCharge's request parameters, so the balance flow needs
                    // a prior successful pass through this branch.
                    openId = ret.open_id;
                    pf = ret.pf;
                    pfKey = ret.pf_key;
                    String accessToken = ret.getAccessToken();
                    // QQ平台
                    if (ret.platform == ePlatform.QQ.val()) {
                        openKey = ret.getPayToken();
                        rsdk = UxmwSDK.getInstance().getChannleName();
                        appId = qqAppId;
                    } else if (ret.platform == ePlatform.WX.val()) {
                        // 微信平台
                        openKey = accessToken;
                        // The WX channel name is the QQ one with every "qq" replaced, so "abc_qq"
                        // becomes "abc_wx".
                        rsdk = UxmwSDK.getInstance().getChannleName().replace("qq", "wx");
                        appId = wxAppId;
                    }
                    // A failed put is only printed, so later keys may be missing from the
                    // delivered JSON.
                    JSONObject json = new JSONObject();
                    try {
                        json.put("accessToken", accessToken);
                        json.put("platform", ret.platform);
                        json.put("payToken", ret.getPayToken());
                        json.put("openid", YSDK.openId);
                        json.put("msg", ret.msg);
                        json.put("pf", pf);
                        json.put("pf_key", pfKey);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (logined) {// 避免游戏没有点登录就自动登录
                        // Cleared before delivery, so any later call caches its result until
                        // login(int) sets the flag again.
                        logined = false;
                        UxmwSDK.getInstance().onLoginResult(json.toString(), rsdk, appId);
                    } else {// 缓存结果, 等待调用login函数
                        Log.d("UxmwSDK", "cache auto login result.");
                        lastLoginResult = json.toString();
                    }
                }
            }
        });
    }


    /**
     * Scales the price by ratio and fixes the quantity at 1. The coin icon is looked up by name as
     * "R.drawable.<coinIconName>", decoded and sent as PNG bytes. The order ID is passed for both
     * of the two order arguments of buyGoods.
     */
    public static void payForItem(PayParams data) {
        PayItem item = new PayItem();
        item.id = data.getProductId();
        item.name = data.getProductName();
        item.desc = data.getProductDesc();
        item.price = data.getPrice() * ratio;
        item.num = 1;
        int resID = ResourceHelper.getIdentifier(UxmwSDK.getInstance().getContext(), "R.drawable." + coinIconName);
        Bitmap bmp = BitmapFactory.decodeResource(UxmwSDK.getInstance().getContext().getResources(), resID);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] resData = baos.toByteArray();
        YSDKApi.buyGoods(multiServers, "1", item, appKey, resData, data.getOrderID(), data.getOrderID(), new PayListener() {
            @Override
            public void OnPayNotify(PayRet ret) {
                Log.d("UxmwSDK", "pay for item result:" + ret.toString());
                // ret 0 only means the flow finished; payState then decides. 0 reports 10, 1
                // reports 33, 2 reports 11 and -1 reports 34. Any other payState reports nothing.
                if (ret.ret == 0) {
                    // 支付流程成功结束,不代表用户支付成功,
                    // 还需要根据ret.payState进一步确认
                    switch (ret.payState) {
                        case 0:
                            UxmwSDK.getInstance().onResult(10, "pay success");
                            break;
                        case 1: // 用户输入密码的时候取消支付
                            UxmwSDK.getInstance().onResult(33, "pay cancel");
                            break;
                        case 2:
                            UxmwSDK.getInstance().onResult(11, "pay failed");
                            break;
                        case -1:
                            UxmwSDK.getInstance().onResult(34, "pay unknown");
                            break;
                    }
                } else {
                    // When ret is non-zero, flag 3100 (logged as an invalid local token) and
                    // unlisted flags both report 11, while 4001 reports 33.
                    switch (ret.flag) {
                        case 3100: {
                            Log.d("UxmwSDK", "local token invalid. you now to login again.");
                            UxmwSDK.getInstance().onResult(11, "pay failed");
                            break;
                        }
                        // 用户取消
                        case 4001:
                            UxmwSDK.getInstance().onResult(33, "pay cancel");
                            break;
                        default:// 其他失败情况包括系统失败等异常
                            UxmwSDK.getInstance().onResult(11, "pay failed");
                            break;
                    }
                }
            }
        });
    }

    /**
     * Any payType other than 1, including 0, takes the direct item purchase.
     */
    public static void pay(PayParams data) {
        if (payType == 1) {
            payForCoin(data);
        } else {
            payForItem(data);
        }
    }

    /**
     * Stores the order for the later recharge and charge steps, then runs a balance query with
     * args {"1", orderID, zone}. showTip true lets the query offer the user an existing balance.
     */
    public static void payForCoin(PayParams data) {
        payData = data;
        QueryReqTask queryReqTask = new QueryReqTask(true);
        queryReqTask.execute(new String[]{REQ_TYPE_QUERY + "", payData.getOrderID(), multiServers ? payData.getServerId() : "1"});
    }

    /**
     * leftMoney is the part of the balance the user chose to apply, in the same units as price *
     * ratio, and the recharge asks only for the rest. With price 6, ratio 10 and leftMoney 25,
     * savedValue is 35; leftMoney 0 recharges the full 60. Any exception inside, including a null
     * payData, is only printed and no result is reported.
     */
    public static void payInternal(int leftMoney) {
        Log.d("UxmwSDK", "payInternal Start");
        UxmwSDK.getInstance().runOnMainThread(new Runnable() {
            @SuppressWarnings("deprecation")
            @Override
            public void run() {
                try {
                    String zoneID = "1";
                    if (multiServers) {
                        zoneID = payData.getServerId();
                    }
                    int savedValue = payData.getPrice() * ratio - leftMoney;
                    int resID = ResourceHelper.getIdentifier(UxmwSDK.getInstance().getContext(), "R.drawable." + coinIconName);
                    Bitmap bmp = BitmapFactory.decodeResource(UxmwSDK.getInstance().getContext().getResources(), resID);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] resData = baos.toByteArray();
                    // Sends the amount as a decimal string and the order ID as the extra field. A
                    // new YSDKCallback receives the outcome.
                    YSDKApi.recharge(zoneID, savedValue + "", !fixedPay, resData, payData.getOrderID(), new YSDKCallback());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 充值成功后向游戏服请求确认
     */
    public static void chargeWhenPaySuccess() {
        // Requires payData from payForCoin. The task's arguments are built before payData is
        // cleared, so clearing does not affect the running request.
        if (payData == null) {
            Log.e("UxmwSDK", "the payData is null");
            return;
        }
        PayReqTask payReqTask = new PayReqTask(true);
        payReqTask.execute(new String[]{REQ_TYPE_CHARGE + "", payData.getOrderID(), multiServers ? payData.getServerId() : "1"});
        // After clearing, a second call for the same order logs an error and returns.
        payData = null;
    }

    /**
     * 充值失败时向游戏服通知失败
     */
    public static void chargeWhenChargeFail(String orderId) {
        // Returns early unless payData is set. The request is built from orderId and the fixed
        // zone "1", with no progress dialog.
        if (payData == null) {
            Log.e("UxmwSDK", "the payData is null");
            return;
        }
        PayReqTask payReqTask = new PayReqTask(false);
        payReqTask.execute(new String[]{REQ_TYPE_CHARGE + "", orderId, "1"});
        payData = null;
    }

    /**
     * 向支付服务端发起余额查询或扣费请求
     */
    private static String reqCharge(int reqType, String orderID, String serverID) {
        // Stays null when the needed URL is empty, becomes "" when the request throws, and
        // otherwise holds the raw response body. Both tasks treat null and "" alike through
        // TextUtils.isEmpty.
        String s = null;
        if (reqType == REQ_TYPE_CHARGE && TextUtils.isEmpty(payUrl)) {
            Log.d("UxmwSDK", "the pay url is not config");
        }
        else if (reqType == REQ_TYPE_QUERY && TextUtils.isEmpty(queryUrl)) {
            Log.e("UxmwSDK", "the query url is not config");
        } else {
            try {
                // Both stored URLs are rewritten in place on every call. A WX record turns "qq"
                // into "wx", and anything else turns "wx" back into "qq", so the URLs follow the
                // platform of the latest request.
                ePlatform p = getPlatform();
                String gameApp = qqAppId;
                if (p == ePlatform.WX) {
                    gameApp = wxAppId;
                    queryUrl = queryUrl.replace("qq", "wx");
                    payUrl = payUrl.replace("qq", "wx");
                } else {
                    queryUrl = queryUrl.replace("wx", "qq");
                    payUrl = payUrl.replace("wx", "qq");
                }
                String url = "";
                Map<String, String> params = new HashMap<String, String>();
                params.put("serial", orderID);
                params.put("openid", openId);
                params.put("openkey", openKey);
                params.put("appid", gameApp);
                params.put("pf", pf);
                params.put("pfkey", pfKey);
                params.put("zoneid", serverID);
                if (reqType == REQ_TYPE_QUERY) {
                    url = queryUrl;
                } else {
                    url = payUrl;
                }
                s = UxmwHttpUtils.httpPost(url, params);
                Log.d("UxmwSDK", "the pay req to Uxmwserver response : " + s);
            } catch (Exception e) {
                e.printStackTrace();
                s = "";
            }
        }
        return s;
    }

    /**
     * Sorts the keys and joins them as key=value with no separator. It then appends the UxmwSDK
     * app key and takes the lower-case MD5. For {b:"2", a:"1"}, it hashes "a=1b=2" followed by the
     * key. A null value contributes "key=".
     */
    private static String generateSign(Map<String, String> params) {
        StringBuffer content = new StringBuffer();
        List<String> keys = new ArrayList<String>(params.keySet());
        Collections.sort(keys);
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = params.get(key) == null ? "" : params.get(key).toString();
            if (value != null) {
                content.append(key + "=" + value);
            } else {
                content.append(key + "=");
            }
        }
        String signData = content.toString();
        return EncryptUtils.md5(signData + UxmwSDK.getInstance().getAppKey()).toLowerCase(Locale.getDefault());
    }

    private static void showProgressDialog(String msg) {
        // When a dialog is already showing, the new message is ignored. Back cannot cancel the
        // dialog, so only hideProgressDialog removes it.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(UxmwSDK.getInstance().getContext());
            loadingDialog.setIndeterminate(true);
            loadingDialog.setCancelable(false);
            loadingDialog.setMessage(msg);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface arg0) {
                }
            });
            loadingDialog.show();
        }
    }

    private static void hideProgressDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Nulling the field lets the next show create a fresh dialog with its own message.
            loadingDialog = null;
        }
    }

    public static void showTip(final String tip) {
        // Posts to the main thread so that background task code can call it.
        UxmwSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(UxmwSDK.getInstance().getContext(), tip, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 提交玩家数据函数
     */
    public void submitExtraData(Activity context, UserExtraData extraData) {
        // The role level must be empty or a whole number. Empty gives 0, and Integer.valueOf
        // throws NumberFormatException on other text. Server ID and name are concatenated with "",
        // so a null becomes "null".
        int roleLV = 0;
        String rolelv = extraData.getRoleLevel();
        if (!TextUtils.isEmpty(rolelv)) {
            roleLV = Integer.valueOf(rolelv);
        }
        YSDKApi.reportGameRoleInfo(extraData.getServerID() + "", extraData.getServerName() + "", extraData.getRoleID(), extraData.getRoleName(), System.currentTimeMillis(), roleLV, 0L, null);
    }

    /**
     * 查询防沉迷函数
     */
    public void queryAntiAddiction(Activity context, String userID) {
        // The ID is stored before the check, so a later successful submission records its flag
        // under this user. A stored true flag skips the prompt; without preferences, the prompt
        // always appears.
        xmwuserID = userID;
        if(authSharedPreferences != null){
            boolean hasAdault = authSharedPreferences.getBoolean(xmwuserID + "_hasAdault", false);
            if (!hasAdault) {
                realNameRegister(context, userID);
                Log.e("zxy", "查询防沉迷");
            }
        }else {
            realNameRegister(context, userID);
        }
    }

    /**
     * 实名认证: 填写身份证号码, 由出生日期算出年龄后提交到uxmw服务端
     */
    public void realNameRegister(Activity context, String userID) {
        // The dialog cannot be cancelled, only submitted. A number rejected by getAgeFromIds shows
        // a tip and sends nothing. A valid one is sent asynchronously with the age and whether the
        // age is at least 18.
        final EditText idsInput = new EditText(context);
        idsInput.setHint("请输入18位身份证号码");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("实名认证");
        builder.setMessage("根据国家防沉迷规定，请填写您的身份证号码：");
        builder.setView(idsInput);
        builder.setCancelable(false);
        builder.setPositiveButton("提  交", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String ids = idsInput.getText().toString().trim();
                int age = getAgeFromIds(ids);
                if (age < 0) {
                    showTip("身份证号码有误，请重新填写");
                    return;
                }
                // hasAdault is the text "true" or "false". serial and result are null because the
                // commitAuth action does not read them.
                new GetOrderTask("commitAuth", encodeAuthResult(userID, ids, age + "", (age >= 18) + ""), null, null).execute();
            }
        });
        builder.show();
    }

    // 身份证第7到14位是出生日期(yyyyMMdd); 号码不是18位或日期无效时返回-1
    private static int getAgeFromIds(String ids) {
        // Only the length is checked. A non-digit in the date part fails parsing and also returns
        // -1.
        if (ids.length() != 18) {
            return -1;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Strict parsing rejects impossible dates, such as month 13 or day 31 in a 30-day month,
        // instead of rolling them over.
        format.setLenient(false);
        Calendar birth = Calendar.getInstance();
        try {
            birth.setTime(format.parse(ids.substring(6, 14)));
        } catch (ParseException e) {
            return -1;
        }
        Calendar now = Calendar.getInstance();
        // A birth date later than now yields -1 rather than a negative age.
        if (birth.after(now)) {
            return -1;
        }
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // One year is removed if this year's birthday has not come yet. A year difference of 18,
        // the same month, today's day 10 and birth day 20 give 17. From day 20 on, the age stays
        // 18.
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    // 向服务端创建订单
    public static String preRxmwOrder(String serial, String result) {
        // Copies order fields from the result JSON, where optString turns missing keys into "". It
        // adds the fixed pay_type "0" and product_unit and posts to "<server URL>/order". Invalid
        // JSON or a failed request returns null.
        String s = null;
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("serial", serial);
            params.put("rsdk", rsdk);
            JSONObject jsonObject = new JSONObject(result);
            params.put("app_id", jsonObject.optString("app_id"));
            params.put("buy_amount", jsonObject.optString("buy_amount"));
            params.put("cp_order_id", jsonObject.optString("cp_order_id"));
            params.put("pay_type", "0");
            params.put("create_time", jsonObject.optString("create_time"));
            params.put("product_body", jsonObject.optString("product_body"));
            params.put("product_id", jsonObject.optString("product_id"));
            params.put("product_per_price", jsonObject.optString("product_per_price"));
            params.put("product_subject", jsonObject.optString("product_subject"));
            params.put("product_unit", "个");
            params.put("total_price", jsonObject.optString("total_price"));
            params.put("uid", jsonObject.optString("uid"));
            params.put("user_info", jsonObject.optString("user_info"));
            s = UxmwHttpUtils.httpPost(UxmwSDK.getInstance().getUxmwServerURL() + "/order", params);
        } catch (Exception e) {
            Log.e("UxmwSDK", "uxmwserver getSign exception.", e);
            e.printStackTrace();
            s = null;
        }
        return s;
    }

    /**
     * 上报防沉迷
     */
    public static String commitAuth(String authResult) {
        // Posts the channel app ID, the current rsdk and the auth JSON to "<server
        // URL>/certification". Any exception returns "", which GetOrderTask treats as no response.
        String s = "";
        try {
            Map<String, String> params = new HashMap<>();
            params.put("appid", UxmwSDK.getInstance().getChannleAppID());
            params.put("rsdk", rsdk);
            params.put("data", authResult);
            s = UxmwHttpUtils.httpPost(UxmwSDK.getInstance().getUxmwServerURL() + "/certification", params);
        } catch (Exception e) {
            e.printStackTrace();
            s = "";
        }
        return s;
    }

    //组装uxmw提交的认证信息
    private String encodeAuthResult(String userID, String ids, String age, String hasAdault) {
        // Every value is stored as a string, including age and hasAdault.
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userID);
            json.put("ids", ids);
            json.put("age", age);
            json.put("hasAdault", hasAdault);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

     /**
      * Held per instance and registered in initSDK. Both callbacks ignore notifications whose ret
      * is non-zero. Every ruleFamily, listed or not, goes on to executeInstruction.
      */
     AntiAddictListener antiAddictListener = new AntiAddictListener() {
        /*
       * 防沉迷登录限制回调
       */
        @Override
        public void onLoginLimitNotify(AntiAddictRet antiAddictRet) {
            if (antiAddictRet.ret == 0) {
                //将返回的AntiAddictRet传到executeInstruction中，处理接下来的逻辑
                switch (antiAddictRet.ruleFamily) {
                    case "xg_work_tip":
                        break;
                    case "xg_holiday_noplay":
                        break;
                    case "xg_holiday_tip":
                        break;
                    case "xg_alltime_noplaytime":
                        break;
                    case "xg_work_noplay":
                        break;
                    case "xg_guset":
                        break;
                }
                executeInstruction(antiAddictRet);
            }
        }

         /**
          * 防沉迷游戏时长限制回调
          */
         @Override
        public void onTimeLimitNotify(AntiAddictRet antiAddictRet) {
            if (antiAddictRet.ret == 0) {
                //将返回的AntiAddictRet传到executeInstruction中，处理接下来的逻辑
                switch (antiAddictRet.ruleFamily) {
                    case "xg_work_tip":
                        break;
                    case "xg_holiday_noplay":
                        break;
                    case "xg_holiday_tip":
                        break;
                    case "xg_alltime_noplaytime":
                        break;
                    case "xg_work_noplay":
                        break;
                    case "xg_guset":
                        break;
                }
                executeInstruction(antiAddictRet);
            }
        }
    };

    /**
     * Called from the prompt click handlers to release the guard once a forced prompt is closed.
     */
    private static void changeExecuteState(boolean state) {
        mAntiAddictExecuteState = state;
    }

    public void executeInstruction(AntiAddictRet ret) {
        // Copied so the click handlers can read it after this method returns; with modal 1,
        // acknowledging a type 2 or 3 prompt logs the user out. Any type other than 1, 2 or 3 does
        // nothing, and each prompt shown is reported back with the current time.
        final int modal = ret.modal;
        switch (ret.type) {
            case 1://简单提示
                // Type 1 is not guarded by mAntiAddictExecuteState, so it can appear alongside
                // other prompts.
                AlertDialog.Builder builderTips = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                builderTips.setTitle(ret.title);
                builderTips.setMessage(ret.content);
                builderTips.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                builderTips.setCancelable(false);
                builderTips.show();
                YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
                break;
            case 2://强制提示，modal为1时点击确定则登出
                // A type 2 or 3 instruction arriving while one is shown is dropped, together with
                // its report.
                if (!mAntiAddictExecuteState) {
                    mAntiAddictExecuteState = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    builder.setTitle(ret.title);
                    builder.setMessage(ret.content);
                    builder.setPositiveButton("知道了",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    if (modal == 1) {
                                        logout();
                                    }
                                    // Reset after the optional logout, so the next forced prompt
                                    // can show.
                                    changeExecuteState(false);
                                }
                            });
                    builder.setCancelable(false);
                    builder.show();
                    YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
                }
                break;
            case 3://网页提示，加载返回的地址
                if (!mAntiAddictExecuteState) {
                    mAntiAddictExecuteState = true;
                    // Layout and view IDs are resolved by name at runtime. The host app must
                    // therefore ship pop_window_web_layout containing pop_window_webview and
                    // pop_window_close.
                    int layoutID = mContext.getResources().getIdentifier("pop_window_web_layout", "layout",
                            mContext.getPackageName());
                    View popwindowView = View.inflate(mContext, layoutID, null);
                    int popWebId = mContext.getResources().getIdentifier("pop_window_webview", "id",
                            mContext.getPackageName());
                    final WebView webView = popwindowView.findViewById(popWebId);
                    int popCloseBtnId = mContext.getResources().getIdentifier("pop_window_close", "id",
                            mContext.getPackageName());
                    Button closeButton = popwindowView.findViewById(popCloseBtnId);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.setWebViewClient(new WebViewClient());
                    webView.loadUrl(ret.url);
                    // Sized 1000 by 1000 pixels and shown centered. Only the close button releases
                    // the guard.
                    final PopupWindow popupWindow = new PopupWindow(popwindowView, 1000, 1000);
                    popupWindow.setTouchable(true);
                    popupWindow.setOutsideTouchable(false);
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (modal == 1) {
                                logout();
                            }
                            popupWindow.dismiss();
                            changeExecuteState(false);
                        }
                    });
                    popupWindow.showAtLocation(popwindowView, Gravity.CENTER, 0, 0);
                    YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
                }
                break;
        }

    }

    /**
     * An inner class because onPostExecute writes the instance's preferences under xmwuserID. With
     * whichAction "commitAuth" it submits authResult; any other action, including null, creates an
     * order from serial and result.
     */
    class GetOrderTask extends AsyncTask<Void, Void, String> {
        String whichAction;
        String authResult;
        String serial;
        String result;

        public GetOrderTask(String whichAction, String authResult, String serial, String result) {
            this.whichAction = whichAction;
            this.authResult = authResult;
            this.serial = serial;
            this.result = result;
        }
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            String preOrderJson = null;
            if (!TextUtils.isEmpty(whichAction) && whichAction.equals("commitAuth")) {
                preOrderJson = commitAuth(authResult);
            } else {
                preOrderJson = preRxmwOrder(serial, result);
            }
            return preOrderJson;
        }

        /**
         * Only commitAuth responses are handled. A JSON body whose status is "success" sets
         * "<xmwuserID>_hasAdault" to true whatever the submitted age, so queryAntiAddiction stops
         * prompting for that user. Failed or non-JSON responses change nothing.
         */
        protected void onPostExecute(String preOrderJson) {
            if (!TextUtils.isEmpty(whichAction) && whichAction.equals("commitAuth")) {
                if (preOrderJson != null && !preOrderJson.equals("")) {
                    //http响应成功
                    try {
                        JSONObject json = new JSONObject(preOrderJson);
                        String result = json.optString("status", "");
                        if (!TextUtils.isEmpty(result) && result.equals("success")) {
                            if (authSharedPreferences != null) {
                                SharedPreferences.Editor edit = authSharedPreferences.edit();
                                edit.putBoolean(xmwuserID + "_hasAdault", true);
                                // commit writes synchronously, so the flag is stored before the
                                // log line runs.
                                edit.commit();
                            }
                            Log.e("zxy", "上报success");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    // 访问SDK服务端是耗时的所以异步的
    static class PayReqTask extends AsyncTask<String, Void, String> {
        /**
         * The only effect is whether a progress dialog shows; chargeWhenChargeFail passes false.
         */
        private boolean showTip = false;

        public PayReqTask(boolean showTip) {
            this.showTip = showTip;
        }

        @Override
        protected void onPreExecute() {
            if (this.showTip) {
                UxmwSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        YSDK.showProgressDialog("正在处理,请稍候...");
                    }
                });
            }
        }

        @Override
        protected String doInBackground(String... args) {
            // args must be {request type, order ID, zone}, and the type string is parsed with
            // Integer.valueOf.
            String opType = args[0];
            String orderID = args[1];
            String zoneID = args[2];
            return reqCharge(Integer.valueOf(opType), orderID, zoneID);
        }

        @Override
        protected void onPostExecute(String result) {
            UxmwSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                }
            });
            // Only a body exactly equal to "success" counts. Any other text, null or "" reports
            // code 11 with a retry message.
            if (!TextUtils.isEmpty(result)) {
                if (result.equals("success")) {
                    UxmwSDK.getInstance().onResult(10, "pay success");
                    Log.e("zxy","消耗成功");
                } else {
                    UxmwSDK.getInstance().onResult(11,
                                "充值失败,再次登录后,会重新查询并充值");
                    Log.e("zxy","消耗失败1");
                }
            } else {
                UxmwSDK.getInstance().onResult(11,
                            "充值失败,再次登录后,会重新查询并充值");
                Log.e("zxy","消耗失败2");
            }
        }
    }

    /**
     * Same argument layout as PayReqTask, and started only by payForCoin with showTip true. Here
     * showTip also decides whether the user is offered the balance.
     */
    static class QueryReqTask extends AsyncTask<String, Void, String> {

        private boolean showTip = false;

        public QueryReqTask(boolean showTip) {
            this.showTip = showTip;
        }

        @Override
        protected void onPreExecute() {
            if (this.showTip) {
                UxmwSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        YSDK.showProgressDialog("正在查询余额，请稍后...");
                    }
                });
            }
        }

        @Override
        protected String doInBackground(String... args) {
            String opType = args[0];
            String orderID = args[1];
            String zoneID = args[2];
            return reqCharge(Integer.valueOf(opType), orderID, zoneID);
        }

        @Override
        protected void onPostExecute(String result) {
            UxmwSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                }
            });
            // An empty result only shows a toast; no result code reaches the game.
            if (TextUtils.isEmpty(result)) {
                showTip("查询剩余金额失败");
            } else {
                try {
                    JSONObject json = new JSONObject(result);
                    // A code other than 200 ends here with no callback. Missing keys throw
                    // JSONException, which is reported as code 11.
                    if (json.getInt("code") == 200) {
                        int money = json.getJSONObject("data").getInt("balance");
                        Log.d("UxmwSDk", "the left money is " + money);
                        // With showTip false, or a balance of zero or less, no prompt appears and
                        // the full amount is recharged.
                        if (!showTip || (money <= 0)) {
                            Log.d("UxmwSDK", "the query result is " + result);
                            payInternal(0);
                        } else {
                            // If the balance is below the price in platform units, the user may
                            // put it toward a partial recharge. Otherwise the user may pay entirely
                            // from the balance, which goes straight to the charge request.
                            if (money < payData.getPrice() * ratio) {
                                UxmwSDK.getInstance().runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(UxmwSDK.getInstance().getContext());
                                        builder.setTitle("购买确认");
                                        builder.setMessage("您当前拥有" + money + "元余额，是否使用这部分余额？");
                                        // Dismissing the dialog with back triggers neither button,
                                        // so no payment step and no result follow.
                                        builder.setCancelable(true);
                                        builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // Applies the whole balance; payInternal recharges
                                                // the remainder.
                                                payInternal(money);
                                            }
                                        });
                                        builder.setNeutralButton("取  消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // Declining still recharges the full amount and
                                                // leaves the balance untouched.
                                                payInternal(0);
                                            }
                                        });
                                        builder.show();
                                    }

                                });
                            } else {
                                UxmwSDK.getInstance().runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(UxmwSDK.getInstance().getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                                        builder.setTitle("购买确认");
                                        builder.setMessage("您当前拥有" + money + "元余额，是否使用余额支付？");
                                        builder.setCancelable(true);
                                        builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // A balance covering the price skips the recharge
                                                // and asks the server to charge directly.
                                                chargeWhenPaySuccess();
                                            }
                                        });
                                        builder.setNeutralButton("取  消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // Declining here recharges the full amount instead
                                                // of spending the balance.
                                                payInternal(0);
                                            }
                                        });
                                        builder.show();
                                    }

                                });

                            }

                        }
                    }
                } catch (JSONException e) {
                    UxmwSDK.getInstance().onResult(11, e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }
}
