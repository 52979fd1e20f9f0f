// Stand-in for Tencent YSDK's payment listener (see stubs/ysdk in README.md).
package com.tencent.ysdk.module.pay;

public interface PayListener {
    void OnPayNotify(PayRet ret);
}
