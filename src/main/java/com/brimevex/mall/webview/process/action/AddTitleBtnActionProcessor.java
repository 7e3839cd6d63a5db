/*
 * Adds a title-bar button whose taps answer the page's callback with the button id, so one
 * callback serves every tap. A left button is text-only and is added at once. A right button needs
 * a light and a dark icon, which are loaded one after the other, and it is added only after both
 * bitmaps have arrived.
 */
package com.brimevex.mall.webview.process.action;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.brimevex.mall.business.home.view.MTWebView;
import com.brimevex.mall.utils.ImageLoader;
import com.brimevex.mall.webview.bean.WebViewTitleItem;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.Map;

/**
 * 添加标题按钮: {id, icon, iconDark (icon for the dark title, default icon), position ("left": a text
 * button {text})}. A tap answers the callback with {"result": id}.
 */
public class AddTitleBtnActionProcessor implements ActionProcess {

    @Override
    public String action() {
        return "addTitleBtn";
    }

    @Override
    public void process(final MTWebView webView, Map<String, Object> data, final String callback) {
        final String id = ActionArgs.string(data, "id");
        View.OnClickListener onClick = v -> webView.doCallback(callback, ActionArgs.result(id));
        if ("left".equals(ActionArgs.string(data, "position"))) {
            webView.addTitleLeftBtn(id, ActionArgs.string(data, "text"), 0, onClick);
            return;
        }
        final WebViewTitleItem item = new WebViewTitleItem();
        item.itemId = id;
        item.onClickListener = onClick;
        String icon = ActionArgs.string(data, "icon");
        String iconDark = ActionArgs.string(data, "iconDark");
        // An empty or missing iconDark reuses icon, so the same url is loaded twice and both
        // themes show the same image.
        final String darkUrl = TextUtils.isEmpty(iconDark) ? icon : iconDark;
        ImageLoader.getInstance().load(icon, new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap light, @Nullable Transition<? super Bitmap> transition) {
                item.iconInLight = light;
                ImageLoader.getInstance().load(darkUrl, new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap dark, @Nullable Transition<? super Bitmap> transition) {
                        item.iconInDark = dark;
                        // The loads finish asynchronously, so the web view may have been released
                        // in the meantime; in that case the button is dropped.
                        if (!webView.isReleased()) {
                            webView.addTitleRightBtn(item);
                        }
                    }
                });
            }
        });
    }
}
