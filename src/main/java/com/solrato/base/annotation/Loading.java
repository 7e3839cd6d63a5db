/*
 * Class-level annotation that stays visible at runtime and carries a loading-style number in
 * type(), which is 0 when omitted.
 */
package com.solrato.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注页面使用的 Loading 样式类型
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Loading {
    int type() default 0;
}
