// Stand-in for the maker's sola net library (com.github.sola.libs.basic.net.error): a failed request, with the API's code and message.
package com.github.sola.libs.basic.net.error;

public class NetError extends Exception {
    // The code of a failure that is not an answer of the API (no network, bad data ...).
    public static final int CODE_LOCAL = -1;

    private final int code;

    public NetError(int code, String message) {
        super(message);
        this.code = code;
    }

    public NetError(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
