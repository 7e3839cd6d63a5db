/*
 * Sends one report event that pairs this device's id with the channel the caller passes in.
 */
package com.brimevex.mall.model;

import com.brimevex.mall.helper.DeviceHelper;
import com.brimevex.mall.utils.ReportDataUtils;
import com.report.ReportPage;

/**
 * The device's source: the channel (a deep link's) that brought the app to this device.
 */
public class DeviceModel {

    private static final DeviceModel sInstance = new DeviceModel();

    public static DeviceModel getInstance() {
        return sInstance;
    }

    /**
     * Reports the device id with its source channel, from the page (null outside a page).
     */
    public void upDeviceSource(ReportPage page, String channel) {
        // The action device.source carries the device id in ext1 and the channel, exactly as
        // given, in ext2. The page argument goes to withPage and may be null.
        ReportDataUtils.builder()
                .withPage(page)
                .setAction("device.source")
                .setExt1(DeviceHelper.getInstance().getDeviceId())
                .setExt2(channel)
                .send();
    }
}
