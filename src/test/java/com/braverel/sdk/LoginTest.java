/*
 * Checks login as a game sees it: a button on the chooser screen logs in through the YSDKApi stub,
 * and the login event carries a JSON result, a channel name and an app id separated by '|'. It
 * also covers the no-network refusal, logout, a cached account switch and the showDiffLogin
 * prompt.
 */
package com.braverel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends GameTestBase {
    /**
     * The stub makes a random open id for each login, so tests compare against the current record
     * rather than a fixed value.
     */
    private static String openId() {
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        return ret.open_id;
    }

    @Test
    public void qqLoginThroughTheScreenReachesTheGame() throws Exception {
        ChooseLoginTypeActivity screen = loginThroughScreen("R.id.uxmw_login_qq");
        // substring(6) drops the "login:" prefix; the '|' is escaped because a bare "|" is an
        // empty regex alternation that would split between every character.
        String[] login = waitFor("login:").substring(6).split("\\|");
        JSONObject json = new JSONObject(login[0]);
        assertEquals(openId(), json.getString("openid"));
        // Platform numbers expected: 1 here for QQ, 2 in the WeChat test.
        assertEquals(1, json.getInt("platform"));
        assertEquals("ysdk_qq", login[1]);
        assertEquals("1106000001", login[2]);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void weChatLoginGivesTheWxChannelAndAppId() throws Exception {
        loginThroughScreen("R.id.uxmw_login_wx");
        String[] login = waitFor("login:").substring(6).split("\\|");
        assertEquals(2, new JSONObject(login[0]).getInt("platform"));
        assertEquals("ysdk_wx", login[1]);
        assertEquals("wx0000000000000001", login[2]);
    }

    @Test
    public void noNetworkFailsWithoutOpeningTheScreen() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, SDKTools.isNetworkAvailable reports false.
        shadowOf(cm).setActiveNetworkInfo(null);
        YSDK.getInstance().login();
        // The refusal is expected as result code 0 with "unavailable" in its message and no
        // chooser activity started.
        assertTrue(waitFor("result:0:").contains("unavailable"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void logoutDropsTheRecordAndTellsTheGame() throws Exception {
        loginThroughScreen("R.id.uxmw_login_qq");
        waitFor("login:");
        YSDK.logout();
        assertEquals("logout", waitFor("logout"));
        // Once the record is gone the platform is expected to read as ePlatform.None.
        assertEquals(ePlatform.None, YSDK.getPlatform());
    }

    @Test
    public void switchedAccountIsCachedUntilTheGameLogsIn() throws Exception {
        loginThroughScreen("R.id.uxmw_login_qq");
        waitFor("login:");
        // Clearing events lets the checks below see only what the switch and the later login
        // produce.
        events.clear();
        YSDK.switchLogin();
        // The stub's switchUser re-notifies at once, yet the game is expected to get no event
        // until it calls login.
        assertTrue(events.isEmpty());
        YSDK.getInstance().login();
        assertTrue(waitFor("login:").contains(openId()));
        // The second login is expected to use the cached account, with no chooser screen started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void diffLoginPromptLogsOutWhenTheSwitchFails() throws Exception {
        // No login comes first, so the stub's switchUser returns false and the confirmed prompt is
        // expected to end in logout with no login event.
        YSDK.showDiffLogin();
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("logout", waitFor("logout"));
        assertFalse(events.stream().anyMatch(e -> e.startsWith("login:")));
    }
}
