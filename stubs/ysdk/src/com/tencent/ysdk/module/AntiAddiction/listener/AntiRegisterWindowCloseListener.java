// Stand-in for Tencent YSDK's registration window listener (see stubs/ysdk in README.md).
package com.tencent.ysdk.module.AntiAddiction.listener;

public interface AntiRegisterWindowCloseListener {
    void onWindowClose();
}
