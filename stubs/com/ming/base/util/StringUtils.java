// Stand-in for the outside helper com.ming.base.util.StringUtils (no registry serves it), called by
// ApiRequestHelper.
package com.ming.base.util;

public class StringUtils {
    /** True for null or "". */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
