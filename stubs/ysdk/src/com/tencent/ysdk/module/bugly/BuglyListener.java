// Stand-in for Tencent YSDK's crash report listener (see stubs/ysdk in README.md); the stand-in
// reports no crashes, so it calls nothing on it.
package com.tencent.ysdk.module.bugly;

public interface BuglyListener {
}
