package com.brimevex.mall.webview.bean;

import com.brimevex.mall.entity.webview.DoActionEntity;

/**
 * Argument of the bridge's adAction: {"action": "...", "data": {...}}, the form of doAction's.
 */
public class AdActionJsEntity extends DoActionEntity {
}
