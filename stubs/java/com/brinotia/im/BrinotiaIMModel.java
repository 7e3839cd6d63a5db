// Stand-in for the Brinotia IM SDK (com.brinotia.im): the IM account's side that the app sees: the official customer
// service's IM id, the shops behind IM ids, and the account's check and log-out. The IM server is a host.
package com.brinotia.im;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brimevex.mall.entity.dbEntity.ItemsBean;
import com.brimevex.mall.entity.response.ImAccountEntity;
import com.google.gson.JsonObject;
import com.provider.IIMProvider;
import com.report.PageInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class BrinotiaIMModel {
    private static final BrinotiaIMModel sInstance = new BrinotiaIMModel();
    private static final String PREFS = "brinotia_im";

    // The IM configuration of the last login; null before it (then the stored one).
    private volatile String mGuanFangId;
    private volatile boolean mSwitchGuanFang;
    // Shops already asked for, by IM id.
    private final Map<String, ItemsBean> mSellers = new HashMap<>();

    public interface IBuyerIMInfoCallback {
        void onSuccess(ImAccountEntity accountEntity);

        void onFailed(int errorCode, String errorMessage);
    }

    public interface ISellerMInfoCallback {
        void onReady(Map<String, ItemsBean> info);
    }

    public static BrinotiaIMModel getInstance() {
        return sInstance;
    }

    /** Logs the IM out when the app's user is gone (the IM was left logged in by an earlier user). */
    public void check() {
        IIMProvider provider = ImClient.provider();
        if (provider != null && !provider.isLoggedIn() && BrinotiaIMManager.getInstance().isLogin()) {
            logOut();
        }
    }

    public void logOut() {
        BrinotiaIMManager.getInstance().logOut("logout");
    }

    /** The official customer service's IM id, as the last IM login gave it ("" before any). */
    public String getGuanFangIMCSId() {
        if (mGuanFangId == null) {
            SharedPreferences prefs = prefs();
            return prefs == null ? "" : prefs.getString("guanfang_csid", "");
        }
        return mGuanFangId;
    }

    boolean isSwitchGuanFang() {
        if (mGuanFangId == null) {
            SharedPreferences prefs = prefs();
            return prefs != null && prefs.getBoolean("switch_guanfang", false);
        }
        return mSwitchGuanFang;
    }

    /** Keeps the IM configuration that the login answered, for this run and the next. */
    void saveConfig(JsonObject data) {
        if (data == null || !data.has("guanfang_csid")) {
            return;
        }
        mGuanFangId = data.get("guanfang_csid").getAsString();
        mSwitchGuanFang = data.has("switch_guanfang") && data.get("switch_guanfang").getAsBoolean();
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString("guanfang_csid", mGuanFangId).putBoolean("switch_guanfang", mSwitchGuanFang).apply();
        }
    }

    /**
     * The shops behind the IM ids, from the IM server (those asked for before from memory); the callback
     * gets them on the main thread, an empty map when the server can't be reached.
     */
    public void getIMInfoById(Set<String> ids, ISellerMInfoCallback callback, PageInfo pageInfo) {
        Observable.fromCallable(() -> {
            Map<String, ItemsBean> result = new HashMap<>();
            StringBuilder missing = new StringBuilder();
            synchronized (mSellers) {
                for (String id : ids) {
                    if (mSellers.containsKey(id)) {
                        result.put(id, mSellers.get(id));
                    } else if (!TextUtils.isEmpty(id)) {
                        missing.append(missing.length() == 0 ? "" : ",").append(id);
                    }
                }
            }
            if (missing.length() > 0) {
                Sellers sellers = ImClient.call("sellers?ids=" + missing, null, Sellers.class);
                synchronized (mSellers) {
                    for (ItemsBean item : sellers.items) {
                        mSellers.put(item.getIm_id(), item);
                        result.put(item.getIm_id(), item);
                    }
                }
            }
            return result;
        }).onErrorReturnItem(new HashMap<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onReady);
    }

    /** The shop behind one IM id (the chat screen's form; its report info is not needed here). */
    public void getIMInfoById(String id, ISellerMInfoCallback callback, Map<String, String> reportInfo) {
        getIMInfoById(java.util.Collections.singleton(id), callback, (PageInfo) null);
    }

    private static class Sellers {
        ItemsBean[] items = new ItemsBean[0];
    }

    private SharedPreferences prefs() {
        IIMProvider provider = ImClient.provider();
        Context context = provider == null ? null : provider.getAppContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
