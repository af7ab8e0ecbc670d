/*
 * Static wrappers around android.util.Log that append caller information and a method name, all
 * gated by the private enabled flag. That flag is set only at its declaration, so as written every
 * method returns 0 or returns without logging. When enabled, each line reads
 * msg_Class_method()_methodName, with the middle part found by a stack walk.
 */
package cn.soltetro.utils;

import android.util.Log;

public class DebugLog {
	private static boolean enabled = false;
	
	public static int logVerbose(String tag, String msg, String methodName) {
		if (!enabled)
			return 0;
		return Log.v(tag, msg + "_" + getCallerInfo("v") + "_" + methodName);
	}

	public static int logDebug(String tag, String msg, String methodName) {
		if (!enabled)
			return 0;
		return Log.d(tag, msg + "_" + getCallerInfo("d") + "_" + methodName);
	}

	public static int logInfo(String tag, String msg, String methodName) {
		if (!enabled)
			return 0;
		return Log.i(tag, msg + "_" + getCallerInfo("i") + "_" + methodName);
	}

	public static int logWarn(String tag, String msg, String methodName) {
		if (!enabled)
			return 0;
		return Log.w(tag, msg + "_" + getCallerInfo("w") + "_" + methodName);
	}

	public static int logError(String tag, String msg, String methodName) {
		if (!enabled)
			return 0;
		return Log.e(tag, msg + "_" + getCallerInfo("e") + "_" + methodName);
	}
	
	
	/** Debug line with the calling method's name. */
	public static int log(String tag, String msg, String methodName) {
		return logDebug(tag, msg, methodName);
	}

	 /**
	  * Walks a fresh stack trace for the first frame whose method name equals methodName, ignoring
	  * case. It returns the next frame, or the one after that when the next frame has the same
	  * name. With no match, or fewer than two frames after the match, the result is empty.
	  */
	 private static String getCallerInfo(String methodName) {

         StackTraceElement[] ste = new Throwable().getStackTrace();

         StackTraceElement stackTrace = null;
         for (int i = 0; i < ste.length; i++) {
                 if (ste[i].getMethodName().equalsIgnoreCase(methodName)) {
                         if(i + 2 < ste.length){
                                 if(ste[i+1].getMethodName().equalsIgnoreCase(methodName)){
                                         stackTrace = ste[i+2];
                                 }
                                 else{
                                         stackTrace = ste[i+1];
                                 }
                                 break;
                         }
                 }
         }
         return stackTrace == null ? "" : stackTrace.getClassName() + "_" + stackTrace.getMethodName() + "()";
 }
	
	
	
	/**
	 * 
	 * Description:按每段4000字符分片输出长log，确保不丢失数据．
	 * 
	 * @param tag,
	 *            log的标签,为null时使用"str".
	 * @param str
	 *            要输出的日志内容
	 */
	public static void logLongMessage(String tag, String str) {
		if (!enabled) {
			return;
		}
		// Pieces are cut at fixed 4000-character offsets, so 9000 characters log as 4000, 4000 and
		// 1000. str must not be null because it is trimmed first.
		final int base = 4000;
		str = str.trim();
		int index = 0;
		String sub = null;
		while (index < str.length()) {
			if (str.length() <= (index + base)) {
				sub = str.substring(index);
			} else {
				sub = str.substring(index, index + base);
			}

			index += base;

			// Each piece is trimmed again before it is logged.
			Log.d(tag == null ? "str" : tag, sub.trim());
		}
	}

}
