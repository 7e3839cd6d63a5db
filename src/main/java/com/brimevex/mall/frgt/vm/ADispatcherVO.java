/*
 * Base class for the parts of the home dispatcher page. Routing, impressions and clicks are not
 * handled here. They are handed to the three callbacks the owning page passes in, so report info
 * comes from the owner.
 */
package com.brimevex.mall.frgt.vm;

import com.brimevex.mall.scheme.PageRouter;
import com.brimevex.mall.utils.ReportDataUtils;
import com.report.ResImp;

import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;

/**
 * A part of the home dispatcher page: its taps, impressions and clicks go to the page that holds it
 * (the page opens the route with its own report info).
 */
public abstract class ADispatcherVO {
    /**
     * All three callbacks are used without null checks, so the owner must pass non-null ones.
     */
    private final Consumer<PageRouter.RouteRequest> routerAdapter;
    private final BiConsumer<ResImp, Integer> imp;
    private final Consumer<ReportDataUtils.ClickArgs> click;

    public ADispatcherVO(Consumer<PageRouter.RouteRequest> routerAdapter, BiConsumer<ResImp, Integer> imp, Consumer<ReportDataUtils.ClickArgs> click) {
        this.routerAdapter = routerAdapter;
        this.imp = imp;
        this.click = click;
    }

    protected void navigation(PageRouter.RouteRequest request) throws Exception {
        // Exceptions thrown by a callback propagate to the caller, because RxJava's
        // Consumer.accept declares Exception.
        routerAdapter.accept(request);
    }

    protected void clickActionReport(ReportDataUtils.ClickArgs args) throws Exception {
        click.accept(args);
    }

    protected void reportResImp(ResImp resImp, Integer position) throws Exception {
        imp.accept(resImp, position);
    }

    /**
     * Subclasses release whatever they hold when the owning page goes away.
     */
    public abstract void destroy();
}
