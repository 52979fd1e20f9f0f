/*
 * Drives YSDK's anti-addiction, role report and exit paths as a game would, on top of
 * GameTestBase's initialised SDK and local server. Registration tests tell success from failure by
 * whether a second query opens a new form. The notice tests feed notices of type 2 and 3 straight
 * to the stored anti-addiction listener, then check the dialog or popup and the logout event.
 */
package com.braverel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.braverel.sdk.utils.ResourceHelper;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class AntiAddictionTest extends GameTestBase {
    /** Asks for a user's registration, submits the ID number on the form, then asks again. */
    private AlertDialog register(String userID, String ids) throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);// the submission ends before the click returns
        YSDK.getInstance().queryAntiAddiction(activity, userID);
        // waitForDialog skips progress dialogs, so the dialog found here is the form itself.
        AlertDialog form = waitForDialog();
        ((EditText) shadowOf(form).getView()).setText(ids);
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper delivers whatever the submission posted back, so the second query
        // sees the registration result.
        ShadowLooper.idleMainLooper();
        // A recorded registration is expected to open no new dialog, leaving the first form as the
        // latest one.
        YSDK.getInstance().queryAntiAddiction(activity, userID);
        return form;
    }

    @Test
    public void registeredUserIsNotAskedAgain() throws Exception {
        // A fresh user id per run keeps registrations made by earlier tests on the shared static
        // server from counting.
        String userID = "user" + System.nanoTime();
        AlertDialog form = register(userID, "110101199001011234");
        assertSame(form, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void badIdNumberSubmitsNothing() throws Exception {
        String userID = "user" + System.nanoTime();
        // Same as the valid number but one digit short; the test expects the second query to open
        // a new form, meaning nothing was recorded.
        AlertDialog form = register(userID, "11010119900101123");
        assertNotSame(form, ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Builds a notice with ret 0, a fixed rule family, title, content and a page on the local
     * server; callers vary only the type.
     */
    private static AntiAddictRet notice(int type) {
        AntiAddictRet ret = new AntiAddictRet();
        ret.ret = 0;
        ret.ruleFamily = "xg_work_noplay";
        ret.type = type;
        ret.modal = 1;
        ret.title = "健康游戏提示";
        ret.content = "今日游戏时间已用完";
        ret.url = "http://localhost:18080/notice";
        return ret;
    }

    @Test
    public void modalForcedNoticeLogsOutWhenDismissed() throws Exception {
        // The notice goes straight to YSDK's listener field; nothing in YSDKApi raises it.
        YSDK.getInstance().antiAddictListener.onTimeLimitNotify(notice(2));
        // The execute flag is expected to be set while the notice is up and cleared once the
        // logout has happened.
        assertTrue(YSDK.mAntiAddictExecuteState);
        waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("logout", waitFor("logout"));
        assertFalse(YSDK.mAntiAddictExecuteState);
    }

    @Test
    public void webNoticeShowsThePageInAPopup() throws Exception {
        YSDK.getInstance().antiAddictListener.onLoginLimitNotify(notice(3));
        // The web notice is expected as a PopupWindow, not a dialog, so it is fetched from the
        // application's shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        android.webkit.WebView web = popup.getContentView().findViewById(
                ResourceHelper.getIdentifier(activity, "R.id.pop_window_webview"));
        assertEquals("http://localhost:18080/notice", shadowOf(web).getLastLoadedUrl());
        // Closing the popup is expected both to dismiss it and to log the player out.
        popup.getContentView().findViewById(ResourceHelper.getIdentifier(activity, "R.id.pop_window_close")).performClick();
        assertFalse(popup.isShowing());
        assertEquals("logout", waitFor("logout"));
    }

    @Test
    public void roleDataReachesYsdk() {
        // The level goes in as the string "12" and the stub's report takes a long, so the expected
        // string shows the number after that conversion.
        UserExtraData role = new UserExtraData();
        role.setServerID("3");
        role.setServerName("s3");
        role.setRoleID("r1");
        role.setRoleName("hero");
        role.setRoleLevel("12");
        YSDK.getInstance().submitExtraData(activity, role);
        assertEquals("3,s3,r1,hero,12", YSDKApi.getLastRoleInfo());
    }

    @Test
    public void exitFinishesTheGame() {
        // A null exit listener is accepted; the test expects the activity to finish.
        YSDK.getInstance().exitSDK(activity, null);
        assertTrue(activity.isFinishing());
    }
}
