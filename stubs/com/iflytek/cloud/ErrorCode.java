// Stand-in for the iFlytek speech SDK constants com.iflytek.cloud.ErrorCode (plain stand-in
// recognizer in stubs/com/iflytek).
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    /** Nothing was heard before the front endpoint timed out. */
    public static final int MSP_ERROR_NO_DATA = 10118;
    public static final int ERROR_ENGINE_BUSY = 20017;
}
