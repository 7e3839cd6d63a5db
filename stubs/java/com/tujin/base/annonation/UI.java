// Stand-in for the maker's tujin base library (com.tujin.base.annonation): the layout of a page and how the base sets it up.
package com.tujin.base.annonation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface UI {
    /** The page's layout. */
    int value();

    /** Whether the base binds the page's ButterKnife fields after setting the layout. */
    boolean butterKnifeBind() default true;

    /** Whether the base sets up the status bar (ImmersionBar). */
    boolean immersion() default true;

    /** The status bar colour the base sets. */
    int statusBarColor() default 0xFFFFFFFF;
}
