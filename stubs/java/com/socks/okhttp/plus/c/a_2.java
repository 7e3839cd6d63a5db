// Stand-in for OkHttpPlus (com.socks.okhttp.plus, obfuscated): the base of its response parsers.
package com.socks.okhttp.plus.c;

import java.io.IOException;

import okhttp3.Response;

/**
 * Turns a successful OkHttp response into the value a callback receives.
 */
public abstract class a_2<T> {

    public abstract T d(Response response) throws IOException;
}
