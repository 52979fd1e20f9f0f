// Stand-in for Tencent YSDK's payment answer (see stubs/ysdk in README.md).
package com.tencent.ysdk.module.pay;

public class PayRet {
    public int ret;
    public int flag;
    public int payState;
    /** The ext string the payment was started with. */
    public String ext;

    @Override
    public String toString() {
        return "PayRet{ret=" + ret + ", flag=" + flag + ", payState=" + payState + ", ext=" + ext + "}";
    }
}
