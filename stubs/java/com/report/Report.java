// Stand-in for the maker's event-tracking library (com.report): the report name of a page, when its page view is
// reported, and where its key param comes from.
package com.report;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Report {
    String pageName() default "";

    /** 3: the base reports the page view each time the page shows; otherwise the page reports it itself. */
    int opportunity() default 0;

    /** A fixed key param of the page. */
    String keyParam() default "";

    /** The intent extra (or argument) that holds the key param. */
    String keyForKeyParam() default "";
}
