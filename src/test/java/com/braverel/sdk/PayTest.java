/*
 * Runs payments against the local server: each test logs in with QQ, registers an order, pays and
 * waits for the result code the game receives. The stub answers every payment unpaid because
 * setPaid is never set true here, so a charge can succeed only from the 100 the server gives a new
 * openid.
 */
package com.braverel.sdk;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Properties;

public class PayTest extends GameTestBase {
    /** A logged-in QQ player whose order the SDK's server has recorded; a new openid holds 100. */
    private PayParams loggedInWithOrder(int price) throws Exception {
        loginThroughScreen("R.id.uxmw_login_qq");
        waitFor("login:");
        // A nanoTime serial keeps orders unique, since the server refuses a serial it has already
        // seen.
        String serial = "order" + System.nanoTime();
        String answer = YSDK.preRxmwOrder(serial, new JSONObject().put("total_price", price).toString());
        // preRxmwOrder is expected to return the server's reply text, with code 200 and the serial
        // echoed back.
        assertTrue(answer, answer.contains("\"code\":200") && answer.contains(serial));
        PayParams pay = new PayParams();
        pay.setOrderID(serial);
        pay.setProductId("coin");
        pay.setProductName("coins");
        pay.setPrice(price);
        return pay;
    }

    @Test
    public void balanceCoveringThePriceIsChargedOnConfirm() throws Exception {
        YSDK.pay(loggedInWithOrder(6));
        // Price 6 is 60 platform units against the new openid's 100, so confirming is expected to
        // charge from the balance and report 10.
        waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("result:10:");
    }

    @Test
    public void balanceBelowThePriceRechargesAndUnpaidFails() throws Exception {
        // 100 covers the game price 50 but not the 500 it costs in platform units (ratio 10)
        YSDK.pay(loggedInWithOrder(50));
        AlertDialog dialog = waitForDialog();
        // The dialog is expected to offer the 100 balance; with the stub unpaid the recharge fails
        // and the game gets 11.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("100元余额，是否使用这部分余额"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("result:11:");
    }

    @Test
    public void unpaidItemPurchaseIsReportedAsCancelled() throws Exception {
        Properties settings = new Properties();
        settings.load(activity.getAssets().open("uxmw_config.properties"));
        // Re-inits YSDK with M_PAY_TYPE 2, under which the unpaid stub answer is expected to
        // arrive as code 33.
        settings.setProperty("M_PAY_TYPE", "2");
        YSDK.getInstance().initSDK(new SDKParams(settings));
        YSDK.pay(loggedInWithOrder(6));
        waitFor("result:33:");
    }

    @Test
    public void orderThatIsNotJsonIsNotSent() {
        // A body that is not JSON is expected to give null without any request being made.
        assertNull(YSDK.preRxmwOrder("order-bad", "not json"));
    }
}
