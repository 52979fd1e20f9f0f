// Stand-in for Tencent YSDK's purchased item (see stubs/ysdk in README.md).
package com.tencent.ysdk.module.pay;

public class PayItem {
    public String id;
    public String name;
    public String desc;
    public int price;
    public int num;
}
