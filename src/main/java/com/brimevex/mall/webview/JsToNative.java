/*
 * Connects JavaScript running in an MTWebView to native code. Page scripts call the
 * @JavascriptInterface methods with a JSON string and a callback name, and replies go back to the
 * web view through doCallback. gotoNative maps a page name to a router path. doAction finds an
 * ActionProcess by action name and runs it on the main thread. getData and putData read and write
 * values the page asks for. Processors sit in a static map shared by every instance, and each
 * instance can shadow entries with its own. Ad requests go through adAction, and some of their
 * results arrive later through SDK listeners or EventBus events.
 */
package com.brimevex.mall.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.PermissionChecker;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iclicash.advlib.__remote__.ui.incite.common.IRequestReward;
import com.iclicash.advlib.ui.front.ADBrowser;
import com.inno.innosdk.pb.InnoMain;
import com.manager.ChannelTagManager;
import com.manager.FeatureManager;
import com.solrato.base.utils.CollectionUtils;
import com.solrato.base.utils.NotificationSettingsHelper;
import com.solrato.base.utils.SpUtils;
import com.solrato.middle.libs.cpc.CpcAdManager;
import com.solrato.protocol.location.LocationVO;
import com.brimevex.mall.app.MainApp;
import com.brimevex.mall.business.home.view.MTWebView;
import com.brimevex.mall.business.my.helper.LoadAddressHelper;
import com.brimevex.mall.entity.webview.AdActionEntity;
import com.brimevex.mall.entity.webview.DebugLogEntity;
import com.brimevex.mall.entity.webview.DoActionEntity;
import com.brimevex.mall.entity.webview.GetDataEntity;
import com.brimevex.mall.entity.webview.GotoNativeEntity;
import com.brimevex.mall.entity.webview.ShopEntity;
import com.brimevex.mall.entity.webview.TokenEntity;
import com.brimevex.mall.helper.DeviceHelper;
import com.brimevex.mall.helper.EventBusHelper;
import com.brimevex.mall.scheme.PageRouter;
import com.brimevex.mall.im.activity.ChatJumpMiddleWare;
import com.brimevex.mall.model.CommonModel;
import com.brimevex.mall.model.LoginAndRefreshTokenModel;
import com.brimevex.mall.utils.ActivityStackUtils;
import com.brimevex.mall.utils.AppVersionUtils;
import com.brimevex.mall.utils.ChannelUtils;
import com.brimevex.mall.utils.DeviceInfoUtils;
import com.brimevex.mall.utils.JsonUtils;
import com.brimevex.mall.utils.LogUtils;
import com.brimevex.mall.utils.PermissionUtils;
import com.brimevex.mall.utils.ReportDataUtils;
import com.brimevex.mall.utils.StatusBarUtils;
import com.brimevex.mall.utils.ToastUtils;
import com.brimevex.mall.utils.cpc.CpcCompatUtils;
import com.brimevex.mall.webview.bean.AdActionJsEntity;
import com.brimevex.mall.webview.process.action.ActionProcess;
import com.brimevex.mall.webview.process.action.AddCalendarEventProcessor;
import com.brimevex.mall.webview.process.action.AddSearchWordActionProcessor;
import com.brimevex.mall.webview.process.action.AddShoppingCartActionProcessor;
import com.brimevex.mall.webview.process.action.AddTitleBtnActionProcessor;
import com.brimevex.mall.webview.process.action.AddressSelectActionProcessor;
import com.brimevex.mall.webview.process.action.AkSkProcess;
import com.brimevex.mall.webview.process.action.AliPayActionProcessor;
import com.brimevex.mall.webview.process.action.BackActionProcessor;
import com.brimevex.mall.webview.process.action.BaseActionProcess;
import com.brimevex.mall.webview.process.action.BindActionProcessor;
import com.brimevex.mall.webview.process.action.BindWxActionProcessor;
import com.brimevex.mall.webview.process.action.CancelAccountProcessor;
import com.brimevex.mall.webview.process.action.ChangeClipBoardProcessor;
import com.brimevex.mall.webview.process.action.ChangeModelStyleProcess;
import com.brimevex.mall.webview.process.action.ChangeTitleActionProcessor;
import com.brimevex.mall.webview.process.action.ChangeTitleAlphaProcess;
import com.brimevex.mall.webview.process.action.ChangeTitleViewActionProcessor;
import com.brimevex.mall.webview.process.action.ChangeWebViewSizeProcess;
import com.brimevex.mall.webview.process.action.CloseModelActionProcessor;
import com.brimevex.mall.webview.process.action.CloseRefPageProcess;
import com.brimevex.mall.webview.process.action.CommonReportActionProcessor;
import com.brimevex.mall.webview.process.action.CopyActionProcessor;
import com.brimevex.mall.webview.process.action.CpcAdVideoListener;
import com.brimevex.mall.webview.process.action.DeleteOrderActionProcessor;
import com.brimevex.mall.webview.process.action.FeatureNeedRefreshActionProcessor;
import com.brimevex.mall.webview.process.action.GetClipBoardProcessor;
import com.brimevex.mall.webview.process.action.GetRequestDataProcess;
import com.brimevex.mall.webview.process.action.GetStepCountProcessor;
import com.brimevex.mall.webview.process.action.GoToSystemSettingProcessor;
import com.brimevex.mall.webview.process.action.GoodsCancelCollectProcessor;
import com.brimevex.mall.webview.process.action.GoodsCollectProcessor;
import com.brimevex.mall.webview.process.action.KeyBoardProcess;
import com.brimevex.mall.webview.process.action.LogOutProcessor;
import com.brimevex.mall.webview.process.action.LoginActionProcessor;
import com.brimevex.mall.webview.process.action.OpenMiniProgram;
import com.brimevex.mall.webview.process.action.OpenOuterSchemeProcessor;
import com.brimevex.mall.webview.process.action.OpenSchemaActionProcessor;
import com.brimevex.mall.webview.process.action.OpenThirdAppProcess;
import com.brimevex.mall.webview.process.action.PageNeedRefreshActionProcess;
import com.brimevex.mall.webview.process.action.PhotoSelectActionProcessor;
import com.brimevex.mall.webview.process.action.PlaySoundProcessor;
import com.brimevex.mall.webview.process.action.PlayVideoProcessor;
import com.brimevex.mall.webview.process.action.QQPayActionProcessor;
import com.brimevex.mall.webview.process.action.RecordVideoProcessor;
import com.brimevex.mall.webview.process.action.RefreshCartActionProcessor;
import com.brimevex.mall.webview.process.action.RefreshCompleteProcessor;
import com.brimevex.mall.webview.process.action.RefreshDisableProcessor;
import com.brimevex.mall.webview.process.action.RefreshEnableProcessor;
import com.brimevex.mall.webview.process.action.RemoveTitleBtnActionProcessor;
import com.brimevex.mall.webview.process.action.ReviewAppProcess;
import com.brimevex.mall.webview.process.action.SavePicToAlbumProcessor;
import com.brimevex.mall.webview.process.action.SeckillRemindProcessor;
import com.brimevex.mall.webview.process.action.SelectAllContactsProcessor;
import com.brimevex.mall.webview.process.action.SelectSingleContactProcessor;
import com.brimevex.mall.webview.process.action.SetPageActionProcessor;
import com.brimevex.mall.webview.process.action.SetShareDataProcessor;
import com.brimevex.mall.webview.process.action.SetTitleModelStateProcess;
import com.brimevex.mall.webview.process.action.ShakePhoneActionProcessor;
import com.brimevex.mall.webview.process.action.ShareActionProcessor;
import com.brimevex.mall.webview.process.action.ShowRewardMsgActionProcessor;
import com.brimevex.mall.webview.process.action.SnapshotProcess;
import com.brimevex.mall.webview.process.action.TokenExpiredActionProcessor;
import com.brimevex.mall.webview.process.action.UnBindActionProcessor;
import com.brimevex.mall.webview.process.action.UpdateOrderActionProcessor;
import com.brimevex.mall.webview.process.action.UpgradeActionProcess;
import com.brimevex.mall.webview.process.action.UserInfoUpdateActionProcessor;
import com.brimevex.mall.webview.process.action.WxPayActionProcessor;
import com.report.DataTracker;
import com.report.ExpIdsManager;
import com.report.PageInfo;
import com.tujin.location.LocationManager;
import com.github.sola.libs.basic.exception.ExceptionReporter;
import com.github.sola.libs.basic.debug.DebugLogger;
import com.github.sola.libs.basic.net.error.NetError;
import com.github.sola.libs.utils.JsonUtil;
import com.github.sola.libs.utils.stack.ActivityStackManager;

import io.reactivex.functions.Action;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * page：
 * mallPage，商城店铺（data：mallId）
 * goodsDetail，商品详情（data：skuId、goodsId）
 * contactMall，联系商城（data：mallId）
 * buyAgain，再次购买（data：goodsId）
 * reviewOrder，对商品进行评价（data{orderId,goodsId,type}）
 * live，直播（data{id:直播id}）
 * <p>
 * dataType:
 * location，位置信息（return：lat:纬度、lon:经度、time：获取位置时间戳创建为秒级）
 * credential，用户信息(return：uid-h、device_id、tk、token：)
 * appInfo，app基本信息 (return: platform:平台名，系统，systemVersion:系统版本， appVersion:app版本号， channel:app渠道号）
 * permission，app权限（return：分别对应相应权限的code：
 * 1.通知权限；2.定位权限；3.相机权限；.4 相册权限；5. 日历权限；6.通讯录权限；7.录音权限; 8.读取电话状态权限）
 * getServerTime, 服务器时间
 * titleModelState，标题模式状态
 * titleAlpha，标题透明度
 * modelStyle，样式
 */
public class JsToNative {

    private static final String TAG = "JsToNative";
    private final static boolean debug = false;

    /**
     * Length limit used by putData. A key or value of 2000 characters or more is still stored, but
     * it is also reported.
     */
    private static final int maxLength = 2000;

    /**
     * Static handler bound to the main looper. WebView invokes bridge methods on a background
     * thread, so UI work and WebView calls are posted through this handler instead of run in
     * place.
     */
    private static Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Real context of the web view, taken once in the constructor. gotoNative and doAction return
     * early when it is null.
     */
    private Context mContext;
    /**
     * Receives every reply through doCallback and is passed to each action processor on every
     * call.
     */
    private MTWebView mtWebView;
    /**
     * Maps an action name to its processor. It is filled once in the static initializer and shared
     * by every bridge instance, so the web view is passed to process on each call rather than kept
     * here.
     */
    private static ArrayMap<String, ActionProcess> actionProcessors = new ArrayMap<>();
    /**
     * Per-instance processors, created lazily by registerProcessor. They are looked up before the
     * shared map, so an entry here overrides a shared processor with the same action while this
     * bridge lives.
     */
    private ArrayMap<String, ActionProcess> tempActionProcessors;

    //列出所有需要注册的 ActionProcessor
    static {
        // Builds one instance of each processor. Each is keyed by whatever its action() returns,
        // so if two processors reported the same action, the later put would silently replace the
        // earlier one.
        UpgradeActionProcess upgradeProcess = new UpgradeActionProcess();
        PageNeedRefreshActionProcess pageNeedRefreshProcess = new PageNeedRefreshActionProcess();//标记页面需要刷新页面
        ReviewAppProcess reviewAppProcess = new ReviewAppProcess();//app 评价
        CancelAccountProcessor cancelAccountProcessor = new CancelAccountProcessor();//注销账号
        LoginActionProcessor loginActionProcessor = new LoginActionProcessor();//页面登录
        CopyActionProcessor copyActionProcessor = new CopyActionProcessor();//复制
        QQPayActionProcessor qqPayActionProcessor = new QQPayActionProcessor();//QQ支付
        AddressSelectActionProcessor addressSelectActionProcessor = new AddressSelectActionProcessor();//选择地址
        DeleteOrderActionProcessor deleteOrderActionProcessor = new DeleteOrderActionProcessor();//删除订单
        UpdateOrderActionProcessor updateOrderActionProcessor = new UpdateOrderActionProcessor();//更新订单
        BackActionProcessor backActionProcessor = new BackActionProcessor();//返回按钮
        UserInfoUpdateActionProcessor userInfoUpdateActionProcessor = new UserInfoUpdateActionProcessor();
        PhotoSelectActionProcessor photoSelectActionProcessor = new PhotoSelectActionProcessor();//图片选择
        OpenSchemaActionProcessor openSchemaActionProcessor = new OpenSchemaActionProcessor();//打开scheme页面
        ShowRewardMsgActionProcessor showRewardMsgActionProcessor = new ShowRewardMsgActionProcessor();//显示奖励消息
        ShareActionProcessor shareActionProcessor = new ShareActionProcessor();//分享
        WxPayActionProcessor wxPayActionProcessor = new WxPayActionProcessor();//微信支付
        TokenExpiredActionProcessor tokenExpiredActionProcessor = new TokenExpiredActionProcessor();//token 过期
        BindActionProcessor bindActionProcessor = new BindActionProcessor();
        UnBindActionProcessor unBindActionProcessor = new UnBindActionProcessor();//解绑
        SetShareDataProcessor setShareDataProcessor = new SetShareDataProcessor();//设置分享数据
        CloseModelActionProcessor closeModelActionProcessor = new CloseModelActionProcessor();
        AliPayActionProcessor aliPayActionProcessor = new AliPayActionProcessor();//支付宝支付
        ShakePhoneActionProcessor shakePhoneActionProcessor = new ShakePhoneActionProcessor();//摇一摇
        AddShoppingCartActionProcessor addShoppingCartActionProcessor = new AddShoppingCartActionProcessor();//添加购物车
        ChangeTitleViewActionProcessor changeTitleViewActionProcessor = new ChangeTitleViewActionProcessor();//改变标题
        AddTitleBtnActionProcessor addTitleBtnActionProcessor = new AddTitleBtnActionProcessor();//添加标题按钮
        SeckillRemindProcessor seckillRemindProcessor = new SeckillRemindProcessor();//秒杀提醒
        GoToSystemSettingProcessor goToSystemSettingProcessor = new GoToSystemSettingProcessor();//跳转系统设置
        SelectSingleContactProcessor selectSingleContactProcessor = new SelectSingleContactProcessor();//选中单个联系人
        SelectAllContactsProcessor selectAllContactsProcessor = new SelectAllContactsProcessor();//选择全部联系人
        ChangeTitleActionProcessor changeTitleActionProcessor = new ChangeTitleActionProcessor();//改变标题
        RefreshCartActionProcessor refreshCartActionProcessor = new RefreshCartActionProcessor();//刷新购物车
        CloseRefPageProcess closeRefPageProcess = new CloseRefPageProcess();
        AddCalendarEventProcessor addCalendarEventProcessor = new AddCalendarEventProcessor();//添加到日历
        CommonReportActionProcessor commonReportActionProcessor = new CommonReportActionProcessor();//公共上报数据
        SetPageActionProcessor setPageActionProcessor = new SetPageActionProcessor();//设置页面
        RecordVideoProcessor recordVideoProcessor = new RecordVideoProcessor();
        PlayVideoProcessor playVideoProcessor = new PlayVideoProcessor();//播放视频事件
        PlaySoundProcessor playSoundProcessor = new PlaySoundProcessor();//播放声音
        FeatureNeedRefreshActionProcessor featureNeedRefreshActionProcessor = new FeatureNeedRefreshActionProcessor();//功能相关需要刷新的页面
        AddSearchWordActionProcessor addSearchWordActionProcessor = new AddSearchWordActionProcessor();//收索关键字
        GetStepCountProcessor getStepCountProcessor = new GetStepCountProcessor();
        OpenThirdAppProcess openThirdAppProcess = new OpenThirdAppProcess();//跳转第三方
        SavePicToAlbumProcessor savePicToAlbumProcessor = new SavePicToAlbumProcessor();//保存图片
        RefreshCompleteProcessor refreshCompleteProcessor = new RefreshCompleteProcessor();//刷新完成
        RefreshDisableProcessor refreshDisableProcessor = new RefreshDisableProcessor();//刷新禁用
        RefreshEnableProcessor refreshEnableProcessor = new RefreshEnableProcessor();//刷新 启用
        ChangeWebViewSizeProcess changeWebViewSizeProcess = new ChangeWebViewSizeProcess();//改变webview 大小
        KeyBoardProcess keyBoardProcess = new KeyBoardProcess();//键盘 相关处理
        ChangeModelStyleProcess changeModelStyleProcess = new ChangeModelStyleProcess();// 改变模式样式
        ChangeTitleAlphaProcess changeTitleAlphaProcess = new ChangeTitleAlphaProcess();//改变标题透明度
        SetTitleModelStateProcess setTitleModelStateProcess = new SetTitleModelStateProcess();//设置标题 透明模式
        OpenMiniProgram openMiniProgram = new OpenMiniProgram();
        RemoveTitleBtnActionProcessor removeTitleBtnActionProcessor = new RemoveTitleBtnActionProcessor();
        SnapshotProcess snapshotProcess = new SnapshotProcess();//网页截屏
        BindWxActionProcessor bindWxActionProcessor = new BindWxActionProcessor();//绑定微信
        AkSkProcess akSkProcess = new AkSkProcess();
        GetRequestDataProcess getRequestDataProcess = new GetRequestDataProcess();
        LogOutProcessor logOutProcessor = new LogOutProcessor();
        GetClipBoardProcessor getClipBoardProcessor = new GetClipBoardProcessor();
        ChangeClipBoardProcessor changeClipBoardProcessor = new ChangeClipBoardProcessor();
        GoodsCollectProcessor goodsCollectProcessor = new GoodsCollectProcessor();
        GoodsCancelCollectProcessor goodsCancelCollectProcessor = new GoodsCancelCollectProcessor();
        OpenOuterSchemeProcessor openOuterSchemeProcessor = new OpenOuterSchemeProcessor();
        // The order of these puts does not affect lookup, because only the action keys matter. A
        // processor created above but never put here would be unreachable from doAction.
        actionProcessors.put(logOutProcessor.action(), logOutProcessor);
        actionProcessors.put(getRequestDataProcess.action(), getRequestDataProcess);
        actionProcessors.put(snapshotProcess.action(),snapshotProcess);
        actionProcessors.put(removeTitleBtnActionProcessor.action(),removeTitleBtnActionProcessor);
        actionProcessors.put(setTitleModelStateProcess.action(),setTitleModelStateProcess);
        actionProcessors.put(changeTitleAlphaProcess.action(),changeTitleAlphaProcess);
        actionProcessors.put(changeModelStyleProcess.action(),changeModelStyleProcess);
        actionProcessors.put(keyBoardProcess.action(),keyBoardProcess);
        actionProcessors.put(changeWebViewSizeProcess.action(),changeWebViewSizeProcess);
        actionProcessors.put(refreshEnableProcessor.action(),refreshEnableProcessor);
        actionProcessors.put(refreshDisableProcessor.action(),refreshDisableProcessor);
        actionProcessors.put(refreshCompleteProcessor.action(),refreshCompleteProcessor);
        actionProcessors.put(getStepCountProcessor.action(),getStepCountProcessor);
        actionProcessors.put(savePicToAlbumProcessor.action(),savePicToAlbumProcessor);
        actionProcessors.put(openThirdAppProcess.action(),openThirdAppProcess);
        actionProcessors.put(addSearchWordActionProcessor.action(),addSearchWordActionProcessor);
        actionProcessors.put(playSoundProcessor.action(),playSoundProcessor);
        actionProcessors.put(recordVideoProcessor.action(),recordVideoProcessor);
        actionProcessors.put(playVideoProcessor.action(),playVideoProcessor);
        actionProcessors.put(setPageActionProcessor.action(),setPageActionProcessor);
        actionProcessors.put(commonReportActionProcessor.action(),commonReportActionProcessor);
        actionProcessors.put(closeRefPageProcess.action(),closeRefPageProcess);
        actionProcessors.put(unBindActionProcessor.action(),unBindActionProcessor);
        actionProcessors.put(bindActionProcessor.action(),bindActionProcessor);
        actionProcessors.put(tokenExpiredActionProcessor.action(),tokenExpiredActionProcessor);
        actionProcessors.put(wxPayActionProcessor.action(),wxPayActionProcessor);
        actionProcessors.put(shareActionProcessor.action(),shareActionProcessor);
        actionProcessors.put(showRewardMsgActionProcessor.action(),showRewardMsgActionProcessor);
        actionProcessors.put(openSchemaActionProcessor.action(),openSchemaActionProcessor);
        actionProcessors.put(photoSelectActionProcessor.action(),photoSelectActionProcessor);
        actionProcessors.put(userInfoUpdateActionProcessor.action(),userInfoUpdateActionProcessor);
        actionProcessors.put(backActionProcessor.action(),backActionProcessor);
        actionProcessors.put(updateOrderActionProcessor.action(),updateOrderActionProcessor);
        actionProcessors.put(deleteOrderActionProcessor.action(),deleteOrderActionProcessor);
        actionProcessors.put(addressSelectActionProcessor.action(),addressSelectActionProcessor);
        actionProcessors.put(qqPayActionProcessor.action(),qqPayActionProcessor);
        actionProcessors.put(copyActionProcessor.action(),copyActionProcessor);
        actionProcessors.put(loginActionProcessor.action(),loginActionProcessor);
        actionProcessors.put(reviewAppProcess.action(),reviewAppProcess);
        actionProcessors.put(cancelAccountProcessor.action(),cancelAccountProcessor);
        actionProcessors.put(upgradeProcess.action(),upgradeProcess);
        actionProcessors.put(pageNeedRefreshProcess.action(),pageNeedRefreshProcess);
        actionProcessors.put(setShareDataProcessor.action(),setShareDataProcessor);
        actionProcessors.put(closeModelActionProcessor.action(),closeModelActionProcessor);
        actionProcessors.put(aliPayActionProcessor.action(),aliPayActionProcessor);
        actionProcessors.put(shakePhoneActionProcessor.action(),shakePhoneActionProcessor);
        actionProcessors.put(addShoppingCartActionProcessor.action(),addShoppingCartActionProcessor);
        actionProcessors.put(changeTitleViewActionProcessor.action(),changeTitleViewActionProcessor);
        actionProcessors.put(addTitleBtnActionProcessor.action(),addTitleBtnActionProcessor);
        actionProcessors.put(seckillRemindProcessor.action(),seckillRemindProcessor);
        actionProcessors.put(goToSystemSettingProcessor.action(),goToSystemSettingProcessor);
        actionProcessors.put(selectSingleContactProcessor.action(),selectSingleContactProcessor);
        actionProcessors.put(selectAllContactsProcessor.action(),selectAllContactsProcessor);
        actionProcessors.put(changeTitleActionProcessor.action(),changeTitleActionProcessor);
        actionProcessors.put(refreshCartActionProcessor.action(),refreshCartActionProcessor);
        actionProcessors.put(addCalendarEventProcessor.action(),addCalendarEventProcessor);
        actionProcessors.put(featureNeedRefreshActionProcessor.action(),featureNeedRefreshActionProcessor);
        actionProcessors.put(openMiniProgram.action(),openMiniProgram);
        actionProcessors.put(akSkProcess.action(), akSkProcess);
        actionProcessors.put(bindWxActionProcessor.action(), bindWxActionProcessor);
        actionProcessors.put(getClipBoardProcessor.action(), getClipBoardProcessor);
        actionProcessors.put(changeClipBoardProcessor.action(), changeClipBoardProcessor);
        actionProcessors.put(goodsCollectProcessor.action(), goodsCollectProcessor);
        actionProcessors.put(goodsCancelCollectProcessor.action(), goodsCancelCollectProcessor);
        actionProcessors.put(openOuterSchemeProcessor.action(), openOuterSchemeProcessor);
    }

    /**
     * Shared Gson used by gotoNative, doAction and getData to parse request JSON. Malformed input
     * throws, and each caller turns that into a toast.
     */
    private Gson gson = new Gson();

    /**
     * Reads the real context once, so this bridge stays tied to the context the view had at
     * creation.
     */
    public JsToNative(MTWebView webView) {
        this.mContext = webView.getRealContext();
        this.mtWebView = webView;
    }

    /**
     * A null processor is ignored. Registering a second processor with the same action replaces
     * the first in the per-instance map.
     */
    public void registerProcessor(ActionProcess process) {
        if (process == null)
            return;
        if(tempActionProcessors == null){
            tempActionProcessors = new ArrayMap<>();
        }

        tempActionProcessors.put(process.action(), process);
    }

    /**
     * Removes only a per-instance override. The shared static processor for that action, if any,
     * is found again by getActionProcessor afterwards.
     */
    public void unRegisterProcessor(String action) {
        if(!TextUtils.isEmpty(action)
                && this.tempActionProcessors != null){
            this.tempActionProcessors.remove(action);
        }
    }

    /**
     * Opens a native page named by the JSON field page. Its field data carries the page
     * parameters, and the ref_* fields build the referrer PageInfo. jsCallback is never used, so
     * the page gets no reply.
     */
    @JavascriptInterface
    public void gotoNative(String data, String jsCallback) {

        if (this.mContext == null) {
            return;
        }

        GotoNativeEntity entity;
        try {
            // Malformed JSON ends the call with a parameter-error toast.
            entity = gson.fromJson(data, GotoNativeEntity.class);
        } catch (Exception e) {
            e.getStackTrace();
            ToastUtils.show("参数错误");
            return;
        }

        String page = entity.page;
        // A missing or empty page name gets the same toast as malformed JSON.
        if (TextUtils.isEmpty(page)) {
            ToastUtils.show("参数错误");
            return;
        }

        // Referrer name, id and key parameter are bundled for the router. The ref_pos_id and
        // ref_tdata fields travel separately.
        PageInfo pageInfo = new PageInfo(entity.ref_page_name, entity.ref_page_id, entity.ref_key_param);
        String refPosId = entity.ref_pos_id;
        String refTData = entity.ref_tdata;
        Map<String, String> paramMap = entity.data;
        // Missing data becomes an empty map so the lookups below still run. A missing key then
        // turns into the text "null" through String.valueOf; for example, goodsDetail without
        // skuId sends skuId="null".
        if(paramMap == null){
            paramMap = Collections.emptyMap();
        }

        // Copies the caller's parameters so page-specific keys can be added or overwritten without
        // changing the parsed map. Every original key is still forwarded to the target page.
        Map<String, String> newData = new ArrayMap<>();
        newData.putAll(paramMap);
        String pageUrl = null;

        switch (page) {
            case "goodsDetail":
                pageUrl = "goods";

                // The target expects id, so goodsId is copied into it. The original goodsId key
                // also stays in newData.
                newData.put("id", String.valueOf(paramMap.get("goodsId")));
                newData.put("skuId", String.valueOf(paramMap.get("skuId")));
                break;
            case "mallPage":
                pageUrl = "malls";
                newData.put("id", String.valueOf(paramMap.get("mallId")));
                // Marks the shop page as opened from a web page. It is added as text because
                // newData holds only strings.
                newData.put("isFromWebShop", "true");

                break;
            case "contactMall"://联系商家
                // Re-parses the whole raw request, not just its data map, into a ShopEntity. The
                // chat parameters are built from that entity.
                ShopEntity shopEntity = JsonUtils.fromJson(data, ShopEntity.class);
                if(shopEntity == null || shopEntity.getData() == null){
                    ToastUtils.show("参数错误");
                    return;
                }
                pageUrl = "chat_shop";
                HashMap<String, String> params = ChatJumpMiddleWare.ChatParamBuilder.getInstance()
                        .withEntity(shopEntity)
                        .build();
                // Chat parameters are merged in only when the builder returns some. An empty
                // result still routes to chat_shop with only the original keys.
                if(!CollectionUtils.isEmpty(params)){
                    newData.putAll(params);
                }
                break;
            case "buyAgain":
                pageUrl = "goods";
                newData.put("id", String.valueOf(paramMap.get("goodsId")));
                break;
            case "reviewOrder":
                pageUrl = "goods_assess";
                newData.put("id", String.valueOf(paramMap.get("orderId")));
                newData.put("goods_Id", String.valueOf(paramMap.get("goodsId")));
                // Concatenation turns a missing type into the string "null", the same as
                // String.valueOf does for the other keys.
                newData.put("append", paramMap.get("type") + "");
                break;

            case "main"://首页
                // Opens the home tab directly through ARouter with page index 0. pageUrl stays
                // null, so the check below returns before PageRouter runs.
                ARouter.getInstance().build("/main/main")
                        .withInt("pageIndex", 0)
                        .navigation();
                break;
            case "live":
                pageUrl = "live";
                newData.put("id", String.valueOf(paramMap.get("id")));
                break;
            // Unknown page names return silently, unlike the toast shown for a missing name.
            default:
                return;
        }

        if (TextUtils.isEmpty(pageUrl)) {
            return;
        }

        // All routed pages share this builder chain, so referrer data and the merged parameters
        // reach every target the same way, using the bridge's stored context.
        PageRouter.build(pageUrl)
                .withRefPage(pageInfo)
                .withRefPosId(refPosId)
                .withRefTData(refTData)
                .withParams(newData)
                .navigate(mContext);

    }


    //通过action查找处理器
    private ActionProcess getActionProcessor(String action){
        // Instance overrides win over the shared map. The result is null when neither map has the
        // action.
        if(this.tempActionProcessors != null){
            ActionProcess process = tempActionProcessors.get(action);
            if(process != null){
                return process;
            }
        }

        return actionProcessors.get(action);
    }

    /**
     * Runs a native action. data is JSON with action and data fields. callback is handed unchanged
     * to the processor, which decides whether and how to reply.
     */
    @JavascriptInterface
    public void doAction(String data, String callback) {

        LogUtils.d("doAction","data:"+data + ",callback:" +callback);

        // Without a context nothing is parsed, and the page gets no reply.
        if (this.mContext == null) {
            return;
        }

        DoActionEntity doActionEntity;
        try {
            doActionEntity = gson.fromJson(data, DoActionEntity.class);
        } catch (Exception e) {
            ToastUtils.show("参数错误");
            return;
        }

        // Gson returns null instead of throwing for empty input, so that case needs its own check.
        if (doActionEntity == null)
            return;

        String action = doActionEntity.getAction();
        if (TextUtils.isEmpty(action))
            return;

        // Action data may be null and is passed as is. Each processor handles its own missing
        // fields.
        final Map<String, Object> actionData = doActionEntity.getData();

        final ActionProcess actionProcess = getActionProcessor(action);

        if (actionProcess != null) {
            try {

                // Processors touch views and the WebView, so they run on the main thread. This
                // call only queues the work and returns, so the script's call finishes before the
                // processor runs.
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        actionProcess.process(mtWebView, actionData, callback);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // An unknown action is only logged. The page gets no callback and must not wait for
            // one.
            LogUtils.d(TAG, action + "找不到处理器");
            return;
        }

    }

    /**
     * Answers a read request. dataType chooses the value, and for permission the number extra.type
     * chooses which permission. Most branches reply once at the end. The location branch may reply
     * later from its own callbacks instead.
     */
    @JavascriptInterface
    public void getData(String data, String callback) {

        GetDataEntity getDataEntity;

        try {
            getDataEntity = gson.fromJson(data, GetDataEntity.class);
        } catch (Exception e) {
            ToastUtils.show("参数错误");
            return;
        }

        String dataType = getDataEntity.getDataType();
        if (TextUtils.isEmpty(dataType)) {
            ToastUtils.show("参数缺少");
            return;
        }

        // The default result is a map whose result key the simple branches fill. The location,
        // credential, appInfo, permission, getServerTime and address branches replace it with
        // their own object.
        Object result = new ArrayMap<String, Object>();
        // Set when the reply will come from an asynchronous callback. It suppresses the
        // synchronous reply at the end.
        boolean isAsync = false;
        switch (dataType) {
            case "titleModelState":
                ((Map<String, Object>) result).put("result", mtWebView.getModelState());
                break;
            case "titleAlpha":
                ((Map<String, Object>) result).put("result", mtWebView.getTitleAlpha());
                break;
            case "modelStyle":
                ((Map<String, Object>) result).put("result", mtWebView.getModelStyle());
                break;
            case "location":
                // Takes the cached location first. A new fix is requested only when this one is
                // missing or unusable.
                LocationVO location = LocationManager.getInstance().getLocation();

                result = new ArrayMap<String, Object>();
                // Latitude, longitude and time come from the cached fix. time is divided by 1000
                // to give the seconds the class comment promises. city is added only when the POI
                // map has a non-empty city entry.
                if (location != null) {
                    ((ArrayMap) result).put("lat", location.getLatitude());
                    ((ArrayMap) result).put("lon", location.getLongitude());
                    ((ArrayMap) result).put("time", location.getTime() / 1000);

                    Map<String, String> map = location.getPoi();
                    if (map != null && !map.isEmpty()) {
                        String city = map.get("city");
                        if (!TextUtils.isEmpty(city)) {
                            ((ArrayMap) result).put("city", city);
                        }
                    }

                }
                // Requests a new location when none is cached or when either coordinate is exactly
                // 0. The reply then comes from the request's callbacks, and the synchronous reply
                // is skipped.
                if (location == null || location.getLatitude() == 0 || location.getLongitude() == 0) {
                    // 没有可用的位置时重新定位，结果异步回调
                    isAsync = true;
                    // Reuses the map already built, so a cached city survives into the
                    // asynchronous reply. A new fix overwrites lat, lon and time only when one
                    // arrives.
                    final ArrayMap<String, Object> locationData = (ArrayMap) result;
                    LocationManager.getInstance().requestLocation(mtWebView.getRealContext(),
                            new Consumer<LocationVO>() {
                                @Override
                                public void accept(LocationVO location) {
                                    // A null fix still replies, with whatever the map already
                                    // held, which may be an empty map.
                                    if (location != null) {
                                        locationData.put("lat", location.getLatitude());
                                        locationData.put("lon", location.getLongitude());
                                        locationData.put("time", location.getTime() / 1000);
                                    }
                                    doCallback(callback, locationData);
                                }
                            }, new Action() {
                                // This Action and the NetError consumer both reply with an empty
                                // string. doCallback forwards it, because it drops only null data.
                                @Override
                                public void run() throws Exception {
                                    doCallback(callback, "");
                                }
                            }, new Consumer<NetError>() {
                                @Override
                                public void accept(NetError netError) {
                                    doCallback(callback, "");
                                }
                            }, "");

                }
                break;
            case "credential":
                // Collects identity and device fields into one TokenEntity. The entity itself
                // becomes the reply object.
                LoginAndRefreshTokenModel loginAndRefreshTokenModel = LoginAndRefreshTokenModel.getInstance();
                TokenEntity tokenEntity = new TokenEntity();
                // uid_h is set only when a login entity exists, and token only when it is
                // non-empty. A signed-out user gets both fields unset.
                if (loginAndRefreshTokenModel.getLoginAndRefreshTokenEntity() != null) {
                    tokenEntity.setUid_h(loginAndRefreshTokenModel.getLoginAndRefreshTokenEntity().getUid_h());
                }
                tokenEntity.setDevice_id(DeviceHelper.getInstance().getDeviceId());
                tokenEntity.setOpenid(SpUtils.getString("open_id_key", ""));
                tokenEntity.setTk(InnoMain.loadInfo(mContext));
                tokenEntity.setExp_ids(ExpIdsManager.getInstance().getExpIds());
                if (!TextUtils.isEmpty(loginAndRefreshTokenModel.getToken())) {
                    tokenEntity.setToken(loginAndRefreshTokenModel.getToken());
                }
                tokenEntity.setImei(DeviceInfoUtils.getImei());
                // IMSI needs the bridge context. The other device fields are read without one.
                tokenEntity.setImsi(DeviceInfoUtils.getImsi(mContext));
                tokenEntity.setBrand(DeviceInfoUtils.getBrand());
                tokenEntity.setModel(DeviceInfoUtils.getModel());
                result = tokenEntity;

                break;
            case "appInfo":
                // Fixed platform fields plus version, channel and package name. systemVersion is
                // the numeric SDK level, not a version name.
                result = new ArrayMap<String, Object>();
                ((ArrayMap) result).put("platform", "android");
                ((ArrayMap) result).put("systemVersion", Build.VERSION.SDK_INT);
                ((ArrayMap) result).put("appVersion", AppVersionUtils.getVersionName());
                ((ArrayMap) result).put("channel", ChannelUtils.getChannel());
                ((ArrayMap) result).put("x-pk", MainApp.getContext().getPackageName());
                ((ArrayMap) result).put("x-plt", 54);
                // Feature and tag are added only when present, so the page must treat x-feature
                // and x-tag as optional keys.
                String feature = FeatureManager.getInstance().getFeatures();
                if(feature != null){
                    ((ArrayMap) result).put("x-feature", feature);
                }

                String tag = ChannelTagManager.getInstance().getTag();
                if(!TextUtils.isEmpty(tag)){
                    ((ArrayMap) result).put("x-tag", tag);
                }
                ((ArrayMap) result).put("cpc-black-device", !CpcCompatUtils.isSupportedDevice());
                // Logs the feature string and the whole map. That map includes cpc-black-device,
                // which is true when CpcCompatUtils reports the device as unsupported.
                LogUtils.d("==> X APP Info F:["+ feature + "],M:"+((ArrayMap) result).toString()+" ");
                break;
            case "permission":
                result = new ArrayMap<String, Object>();
                // extra.type must be a JSON number, otherwise the code stays -1. For example, type
                // 2 yields 1 when either coarse or fine location is granted and 0 otherwise. Type
                // 9, or a string "2", yields -1.
                Object objectType = getDataEntity.getExtra().get("type");
                int permissionCode = -1;
                if (objectType instanceof Number) {
                    int type = ((Number) objectType).intValue();

                    switch (type) {
                        case 1:
                            // Code 1 checks whether notifications are enabled, through
                            // NotificationSettingsHelper rather than a runtime permission.
                            boolean isEnable = NotificationSettingsHelper.isEnabled(MainApp.getContext());
                            permissionCode = isEnable ? 1 : 0;
                            break;
                        case 2:
                            boolean isPermissionLocation = PermissionUtils.hasPermission(MainApp.getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION)
                                    || PermissionUtils.hasPermission(MainApp.getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION);
                            permissionCode = isPermissionLocation ? 1 : 0;
                            break;
                        case 3:
                            boolean isPermissionCamera = PermissionUtils.hasPermission(MainApp.getContext(), android.Manifest.permission.CAMERA);
                            permissionCode = isPermissionCamera ? 1 : 0;
                            break;
                        case 4:
                            // Code 4 checks only read access to external storage.
                            boolean isPermissionStorage = PermissionUtils.hasPermission(MainApp.getContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE);
                            permissionCode = isPermissionStorage ? 1 : 0;

                            break;
                        case 5:
                            // Calendar counts as granted when either the read or the write
                            // permission is held, like location in case 2.
                            boolean isPermissionCalendar = PermissionUtils.hasPermission(MainApp.getContext(), android.Manifest.permission.READ_CALENDAR)
                                    || PermissionUtils.hasPermission(MainApp.getContext(), android.Manifest.permission.WRITE_CALENDAR);
                            permissionCode = isPermissionCalendar ? 1 : 0;
                            break;
                        case 6:
                            // Contacts are checked through PermissionChecker against the bridge
                            // context, not through PermissionUtils with the application context.
                            boolean isPermissionContacts = PermissionChecker.checkSelfPermission(mContext,
                                    Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
                            permissionCode = isPermissionContacts ? 1 : 0;
                            break;
                        case 7:
                            boolean isRecordAudio = PermissionUtils.hasPermission(MainApp.getContext(), android.Manifest.permission.RECORD_AUDIO);
                            permissionCode = isRecordAudio ? 1 : 0;
                            break;
                        case 8:
                            boolean isReadPhoneState = PermissionUtils.hasPermission(MainApp.getContext(), android.Manifest.permission.READ_PHONE_STATE);
                            permissionCode = isReadPhoneState ? 1 : 0;
                            break;
                        default:
                            break;
                    }
                }

                ((Map<String, Object>) result).put("result", permissionCode);
                // Every permission branch replies as {result: code}, where 1 means granted, 0
                // means denied and -1 means the type is unknown.
                break;
            case "getServerTime":
                // The whole reply is whatever currentSvrTime returns, not wrapped in a result map.
                result = CommonModel.getInstance().currentSvrTime();
                break;
            // Status bar height is read from the web view's real context and wrapped under result.
            case "getStateBarHeight":
                ((Map<String, Object>) result).put("result",StatusBarUtils.getStatusBarHeight(mtWebView.getRealContext()));
                break;
            case "address":
                // The address list is sent already serialized to a JSON string, not as a map.
                result = JsonUtils.toJson(new LoadAddressHelper().getAddressListEntity(mContext));
                break;
            // Any other dataType reads a string stored earlier by putData under that key. For
            // example, after putData with key k and value 5, getData with dataType k replies
            // result "5". An unknown key gives the empty-string default.
            default:
                ((Map<String, Object>) result).put("result", WebSPUtil.getString(dataType, ""));
                break;
        }

        // Asynchronous location requests reply from their own callbacks, so replying here too
        // would call the page twice.
        if (!isAsync)
            this.doCallback(callback, result);
    }

    /**
     * Single exit for replies. It drops a reply when there is no web view or the data is null, and
     * otherwise passes the callback name and data to the web view.
     */
    private void doCallback(String callback, Object data) {
        if(this.mtWebView == null || data == null){
            return;
        }

        this.mtWebView.doCallback(callback, data);
    }

    /**
     * Stores a key and value from the page for later getData calls. The value is kept in string
     * form, so a missing or null value is stored as "null". callback is never used.
     */
    @JavascriptInterface
    public void putData(String data, String callback) {

        try {

            JSONObject jsonObject = new JSONObject(data);
            // A missing key becomes an empty string through optString, so the value is still
            // stored.
            String key = jsonObject.optString("key");
            Object value =  jsonObject.opt("value");
            // The write happens before the length check, so oversized entries are stored as well
            // as reported.
            WebSPUtil.putString(key, String.valueOf(value));

            // Precedence makes this read as (key non-empty and long) or (value long). A
            // 1999-character key passes; a 2000-character key is reported together with the page
            // URL.
            if(!TextUtils.isEmpty(key) && key.length() >= maxLength ||
                    (value != null && String.valueOf(value).length() >= maxLength)){
                //put 的key 或 value 长度过大上报
                String pageUrl = mtWebView != null ? mtWebView.getUrl() : "";
                ReportDataUtils.builder().setAction("h5.bridge.putdata.longcontent")
                        .setExt1(pageUrl)
                        .setExt2(key)
                        .setExt3(String.valueOf(value))
                        .send();
            }
        }catch (Exception e){
            // Malformed JSON and storage failures go to the exception reporter instead of back to
            // the WebView thread.
            ExceptionReporter.getInstance().report(e);
        }

    }

    /**
     * H5 端的 log 使用
     */
    @JavascriptInterface
    public void log(final String data, String callback) {
        LogUtils.d("==> H5 inner log " + data);
        try {
            // WebView.getUrl must be called on the UI thread, so URL parsing and logging are
            // posted to the main handler.
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    String path = null;
                    try {
                        // Only the URL path is kept as a prefix. If parsing fails, path stays null
                        // and the message is logged without a prefix.
                        Uri uri = Uri.parse(mtWebView.getUrl());
                        if (uri != null) {
                            path = uri.getPath();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // Log JSON that does not parse yields no entity and is skipped without any
                    // reply.
                    DebugLogEntity entity = JsonUtil.fromJson(data, DebugLogEntity.class);
                    if(entity != null){
                        // The logged line joins path, level, tag and message with spaces. For
                        // example, path /cart, level E, tag net and message timeout give "/cart E
                        // net timeout".
                        DebugLogger.getInstance().e((TextUtils.isEmpty(path) ? "" : path) +" " + entity.getLevel()+" "+ entity.getTag()+" "+ entity.getMessage());
                    }


                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 传入数据
     */
    @JavascriptInterface
    public void dataTracker(String data, String callback) {
        LogUtils.d("==> H5 js dataTracker:["+data+"]");
        // The raw string is forwarded without parsing. Its format is whatever DataTracker accepts.
        DataTracker.track(data);
    }


    /**
     * h5 控制 webview 后退拦截
     */
    @JavascriptInterface
    public void backIntercept(boolean intercept) {
        // Lets the page turn native back handling on or off. The call does nothing when the view
        // or its H5BindEventHelper is missing.
        if (mtWebView != null) {
            H5BindEventHelper h5BindEventHelper = mtWebView.getH5BindEventHelper();
            if (h5BindEventHelper != null) {
                h5BindEventHelper.backIntercept(intercept);
            }
        }
    }


    /**
     * 原始处理广告 请求的 跳转类
     */
    @JavascriptInterface
    public void adAction(String data, String callback) {
        LogUtils.d("==> H5 js adAction 响应:["+data+","+callback+"]");
        // Empty input returns with no reply, unlike the error callbacks sent by the handlers
        // below.
        if(TextUtils.isEmpty(data)){
            return;
        }

        AdActionJsEntity entity = JsonUtil.fromJson(data, AdActionJsEntity.class);
        if(entity != null){
            // Action names are compared ignoring case. An unrecognised action, or a body that does
            // not parse, gets no callback.
            if("openRewardedVideoAD".equalsIgnoreCase(entity.getAction())){
                adOpenRewardedVideo(entity, callback);
            }else if("openAInciteAd".equalsIgnoreCase(entity.getAction())){
                Map<String, Object> map = entity.getData();
                openInciteAd(map, callback);
            }else if("openRollbackAD".equalsIgnoreCase(entity.getAction())) {
                final Map<String, Object> map = entity.getData();
                String mCacheSlot;
                // slotid may be a JSON number or text. A number becomes its integer text, so 123.0
                // becomes "123". A missing slotid uses the built-in default slot.
                if(map != null && !map.isEmpty() && map.containsKey("slotid")){
                    Object adId = map.get("slotid");
                    mCacheSlot = adId instanceof Number ? String.valueOf(((Number) adId).longValue()) : (String) adId;
                } else {
                    mCacheSlot = "9007293";
                }

                // Shown over the top activity. Success replies with code 0 and a fixed message;
                // failure replies with code -1 and the type string the helper passes back.
                CpcCompatUtils.showRollbackAd(ActivityStackUtils.getTopActivity(), mCacheSlot,
                        () -> {
                            LogUtils.e("Adx-Special", "广告补偿次流回调成功");
                            doCallback(callback, new AdActionEntity(0, "优惠券发放成功"));
                        },
                        stype -> {
                            LogUtils.e("Adx-Special", "广告补偿次流回调失败，docallback["+stype+"]");
                            doCallback(callback, new AdActionEntity(-1, stype));
                        });
            }
        }
    }


    /**
     * 开发js 使用
     */
    public void openInciteAd(Map<String, Object> map, String callback) {
        // An empty map or empty scheme is rejected with code -1 before anything is recorded or
        // launched.
        if (map == null || map.isEmpty()) {
            doCallback(callback, new AdActionEntity(-1, "数据异常"));
            return;
        }
        Object navTarget = map.get("scheme");
        if (TextUtils.isEmpty((String) navTarget)) {
            doCallback(callback, new AdActionEntity(-1, "请求链接为空"));
            return;
        }

        EventBusHelper.register(this);
        EventBusHelper.unregister(this);
        // action_type must be text or absent. preload is true only for the exact string "1".
        Object actionTypeObject = map.get("action_type");
        String actionType = (String) actionTypeObject;
        Object preloadObject = map.get("preload");
        boolean preload = "1".equals(preloadObject);

        CpcCompatUtils.recordInciteRequest(callback, actionType, preload);

        // The intent is built from the web view's real context, which also starts it.
        Context context = mtWebView.getRealContext();
        LogUtils.i("Adx-Special", "cpc js reqeust :[" + preload + "," + map.toString() + "][" + (String) navTarget + "]");
        Intent intent = ADBrowser.getAiclkDpIntent(context,
                (String) navTarget);

        if (null != intent) {
            // Only a real open attaches the reward request object, keyed by the simple name of
            // IRequestReward. A preload starts the same intent without that extra.
            if (!preload) {//实际打开
                Bundle bundle = new Bundle();
                bundle.putSerializable(IRequestReward.class.getSimpleName(), new CpcCompatUtils.CpcRequestReward());
                intent.putExtras(bundle);
            }
            context.startActivity(intent);
        } else {
            // A null intent means the scheme could not be opened, and the page receives code -1.
            LogUtils.e("Adx-Special", "ADBrowser return NULL空指针");
            doCallback(callback, new AdActionEntity(-1, "跳转异常"));
        }
    }


    /**
     * EventBus message that carries a callback name and an already serialized AdActionEntity JSON
     * string. The subscriber can forward it without building the reply itself.
     */
    public static class JsSyncCallbackEvent {
        private final String callback;
        private final String data;

        /**
         * Builds the payload from any code and message, such as -1 with an error text.
         */
        public JsSyncCallbackEvent(String callback, int code, String msg) {
            this.callback = callback;
            this.data = JsonUtil.toJson(new AdActionEntity(code, msg));
        }

        /**
         * Success form: code 0, with the given string as the message.
         */
        public JsSyncCallbackEvent(String callback, String notWebUrlScheme) {
            this.callback = callback;
            this.data = JsonUtil.toJson(new AdActionEntity(0, notWebUrlScheme));
        }

        public String getCallback() {
            return callback;
        }

        public String getData() {
            return data;
        }

        @Override
        public String toString() {
            return "JsSyncCallbackEvent{" +
                    "callback='" + callback + '\'' +
                    ", data='" + data + '\'' +
                    '}';
        }
    }

    public void recordRequestCallback(){
        Bundle bundle = new Bundle();
    }


    /**
     * 专用于处理特殊开发跳转协议
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAiclkDpSuccess(JsSyncCallbackEvent event) {
        LogUtils.d("JS_TO_NATIVE", "js的event回调响应[" + event + "]");
        // Events without a callback name are ignored. The data string is forwarded as is, already
        // JSON, through the usual null checks.
        if(event == null || TextUtils.isEmpty(event.callback))
            return;
        doCallback(event.callback, event.data);
    }


    /**
     * 走广告sdk 打开网盟激励广告
     */
    private void adOpenRewardedVideo(AdActionJsEntity extraEntity, String callback) {
        // Prefers the web view's own context when it is an activity, otherwise the top of the
        // activity stack. With neither, it replies -1 and shows no ad.
        Context context = mtWebView.getRealContext();
        Activity activity = null;

        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            Context topContext = ActivityStackManager.getInstance().getTopActivity();
            if (topContext instanceof Activity) {
                activity = (Activity) topContext;
            }
        }

        if (activity == null) {
            doCallback(callback, new AdActionEntity(-1, "无法显示页面"));
            return;
        }

        String adId = null;
        Map<String, String> extraInfo = null;
        // Reads the ad id and optional extra info from the request's data map. A missing map
        // leaves both null.
        Map<String, Object> map = extraEntity.getData();
        if (map != null && !map.isEmpty()) {
            Object aidObject = map.get("adID");
            // adID is used only when it is a string. A numeric id leaves adId null and ends with
            // the empty-id error below.
            if (aidObject instanceof String) {
                adId = (String) aidObject;
            }
            Object extraObject = map.get("extra_info");
            if (extraObject != null) {
                // extra_info is converted to JSON and back to turn whatever object was parsed into
                // a string-to-string map for the ad SDK. A null conversion result leaves extraInfo
                // null.
                String extraStr = JsonUtil.toJson(extraObject);
                if (!TextUtils.isEmpty(extraStr)) {
                    Type type = new TypeToken<Map<String, String>>() {
                    }.getType();
                    extraInfo = (Map<String, String>) JsonUtil.fromJsonByType(extraStr, type);
                }
            }

        }

        if (TextUtils.isEmpty(adId)) {
            doCallback(callback, new AdActionEntity(-1, "广告位Id为空"));
            return;
        }
        // The listener receives the original callback and sends each result through doCallback.
        // SDK events therefore reach the page through the same null checks as synchronous replies.
        CpcAdManager.getInstance().showRewardedVideo(activity, adId, extraInfo,
                new CpcAdVideoListener(callback, new BiConsumer<String, Object>() {
                    @Override
                    public void accept(String callback, Object data) throws Exception {
                        doCallback(callback,data);
                    }
                }));
    }

    /**
     * Releases only the shared static processors that extend BaseActionProcess. Processors added
     * with registerProcessor are not visited. The shared map serves every bridge, so this also
     * reaches processors that other bridges use.
     */
    public void release() {
        for (ActionProcess processor : actionProcessors.values()) {
            if (processor instanceof BaseActionProcess) {
                ((BaseActionProcess) processor).release();
            }
        }
    }
}
