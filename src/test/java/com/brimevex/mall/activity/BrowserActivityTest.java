/*
 * Robolectric tests drive BrowserActivity through TestHost, which opens a URL and exposes the
 * activity, its WebView, the ShadowWebView and the JS bridge. The shadow WebView loads nothing, so
 * each test calls the page callbacks itself in the order a real load would. It then checks the
 * loading and error views, the title bar and the WebViewState. The page HTML is fetched once with
 * OkHttp, so expected values such as the title and the download link come from the served page.
 */
package com.brimevex.mall.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.brimevex.mall.TestHost;
import com.brimevex.mall.app.R;
import com.brimevex.mall.view.title.DefaultMenuDialog;
import com.brimevex.mall.view.title.RoundBitmapView;
import com.brimevex.mall.webview.WebViewState;
import com.brimevex.mall.webview.bean.WebViewTitleItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.net.URI;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static com.brimevex.mall.TestHost.idle;
import static com.brimevex.mall.TestHost.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-app browser on the server stand-in's page. */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    /**
     * URL of the served page, from TestHost.page, which every test opens.
     */
    private static String sPage;
    /**
     * The page's HTML, read once in startServer so that find can pull expected values out of it.
     */
    private static String sHtml;

    @BeforeClass
    public static void startServer() throws Exception {
        sPage = TestHost.page();
        // A blocking call on the test thread before any test runs. execute throws on a network
        // failure, which fails the whole class at once.
        sHtml = new OkHttpClient().newCall(new Request.Builder().url(sPage).build()).execute().body().string();
    }

    /**
     * Returns the first capture group of the first match in the page HTML. A missing match fails
     * the test with the regex as its message rather than throwing from group. For example,
     * "<title>(.*)</title>" on a page titled Shop returns "Shop".
     */
    private static String find(String regex) {
        Matcher m = Pattern.compile(regex).matcher(sHtml);
        assertTrue(regex, m.find());
        return m.group(1);
    }

    @Test
    public void showsTheServerPageWithItsTitleAndLoadingState() {
        TestHost host = TestHost.open(sPage);
        BrowserActivity activity = host.activity;
        WebView web = host.systemWebView;
        ShadowWebView shadow = host.shadow;
        // Only the prefix is compared because the loaded URL may carry more than the page URL. The
        // loaded URL itself serves as the failure message.
        assertTrue(host.lastLoaded(), host.lastLoaded().startsWith(sPage));
        assertNotNull("bridge open on the stand-in's page", host.bridge);

        String title = find("<title>(.*)</title>");
        // The callbacks are called by hand in load order. The start should show the loading text,
        // and the title, full progress and finish that follow should hide it and set the title.
        shadow.getWebViewClient().onPageStarted(web, sPage, null);
        assertNotNull(shownText(activity.getWindow().getDecorView(), activity.getString(R.string.web_loading)));
        shadow.getWebChromeClient().onReceivedTitle(web, title);
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        shadow.getWebViewClient().onPageFinished(web, sPage);

        View root = activity.getWindow().getDecorView();
        assertNull(shownText(root, activity.getString(R.string.web_loading)));
        assertNotNull(shownText(activity.mtTitleView, title));
        assertEquals(WebViewState.SUCCESS, activity.mWebView.getState());
    }

    @Test
    public void anOutsidePageGetsNoBridgeWhenTheAppAnswersItsScript() {
        TestHost host = TestHost.open("https://outside.example/page.html");
        assertNull("no bridge for a page off the shop's domains", host.bridge);

        // Even after the app answers a script callback from the outside page, no AndroidJS
        // interface may be registered.
        host.webView.doCallback("cb", 1);
        assertNull(host.shadow.getJavascriptInterface("AndroidJS"));
    }

    /**
     * Builds a request where only the URL and the main-frame flag vary. Everything else is a fixed
     * GET with no headers.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * -2 is WebViewClient.ERROR_HOST_LOOKUP, which matches the name-not-resolved description.
     */
    private static WebResourceError error() {
        return new WebResourceError() {
            @Override public int getErrorCode() { return -2; }
            @Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
    }

    @Test
    public void mainFrameErrorShowsTheErrorViewAndRetryLoadsAgain() {
        TestHost host = TestHost.open(sPage);
        BrowserActivity activity = host.activity;
        WebView web = host.systemWebView;
        ShadowWebView shadow = host.shadow;
        View root = activity.getWindow().getDecorView();
        String errorText = activity.getString(R.string.web_load_error);

        shadow.getWebViewClient().onPageStarted(web, sPage, null);
        // A failed picture (sub frame) is no page error.
        shadow.getWebViewClient().onReceivedError(web, request(sPage + "x.png", false), error());
        assertNull(shownText(root, errorText));

        shadow.getWebViewClient().onReceivedError(web, request(sPage, true), error());
        // Progress and the finish of the failed load leave the error view.
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        shadow.getWebViewClient().onPageFinished(web, sPage);
        assertNotNull(shownText(root, errorText));
        // The state stays ERROR even after the finish callback of the failed load.
        assertEquals(WebViewState.ERROR, activity.mWebView.getState());

        // Retry reloads the same URL and returns the state to LOADING. The error-free start and
        // finish that follow hide the error view.
        root.findViewById(R.id.error_retry).performClick();
        assertEquals(WebViewState.LOADING, activity.mWebView.getState());
        assertTrue(shadow.getLastLoadedUrl().startsWith(sPage));
        shadow.getWebViewClient().onPageStarted(web, sPage, null);
        shadow.getWebViewClient().onPageFinished(web, sPage);
        assertNull(shownText(root, errorText));
    }

    @Test
    public void backGoesBackInThePageThenClosesTheBrowser() {
        TestHost host = TestHost.open(sPage);
        BrowserActivity activity = host.activity;
        ShadowWebView shadow = host.shadow;
        // Two history entries give the WebView a page to go back to, so the first back key goes
        // back within the page instead of closing it.
        shadow.pushEntryToHistory(sPage);
        shadow.pushEntryToHistory(sPage + "#second");

        // onKeyDown returns true when it used the key. Exactly one goBack call and no finishing
        // show that it went back within the page.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // The title's back button: no page left to go back to.
        shownText(activity.mtTitleView, "‹").performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuDialogOpensFromTheTitleMenuOfAMiniProgramPage() {
        // The test opens the page with the __modelstyle=2 query, which gives the mini-program
        // style title with its ••• menu.
        BrowserActivity activity = TestHost.open(sPage + "?__modelstyle=2").activity;
        // A one-element array lets the lambda record the click, since a captured local must be
        // effectively final.
        final boolean[] clicked = {false};
        WebViewTitleItem item = new WebViewTitleItem();
        item.itemId = "share";
        // A 4 by 4 bitmap gives the item an icon, and the test later finds the item in the menu by
        // that RoundBitmapView.
        item.iconInLight = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        item.onClickListener = v -> clicked[0] = true;
        activity.mWebView.addTitleRightBtn(item);

        shownText(activity.mtTitleView, "•••").performClick();
        idle();
        DefaultMenuDialog dialog = null;
        // The menu is a fragment holding its own dialog, so it is searched for among the
        // activity's fragments. If several match, the last one wins.
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DefaultMenuDialog) {
                dialog = (DefaultMenuDialog) f;
            }
        }
        assertNotNull("menu dialog shown", dialog);
        assertTrue(dialog.getDialog().isShowing());

        View icon = TestHost.findView(dialog.getDialog().getWindow().getDecorView(), v -> v instanceof RoundBitmapView);
        assertNotNull("the item is in the menu", icon);
        icon.performClick();
        idle();
        assertTrue(clicked[0]);
        // Tapping an item runs its listener and also dismisses the menu, so the fragment is no
        // longer added.
        assertFalse(dialog.isAdded());
    }

    @Test
    public void downloadLinkOfThePageGoesToActionView() {
        TestHost host = TestHost.open(sPage);
        // The href is resolved against the page URL, so a relative link in the HTML becomes the
        // absolute URL the listener receives.
        String link = URI.create(sPage).resolve(find("id=\"download\" href=\"([^\"]+)\"")).toString();

        // The arguments are URL, user agent, content disposition, MIME type and content length.
        // The test checks only that the link reaches an ACTION_VIEW intent.
        host.shadow.getDownloadListener()
                .onDownloadStart(link, "ua", "attachment; filename=\"app.apk\"", "application/vnd.android.package-archive", 14);

        Intent next = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(link, next.getDataString());
    }
}
