// Stand-in for the China Unicom (联通) operator client's state record com.liantong.LTState
// (part of the operator client replacement in stubs/com/liantong).
// orderState: 0 not ordered, 1 ordered, 2 unsubscribed but still free this month.
package com.liantong;

import java.io.Serializable;

public class LTState implements Serializable {
    private static final long serialVersionUID = 1L;

    public String phoneNumber = "";
    public String IMEI = "";
    public String IMSI = "";
    public int orderState = 0;

    @Override
    public String toString() {
        return "LTState{" + phoneNumber + ", orderState " + orderState + "}";
    }
}
