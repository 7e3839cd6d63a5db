/*
 * Reads the order, goods and append flag from the intent, then loads the goods to show and wires
 * the ratings, the anonymous switch and the submit button. Submitting collects every input into
 * one map and disables the button until the server answers. The network callbacks may arrive after
 * the page is gone, so each checks whether the page is finishing, or whether a view field was
 * cleared, before touching a view.
 */
package com.brimevex.mall.business.assessgoods;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.brimevex.mall.activity.BaseActivity;
import com.brimevex.mall.http.ApiServiceFactory;
import com.brimevex.mall.http.ResponseCallback;
import com.brimevex.mall.utils.ImageLoader;
import com.brimevex.mall.utils.ToastUtils;
import com.brimevex.mall.view.RatingBar;
import com.brimevex.mall.view.tagflowlayout.TagFlowLayout;
import com.shoppingcat.awsl.R;
import com.solrato.view.EditTextPlus;
import com.tujin.base.net.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单评价: page goods_assess, opened by the bridge's reviewOrder with the order ("id"), its goods
 * ("goods_Id") and whether this is an added evaluation ("append" "1"; the mall is then not rated
 * again). The goods are rated for quality, the mall for its service, packing and shipping; tags, a
 * text and the anonymous switch go with them. A stored evaluation closes the screen with RESULT_OK
 * and the order id.
 */
public class AssessGoodsActivity extends BaseActivity {

    /**
     * The view fields are filled by ButterKnife.bind in onCreate and cleared by unbind in
     * onDestroy. The callbacks' null checks rely on that clearing.
     */
    ScrollView scrollView;
    RecyclerView recyclerView;
    TagFlowLayout mFlowLayout;
    EditTextPlus editTextPlus;
    EditText editContent;
    ConstraintLayout goodsEvaluateCl;
    ImageView goodsImgIv;
    TextView goodsNameTv;
    TextView goodsSkuTv;
    TextView goodsQualityTv;
    RatingBar goodsQualityRb;
    ImageView goodsQualityImgIv;
    ImageView goodsQualityHintTv;
    CheckBox nameRadioBtn;
    TextView showNameTv;
    TextView mallNameTv;
    TextView customerServiceTv;
    RatingBar customerServiceRb;
    ImageView customerServiceIv;
    ImageView customerServiceHintTv;
    TextView expressPkTv;
    RatingBar expressPkRb;
    ImageView expressPkIv;
    ImageView expressPkHintTv;
    TextView shippingServiceTv;
    RatingBar shippingServiceRb;
    ImageView shippingServiceIv;
    ImageView shippingServiceHintTv;
    ConstraintLayout mallAddEvaluateCl;
    TextView submitHintTv;
    Button submit;
    View divideLine;

    private Unbinder unbinder;
    private String orderId;
    private String goodsId;
    private boolean append;
    /**
     * Created once, when the activity object is built, and shared by both calls.
     */
    private final AssessGoodsApi api = ApiServiceFactory.create(AssessGoodsApi.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assess_goods);
        // Must come right after setContentView and before the first view field is read.
        unbinder = ButterKnife.bind(this);
        initTitleBar();
        mTitleBarView.getTitleView().setText(R.string.assess_title);
        orderId = getIntent().getStringExtra("id");
        goodsId = getIntent().getStringExtra("goods_Id");
        // Only the exact text "1" marks an added evaluation. A missing extra, "0" or "true" all
        // count as a first evaluation.
        append = "1".equals(getIntent().getStringExtra("append"));
        // Hidden for an added evaluation, because submit then sends no mall ratings.
        mallAddEvaluateCl.setVisibility(append ? View.GONE : View.VISIBLE);

        bindHint(goodsQualityRb, goodsQualityHintTv);
        bindHint(customerServiceRb, customerServiceHintTv);
        bindHint(expressPkRb, expressPkHintTv);
        bindHint(shippingServiceRb, shippingServiceHintTv);
        nameRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showNameTv.setText(isChecked ? R.string.assess_show_anonymous : R.string.assess_show_name);
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // Comes last, so the goods answer always finds the views and listeners set up.
        loadGoods();
    }

    /** The hint beside a rating shows once it is rated. */
    private void bindHint(RatingBar bar, final ImageView hint) {
        // INVISIBLE keeps the hint's space in the layout, so rating a row does not shift its
        // neighbours.
        hint.setVisibility(View.INVISIBLE);
        bar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(RatingBar bar, int rating) {
                // Setting the rating back to 0 hides the hint again.
                hint.setVisibility(rating > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    private void loadGoods() {
        api.goods(orderId, goodsId).enqueue(new ResponseCallback<Response<AssessGoodsEntity>>() {
            @Override
            public void onSuccess(Response<AssessGoodsEntity> result) {
                // Stops once the page is finishing, or once unbind has cleared the fields after
                // destroy.
                if (isFinishing() || goodsNameTv == null) {
                    return;
                }
                if (result == null || !result.success() || result.getData() == null) {
                    // A failed or empty answer only shows a toast. The header then stays empty,
                    // and submitting still sends the ids from the intent.
                    ToastUtils.show(result == null ? "" : result.getMessage());
                    return;
                }
                AssessGoodsEntity goods = result.getData();
                goodsNameTv.setText(goods.goods_name);
                goodsSkuTv.setText(goods.sku_desc);
                mallNameTv.setText(goods.mall_name);
                ImageLoader.getInstance().loadImage(goods.thumb_url, goodsImgIv);
                mFlowLayout.setTags(goods.tags);
            }

            @Override
            public void onFailure(String errorMsg) {
                ToastUtils.show(errorMsg);
            }
        });
    }

    private void submit() {
        // The keys match those the server reads for an evaluation.
        Map<String, Object> body = new HashMap<>();
        body.put("order_id", orderId);
        body.put("goods_id", goodsId);
        body.put("append", append ? 1 : 0);
        body.put("goods_quality", goodsQualityRb.getRating());
        // For an added evaluation the three mall ratings are left out entirely, rather than sent
        // as 0.
        if (!append) {
            body.put("customer_service", customerServiceRb.getRating());
            body.put("express_packing", expressPkRb.getRating());
            body.put("shipping_service", shippingServiceRb.getRating());
        }
        body.put("tags", mFlowLayout.getSelectedTags());
        // Trimmed, so text made only of spaces goes out empty. Whether empty text is accepted is
        // left to the server.
        body.put("content", editContent.getText().toString().trim());
        body.put("anonymous", nameRadioBtn.isChecked() ? 1 : 0);
        // Blocks a second tap while the request is in flight. Every answer, success or failure,
        // enables the button again.
        submit.setEnabled(false);
        api.submit(body).enqueue(new ResponseCallback<Response<Map<String, Object>>>() {
            @Override
            public void onSuccess(Response<Map<String, Object>> result) {
                if (isFinishing() || submit == null) {
                    return;
                }
                // Enabled again before the result is checked, so the user can correct the input
                // and send it again.
                submit.setEnabled(true);
                if (result == null || !result.success()) {
                    // The server says what is missing (a rating ...).
                    submitHintTv.setText(result == null ? "" : result.getMessage());
                    return;
                }
                ToastUtils.show(getString(R.string.assess_done));
                // The caller gets the order id back and can tell which order was evaluated.
                setResult(RESULT_OK, new Intent().putExtra("id", orderId));
                finish();
            }

            @Override
            public void onFailure(String errorMsg) {
                // The field may already be cleared by unbind, so it is checked before use; the
                // toast is still shown.
                if (submit != null) {
                    submit.setEnabled(true);
                }
                ToastUtils.show(errorMsg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The unbinder is null if onCreate stopped before binding.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
