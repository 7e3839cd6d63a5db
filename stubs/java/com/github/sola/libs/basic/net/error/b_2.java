// Stand-in for the maker's sola net library (com.github.sola.libs.basic.net.error.b_2, obfuscated as called): the failed request as its Rx consumers get it.
package com.github.sola.libs.basic.net.error;

public class b_2 extends NetError {
    public b_2(int code, String message) {
        super(code, message);
    }
}
