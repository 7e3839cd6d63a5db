/*
 * Plain holder for one parsed template node. Its fields are public and are filled in directly. A
 * tree of nodes is formed through children, and an indicator finds its pager or list by matching
 * its bind against another node's id.
 */
package com.base.reactview;

import java.util.List;

/**
 * One node of a dynamic template, as ReactDataUtil parses it from the template JSON: its type,
 * what it shows, its size and colours, and its children. Sizes are in dp (0 wraps the content,
 * -1 fills the parent), text sizes in sp, colours as "#AARRGGBB" or "#RRGGBB".
 */
public class ReactBean {
    /** linear, frame, text, image, pager, hscroll, indicator or time. */
    public String type;
    /** Names the node for an indicator's bind. */
    public String id;
    public String text;
    /** Image URL. */
    public String src;
    public String textColor;
    public String bgColor;
    public float textSize;
    public int width;
    public int height;
    /** Corner radius of a linear or frame node. */
    public int corner;
    public int padding;
    /** horizontal or vertical (linear). */
    public String orientation;
    /** indicator: the id of the pager or list it follows, and its bar's colour and width. */
    public String bind;
    public String barColor;
    public int barWidth;
    /** time: the time in seconds, counted down to (timeType 0) or up from (timeType 1). */
    public long time;
    public int timeType;
    /**
     * Nested nodes, kept in list order.
     */
    public List<ReactBean> children;
}
