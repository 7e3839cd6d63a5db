// Stand-in for OkHttpPlus (com.socks.okhttp.plus, obfuscated): the text parser.
package com.socks.okhttp.plus.c;

import java.io.IOException;

import okhttp3.Response;

/**
 * Hands on the response body as a string.
 */
public class c_2 extends a_2<String> {

    @Override
    public String d(Response response) throws IOException {
        return response.body().string();
    }
}
