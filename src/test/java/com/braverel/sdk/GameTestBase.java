package com.braverel.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import com.braverel.sdk.utils.ResourceHelper;
import com.tencent.ysdk.api.YSDKApi;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import server.LocalServer;

/** A game that inits the SDK as README's example does, recording what its listener gets. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    private static LocalServer server;
    final List<String> events = new CopyOnWriteArrayList<>();
    Activity activity;

    @Before
    public void initLikeAGame() throws Exception {
        if (server == null) {
            server = LocalServer.start(18080, 100);// the port of uxmw_config.properties
        }
        YSDKApi.logout();
        YSDKApi.setPaid(false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UxmwSDK.getInstance().init(activity, new UxmwSDKListener() {
            public void onResult(int code, String msg) {
                events.add("result:" + code + ":" + msg);
            }

            public void onLoginResult(String result, String rsdk, String appId) {
                events.add("login:" + result + "|" + rsdk + "|" + appId);
            }

            public void onLogout() {
                events.add("logout");
            }
        });
    }

    /** Runs the main looper until found gives something other than null; returns it. */
    static <T> T await(String what, Supplier<T> found) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T t = found.get();
            if (t != null) {
                return t;
            }
            Thread.sleep(25);
        }
        fail("no " + what);
        return null;
    }

    /** The first event the listener got that starts with prefix. */
    String waitFor(String prefix) throws InterruptedException {
        return await(prefix + " in " + events, () -> events.stream().filter(e -> e.startsWith(prefix)).findFirst().orElse(null));
    }

    /** The AlertDialog on screen, other than a progress dialog. */
    static AlertDialog waitForDialog() throws InterruptedException {
        return await("dialog", () -> {
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
        });
    }

    /** login() opens the login type screen; the player taps a button on it. */
    ChooseLoginTypeActivity loginThroughScreen(String buttonId) {
        YSDK.getInstance().login();
        Intent next = shadowOf(activity).getNextStartedActivity();
        ChooseLoginTypeActivity screen = Robolectric.buildActivity(ChooseLoginTypeActivity.class, next).setup().get();
        screen.findViewById(ResourceHelper.getIdentifier(screen, buttonId)).performClick();
        return screen;
    }
}
