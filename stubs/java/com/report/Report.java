// Stand-in for the maker's event-tracking library (com.report): the page a screen is reported as.
package com.report;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Report {
    String pageName() default "";

    // A fixed key param of the page.
    String keyParam() default "";

    // The intent extra whose value is the page's key param.
    String keyForKeyParam() default "";

    // When the page view is reported (the value the page passes to reportPV).
    int opportunity() default 0;
}
