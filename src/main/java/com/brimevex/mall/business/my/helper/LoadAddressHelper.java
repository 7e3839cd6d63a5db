/*
 * Produces the address list as a parsed entity. It first needs a non-empty address version from
 * the common config, then prefers addrs.json in the model's address folder, and otherwise falls
 * back to the file CommonModel supplies.
 */
package com.brimevex.mall.business.my.helper;

import android.content.Context;

import com.brimevex.mall.entity.AddressListEntity;
import com.brimevex.mall.model.CommonModel;
import com.brimevex.mall.utils.JsonUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads the address file of the current address version (common config addrs_ver / addrs_url).
 * It blocks on the download, so call it off the main thread.
 */
public class LoadAddressHelper {

    /**
     * The file cached for this version is read when it is there, otherwise CommonModel downloads
     * it. Null when there is no address version, or the file cannot be had or parsed.
     */
    public AddressListEntity getAddressListEntity(Context context) {
        CommonModel model = CommonModel.getInstance();
        // A null or empty version means there is no address data to read, so the method returns
        // before touching any file.
        if (model.getCommonEntity().getAddrs_ver() == null || model.getCommonEntity().getAddrs_ver().isEmpty()) {
            return null;
        }
        File file = new File(model.getAddrParentFileName(), "addrs.json");
        // A missing or zero-length cached file counts as absent and is replaced by getAddrFile,
        // which may block.
        if (!file.isFile() || file.length() == 0) {
            file = model.getAddrFile();
        }
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            // The whole file is read as UTF-8 before parsing; a read failure is logged and gives
            // null.
            String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            return JsonUtils.fromJson(json, AddressListEntity.class);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
