/*
 * Checks WebPreloadFragment's two stages. First it is added with no container: it creates its
 * WebView and loads the URL from its arguments, while its root view has no parent. Next a clone
 * marked as not preloading is added to a container. The clone must reuse the same WebView and root
 * view, which end up inside the container showing the page text.
 */
package com.brimevex.mall.preload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.brimevex.mall.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

/** A web page loaded before it is shown, then shown where it is attached. */
@RunWith(RobolectricTestRunner.class)
public class WebPreloadFragmentTest {

    @Test
    public void preloadedPageLoadsFirstAndIsShownWhereItIsAttached() {
        String url = ApiServer.start().baseUrl() + "h5/index.html";
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        WebPreloadFragment preloaded = new WebPreloadFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        preloaded.setArguments(args);
        // no container: the page is created and loads, but is not on screen
        activity.getSupportFragmentManager().beginTransaction().add(preloaded, "preload").commitNow();
        // getView gives the platform WebView, whose Robolectric shadow records the last URL
        // loaded.
        WebView web = (WebView) preloaded.getWebView().getView();
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(url));
        assertNull(preloaded.rootView.getParent());
        assertTrue(preloaded.isLoadable());

        // shown: a clone takes the same view tree and web page into a container
        WebPreloadFragment shown = preloaded.cloneFragment();
        shown.setPreload(false);
        FrameLayout container = new FrameLayout(activity);
        // The id lets the transaction find the container that setContentView installed.
        container.setId(android.R.id.custom);
        activity.setContentView(container);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.custom, shown).commitNow();
        // Runs posted work so the page text is laid out before it is looked up.
        TestHost.idle();
        // The same instance, so the page shown is the one loaded while preloading, not a new load.
        assertSame(preloaded.getWebView(), shown.getWebView());
        assertSame(container, shown.rootView.getParent());
        assertNotNull(TestHost.shownText(container, "购物猫猫"));
    }
}
