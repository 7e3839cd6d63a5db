// Stand-in for the maker's tujin base library (com.tujin.base): non-fatal crash reports; hands on to the sola ExceptionReporter.
package com.tujin.base;

public class CrashReporter {

    public static void report(Throwable throwable) {
        com.github.sola.libs.basic.exception.ExceptionReporter.getInstance().report(throwable);
    }
}
