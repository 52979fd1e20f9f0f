package com.braverel.sdk.platform;

/**
 * 游戏传入的退出回调
 */
public interface UxmwExitListener {
}
