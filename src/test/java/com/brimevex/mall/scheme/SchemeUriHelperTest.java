/*
 * Pins down SchemeUriHelper's static URL rules. It covers which links get the app's common query
 * parameters and how referrer parameters are added or kept. It also covers how brimevex URIs are
 * built and how root and page links are rewritten. Last, it covers how app links are told from
 * external ones and normalized. Each parameter the helper sets here ends up with a single value,
 * replacing a stale copy in the input.
 */
package com.brimevex.mall.scheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.brimevex.mall.tracker.TrackerManager;
import com.brimevex.mall.utils.UrlConfig;
import com.report.PageInfo;
import com.report.ResImp;
import com.solrato.base.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SchemeUriHelperTest {

    @Test
    public void commonParamsGoOnWebAndFileUrlsOnlyAndReplaceStaleOnes() {
        Context context = RuntimeEnvironment.getApplication();
        // The stored open id must replace the old openid value in the link.
        SpUtils.putString("open_id_key", "open-1");

        Uri web = Uri.parse(SchemeUriHelper.appendCommonParams(context,
                "http://127.0.0.1/h5/cart?from=tab&x_plt=9&openid=old"));
        assertEquals("tab", web.getQueryParameter("from"));
        // getQueryParameters returns every value, so a one-element list shows the stale 9 was
        // removed, not just that 54 was added.
        assertEquals(Collections.singletonList("54"), web.getQueryParameters("x_plt"));
        assertEquals(Collections.singletonList("open-1"), web.getQueryParameters("openid"));
        assertEquals(context.getPackageName(), web.getQueryParameter("x_pk"));
        assertEquals(TrackerManager.getInstance().getSessionId(), web.getQueryParameter("app_session_id"));

        // file: links get the params too; a brimevex link and a bare relative link come back
        // unchanged.
        assertEquals("54", Uri.parse(SchemeUriHelper.appendCommonParams(context, "file:///android_asset/a.html"))
                .getQueryParameter("x_plt"));
        assertEquals("brimevex://goods?id=1", SchemeUriHelper.appendCommonParams(context, "brimevex://goods?id=1"));
        assertEquals("goods?id=1", SchemeUriHelper.appendCommonParams(context, "goods?id=1"));
    }

    @Test
    public void refParamsComeFromTheReferringPageAndReplaceStaleOnes() {
        PageInfo home = new PageInfo("home", "home_1", "k1");
        ResImp res = new ResImp();
        res.posId = "floor.0";

        // The old ref_pos_id is replaced by res's position id, while id stays.
        Uri uri = SchemeUriHelper.appendRefParams(Uri.parse("brimevex://goods?id=1&ref_pos_id=old"), home, res);
        assertEquals("home", uri.getQueryParameter("ref_page_name"));
        assertEquals("home_1", uri.getQueryParameter("ref_page_id"));
        assertEquals("k1", uri.getQueryParameter("ref_key_param"));
        assertEquals(Collections.singletonList("floor.0"), uri.getQueryParameters("ref_pos_id"));
        assertEquals("1", uri.getQueryParameter("id"));

        // a link that already names its referrer keeps it
        Uri named = Uri.parse("brimevex://goods?id=1&ref_page_name=cart");
        // assertSame: the very same Uri object comes back when ref_page_name is already present.
        assertSame(named, SchemeUriHelper.appendRefParams(named, home, res));

        // a map of ref params (as a page link carries them): app links are rewritten to brimevex://,
        // other params are added unless the link has them
        Map<String, String> params = new LinkedHashMap<>();
        params.put("ref_page_name", "search");
        params.put("ref_tdata", "t1");
        params.put("from", "push");
        params.put("id", "2");
        // The map's id=2 loses to the link's own id=1, leaving one value.
        Uri built = SchemeUriHelper.buildUriWithRefParams("solrato://goods?id=1", params);
        assertEquals("brimevex", built.getScheme());
        assertEquals("goods", built.getHost());
        assertEquals("search", built.getQueryParameter("ref_page_name"));
        assertEquals("t1", built.getQueryParameter("ref_tdata"));
        assertEquals("push", built.getQueryParameter("from"));
        assertEquals(Collections.singletonList("1"), built.getQueryParameters("id"));
        // A null map only swaps the scheme.
        assertEquals("brimevex://goods?id=1", SchemeUriHelper.buildUriWithRefParams("solrato://goods?id=1", null).toString());
    }

    @Test
    public void schemesAreBuiltAndTransformed() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("id", "1");
        params.put("sku", "a b");
        Uri scheme = SchemeUriHelper.buildSchemeUri("goods", params);
        assertEquals("brimevex", scheme.getScheme());
        assertEquals("goods", scheme.getHost());
        // The space survives the round trip, so query values are encoded when the URI is built.
        assertEquals("a b", scheme.getQueryParameter("sku"));
        // An empty host gives null instead of a URI.
        assertNull(SchemeUriHelper.buildSchemeUri("", params));

        // the root link names its page in "path"
        assertEquals("/goods?id=1", SchemeUriHelper.transformScheme("brimevex:///?path=goods&id=1"));

        // a "page" link embeds a relative page link: it becomes a link on the app's server that keeps
        // only the report params of the portal
        Uri page = Uri.parse(SchemeUriHelper.transformScheme(
                "page?=" + Uri.encode("/h5/detail?id=5") + "&ref_page_name=home&utm=x"));
        assertTrue(page.toString(), page.toString().startsWith(UrlConfig.getBaseUrl() + "h5/detail?"));
        assertEquals("5", page.getQueryParameter("id"));
        assertEquals("home", page.getQueryParameter("ref_page_name"));
        // utm is dropped and ref_page_name kept, while the embedded link's id=5 survives.
        assertNull(page.getQueryParameter("utm"));

        // with a scheme the page link stays as it is
        String withScheme = "brimevex://page?=" + Uri.encode("/h5/detail?id=5");
        assertEquals(withScheme, SchemeUriHelper.transformScheme(withScheme));
        // Other brimevex links pass through unchanged; an empty string gives null.
        assertEquals("brimevex://goods?id=1", SchemeUriHelper.transformScheme("brimevex://goods?id=1"));
        assertNull(SchemeUriHelper.transformScheme(""));
    }

    @Test
    public void appLinksAreInternalAndNormalizedToPageAndParams() {
        // An empty link counts as external.
        assertTrue(SchemeUriHelper.isExternalLink(""));
        assertTrue(SchemeUriHelper.isExternalLink("https://127.0.0.1/h5/a"));
        assertFalse(SchemeUriHelper.isExternalLink("solrato://goods?id=1"));

        assertEquals("goods?id=1&from=a", SchemeUriHelper.normalizeLink("solrato://goods?id=1&from=a"));
        // The two-slash and three-slash forms both reduce to the host or path plus the query.
        assertEquals("goods?id=1", SchemeUriHelper.normalizeLink("solrato:///goods?id=1"));
        String external = "https://127.0.0.1/h5/a?b=1";
        // An external link comes back whole, percent-encoded by Uri.encode.
        assertEquals(Uri.encode(external), SchemeUriHelper.normalizeLink(external));
        assertEquals("", SchemeUriHelper.normalizeLink(""));
    }
}
