/*
 * init does nothing; a call at startup has no effect.
 */
package com.brimevex.mall.helper.css;

/**
 * 主题: 这个版本只有 res/values 里的一套主题, 启动时没有别的要选
 */
public class ThemeHelper {

    public static void init() {
    }
}
