/*
 * Argument of the bridge's gotoNative: the target page with string parameters, plus where the
 * navigation came from.
 */
package com.brimevex.mall.entity.webview;

import java.util.Map;

/**
 * gotoNative argument of the bridge: the native page, its parameters and the page it comes from.
 */
public class GotoNativeEntity {
    public String page;
    public Map<String, String> data;
    /**
     * The ref_ fields give the referring page's name, id and key parameter, the position and the
     * tracking data.
     */
    public String ref_page_name;
    public String ref_page_id;
    public String ref_key_param;
    public String ref_pos_id;
    public String ref_tdata;
}
