/*
 * Wraps one ShareEntity; singleAutoShare does nothing when it is null.
 */
package com.brimevex.mall.business.share.entity;

import com.brimevex.mall.entity.ShareEntity;

/**
 * What a share dialog or a direct share works on.
 */
public class ShareDialogParams {
    public ShareEntity shareEntity;
}
