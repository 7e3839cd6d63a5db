/*
 * Plain data holder for a home skin; ratio and type stay strings and nothing here parses them.
 */
package com.brimevex.mall.business.common.response;

/**
 * A home skin background: an image (img) or a colour, its width / height ratio, its type, and
 * whether it repeats down the list.
 */
public class HomeSkin {
    public String img;
    public String color;
    public String ratio;
    public String type;
    public boolean repeat;
}
