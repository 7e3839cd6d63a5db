/*
 * One rotating line of the home top bar. isDefault is a client-only flag.
 */
package com.brimevex.mall.frgt.v3.data;

/**
 * One line of the home top bar's rotating text: its title, the page it opens and its tracking data.
 */
public class MainTrumpetDTO {
    private String title;
    private String url;
    private String tdata;
    /**
     * Transient, so both Java serialization and Gson skip this field. It is never read from or
     * written to the server data.
     */
    private transient boolean isDefault;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTdata() {
        return tdata;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    @Override
    public String toString() {
        // Only title and url are printed; tdata and isDefault are left out.
        return "MainTrumpetDTO{title='" + title + "', url='" + url + "'}";
    }
}
