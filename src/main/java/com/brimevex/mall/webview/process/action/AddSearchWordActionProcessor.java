/*
 * Passes a word from the page to native listeners by posting an event on the default EventBus; the
 * callback is never answered.
 */
package com.brimevex.mall.webview.process.action;

import android.text.TextUtils;

import com.brimevex.mall.business.home.view.MTWebView;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

/**
 * 搜索关键字: hands the word {word} to the native search page, which adds it to its words
 * ({@link SearchWordEvent} on EventBus).
 */
public class AddSearchWordActionProcessor implements ActionProcess {

    @Override
    public String action() {
        return "addSearchWord";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, String callback) {
        String word = ActionArgs.string(data, "word");
        // Null and empty words are dropped, so subscribers never receive an empty SearchWordEvent.
        if (!TextUtils.isEmpty(word)) {
            EventBus.getDefault().post(new SearchWordEvent(word));
        }
    }

    /**
     * Immutable payload; subscribers read word directly.
     */
    public static class SearchWordEvent {
        public final String word;

        public SearchWordEvent(String word) {
            this.word = word;
        }
    }
}
