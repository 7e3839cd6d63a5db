// Stand-in for the maker's tujin base library (com.tujin.base.common): the text shown for a failed request.
package com.tujin.base.common;

import android.text.TextUtils;

public class ErrorMessageUtils {

    /** The error's own message, or the given default when it has none. */
    public static String getErrorMessage(Throwable throwable, String defaultMessage) {
        String message = throwable == null ? null : throwable.getMessage();
        return TextUtils.isEmpty(message) ? defaultMessage : message;
    }
}
