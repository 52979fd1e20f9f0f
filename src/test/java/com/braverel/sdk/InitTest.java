/*
 * Checks that the first listener event after GameTestBase's init is the success result and that
 * the channel name comes from the config.
 */
package com.braverel.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class InitTest extends GameTestBase {
    @Test
    public void initLoadsSettingsAndTellsTheGame() {
        assertEquals("result:1:init success", events.get(0));
        assertEquals("ysdk_qq", UxmwSDK.getInstance().getChannleName());
    }
}
