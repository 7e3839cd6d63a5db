// Stand-in for the maker's tujin base library (com.tujin.base.view.react): parses a dynamic template.
package com.tujin.base.view.react;

import com.base.reactview.ReactBean;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReactDataUtil {
    private static final Pattern PARAM = Pattern.compile("\\$\\{(\\w+)\\}");

    /**
     * The template JSON with each ${name} replaced by the value of that name in params, else among
     * ReactView's system params, else by nothing, parsed into its root node. Throws
     * JsonSyntaxException on a template that is not JSON.
     */
    public static ReactBean parseReactBean(String json, Map params) {
        Map<String, String> values = new HashMap<>(ReactView.sysParams());
        if (params != null) {
            for (Object key : params.keySet()) {
                values.put(String.valueOf(key), String.valueOf(params.get(key)));
            }
        }
        Matcher matcher = PARAM.matcher(json);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            String value = values.get(matcher.group(1));
            matcher.appendReplacement(out, Matcher.quoteReplacement(value == null ? "" : value.replace("\"", "\\\"")));
        }
        matcher.appendTail(out);
        return new Gson().fromJson(out.toString(), ReactBean.class);
    }
}
