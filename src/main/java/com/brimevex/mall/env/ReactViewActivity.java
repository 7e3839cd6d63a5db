/*
 * A screen for previewing a dynamic template: the user types a template id and taps refresh, and
 * the screen fetches that template through MtApi. The json and params that come back are parsed
 * into a ReactBean, and a new ReactView showing it becomes the only child of the ScrollView. The
 * one subscription is kept so that onDestroy can cancel a load that is still running.
 */
package com.brimevex.mall.env;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.reactview.ReactBean;
import com.solrato.base.AppActivity;
import com.brimevex.mall.model.net.MtApi;
import com.brimevex.mall.utils.ToastUtils;
import com.shoppingcat.awsl.R;
import com.tujin.base.annonation.ToolBar;
import com.tujin.base.annonation.UI;
import com.tujin.base.mvp.MvpPresenter;
import com.tujin.base.net.Response;
import com.tujin.base.view.react.ReactDataUtil;
import com.tujin.base.view.react.ReactView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

@Route(path = "/main/react")
@ToolBar(needBack = true, title = "动态模版查看界面")
@UI(value = R.layout.activity_react_view, statusBarColor = Color.WHITE)
public class ReactViewActivity extends AppActivity {

    @BindView(R.id.react_et)
    EditText reactEt;
    @BindView(R.id.refresh_btn)
    Button refreshBtn;
    @BindView(R.id.scrollview)
    ScrollView scrollview;
    /**
     * Holds the subscription of the latest load; onDestroy disposes it so that its callbacks do
     * not reach views after the screen is gone.
     */
    private Disposable disposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before reactEt is used on the next line, because binding is what assigns the
        // @BindView fields and wires the refresh click.
        ButterKnife.bind(this);
        reactEt.requestFocus();
    }

    @OnClick(R.id.refresh_btn)
    public void onClcikRequest() {
        // The text is trimmed, so input made only of spaces counts as empty and shows the prompt
        // instead of sending a request.
        String id = reactEt.getText().toString().trim();
        if (TextUtils.isEmpty(id)) {
            ToastUtils.show("请输入模版id");
        } else {
            loadReactData(id);
        }
    }

    private void loadReactData(String id) {
        // The request runs on the io scheduler and results are delivered on the main thread,
        // because showReactView changes views. On failure, the throwable's message is shown as a
        // toast.
        disposable = MtApi.service().getReactData(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<ReactPayload>>() {
                    @Override
                    public void accept(Response<ReactPayload> payloadResponse) throws Exception {
                        showReactView(payloadResponse.getData());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.show(throwable.getMessage());
                    }
                });
    }

    private void showReactView(ReactPayload payload) {
        // A response whose data is null, such as one for an unknown id, stops here with a toast.
        if (payload == null) {
            ToastUtils.show("返回数据为空，可能id不对");
            return;
        }
        // An empty json leaves the previous rendering in place.
        if (!TextUtils.isEmpty(payload.json)) {
            // A ScrollView accepts only one direct child, so the old view must be removed before
            // the new one is added.
            scrollview.removeAllViews();
            ReactBean parseReactBean = ReactDataUtil.parseReactBean(payload.json, payload.params);
            ReactView reactView = new ReactView(ReactViewActivity.this);
            reactView.update(parseReactBean);
            scrollview.addView(reactView);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public MvpPresenter createPresenter() {
        // This screen calls the API directly and uses no presenter.
        return null;
    }

    /**
     * Response body: json is the template source, and params is passed with it to parseReactBean.
     */
    public static class ReactPayload {
        public Map params;
        public String json;
    }
}
