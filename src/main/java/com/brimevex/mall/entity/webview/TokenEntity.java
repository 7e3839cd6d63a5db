/*
 * The credential a page reads through getData. It bundles user, device and token values, which are
 * filled only through setters.
 */
package com.brimevex.mall.entity.webview;

/**
 * The "credential" a page reads through getData.
 */
public class TokenEntity {
    /**
     * The class has no getters. The object is filled field by field through its setters and handed
     * over as a whole.
     */
    private String uid_h;
    private String device_id;
    private String openid;
    private String tk;
    private String exp_ids;
    private String token;
    private String imei;
    private String imsi;
    private String brand;
    private String model;

    public void setUid_h(String uid_h) {
        this.uid_h = uid_h;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setTk(String tk) {
        this.tk = tk;
    }

    public void setExp_ids(String exp_ids) {
        this.exp_ids = exp_ids;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
