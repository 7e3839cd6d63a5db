/*
 * One-field model carrying the held H5 package's version string.
 */
package com.brimevex.mall.entity;

/**
 * The offline H5 resource package the app holds; its version is sent when asking for a newer one.
 */
public class HtmlResourceEntity {
    private String resource_version;

    public String getResource_version() {
        return resource_version;
    }
}
