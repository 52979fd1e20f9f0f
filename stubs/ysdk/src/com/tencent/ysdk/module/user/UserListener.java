// Stand-in for Tencent YSDK's user listener (see stubs/ysdk in README.md).
package com.tencent.ysdk.module.user;

public interface UserListener {
    void OnLoginNotify(UserLoginRet ret);
}
