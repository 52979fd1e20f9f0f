// Stand-in for Tencent YSDK's anti-addiction notice (see stubs/ysdk in README.md).
package com.tencent.ysdk.module.AntiAddiction.model;

public class AntiAddictRet {
    public int ret;
    public String ruleFamily = "";
    public int type;
    public int modal;
    public String title;
    public String content;
    public String url;
}
