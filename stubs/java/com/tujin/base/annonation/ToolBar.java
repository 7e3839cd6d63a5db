// Stand-in for the maker's tujin base library (com.tujin.base.annonation): the tool bar the base puts above a page.
package com.tujin.base.annonation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ToolBar {
    /** Shows a back button that closes the page. */
    boolean needBack() default false;

    String title() default "";
}
