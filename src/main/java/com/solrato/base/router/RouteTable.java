/*
 * At startup, init hands four class names to ARouter's register entry. ARouter then calls
 * RouteTable.loadInto to learn the group names, Routes.loadInto when a group is first opened, and
 * Providers.loadInto for lookups by interface. All three loaders read the same static arrays, by
 * index: column 0 is the path, column 1 the class name and column 2 the service interface.
 */
package com.solrato.base.router;

import android.app.Application;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;
import com.alibaba.android.arouter.launcher.ARouter;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * ARouter 路由表. ARouter 平时靠扫描 apk 的 dex (或 arouter-register 插件) 找到编译期生成的路由表;
 * 这里没有 dex 也没有注解处理器: 路由按 @Route 手写在下面, 在 ARouter.init 之前走插件登记路由的入口
 * (LogisticsCenter.register) 放进 ARouter 的 Warehouse. init 扫描 dex 找不到表 (只记一条错误日志),
 * 登记好的路由不受影响. 类不在包里的路由不登记.
 */
public class RouteTable implements IRouteRoot {

    /** path, 类名 ( @Route 所在的类, 以及调用方按路径打开的页面) */
    private static final String[][] ACTIVITIES = {
            {"/main/main", "com.brimevex.mall.business.main.MainActivity"},
            {"/main/live", "com.brimevex.mall.business.live.LiveRoomActivity"},
            {"/main/findsimilar", "com.brimevex.mall.business.findsimilar.FindSimilarActivity"},
            {"/main/newgoods", "com.brimevex.mall.business.channel.newgoods.NewGoodsActivity"},
            {"/main/order_search", "com.brimevex.mall.business.order.search.SearchOrderActivity"},
            {"/main/react", "com.brimevex.mall.env.ReactViewActivity"},
            {"/rn/router", "com.brimevex.mall.rn.RnRouterActivity"},
            {"/alitacamera/alitacameraactivity", "com.brimevex.mall.alitacamera.AlitaCameraActivity"},
            {"/alitacamera/videoactivity", "com.brimevex.mall.alitacamera.VideoActivity"},
            {"/alitacamera/camerapreviewactivity", "com.brimevex.mall.alitacamera.CameraImageActivity"},
            {"/app_support/login", "com.brimevex.mall.activity.LoginActivity"},
    };

    /**
     * Fragment routes, laid out the same way as ACTIVITIES.
     */
    private static final String[][] FRAGMENTS = {
            {"/main/NewGoodsChannleFragment", "com.brimevex.mall.business.channel.newgoods.NewGoodsChannleFragment"},
    };

    /** path, 类名, 服务接口 */
    private static final String[][] PROVIDERS = {
            {"/a/b", "com.brimevex.mall.provider.IMProvider", "com.provider.IIMProvider"},
    };

    /** Application.onCreate 调用 */
    public static void init(Application application) {
        try {
            // register is private, so it is looked up by name and parameter type and then made
            // accessible. If it is absent, getDeclaredMethod throws NoSuchMethodException and
            // startup fails below.
            Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
            register.setAccessible(true);
            // ARouter 自带的服务 (拦截器, 自动注入) 和本 app 的路由
            register.invoke(null, "com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi");
            register.invoke(null, "com.alibaba.android.arouter.routes.ARouter$$Providers$$arouterapi");
            // RouteTable is handed over as the root of the groups and Providers as the provider
            // index; their loadInto methods run when ARouter asks for them.
            register.invoke(null, RouteTable.class.getName());
            register.invoke(null, Providers.class.getName());
        } catch (Exception e) {
            // Any reflection failure stops startup here rather than leaving ARouter without
            // routes.
            throw new IllegalStateException("ARouter route registration failed", e);
        }
        ARouter.init(application);
    }

    @Override
    public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
        for (String[][] table : new String[][][]{ACTIVITIES, FRAGMENTS, PROVIDERS}) {
            for (String[] route : table) {
                // Every path maps its group to the same Routes class. For example, "/main/live"
                // and "/main/react" both give group "main" and "/a/b" gives "a", so a repeated
                // group just overwrites the same entry.
                routes.put(groupOf(route[0]), Routes.class);
            }
        }
    }

    /** 所有分组共用一张表: 第一次打开某个分组时整张表装入 */
    public static class Routes implements IRouteGroup {

        @Override
        public void loadInto(Map<String, RouteMeta> atlas) {
            // All three tables load together whichever group was asked for, so a later load for
            // another group puts the same entries in again.
            put(atlas, ACTIVITIES, RouteType.ACTIVITY);
            put(atlas, FRAGMENTS, RouteType.FRAGMENT);
            put(atlas, PROVIDERS, RouteType.PROVIDER);
        }

        private static void put(Map<String, RouteMeta> atlas, String[][] table, RouteType type) {
            for (String[] route : table) {
                Class<?> destination = classOf(route[1]);
                // A row whose class cannot be loaded is left out, so navigating to that path finds
                // no route.
                if (destination != null) {
                    // The path's own group is passed, so the meta matches the group it was indexed
                    // under in RouteTable.loadInto.
                    atlas.put(route[0], RouteMeta.build(type, destination, route[0], groupOf(route[0]), null, -1, Integer.MIN_VALUE));
                }
            }
        }
    }

    /** 按服务接口查找 (ARouter.getInstance().navigation(IIMProvider.class)) */
    public static class Providers implements IProviderGroup {

        @Override
        public void loadInto(Map<String, RouteMeta> providers) {
            for (String[] route : PROVIDERS) {
                Class<?> destination = classOf(route[1]);
                if (destination != null) {
                    // Keyed by the interface name in column 2 rather than by path, so a lookup by
                    // the service class finds it.
                    providers.put(route[2], RouteMeta.build(RouteType.PROVIDER, destination, route[0], groupOf(route[0]), null, -1, Integer.MIN_VALUE));
                }
            }
        }
    }

    private static String groupOf(String path) {
        // Returns the text between the leading slash and the second one, so
        // "/alitacamera/videoactivity" gives "alitacamera". For a path without a second slash,
        // indexOf returns -1 and substring throws.
        return path.substring(1, path.indexOf('/', 1));
    }

    private static Class<?> classOf(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class yields null, so the caller can drop the route.
            return null;
        }
    }
}
