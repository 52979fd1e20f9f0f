// Stand-in for Tencent YSDK's login record (see stubs/ysdk in README.md).
package com.tencent.ysdk.module.user;

public class UserLoginRet {
    public int flag = -1;
    public int ret = -1;
    public int platform = 0;
    public String open_id = "";
    public String pf = "";
    public String pf_key = "";
    public String msg = "";
    public String accessToken = "";
    public String payToken = "";

    public String getAccessToken() {
        return accessToken;
    }

    public String getPayToken() {
        return payToken;
    }
}
