// Stand-in for the maker's tujin base library (com.tujin.base): caught exceptions; hands on to the sola ExceptionReporter.
package com.tujin.base;

public class ExceptionReporter {

    public static void report(Throwable throwable) {
        com.github.sola.libs.basic.exception.ExceptionReporter.getInstance().report(throwable);
    }
}
