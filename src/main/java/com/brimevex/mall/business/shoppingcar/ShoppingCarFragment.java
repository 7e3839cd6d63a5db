/*
 * Runs the shopping cart screen: a two-column staggered list, a bottom settlement bar, a promotion
 * panel and a top hint. The inner ShoppingCartRefreshLoadWrapper pages two request sources in
 * turn, cart goods and then recommendations. Its getListByData turns each response into CartItem
 * rows and updates cartNum, emptyCart and refreshTime; its addData restores preselected SKUs,
 * splices in the cached first recommendation page and refreshes the bar. Checkbox changes go
 * through singleItemCheckedChange and notifyItemChecked, which edit items, notify the adapter and
 * record keys in checkedMap, then calculatePrice sums locally and asks the presenter, whose answer
 * returns through onCalculateSuccess. Presenter callbacks post the fragment's own CartChangeEvent,
 * which onCartChange ignores; other events set needRefresh so onVisible reloads, and otherwise
 * onVisible only recalculates.
 */
package com.brimevex.mall.business.shoppingcar;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.Postcard;
import com.manager.LoginManager;
import com.solrato.base.AppFragment;
import com.solrato.base.annotation.Loading;
import com.solrato.base.annotation.MultiStatusView;
import com.solrato.base.expand.IOffset;
import com.solrato.base.expand.RefreshLoadWrapper;
import com.solrato.base.expand.ExpandAdapterWrapper;
import com.solrato.base.router.ArouterHelper;
import com.solrato.base.icard.FavWrappableAdapter;
import com.solrato.base.utils.CollectionUtils;
import com.solrato.entity.EntityEvents;
import com.brimevex.mall.app.StatusBarHost;
import com.brimevex.mall.base.event.CartEvents;
import com.brimevex.mall.activity.LoginActivity;
import com.brimevex.mall.business.common.controller.StaggeredGridItemController;
import com.brimevex.mall.business.common.view.recycleView.StaggeredLayoutManagerWrapper;
import com.brimevex.mall.business.goods.entity.ShoppingCartResp;
import com.brimevex.mall.business.home.BottomDoubleClickCallBack;
import com.brimevex.mall.business.home.decoration.StaggerGoodsDecoration;
import com.brimevex.mall.business.main.MainActivity;
import com.brimevex.mall.business.shoppingcar.delegate.CartStaggeredGoodsDelegate;
import com.brimevex.mall.business.shoppingcar.delegate.GoodsNormalDelegate;
import com.brimevex.mall.business.shoppingcar.delegate.GoodsSaleOutDelegate;
import com.brimevex.mall.business.shoppingcar.delegate.GoodsSkuOutDelegate;
import com.brimevex.mall.business.shoppingcar.delegate.GoodsUnableDelegate;
import com.brimevex.mall.business.shoppingcar.delegate.OtherDelegate;
import com.brimevex.mall.business.shoppingcar.delegate.TitleMallDelegate;
import com.brimevex.mall.business.shoppingcar.delegate.TitleRecommendDelegate;
import com.brimevex.mall.business.shoppingcar.delegate.TitleUnableDelegate;
import com.brimevex.mall.business.shoppingcar.delegate.ViewEmptyDelegate;
import com.brimevex.mall.business.shoppingcar.helper.CartBottomHelper;
import com.brimevex.mall.business.shoppingcar.helper.PromotionLayoutHelper;
import com.brimevex.mall.business.shoppingcar.model.CartDataTransform;
import com.brimevex.mall.business.shoppingcar.model.CartItem;
import com.brimevex.mall.business.shoppingcar.model.NotifyDataHelper;
import com.brimevex.mall.event.model.CollectChangeEvent;
import com.brimevex.mall.helper.EventBusHelper;
import com.brimevex.mall.helper.SkuSelectHelper;
import com.brimevex.mall.scheme.PageRouter;
import com.brimevex.mall.icard.CartFavICardAdapter;
import com.brimevex.mall.icard.ICardAdapterWrapper;
import com.brimevex.mall.icard.PageNameProvider;
import com.brimevex.mall.badge.CartBadgeManager;
import com.brimevex.mall.model.bean.CalculatePriceResp;
import com.brimevex.mall.model.bean.DiscountSkuPriceDTO;
import com.brimevex.mall.model.bean.GoodsPromotionResp;
import com.brimevex.mall.model.bean.Recommend;
import com.brimevex.mall.utils.DensityUtils;
import com.brimevex.mall.utils.DialogUtils;
import com.brimevex.mall.utils.LogUtils;
import com.brimevex.mall.utils.ReportDataUtils;
import com.brimevex.mall.utils.UrlUtils;
import com.brimevex.mall.webview.process.action.PageNeedRefreshActionProcess;
import com.report.Report;
import com.shoppingcat.awsl.R;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.tujin.base.annonation.UI;
import com.tujin.base.helper.RecyclerBackTopHelper;
import com.tujin.base.mvp.IView;
import com.tujin.base.net.Response;
import com.tujin.base.recyclerview.StaggeredHaveNoSpaceScrollChangeListener;
import com.tujin.base.view.ListSelectDialog;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Besides the screen contract, the class is the long-press listener for list rows (its onClick)
 * and the double-tap handler for the bottom navigation.
 */
@UI(R.layout.fragment_shoppingcar)
@MultiStatusView(
        contentId = R.id.loading_content
        , retryId = com.brinotia.imui.R.id.error_retry
        , loadingLayout = com.brinotia.imui.R.layout.loadpage_loading
        , errorLayout = com.brinotia.imui.R.layout.view_common_error
)
@Report(pageName = "shopping_cart", opportunity = 3)
@Loading(type = 1)
public class ShoppingCarFragment extends AppFragment<ShoppingCarContract.Presenter> implements RefreshLoadWrapper.OnItemClickListener<CartItem>, BottomDoubleClickCallBack, ShoppingCarContract.View {
    /**
     * Argument key whose value is a comma-separated list of goods keys. initCheckedSkus splits it,
     * and addData compares each type-2001 item's generateGoodsKey against the parts, so callers
     * must use that same key format.
     */
    public static final String KEY_CHECKED_SKUS = "checkedSkus";
    /**
     * 20 × 60 × 1000 = 1,200,000 ms, twenty minutes; loadDataWithTimeOutOrChange reloads from the
     * server once at least this long has passed since refreshTime.
     */
    public static final long DataTimeOut = 20 * 60 * 1000L;

    /**
     * Passed to controllerStatusBar when the view is created and each time the fragment is shown
     * again.
     */
    boolean statusBarVisible = true;
    /**
     * Set true just before an event- or timeout-driven reload so addData splices in
     * firstRecommendCache; addData turns it off after one use and replaceCartData turns it off up
     * front.
     */
    boolean useRecommendCache = false;//刷新时是否使用推荐第一页的缓存数据

    @BindView(com.brinotia.imui.R.id.back_top)
    View backTop;
    /**
     * Bound to the list in initView; onBottomDoubleClick uses it to scroll back up.
     */
    RecyclerBackTopHelper backTopHelper;

    @BindView(R.id.car_back)
    AppCompatImageButton carBack;
    @BindView(R.id.car_title)
    TextView carTitle;
    @BindView(R.id.car_edit)
    CheckBox carEdit;
    //购物车列表的容器
    @BindView(com.brinotia.im.R.id.content)
    Space content;
    //底部结算栏的容器
    @BindView(R.id.bottom_layout)
    Space bottomSpace;
    /**
     * Built in initView after the first load is issued; several callers check it for null before
     * use.
     */
    CartBottomHelper cartBottomHelper;

    //购物车提示控件
    @BindView(R.id.txtTopHint)
    TextView txtTopHint;

    @BindView(R.id.discountLayout)
    LinearLayout discountLayout;
    /**
     * Wraps discountLayout; choosing or clearing a promotion there calls calculatePrice with that
     * promotion id.
     */
    PromotionLayoutHelper promotionLayoutHelper;

    /**
     * Recommendation context token: getListByData stores it from each Recommend response and the
     * next recommend request sends it; it is cleared when a first-page request starts.
     */
    String ctx;

    boolean viewCreated;
    /**
     * Created in initView; methods that may run before that return early when it is null.
     */
    ShoppingCartRefreshLoadWrapper wrapper;

    //标识当前请求的是第一页推荐数据
    boolean isFirstLoadRecommend = false;

    //保存第一页推荐的数据 用于刷新的时候使用缓存
    List<CartItem> firstRecommendCache;

    //保存服务器返回的第一页推荐的翻页开始标识
    String recommendOffset;

    /**
     * 其他页面的操作可能影响到购物车的数据，需要标记在下次显示时刷新
     */
    boolean needRefresh = false;
    /**
     * 上一次刷新的时间 用于在购物车显示的时候判断是否超时需要刷新
     * @see #onVisible()
     */
    long refreshTime = 0L;

    /**
     * Decides whether the back button shows; a cart hosted in MainActivity hides it and closePage
     * does nothing there.
     */
    boolean inMainActivity = false;//标识是否是主界面显示的

    HashSet<String> checkedSkus = new HashSet<>();//启动参数传入的需要选中的sku
    /**
     * Replaced by refreshCart; like checkedSkus it is not cleared after use, so every later
     * addData re-checks matching items.
     */
    HashSet<String> checkedSkusFromJuHePage = new HashSet<>();//记录从聚合页面过来的要选中的skuid
    boolean shouldClearCheckedSkuMap = true;//标识是否需要清理选中sku的缓存

    /**
     * True when a refresh produced no rows, or after deletions leave the cart empty;
     * updateCartInfo then hides the edit toggle and bottom bar.
     */
    private boolean emptyCart = false;
    /**
     * Set from the server's goods.length on refresh, lowered by deletions, and shown in the title
     * and the badge.
     */
    private int cartNum = 0;
    /**
     * Running index handed to the recommendation transform so rows continue numbering across
     * pages; reset to 0 when a first page is fetched.
     */
    private int recommendBeginIndex = 0;
    /**
     * One instance reused for every post, so onCartChange can tell this fragment's own events from
     * others by identity.
     */
    private CartEvents.CartChangeEvent mCartChanged = new CartEvents.CartChangeEvent();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        ignoreDelegate(1000003);
        super.onCreate(savedInstanceState);

        // Parsed in onCreate, before initView starts the first load whose rows addData checks
        // against the set.
        initCheckedSkus();
    }

    /**
     * 获取需要选中的skuid,并存放到缓存中
     */
    private void initCheckedSkus() {
        Bundle arguments = getArguments();
        if (arguments == null) return;
        String skusStr = arguments.getString(KEY_CHECKED_SKUS);
        if (TextUtils.isEmpty(skusStr)) return;
        // Split on commas with no trimming: "a,b" gives "a" and "b", but "a, b" keeps the space in
        // " b" and would not match a key.
        List<String> asList = Arrays.asList(skusStr.split(","));
        checkedSkus.addAll(asList);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        controllerStatusBar(statusBarVisible);
        viewCreated = true;
        // Registration lives with the view: it is undone in onDestroyView, so events posted while
        // no view exists are not received.
        EventBusHelper.register(this);

        judgedMainPage();
    }

    public void judgedMainPage() {
        // activity comes from the base class; a null activity counts as not being in the main
        // page.
        inMainActivity = (null != activity) && (activity instanceof MainActivity);
        carBack.setVisibility(inMainActivity ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusHelper.unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            controllerStatusBar(statusBarVisible);
        }

        // Posted on every hidden change, whether the fragment is being hidden or shown.
        EventBus.getDefault().post(new StaggeredGridItemController.HideEvent());
    }

    @Override
    public void onVisible() {
        super.onVisible();
        LogUtils.d("ShoppingCarFragment", "onVisible()");

        // Either reloads or only recalculates prices, then hides the top hint if no goods are
        // checked.
        loadDataWithTimeOutOrChange();
        checkTopTipVisibility();
    }

    public void controllerStatusBar(boolean visible) {
        // Only hosts implementing StatusBarHost are affected; any other activity leaves the status
        // bar alone.
        FragmentActivity activity = getActivity();
        if (activity instanceof StatusBarHost)
            ((StatusBarHost) activity).setStatusBarVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public ShoppingCarContract.Presenter createPresenter() {
        return new ShoppingCarPresenter(activity, this);
    }

    @Override
    protected void initView(View iView, Bundle savedInstanceState) {
        // The fragment serves both as the view for presenter callbacks and as the lifecycle
        // provider.
        wrapper = new ShoppingCartRefreshLoadWrapper(activity, content, this, this);
        wrapper.setAdapterWrapper(new FavAdapterWrapper());
        // Refreshes check login status first, which is why login and logout events only mark
        // needRefresh.
        wrapper.setCheckLoginWhenRefresh(true);
        wrapper.needShowEmpty(false);
        wrapper.setPageSize(30);
        //购物车商品的request source
        wrapper.addRequestSource(new RefreshLoadWrapper.RequestSource<ShoppingCartResp>() {
            @Override
            public Observable<Response<ShoppingCartResp>> requestData(String offset, int pageIndex) {
                return getPresenter().getCartData(offset, pageIndex);
            }
        });
        //推荐skus的request source
        wrapper.addRequestSource(new RefreshLoadWrapper.RequestSource<Recommend>() {
            @Override
            public Observable<Response<Recommend>> requestData(String ctx, int pageIndex) {
                LogUtils.d("CART_LOG", "request recommend data[" + ctx + "," + pageIndex + "]");
                // An empty offset means the first recommendation page; the ctx field is then
                // cleared so that page is sent without context, and getListByData reads this flag
                // to reset the index and fill the cache.
                isFirstLoadRecommend = TextUtils.isEmpty(ctx);
                if (isFirstLoadRecommend)
                    ShoppingCarFragment.this.ctx = null;
                // The lambda parameter ctx shadows the field: the first argument is the paging
                // offset, "18" is the page size as a string, and the last is the stored context
                // token.
                return getPresenter().getRecommendData(ctx, String.valueOf(18), ShoppingCarFragment.this.ctx);
            }
        });

        wrapper.setOnItemLongClick(this);
        wrapper.setOnItemClick(new RefreshLoadWrapper.OnItemClickListener<CartItem>() {
            @Override
            public void onClick(View view, RecyclerView.ViewHolder holder, CartItem model, int pos) {
                // Taps open detail only for cart goods rows of types 2001 to 2004; title,
                // recommendation and empty rows are ignored.
                if (model == null || !model.isCartGoodsType())
                    return;
                switch (model.type) {
                    case 2001:
                    case 2002:
                    case 2003:
                    case 2004:
                        gotoGoodsDetail(model);
                        break;
                    default:
                        break;
                }
            }
        });

        // Adds top spacing above cart title rows and paints card backgrounds; see CartDecoration.
        CartDecoration decoration = new CartDecoration();
        CartStaggeredGoodsDelegate delegate = new CartStaggeredGoodsDelegate(this);
        wrapper.isNeedSaveList(true);
        // Two vertical columns; a load-more is allowed once at least one item is shown.
        wrapper.setLoadMoreItemMinCount(1)
                .setLayoutManager(new StaggeredLayoutManagerWrapper(2, StaggeredGridLayoutManager.VERTICAL))
                .setItemDecoration(decoration)
                .addItemViewDelegates(new TitleMallDelegate(this).setPage(this))//标题部分正常购物子项的显示逻辑
                .addItemViewDelegates(new TitleUnableDelegate(this).setPage(this))//标题部分已失效商品
                .addItemViewDelegates(new GoodsNormalDelegate(this).setPage(this))
                .addItemViewDelegates(new GoodsSaleOutDelegate(this).setPage(this))
                .addItemViewDelegates(new GoodsSkuOutDelegate(this).setPage(this))
                .addItemViewDelegates(new GoodsUnableDelegate(this).setPage(this))
                .addItemViewDelegates(new ViewEmptyDelegate(this).setPage(this))
                .addItemViewDelegates(delegate.setPage(this))//瀑布流商品购物车样式
                .addItemViewDelegates(new TitleRecommendDelegate(this).setPage(this))
                .addItemViewDelegates(new OtherDelegate())
                .replace();

        wrapper.initLayout();

        // Bound to the same RecyclerView the wrapper has just built, so it must follow initLayout.
        backTopHelper = RecyclerBackTopHelper.bind(backTop, wrapper.getRecyclerView());

        ((SimpleItemAnimator) wrapper.getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);

        // Solid list background behind the cards that CartDecoration paints.
        wrapper.getRecyclerView().setBackgroundColor(0xFFF4F4F4);

        // First data request; the pages arrive in getListByData and addData.
        loadData();
        cartBottomHelper = new CartBottomHelper(activity, bottomSpace, this);

        wrapper.getRecyclerView().addOnScrollListener(new StaggeredHaveNoSpaceScrollChangeListener());

        //活动控制界面
        promotionLayoutHelper = new PromotionLayoutHelper(discountLayout);
        // Clearing the selection (null) sends an empty id with selectPromotion false; choosing one
        // sends its promotion_id with true.
        promotionLayoutHelper.setISelectPromotion(promotionInfo -> {
            calculatePrice(null == promotionInfo ? "" : promotionInfo.promotion_id, null != promotionInfo);
        });

        promotionLayoutHelper.setIBuyMore(promotionInfo -> {
            // Opens the "buy more" link only when the promotion carries a non-empty link.
            if (promotionInfo != null && !TextUtils.isEmpty(promotionInfo.link))
                PageRouter.create(promotionInfo.link).from(ShoppingCarFragment.this).open();
        });
    }

    @Subscribe
    public void refreshByJs(PageNeedRefreshActionProcess.PageNeedRefreshEvent event) {
        // Only a page name equal to "shopping_cart" marks this cart; the reload happens on next
        // visibility.
        if ("shopping_cart".equals(event.pageName)) {
            LogUtils.debug("购物车 通知刷新");
            needRefresh = true;
        }
    }

    @Subscribe
    public void loginChanged(LoginActivity.LoginEvents.LoginSuccessEvent event) {
        // Login state changes the cart contents, so the next onVisible reloads instead of
        // recalculating.
        needRefresh = true;
    }

    @Subscribe
    public void loginChanged(LoginActivity.LoginEvents.LogoutEvent event) {
        needRefresh = true;
    }

    @Subscribe
    public void reCalculatePrice(EntityEvents.PriceRecalculateEvent priceEvent) {
        // Recalculates at once, without waiting for visibility, using the rows already loaded.
        calculatePrice();
    }

    @Subscribe
    public void refreshCart(EntityEvents.JuHeSkuSelectEvent juHeEvent) {
        // A null event or empty key list leaves the previous set untouched; a non-empty one
        // replaces it completely.
        if (juHeEvent == null || CollectionUtils.isEmpty(juHeEvent.skuKeys)) {
            return;
        }

        shouldClearCheckedSkuMap = false;
        checkedSkusFromJuHePage.clear();
        checkedSkusFromJuHePage.addAll(juHeEvent.skuKeys);
    }

    private void updateCartInfo() {
        // Example: cartNum 3 gives the title "购物车（3）"; cartNum 0, or an empty cart, gives "购物车".
        int visibility = emptyCart ? View.GONE : View.VISIBLE;
        carEdit.setVisibility(visibility);
        cartBottomHelper.setVisibility(visibility);
        carTitle.setText(emptyCart ? "购物车" : ("购物车" + ((cartNum > 0) ? ("（" + cartNum + "）") : "")));

        // The badge gets the same count, including 0 after the last item is removed.
        CartBadgeManager.getInstance().updateCartCount(cartNum);
    }

    @OnCheckedChanged(R.id.car_edit)
    public void editChange(CheckBox editBox, boolean editMode) {
        // The same box toggles between edit and done; the bottom bar switches its buttons to
        // match.
        editBox.setText(editMode ? "完成" : "编辑");
        cartBottomHelper.editModel(editMode);
        isInEditMode = !editMode;
    }

    @OnClick(R.id.car_back)
    public void closePage() {
        FragmentActivity activity = getActivity();
        // Inside MainActivity the cart is a tab, so the page is not finished.
        if (activity == null || activity instanceof MainActivity) return;
        activity.finish();
    }


    @Subscribe
    public void onCartChange(CartEvents.CartChangeEvent change) {
        //和自己发送的信息对比 防止自动刷新
        if (change != mCartChanged) {
            needRefresh = true;
        }
    }

    public void sendCartChangeEvent() {
        // Tells other pages the cart changed; the same object is reused on every post.
        EventBus.getDefault().post(mCartChanged);
    }

    /**
     * 超过一定时间 或者有其他页面操作引起购物车的变化
     * 购物车才会重新加载数据 否则只会重新计算本地数据对应的优惠
     */
    public void loadDataWithTimeOutOrChange() {
        // Example: refreshTime 0 (never loaded) and no pending change gives an elapsed time far
        // above 1,200,000 ms, so a reload runs; 5 minutes after a load it only recalculates.
        if (wrapper == null) return;
        if (!needRefresh) {
            long time = System.currentTimeMillis() - refreshTime;
            needRefresh = time >= DataTimeOut;
        }
        if (!needRefresh) {
            calculatePrice();
            return;
        }
        // Cleared before loading so a change event arriving during the load schedules another
        // reload.
        needRefresh = false;

        useRecommendCache = true;//刷新界面的时候使用数据缓存

        // Bar totals and promotion choices are reset so stale figures are not shown while the
        // reload runs.
        if (null != cartBottomHelper) cartBottomHelper.reset();
        if (null != promotionLayoutHelper) promotionLayoutHelper.reset();
        wrapper.load();
    }

    @Override
    public void loadData() {
        // Base loadData runs first, then the wrapper requests page one of the cart source.
        super.loadData();
        wrapper.load();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released in onDestroy, after the view-bound event registration has already been dropped.
        if (null != wrapper) wrapper.release();
    }

    public void gotoGoodsDetail(CartItem model) {
        // Guards against non-goods rows and rows with no goods data before reading the bean.
        if (model == null || !model.isCartGoodsType() || model.data == null) return;
        ShoppingCartResp.GoodsBean bean = CartItem.getGoodsBean(model);
        if (bean == null) return;
        Postcard postcard = ArouterHelper.getInstance().buildWithPos("/app_support/goodsdetail", this, bean.posId)
                .withString("skuId", bean.sku_id + "")
                .withString("goods_id", bean.goods_id + "");
        // Type 2003 rows also pass their sku id as replace_sku_id for the detail page.
        if (model.type == 2003)
            postcard.withLong("replace_sku_id", bean.sku_id);
        postcard.navigation();
    }

    //回到主页
    public void gotoMainPage() {
        // Opens the main page on tab index 0.
        ArouterHelper.getInstance().build("/main/main", this)
                .withInt("pageIndex", 0)
                .navigation();
    }

    public void findSameGoods(CartItem model) {
        if (model == null || !model.isCartGoodsType() || model.data == null) return;
        // Cast directly; the isCartGoodsType check above is what keeps non-goods data out.
        ShoppingCartResp.GoodsBean goods = (ShoppingCartResp.GoodsBean) model.data;
        ArouterHelper.getInstance().buildWithPos("/main/findsimilar", this, goods.posId)
                .withParcelable("goodsBean", goods)
                .navigation();
    }

    /**
     * 将所有选中的项删除
     */
    private void removeCheckItemFromCart() {
        // The checked list is counted before delCheckedItems removes those rows, since afterwards
        // it can no longer be counted.
        RecyclerView.Adapter adapter = wrapper.getUsedAdapter();
        List<CartItem> datas = wrapper.getData();
        List<CartItem> checkedItems = NotifyDataHelper.getAllCheckedNormalGoodsItem(datas);
        int checkSize = CollectionUtils.isEmpty(checkedItems) ? 0 : checkedItems.size();
        emptyCart = NotifyDataHelper.delCheckedItems(adapter, datas, cartNum);
        // Clamped at zero: cartNum 5 with 7 checked rows gives 0, not -2.
        cartNum = Math.max(cartNum - checkSize, 0);
        updateCartInfo();
        // After removal nothing stays checked, so the bar totals and the select-all box are reset.
        cartBottomHelper.reset();
        cartBottomHelper.changeAllButtonChecked(false);
    }

    public void delAllChecked(boolean collectItSelf) {
        // Only checked normal goods rows take part; with none checked a message is shown and no
        // dialog opens.
        List<CartItem> datas = NotifyDataHelper.getAllCheckedNormalGoodsItem(wrapper.getData());
        if (CollectionUtils.isEmpty(datas)) {
            showMessage("你还没有选择商品");
            return;
        }
        // The count in the confirmation text is the number of checked rows, e.g. 3 gives
        // "确定删除这3个商品？".
        String content = collectItSelf ? String.format("确定将这%s个商品移入收藏？", datas.size()) : String.format("确定删除这%s个商品？", datas.size());

        Dialog dialog = DialogUtils.createConfirmDialog(activity, content);
        // The anonymous listener keeps the dialog and the checked list through setInfo, so a
        // confirm acts on the rows checked when the dialog opened.
        View.OnClickListener listener = new View.OnClickListener() {
            List<CartItem> saveData;
            Dialog showing;

            public View.OnClickListener setInfo(Dialog info, List<CartItem> datas) {
                saveData = datas;
                showing = info;
                return this;
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case com.brinotia.im.R.id.Positive:
                        // Confirm deletes on the server; when collectItSelf is true the same rows
                        // are also sent to be collected.
                        getPresenter().delSkus(saveData);

                        if (collectItSelf) {
                            getPresenter().goodsLikes(saveData);
                        }
                        break;
                }
                // Both buttons share this listener and both dismiss; only Positive does any work.
                showing.dismiss();
            }

        }.setInfo(dialog, datas);

        DialogUtils.setViewClickListener(dialog, com.brinotia.im.R.id.Positive, listener);
        DialogUtils.setViewClickListener(dialog, com.brinotia.im.R.id.Negative, listener);

        dialog.show();
    }

    public void gotoPay() {
        // Checked normal goods only, the same filter used for deletion.
        List<CartItem> datas = NotifyDataHelper.getAllCheckedNormalGoodsItem(wrapper.getData());
        if (CollectionUtils.isEmpty(datas)) {
            showMessage("你还没有选择商品");
            return;
        }
        // 将界面显示的优惠信息下单给服务器
        getPresenter().preOrder(datas, system_promotion_id, receivedCouponsId);
    }

    /**
     * 变更数量之后先本地重新算价，再通知服务器修改数量
     */
    public void changeCount(CartItem modify) {
        // The local sum is rebuilt from the items as they now stand before the server is told
        // about the new count.
        calculatePrice();
        getPresenter().changeSkuCount(modify);
    }

    public void calculatePrice() {
        // Default call: no specific promotion id, with selectPromotion true.
        calculatePrice("", true);
    }

    //计算本地选中商品的价格，并请求算价接口获取优惠信息
    public void calculatePrice(final String promotionId, final boolean selectPromotion) {
        // Rebuilt from zero on every call; the bar reads it after the server replies or fails.
        localCalPrice = 0L;
        List<CartItem> data = wrapper.getData();
        //选中的skuItem 会当作参数传递给购物车算价接口
        List<CartItem> calSkuData = new ArrayList<>();
        int counter = 0;
        // One timestamp for the whole request: each item gets it through buildSkuActionKey and the
        // presenter sends it, and showDiscountPrice later uses the reply's action time with
        // isTimeOut to pick which items to skip.
        long nowTime = System.currentTimeMillis();
        for (CartItem item : data) {
            // The first type-1003 row ends the scan, so no row after it is ever priced.
            if (item.type == 1003) break;
            //类型判断
            if (item.type != 2001) continue;
            //选中项判断
            if (!item.isChecked()) continue;
            counter++;
            ShoppingCartResp.GoodsBean goodsBean = (ShoppingCartResp.GoodsBean) item.data;
            if (goodsBean != null) {
                item.buildSkuActionKey(goodsBean.sku_id, nowTime);
                // Each line's product is cast to long before it is added, so any fraction of a
                // single line is dropped rather than carried into the total.
                localCalPrice += (long) (goodsBean.getShowPrice() * goodsBean.quantity);
            }
            // Added even when its bean is null; it is counted but adds nothing to the local price.
            calSkuData.add(item);
        }
        cartBottomHelper.updateCount(counter);
        // Sent even when nothing is checked, with an empty list, and the bar and panel are then
        // reset right away.
        getPresenter().calculatePriceAndDiscount(calSkuData, promotionId, selectPromotion, nowTime);
        if (counter == 0) {
            cartBottomHelper.reset();
            promotionLayoutHelper.reset();
        }
    }

    //本地计算的选中商品价格
    private long localCalPrice;
    private String system_promotion_id = "";
    /**
     * Coupon ids from the last result; null until a result arrives and after an empty one.
     */
    private String[] receivedCouponsId;

    /**
     * Matches each goods row against the discount list by "goodsId_skuId", e.g. goods 12 and sku
     * 34 give "12_34".
     */
    private void showDiscountPrice(CalculatePriceResp priceResp) {
        if (null == priceResp) return;
        List<DiscountSkuPriceDTO> discounts = priceResp.getDiscountPrices();
        List<CartItem> datas = wrapper.getData();
        int size = datas.size();
        for (int i = 0; i < size; i++) {
            CartItem model = datas.get(i);
            ShoppingCartResp.GoodsBean goodsBean = CartItem.getGoodsBean(model);
            // Rows whose action key is older than the reply's action time, as isTimeOut judges it,
            // keep their current price.
            if (goodsBean == null || model.isTimeOut(priceResp.getActionTime())) continue;

            //匹配商品和优惠价格
            String key = goodsBean.generateGoodsKey();
            // A key of just "_" means both parts were empty, so it cannot match any discount.
            if (TextUtils.isEmpty(key) || "_".equals(key) || discounts == null) continue;

            //change 返回true则是价格已经更改 返回false则是无需更改
            boolean change = false;
            boolean finded = false;
            for (DiscountSkuPriceDTO d : discounts) {
                if (key.equals(d.getGoodsId() + "_" + d.getSkuId())) {
                    // changeAdvantagePrice reports whether the shown price actually changed, so
                    // unchanged rows are not redrawn.
                    change = goodsBean.changeAdvantagePrice(d.getDiscountPrice());
                    finded = true;
                    break;
                }
            }
            if (change) {
                LogUtils.d("CART_LOG", "==> 优惠券显示逻辑变更，第[" + i + "]项更新，[" + key + "," + goodsBean.getAdvantagePrice() + "]");
                // Notifies by data index i, so the adapter positions must line up with the
                // wrapper's data list.
                wrapper.getUsedAdapter().notifyItemChanged(i);
            } else if (!finded && null != goodsBean.getAdvantagePrice()) {
                goodsBean.cleanAdvantagePrice();
                LogUtils.d("CART_LOG", "==> 优惠券原有选中取消的逻辑变更，第[" + i + "]项更新，[" + key + "," + goodsBean.getAdvantagePrice() + "]");
                wrapper.getUsedAdapter().notifyItemChanged(i);
            }
        }
    }

    /**
     * 清除失效商品
     */
    public void clearUnableGoods(List<CartItem> datas) {
        // The server call comes first; the rows go only in delUnableSuccess.
        getPresenter().delUnable(datas);
    }

    public void allCheckedChanged(boolean allChecked) {
        // Marks every row, redraws through the adapter and then recalculates the totals.
        NotifyDataHelper.allItemCheckedChange(wrapper.getUsedAdapter(), wrapper.getData(), allChecked);
        calculatePrice();
    }

    public void cartItemCheckChanged(CartItem itemMode, boolean isChecked, boolean fromScroll) {
        notifyCardItemChanged(itemMode, isChecked, fromScroll);
    }

    public void notifyCardItemChanged(CartItem itemMode, boolean isChecked, boolean fromScroll) {
        // Any missing piece (item, wrapper or data) skips both the check update and the price
        // request.
        if (null == itemMode) return;
        if (null == wrapper) return;
        List<CartItem> datas = wrapper.getData();
        if (datas == null) return;
        singleItemCheckedChange(datas, itemMode, isChecked, fromScroll);
        // The select-all box follows whether every row is checked after this change.
        cartBottomHelper.changeAllButtonChecked(NotifyDataHelper.isAllChecked(datas));
        calculatePrice();
    }

    private boolean isInEditMode = false;
    //存储选中状态的集合
    private HashSet<String> checkedMap = new HashSet<>();

    private void saveSkuCheckStatus(CartItem modeItem, boolean isChecked) {
        // Only cart goods rows are recorded; the mall key keeps the same SKU in two shops apart.
        if (!modeItem.isCartGoodsType()) return;
        ShoppingCartResp.GoodsBean goods = CartItem.getGoodsBean(modeItem);
        LogUtils.d("CART_LOG", "存储购物车item项的选中状态[" + isChecked + "," + goods.mall_id + "," + goods.goods_id + "," + goods.sku_id + "]");
        String saveKey = goods.mall_id + "_" + goods.goods_id + "_" + goods.sku_id;
        if (isChecked) {
            checkedMap.add(saveKey);
        } else {
            checkedMap.remove(saveKey);
        }
    }

    /**
     * 长按购物车商品 弹出找相似、移入收藏、删除的选择框
     */
    @Override
    public void onClick(View view, RecyclerView.ViewHolder viewHolder, CartItem itemModel, int pos) {
        // Long press works only on goods rows of types 2001 to 2004.
        boolean validItemTypes = itemModel.type == 2001
                || itemModel.type == 2002
                || itemModel.type == 2003
                || itemModel.type == 2004;
        if (!validItemTypes) return;

        List<String> data = Arrays.asList("找相似", "移入收藏", "删除");
        ListSelectDialog dialog = new ListSelectDialog(activity, data);

        dialog.setOnItemSelectListener(new ListSelectDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(Dialog dialog, String select) {
                dialog.dismiss();
                switch (select) {
                    case "找相似":
                        findSameGoods(itemModel);
                        break;
                    // No break here: after the collect request the case falls through to "删除" so
                    // the item is also deleted.
                    case "移入收藏":
                        //先收藏，再继续执行下面的删除
                        getPresenter().goodsLike(itemModel);
                    case "删除":
                        getPresenter().delSku(itemModel);
                        break;
                }
            }
        });
        dialog.show();
    }

    @Override
    public void delSkuSuccess(CartItem sku) {
        RecyclerView.Adapter adapter = wrapper.getUsedAdapter();
        List<CartItem> datas = wrapper.getData();
        // removeGoodsItem reports whether the cart section is now empty.
        emptyCart = NotifyDataHelper.removeGoodsItem(adapter, datas, sku);
        // Types 2001 to 2003 lower the count; a 2004 row is removed without changing cartNum.
        if (sku.type == 2001 ||
                sku.type == 2002 ||
                sku.type == 2003
                ) cartNum -= 1;

        updateCartInfo();
        // Recalculation depends on the bar, so it runs only once the bar exists.
        if (null != cartBottomHelper) {
            cartBottomHelper.changeAllButtonChecked(NotifyDataHelper.isAllChecked(datas));
            calculatePrice();
        }
        sendCartChangeEvent();
        reportOnDelGoods(sku);
    }

    @Override
    public void delSkusSuccess(List<CartItem> skus) {
        // Rows are removed locally first so the list and title update before the reload below
        // replaces them.
        removeCheckItemFromCart();
        sendCartChangeEvent();
        for (CartItem skuModel : skus) reportOnDelGoods(skuModel);

        //删除结束之后主动刷新一轮数据
        loadData();
    }

    @Override
    public void delUnableSuccess(List<CartItem> skus) {
        // Unavailable rows are dropped locally; cartNum is left as it is.
        NotifyDataHelper.clearUnableGoods(wrapper.getUsedAdapter(), wrapper.getData());
        //发送购物车数量变化的事件
        sendCartChangeEvent();
    }

    @Override
    public void changeSkuCountSuccess() {
        sendCartChangeEvent();
    }

    @Override
    public void preOrderSuccess(List<CartItem> checked) {
        // The order page gets cart=1; the checked list is not passed on here, so it must already
        // be held by the preorder call.
        PageRouter.create(UrlUtils.getOrderConfirmUrl())
                .from(this)
                .param("cart", "1")
                .openWith(activity);
    }

    /**
     * @see #delAllChecked(boolean)
     */
    @Override
    public void goodsLikesSuccess(List<CartItem> checked) {
        // Rows without goods data are skipped; each of the others is reported and gives one
        // goods_id and collect=true entry for the batch event.
        List<ArrayMap<String, Object>> collects = new ArrayList<>();
        for (CartItem skuItem : checked) {
            if (null == skuItem) continue;
            if (null == CartItem.getGoodsBean(skuItem)) continue;
            reportOnCollectGoods(skuItem);

            ShoppingCartResp.GoodsBean sku = CartItem.getGoodsBean(skuItem);
            ArrayMap<String, Object> eventData = new ArrayMap<>();
            eventData.put("goods_id", sku.goods_id);
            eventData.put("collect", true);
            collects.add(eventData);
        }
        // One event for all collected goods, posted even when the list ends up empty.
        EventBus.getDefault().post(CollectChangeEvent.create(collects));
    }

    @Override
    public void goodsLikeSuccess(CartItem itemModel) {
        // Single-item collect only reports; the row itself is removed by the delete that follows
        // it.
        reportOnCollectGoods(itemModel);
    }

    @Override
    public void onCalculateSuccess(final CalculatePriceResp priceResp) {
        // When the two ids match the result is applied at once; otherwise it is posted to the
        // content view so the update runs on the UI thread.
        long id = Thread.currentThread().getId();
        long key = android.os.Process.myTid();
        if (id == key) {
            doOnCalculateSuccess(priceResp);
        } else {
            final View contentView = getContentView();
            contentView.post(() -> doOnCalculateSuccess(priceResp));
        }
    }

    //算价回调结果更新
    private void doOnCalculateSuccess(final CalculatePriceResp priceResp) {
        // An empty result clears the promotion and coupon ids, so a later gotoPay sends "" and
        // null.
        if (priceResp == null) {
            cartBottomHelper.reset();
            promotionLayoutHelper.reset();
            system_promotion_id = "";
            receivedCouponsId = null;
            txtTopHint.setVisibility(View.GONE);

            return;
        }
        // The hint shows only for a logged-in user with non-empty text; its link is captured now
        // for the click handler.
        if (LoginManager.getInstance().isLogin() && (null != priceResp.top_hint) && !TextUtils.isEmpty(priceResp.top_hint.text)) {
            txtTopHint.setVisibility(View.VISIBLE);
            txtTopHint.setText(priceResp.top_hint.text);

            final String link = priceResp.top_hint.link;
            txtTopHint.setOnClickListener((v) -> {
                PageRouter.create(link).from(this).open();
            });
        } else {
            txtTopHint.setVisibility(View.GONE);
        }

        //更新价格调整之后的价格信息
        showDiscountPrice(priceResp);
        system_promotion_id = priceResp.getSystem_promotion_id();
        receivedCouponsId = priceResp.getCouponsId();
        cartBottomHelper.updatePriceAndDiscount(priceResp, localCalPrice);
        // Unchecking invalid goods goes through cartItemCheckChanged, which starts a fresh
        // calculation.
        unSelectIllegalGoods(priceResp.getInvalid_skus());
        showPromotionPanel(priceResp);
    }

    @Override
    public void onCalculateFailed() {
        // The bar falls back to the local sum alone, with no discount data.
        if (null != cartBottomHelper)
            cartBottomHelper.updatePriceAndDiscount(null, localCalPrice);
    }

    /**
     * Set when a promotion is chosen in selectPromotion, and scrolled to after the goods data is
     * replaced.
     */
    private ShoppingCartResp.GoodsBean targetGoods;//选择活动后需要滚动到的商品
    //更新完指定商品的活动数据之后刷新列表并重新算价
    @Override
    public void onGoodsPromotion(GoodsPromotionResp promotionResp) {
        if (promotionResp == null) return;
        // The mall's goods rows are swapped for the ones in the response, then the whole list is
        // redrawn because positions may shift.
        CartDataTransform.replaceGoods(wrapper.getData(),
                promotionResp.getMall_goods(),
                promotionResp.getMall_id()
        );
        wrapper.notifyDataSetChanged(); //进行数据刷新
        calculatePrice();
        // The chosen item is found again by mall, goods and sku id, since its row object may have
        // been replaced.
        scrollTo(targetGoods);
    }

    //请求商品活动信息失败之后的刷新
    @Override
    public void onGoodsPromotionFail() {
        // A failed fetch clears the promotion panel.
        showPromotionPanel(null);
    }

    private void showPromotionPanel(CalculatePriceResp priceResp) {
        if (null != promotionLayoutHelper) {
            if (priceResp == null) {
                promotionLayoutHelper.reset();
                return;
            }
            // The list, hint and currently chosen system promotion all come from the same
            // calculation result.
            promotionLayoutHelper.updatePromotionList(priceResp.getPromotions(), priceResp.getPromotionHint(), priceResp.getSystem_promotion_id());
        }
    }

    //算价接口返回的不可购买商品需要取消选中
    private void unSelectIllegalGoods(List<CalculatePriceResp.Invalid_skus> invalidSkus) {
        // Ids are gathered into two separate sets, so a row is unchecked when its goods id is in
        // any entry and its sku id is in any entry.
        if (CollectionUtils.isEmpty(invalidSkus) || null == wrapper) return;
        HashSet<Object> goodsIds = new HashSet<>();
        HashSet<Object> skuIds = new HashSet<>();
        for (CalculatePriceResp.Invalid_skus invalid : invalidSkus) {
            if (invalid == null) continue;
            goodsIds.add(invalid.getGoods_id());
            skuIds.add(invalid.getSku_id());
        }
        List<CartItem> datas = wrapper.getData();
        if (CollectionUtils.isEmpty(datas)) return;
        int size = datas.size();
        for (int i = 0; i < size; i++) {
            CartItem model = datas.get(i);
            if (model == null) continue;
            ShoppingCartResp.GoodsBean goodsBean = CartItem.getGoodsBean(model);
            // Only checked rows are changed, so rows already unchecked cause no redraw or
            // recalculation.
            if (goodsBean != null && goodsIds.contains(goodsBean.goods_id) && skuIds.contains(goodsBean.sku_id)
                    && model.isChecked()) {
                cartItemCheckChanged(model, false, true);
            }
        }
    }

    private void reportOnCollectGoods(CartItem itemModel) {
        if (null == itemModel || null == CartItem.getGoodsBean(itemModel)) return;
        ShoppingCartResp.GoodsBean goods = CartItem.getGoodsBean(itemModel);
        // Collects are reported with the shown price and "0" as the fourth field.
        ReportDataUtils.reportCollectGoods(true, goods.goods_id, String.valueOf(goods.getShowPrice()), String.valueOf(0),
                goods.posId, this);
    }

    private void reportOnDelGoods(CartItem itemModel) {
        if (null == itemModel || null == CartItem.getGoodsBean(itemModel)) return;
        ShoppingCartResp.GoodsBean goods = CartItem.getGoodsBean(itemModel);
        // The delete report carries the quantity and sku id as strings, plus the item's posId.
        ReportDataUtils.reportDeleteGoods(goods.goods_id, String.valueOf(goods.quantity), String.valueOf(goods.sku_id),
                String.valueOf(goods.getShowPrice()), this, goods.posId);
    }

    @Override
    public void onBottomDoubleClick() {
        if (null == wrapper) return;
        RecyclerView recyclerView = wrapper.getRecyclerView();
        if (recyclerView == null) return;
        // When the list can still scroll up, the first double tap scrolls to the top; already at
        // the top, it refreshes.
        if (recyclerView.canScrollVertically(-1)) {
            backTopHelper.scrollToTop();
        } else {
            wrapper.autoRefresh();
        }
    }

    //弹出商品的活动选择框 选择后请求该商品的活动数据
    public void selectPromotion(CartItem itemModel) {
        // Cleared first so an earlier choice is not scrolled to if this one fails.
        targetGoods = null;
        ShoppingCartResp.GoodsBean goodsBean = CartItem.getGoodsBean(itemModel);
        if (goodsBean == null || CollectionUtils.isEmpty(goodsBean.promotions)) return;
        // The dialog is built inside a one-item throttled stream; the item is emitted once, so the
        // body runs once per call.
        Observable.just("").throttleFirst(1000L, TimeUnit.MILLISECONDS).subscribe(s -> {
            SelectPromotionDialogFrgt dialogFrgt = new SelectPromotionDialogFrgt();
            Bundle bundle = new Bundle();
            bundle.putParcelable("goods", CartItem.getGoodsBean(itemModel));
            dialogFrgt.setArguments(bundle);
            dialogFrgt.setISelectPromotion(promotion -> {
                // Choosing a promotion also checks the item and forces its row to redraw.
                singleItemCheckedChange(wrapper.getData(), itemModel, true, true);
                targetGoods = CartItem.getGoodsBean(itemModel);
                // The request needs the shop id, taken from the item's linked mall row; without a
                // CartMall there no request is made.
                if (itemModel.getCorrelativeItem() != null && itemModel.getCorrelativeItem().data != null
                        && itemModel.getCorrelativeItem().data instanceof ShoppingCartResp.CartMall) {
                    getPresenter().getGoodsPromotion(goodsBean.goods_id, promotion.promotion_id, goodsBean.sku_id,
                            ((ShoppingCartResp.CartMall) itemModel.getCorrelativeItem().data).mall_id);
                }
            });
            // Show is attempted only for a dialog not yet added, visible or removing, and any
            // exception from show is caught and printed.
            if (!dialogFrgt.isAdded() && !dialogFrgt.isVisible() && !dialogFrgt.isRemoving()) {
                try {
                    dialogFrgt.show(getFragmentManager());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //弹出sku变更弹窗 变更成功后替换购物车数据
    public void changeSkuInfo(CartItem itemModel) {
        ShoppingCartResp.GoodsBean goodsBean = CartItem.getGoodsBean(itemModel);
        // Opens the SKU picker with the item's current selection and quantity; the result comes
        // back through the listener.
        SkuSelectHelper.getInstance().showSkuDialog(getContext(), this, goodsBean.posId, "", goodsBean.goods_id,
                CartItem.getSelectSkuInfo(itemModel), goodsBean.quantity, new SkuSelectHelper.OnSkuChangeListener() {
                    @Override
                    public void onSuccess(ShoppingCartResp resp) {
                        LogUtils.d("CART_LOG", "sku变更弹窗的处理结果 success[" + resp + "]");
                        if (null != cartBottomHelper) {
                            // Leaves edit mode and resets the bar before the rows are replaced.
                            editChange(carEdit, false);
                            cartBottomHelper.reset();
                        }
                        // Replaces only the cart part of the list and keeps the recommendations
                        // after it.
                        wrapper.replaceCartData(resp);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        LogUtils.d("CART_LOG", "sku变更弹窗的处理异常[" + code + "," + msg + "]");
                    }
                });
    }

    //用于购物车优惠券的刷新和商品的状态变化
    public class ShoppingCartRefreshLoadWrapper extends RefreshLoadWrapper<IOffset, CartItem> {

        public ShoppingCartRefreshLoadWrapper(Context context, @NonNull View contentView, IView iPresenter, LifecycleProvider iLifecycle) {
            super(context, contentView, iPresenter, iLifecycle);
        }

        @Override
        public List<CartItem> getListByData(@NonNull IOffset data) {
            // Any page from either source counts as fresh data for the timeout check.
            refreshTime = System.currentTimeMillis();
            List<CartItem> result = null;
            if (data instanceof ShoppingCartResp) {
                ShoppingCartResp goods = (ShoppingCartResp) data;
                // On refresh the old rows are ignored; otherwise the transform gets them so new
                // rows continue from the existing list.
                result = CartDataTransform.transform(goods, isRefresh ? null : getData());
                // Only a refresh sets cartNum from goods.length; later pages leave it alone.
                if (isRefresh) cartNum = goods.length;
                addPosId(result);
            } else if (data instanceof Recommend) {
                Recommend recommend = (Recommend) data;
                ctx = recommend.ctx;
                if (isFirstLoadRecommend) {
                    //存在下拉刷新重新请求接口的可能 所以需要重置起始的index
                    recommendBeginIndex = 0;
                }
                // Example: a first page of 18 rows starts at index 0 and leaves the index at 18,
                // where the next page begins.
                result = CartDataTransform.transform(recommend, isRefresh ? null : getData(), recommendBeginIndex);
                recommendBeginIndex += result == null ? 0 : result.size();
                LogUtils.d("CART_LOG", "数据刷新,recommend 开始的部分[" + recommendBeginIndex + "," + result + "]");
                if (isFirstLoadRecommend) {
                    //一定要创建一个新的集合 直接引用result的话 后续数据变化时缓存数据会被修改
                    firstRecommendCache = new ArrayList<>();
                    firstRecommendCache.addAll(result);
                    // The offset after the first page, restored when the cache is reused.
                    recommendOffset = getPageOffset();
                    isFirstLoadRecommend = false;
                    LogUtils.d("CART_LOG", "recommend offset set[" + recommendOffset + "]");
                }
            }
            // A refresh that yields no rows becomes one empty-cart placeholder and sets cartNum to
            // 0.
            if (isRefresh && CollectionUtils.isEmpty(result)) {
                emptyCart = true;
                cartNum = 0;
                result = new ArrayList<>();
                result.add(CartDataTransform.getEmptyCartItem());
            } else {
                emptyCart = false;
            }
            return result;
        }

        @Override
        public void addData(List<CartItem> list) {
            //找出需要恢复选中状态的商品
            ArrayList<CartItem> checkedItems = null;
            // Restoring only runs when at least one preselected key set has entries.
            if (!CollectionUtils.isEmpty(checkedSkus) || !CollectionUtils.isEmpty(checkedSkusFromJuHePage)) {
                if (!CollectionUtils.isEmpty(list)) {
                    for (CartItem cartItem : list) {
                        // Only type-2001 rows with goods data can be restored, matched by
                        // generateGoodsKey against either set.
                        if (cartItem.type != 2001) continue;
                        if (!(cartItem.data instanceof ShoppingCartResp.GoodsBean)) continue;
                        ShoppingCartResp.GoodsBean goodsBean = (ShoppingCartResp.GoodsBean) cartItem.data;
                        String key = goodsBean.generateGoodsKey();
                        if (!checkedSkus.contains(key) && !checkedSkusFromJuHePage.contains(key)) continue;
                        if (null == checkedItems) checkedItems = new ArrayList<>();
                        checkedItems.add(cartItem);
                    }
                }
            }
            // Captured before super.addData and used afterwards to choose the refresh steps.
            boolean refresh = isRefresh;
            //刷新第一页时使用推荐第一页的缓存
            boolean loadRecommend = isRefresh && TextUtils.isEmpty(getPageOffset()) && useRecommendCache && !CollectionUtils.isEmpty(firstRecommendCache);

            if (loadRecommend) {
                if (null == list) list = new ArrayList<>();
                list.addAll(firstRecommendCache);
                // Paging resumes after the cached page, as if it had just been fetched.
                setPageOffset(recommendOffset);
                LogUtils.d("CART_LOG", "page offset change:[" + recommendOffset + "," + recommendBeginIndex + "]");

                //推荐没有下一页时 不用再继续从后台获取数据了
                if (TextUtils.isEmpty(recommendOffset)) currentSourceIndex++;
            }

            // The flag is spent here so ordinary pull-to-refresh does not reuse the cache.
            useRecommendCache = false;
            super.addData(list);
            showContentStatus(true, null);
            if (refresh) {
                // Title, badge and bar are refreshed only on a refresh, not when a later page is
                // appended.
                updateCartInfo();
                cartBottomHelper.reset();
            }

            int needCalculate = 0;
            if (!CollectionUtils.isEmpty(checkedItems) && null != wrapper) {
                //选中状态恢复并重新算价
                List<CartItem> datas = wrapper.getData();
                if (null == datas) datas = new ArrayList<>();
                for (CartItem keyItem : checkedItems) {
                    // Restored rows are checked without forcing a redraw, so rows already checked
                    // are left alone.
                    singleItemCheckedChange(datas, keyItem, true, false);
                }
                needCalculate = 1;
            }

            //计算所有item的选中状态
            if (null != cartBottomHelper) {
                // The select-all box is recomputed after every page, since new rows can change it.
                boolean allChecked = NotifyDataHelper.isAllChecked(getData());
                cartBottomHelper.changeAllButtonChecked(allChecked);
            }

            if (needCalculate == 1) {
                // Prices are requested only when something was restored; otherwise the checked set
                // did not change.
                calculatePrice();
            }
            checkTopTipVisibility();
            return;
        }

        /**
         * 用sku变更后返回的购物车数据替换列表中的购物车部分，保留推荐部分
         */
        public void replaceCartData(ShoppingCartResp skus) {
            LogUtils.d("CART_LOG", "====> 替换Sku数据入口方法[" + recommendOffset + "," + recommendBeginIndex + "," + firstRecommendCache + "," + getData() + "]");
            // Marked as a refresh so getListByData and addData treat the new rows as a full
            // replacement.
            isRefresh = true;
            useRecommendCache = false;//这个地方每次都应该是用最新的加载数据 缓存可能已经被修改
            List<CartItem> datas = getData();
            int size = datas.size();
            // The first type-1003 row marks where the cart part ends; -1 means there is none.
            int insertPos = -1;
            if (datas != null && !datas.isEmpty()) {
                for (int index = 0; index < size; index++) {
                    CartItem data = datas.get(index);
                    if (data.type != 1003) continue;
                    insertPos = index;
                    break;
                }
            }
            // The new rows, which also reset cartNum, emptyCart and refreshTime.
            List<CartItem> newItems = getListByData(skus);
            //保留推荐的部分
            if (insertPos != -1 && insertPos < getData().size()) {
                // A view over the old rows from the marker to the end, copied into sumItems before
                // addData replaces the list.
                List<CartItem> oldRecommends = datas.subList(insertPos, size);
                LogUtils.d("CART_LOG", "替换Sku数据[" + size + "," + insertPos + "," + recommendBeginIndex + ",," + getData() + "]");
                List<CartItem> sumItems = new ArrayList<>();
                sumItems.addAll(newItems);
                sumItems.addAll(oldRecommends);
                addData(sumItems);
                // The offset becomes the row count as a string, e.g. 25 rows give "25".
                setPageOffset(sumItems.size() + "");
            } else {
                LogUtils.d("CART_LOG", "替换整体数据，剔除推荐相关数据[" + size + "," + insertPos + ",," + getData() + "]");
                addData(newItems);
                setPageOffset(newItems.size() + "");
            }

            //在这个地方检查是否有需要选中的行为补偿
            String key = SkuSelectHelper.getInstance().getSelectedKey();
            String checkKey = SkuSelectHelper.getInstance().getCheckKey();
            boolean needCheck = false;
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(checkKey))
                needCheck = checkedMap.contains(checkKey);
            LogUtils.d("CART_LOG", "replace sku 行为补偿check数据,[" + needCheck + "," + checkKey + "," + key + "]");
            for (CartItem dataItem : getData()) {
                if (dataItem.isCartGoodsType()) {
                    String cartKey = buildCartKey(dataItem);
                    if (TextUtils.isEmpty(cartKey) || !checkedMap.contains(cartKey)) {
                        // A row whose key is not in checkedMap is checked only when it is the
                        // newly selected SKU and its old key was checked.
                        if (needCheck && cartKey.equals(key)) {
                            cartItemCheckChanged(dataItem, true, true);
                            checkedMap.remove(checkKey);
                        }
                    } else {
                        // Rows whose key is still in checkedMap get their check back.
                        cartItemCheckChanged(dataItem, true, true);
                        checkedMap.remove(checkKey);
                    }
                }

                // Only the cart part is scanned; the scan stops at the first type-1003 row.
                if (dataItem.type == 1003)
                    break;
            }
        }
    }

    //滚动到指定的商品
    private void scrollTo(ShoppingCartResp.GoodsBean goods) {
        // A null target, e.g. when no promotion was chosen, means no scroll.
        if (goods == null) return;
        int i = -1;
        boolean scrollEnable = false;
        for (CartItem item : wrapper.getData()) {
            i++;
            ShoppingCartResp.GoodsBean dataGoods = CartItem.getGoodsBean(item);
            // A row matches when goods id, mall id and sku id are all equal.
            if (dataGoods == null ||
                    !TextUtils.equals(goods.goods_id, dataGoods.goods_id) ||
                    goods.mall_id != dataGoods.mall_id ||
                    goods.sku_id != dataGoods.sku_id
                    ) continue;
            scrollEnable = true;
            break;
        }
        // The index is the row's position in the data list and is passed straight to the
        // RecyclerView.
        if (!scrollEnable || i < 0 || i >= wrapper.getData().size()) {
            return;
        }
        wrapper.getRecyclerView().smoothScrollToPosition(i);
    }

    //没有选中的商品时隐藏顶部提示
    private void checkTopTipVisibility() {
        // An empty or missing list always hides the hint.
        if (null == wrapper || CollectionUtils.isEmpty(wrapper.getData())) {
            txtTopHint.setVisibility(View.GONE);
            return;
        }
        boolean goodsCheck = false;
        for (CartItem item : wrapper.getData()) {
            if (item.type != 2001) continue;
            if (item.isChecked()) {
                goodsCheck = true;
                break;
            }
        }

        // The hint is only hidden here; showing it is left to the calculation result.
        if (!goodsCheck) txtTopHint.setVisibility(View.GONE);
    }

    //商品选中状态的key
    private String buildCartKey(CartItem item) {
        if (null == item) return "";
        ShoppingCartResp.GoodsBean goods = CartItem.getGoodsBean(item);
        // Same "mallId_goodsId_skuId" format as saveSkuCheckStatus, so both can look up
        // checkedMap.
        String cartKey = goods.mall_id + "_" + goods.goods_id + "_" + goods.sku_id;
        return cartKey;
    }

    public void singleItemCheckedChange(List<CartItem> datas, CartItem itemModel, boolean isChecked, boolean forceNotify) {
        if (null == wrapper || null == itemModel || CollectionUtils.isEmpty(datas)) return;
        int type = itemModel.type;
        // A type-1001 mall title row spreads its state to all of its type-2001 goods rows.
        if (type == 1001) {
            //店铺标题项 同步店铺下所有普通商品的选中状态
            ShoppingCartResp.CartMall mall = (ShoppingCartResp.CartMall) itemModel.data;
            // A mall id of 0 means no shop, so nothing is changed.
            if (mall == null || mall.mall_id == 0L) return;
            List<CartItem> correlativeItems = itemModel.getCorrelativeItems();
            if (CollectionUtils.isEmpty(correlativeItems)) return;
            for (CartItem goodsItem : correlativeItems) {
                if (goodsItem.type != 2001) continue;
                notifyItemChecked(datas, goodsItem, isChecked, false);
                saveSkuCheckStatus(goodsItem, isChecked);
            }
            itemModel.changeChecked(isChecked);
        } else if (type == 2001) {
            //普通商品项 同时更新所属店铺的选中状态
            CartItem mallItem = itemModel.getCorrelativeItem();
            if (mallItem == null) return;
            // Example: a shop with A and B; checking A while B is unchecked leaves the shop
            // unchecked, while checking B with A checked checks the shop.
            boolean mallChecked = isChecked;
            if (isChecked) {
                List<CartItem> correlativeItems = mallItem.getCorrelativeItems();
                if (CollectionUtils.isEmpty(correlativeItems)) return;
                for (CartItem goodsItem : correlativeItems) {
                    if (goodsItem.type != 2001 || itemModel.isSameGoods(goodsItem) || goodsItem.isChecked()) continue;
                    mallChecked = false;
                    break;
                }
                LogUtils.d("CART_LOG", "普通商品关联店铺的数据为[" + correlativeItems + "," + mallChecked + "," + mallItem + "]");
            }
            // forceNotify redraws the row even when its state is unchanged; otherwise only a real
            // change redraws.
            if (forceNotify) {
                notifyItemChecked(datas, itemModel, isChecked, true);
            } else if (itemModel.isChecked() != isChecked) {
                notifyItemChecked(datas, itemModel, isChecked, true);
            }
            LogUtils.d("CART_LOG", "商品卡项关联店铺更新[" + mallItem + "," + mallChecked + "]");
            // The shop row is updated without forcing, so it redraws only when its state actually
            // changes.
            notifyItemChecked(datas, mallItem, mallChecked, false);
            saveSkuCheckStatus(itemModel, isChecked);
        }
    }

    private void notifyItemChecked(List<CartItem> datas, CartItem itemModel, boolean isChecked, boolean forceNotify) {
        if (null == wrapper || null == wrapper.getUsedAdapter() || null == itemModel || CollectionUtils.isEmpty(datas)) return;
        // An unchanged state is skipped unless forceNotify is set.
        if (itemModel.isChecked() == isChecked && !forceNotify) {
            LogUtils.d("CART_LOG", "购物车卡项不触发更新,[" + itemModel.isChecked() + "," + isChecked + "," + forceNotify + "," + itemModel + "]");
            return;
        }
        itemModel.changeChecked(isChecked);
        // The position is the item's index in datas; it must be in the list for the redraw to
        // reach the right row.
        int index = datas.indexOf(itemModel);
        LogUtils.d("CART_LOG", "购物车卡项[" + index + "]更新,[" + itemModel.isChecked() + "," + isChecked + "," + forceNotify + "," + itemModel + "]");
        wrapper.getUsedAdapter().notifyItemChanged(index);
    }

    /**
     * Starts at 1 and keeps counting across all loads and refreshes, so positions keep growing.
     */
    int reportIndex = 1;

    /**
     * Goods rows of types 2001 to 2004 get "shopping_cart.1", "shopping_cart.2" and so on, in list
     * order.
     */
    private void addPosId(List<CartItem> addItems) {
        if (CollectionUtils.isEmpty(addItems)) return;
        for (CartItem modeItem : addItems) {
            ShoppingCartResp.GoodsBean itemData = CartItem.getGoodsBean(modeItem);
            if (null == itemData) continue;
            boolean validItemType = modeItem.type == 2001
                    || modeItem.type == 2002
                    || modeItem.type == 2003
                    || modeItem.type == 2004;
            if (!validItemType) continue;
            itemData.posId = "shopping_cart." + reportIndex++;
        }
    }


    /**
     * 购物车推荐区的适配器包装
     */
    private class FavAdapterWrapper implements RefreshLoadWrapper.AdapterWrapper {
        @Override
        public RecyclerView.Adapter wrap(RecyclerView.Adapter raw) {
            // Page name per card index, e.g. 3 gives "nav.1.全部.waterfall.3.icard".
            PageNameProvider provider = (index) -> String.format("nav.1.全部.waterfall.%s.icard", index);
            CartFavICardAdapter wrappedAdapter =
                    new CartFavICardAdapter(wrapper.getRecyclerView(), wrapper.getData(), "1009", ShoppingCarFragment.this, provider);
            RecyclerView.Adapter wrapAdapter = new ExpandAdapterWrapper(ShoppingCarFragment.this).wrap(raw);
            FavWrappableAdapter actualAdapter = new FavWrappableAdapter(ShoppingCarFragment.this, wrapAdapter);

            CartFavDataAdapter dataAdapter = new CartFavDataAdapter();
            // Chain: raw adapter, then the expand wrapper, then the fav wrapper as the inner
            // adapter of the ICard wrapper that is returned.
            ICardAdapterWrapper iCardAdapterWrapper = new ICardAdapterWrapper(wrappedAdapter, dataAdapter);
            iCardAdapterWrapper.setInnerAdapter(actualAdapter);
            return iCardAdapterWrapper;
        }
    }

    /**
     * Adds spacing and paints card backgrounds based on each child's tag, "cart_title" or
     * "cart_goods".
     */
    private static class CartDecoration extends StaggerGoodsDecoration {
        /**
         * 12 dp converted to pixels once, when the decoration is built.
         */
        private int cartTitleDividerHeight = DensityUtils.dp2px(12f);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Title rows get a fixed top gap that replaces whatever top offset the base decoration
            // gave.
            if (isCartTitle(view)) {
                outRect.top = cartTitleDividerHeight;
            }
        }

        /**
         * 根据标题、商品以及店铺最后一个商品设置不同的背景
         */
        @Override
        public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.onDraw(canvas, parent, state);
            int i;
            int childCount = parent.getChildCount();
            View current;
            // Only attached children are scanned, so "last in shop" is judged by the next visible
            // child.
            for (i = 0; i < childCount; i++) {
                current = parent.getChildAt(i);
                if (!isCartTitle(current) && !isCartGoods(current)) {
                    continue;
                }
                if (isCartTitle(current)) {
                    current.setBackground(parent.getResources().getDrawable(R.drawable.bg_cart_title));
                    continue;
                }
                // A goods row followed by a non-goods child is the last of its shop: it gets 12 dp
                // bottom padding and the last-row background.
                if (i < childCount - 1) {
                    View next = parent.getChildAt(i + 1);
                    if (isCartGoods(current) && !isCartGoods(next)) {
                        int pTop = current.getPaddingTop();
                        // Start, top and end padding are kept; only the bottom is changed.
                        current.setPadding(current.getPaddingStart(), pTop, current.getPaddingEnd(), DensityUtils.dp2px(12f));
                        current.setBackground(parent.getResources().getDrawable(R.drawable.bg_cart_goods_last));
                        continue;
                    }
                }
                if (isCartGoods(current)) {
                    current.setBackground(parent.getResources().getDrawable(R.drawable.bg_cart_goods));
                }
            }
        }

        private boolean isCartTitle(View view) {
            if (view == null) return false;
            // The tag is turned into a string first, so a null tag becomes "null" and matches
            // neither tag.
            return TextUtils.equals("cart_title", String.valueOf(view.getTag()));
        }

        private boolean isCartGoods(View view) {
            if (view == null) return false;
            return TextUtils.equals("cart_goods", String.valueOf(view.getTag()));
        }
    }
}
