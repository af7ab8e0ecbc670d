// Stand-in for the China Unicom (联通) operator client's constants com.liantong.LiantongConstants
// (part of the operator client replacement in stubs/com/liantong).
package com.liantong;

public class LiantongConstants {
    /** The monthly zero-rated data package the app sells. */
    public static final String PRODUCT_ID = "8000600301";
    public static final String PRODUCT_NAME = "优听流量包月";

    public static final String RETURN_OK = "000000";

    // msg.what of the replies LiantongApi posts to its Handler (msg.obj is the JSON text)
    public static final int MSG_WHAT_ERR = 990;
    public static final int MSG_WHAT_UNIKEY = 991;
    public static final int MSG_WHAT_GETNET = 992;
    public static final int MSG_WHAT_GETTOKEN = 993;
    public static final int MSG_WHAT_ORDER = 994;
    public static final int MSG_WHAT_UNSUBSCRIBE = 995;
    public static final int MSG_WHAT_SENDSMS = 996;
    public static final int MSG_WHAT_OREDERWITHCODE = 997;
    public static final int MSG_WHAT_QUERY = 999;
    public static final int MSG_WHAT_GETTOKEN_CODE = 9991;
    public static final int MSG_WHAT_SENDLOGINCODE = 9992;
    public static final int MSG_WHAT_QUERY_PHONEINFO = 1999;
}
