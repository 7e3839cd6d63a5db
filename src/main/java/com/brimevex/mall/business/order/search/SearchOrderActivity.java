/*
 * Hosts an order search screen that swaps two fragments in one container: a middle fragment while
 * typing and a result fragment after a search. search stores the keyword, saves it to history on
 * the IO scheduler, switches to results and asks the middle fragment to reload its history.
 * Focusing the input again while results are visible switches back. changeFragment creates
 * fragments lazily by tag, hides the others, and also drives the keyboard and a slide-and-fade
 * animation of the search button. Page reporting is delegated to a PageReportHelper.
 */
package com.brimevex.mall.business.order.search;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.solrato.base.AppActivity;
import com.brimevex.mall.entity.dbEntity.SearchOrderRecord;
import com.brimevex.mall.model.CommonModel;
import com.brimevex.mall.utils.ToastUtils;
import com.brimevex.mall.utils.KeyboardUtils2;
import com.brimevex.mall.utils.DatabaseUtils;
import com.brimevex.mall.utils.LogUtils;
import com.report.PageInfo;
import com.report.ReportFragment;
import com.report.PageReportable;
import com.report.ReportPage;
import com.report.PageReportHelper;
import com.shoppingcat.awsl.R;
import com.tujin.base.annonation.UI;
import com.tujin.base.mvp.MvpPresenter;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

@Route(path = "/main/order_search")
@UI(R.layout.activity_search_order)
public class SearchOrderActivity extends AppActivity implements PageReportable {

    private final static String TAG = "SearchOrderActivity";

    PageReportHelper helper = new PageReportHelper(this);
    @BindView(com.brinotia.imui.R.id.search_text)
    EditText searchText;
    @BindView(com.brinotia.imui.R.id.search_del_btn)
    View searchDelBtn;
    @BindView(com.brinotia.imui.R.id.search_btn)
    TextView searchBtn;

    /**
     * The keyword starts as the SEARCH_TEXT intent extra, is replaced by each search, and is
     * returned by getKeyParam.
     */
    private String keyword;

    public static final String TAG_MIDDLE = "TAG_MIDDLE";
    public static final String TAG_RESULT = "TAG_RESULT";
    /**
     * These are all the fragment tags the activity manages; changeFragment hides each tagged
     * fragment other than the current one.
     */
    private final static String TAGS[] = {TAG_MIDDLE, TAG_RESULT};


    /**
     * 搜索关键字的 Intent 参数名
     */
    public static final String SEARCH_TEXT = "search_text";

    private Fragment currentFragment;

    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;

    /**
     * 添加搜索历史记录
     */
    public static void addHistorySearchKeyword(String text) {
        if (TextUtils.isEmpty(text)) return;
        // The database write runs on the IO scheduler, so the caller returns before the record is
        // saved.
        Observable.just(text).subscribeOn(Schedulers.io())
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String s) throws Exception {
                        SearchOrderRecord record = new SearchOrderRecord();
                        record.setKeyWord(s);
                        DatabaseUtils.save(record);
                        return s;
                    }
                }).subscribe();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.fitsSystemWindows = true;
        super.onCreate(savedInstanceState);
        keyword = getIntent().getStringExtra(SEARCH_TEXT);
        // The middle fragment is shown first with an empty referrer position id; then the input
        // takes focus and the keyboard opens.
        changeFragment(TAG_MIDDLE, "");
        searchText.requestFocus();
        KeyboardUtils2.getInstance().showKeyboard(this, searchText);
        // This assumes the common config is already loaded, since getCommonEntity is dereferenced
        // without a null check.
        searchText.setHint(CommonModel.getInstance().getCommonEntity().search_order_placeholder);
        initWatcher();
    }

    @Override
    public String getKeyParam() {
        return keyword;
    }

    /**
     * Returns the fragment already registered under the tag if there is one. Otherwise it creates
     * the matching fragment, adds it hidden to the given transaction and binds it to this page for
     * page views. Any other tag yields null and adds nothing. Both fragment classes must be
     * ReportFragment subclasses for the cast to succeed.
     */
    public Fragment instanceFragment(String tag, FragmentTransaction transaction) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) return fragment;
        switch (tag) {
            case TAG_MIDDLE:
                fragment = new SearchOrderMiddleFragment();
                break;
            case TAG_RESULT:
                fragment = new SearchOrderResultFragment();
                break;
            default:
                break;
        }
        if (fragment != null) {
            transaction.add(com.brinotia.imui.R.id.fragment_container, fragment, tag);
            ((ReportFragment) fragment).bindPVContainer(this);
            transaction.hide(fragment);
        }
        return fragment;
    }


    /**
     * @param refPosId 来源位置 id
     */
    private void changeFragment(String tag, String refPosId) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = instanceFragment(tag, transaction);
        if (fragment == null) return;
        // The middle fragment brings up the keyboard and the result fragment dismisses it. The
        // search button is shown for every tag except the result tag.
        switch (tag) {
            case TAG_MIDDLE:
                KeyboardUtils2.getInstance().showKeyboard(this, searchText);
                break;
            case TAG_RESULT:
                KeyboardUtils2.getInstance().hideKeyboard(this, searchText);
                break;
            default:
                break;
        }
        changeSearchBtnVisible(!TAG_RESULT.equals(tag));
        // Returning early skips the commit. A fragment equal to currentFragment was found by tag,
        // so the transaction has nothing new to add.
        if (fragment == currentFragment) return;
        currentFragment = fragment;
        Bundle bundle = fragment.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
            // setArguments is not allowed once a fragment's state is saved. In that case the new
            // bundle stays local and the referrer id put below does not reach the fragment.
            if (!fragment.isStateSaved()) {
                fragment.setArguments(bundle);
            }
        }
        // Passes the source position id under ref_pos_id, for example "search.input" when the
        // search comes from the search button.
        bundle.putString("ref_pos_id", refPosId);
        transaction.show(currentFragment);
        for (int i = 0; i < TAGS.length; i++) {
            Fragment fragment1 = getSupportFragmentManager().findFragmentByTag(TAGS[i]);
            if (fragment1 == null || fragment1 == currentFragment) continue;
            transaction.hide(fragment1);
            LogUtils.debug(TAG, "changeFragment:hide " + fragment1);
        }
        // The commit runs synchronously, and state loss is allowed so a switch made after state
        // saving does not throw.
        transaction.commitNowAllowingStateLoss();
    }

    /**
     * Tracks the search button's animation progress: 0 means fully shown, and 1 means slid out
     * past the right edge and fully transparent. It starts at 1.
     */
    private float marginRate = 1;

    private void initAnimal() {
        // Both animators are built once and reused. They share one listener and differ only in
        // direction over 200 ms: 1 to 0 for showing and 0 to 1 for hiding.
        if (hideAnimator != null && showAnimator != null) return;
        ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (searchBtn == null) return;
                marginRate = (float) animation.getAnimatedValue();
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) searchBtn.getLayoutParams();
                // A negative right margin of rate times width pushes the button out. With a
                // 60-pixel width and a rate of 0.5, the margin is -30 and the alpha is 0.5. This
                // needs a fixed pixel width in the layout params.
                lp.rightMargin = (int) (-marginRate * lp.width);
                searchBtn.requestLayout();
                searchBtn.setAlpha(1f - marginRate);
            }
        };
        showAnimator = ValueAnimator.ofFloat(1f, 0f);
        showAnimator.setDuration(200);
        showAnimator.addUpdateListener(updateListener);
        hideAnimator = ValueAnimator.ofFloat(0f, 1f);
        hideAnimator.setDuration(200);
        hideAnimator.addUpdateListener(updateListener);
    }

    /**
     * Cancels the opposite animator first and does nothing if the wanted one is already running.
     * It starts only if the button is not already at that end, so a rate of 0 skips showing and a
     * rate of 1 skips hiding.
     */
    private void changeSearchBtnVisible(boolean visible) {
        initAnimal();
        if (visible) {
            if (hideAnimator.isRunning()) {
                hideAnimator.cancel();
            }
            if (showAnimator.isRunning()) return;
            if (marginRate > 0) {
                showAnimator.start();
                marginRate -= 0.001;
            }
        } else {
            if (showAnimator.isRunning()) {
                showAnimator.cancel();
            }
            if (hideAnimator.isRunning()) return;
            if (marginRate < 1) {
                hideAnimator.start();
                marginRate += 0.001;
            }
        }
    }

    private void initWatcher() {
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action runs the same path as the search button and
                // consumes the event; other actions fall through.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onSearchBtnClicked();
                    return true;
                }
                return false;
            }
        });

    }

    @OnTextChanged(value = R.id.search_text, callback = OnTextChanged.Callback.TEXT_CHANGED)
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        searchDelBtn.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @OnFocusChange(R.id.search_text)
    public void SearchEditFocusChange(View view, boolean hasFocus) {
        // Refocusing the input on the results screen returns to the middle fragment with an empty
        // referrer id.
        if (hasFocus && currentFragment instanceof SearchOrderResultFragment) {
            changeFragment(TAG_MIDDLE, "");
        }
    }

    @OnClick(R.id.search_del_btn)
    public void onDelBtnClick() {
        searchText.setText("");
        searchText.requestFocus();
    }

    @OnClick(R.id.close_btn)
    public void onCloseBtnClicked() {
        finish();
    }

    @OnClick(R.id.search_btn)
    public void onSearchBtnClicked() {
        String text = searchText.getText().toString();
        if (TextUtils.isEmpty(text)) {
            // An empty input only shows a prompt asking for a product name or order number; no
            // search runs and no history is written.
            ToastUtils.show("请输入商品名称/订单号");
        } else {
            search(text, "search.input");
        }

    }

    @Override
    public MvpPresenter createPresenter() {
        return null;
    }

    public void search(String keyword, String refPosId) {
        this.keyword = keyword;
        searchText.setText(keyword);
        addHistorySearchKeyword(keyword);
        changeFragment(TAG_RESULT, refPosId);
        searchText.clearFocus();
        // After switching to results, the middle fragment, if it was already added, is asked to
        // reload its history data.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(SearchOrderActivity.TAG_MIDDLE);
        if (fragment != null && fragment instanceof SearchOrderMiddleFragment) {
            ((SearchOrderMiddleFragment) fragment).loadHistoryData();
        }
    }

    @Override
    public ReportPage getCurrentPage() {
        return helper.getCurrentPage();
    }

    @Override
    public void updateCurrentPage(ReportPage currentPage) {
        helper.updateCurrentPage(currentPage);
    }

    @Override
    public PageInfo getPageInfo() {
        return helper.getPageInfo();
    }

    @Override
    public PageInfo getRefPageInfo() {
        // Prefers the helper's referrer info and falls back to the base activity's when the helper
        // has none.
        PageInfo ref_page = helper.getRefPageInfo();
        if (ref_page != null) return ref_page;
        return super.getRefPageInfo();
    }
}
