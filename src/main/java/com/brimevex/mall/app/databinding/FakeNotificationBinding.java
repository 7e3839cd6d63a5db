/*
 * Looks up the notification's views once, by id, from the root it is given. setStrategy then
 * writes the strategy's texts into them and keeps the strategy for getStrategy.
 */
package com.brimevex.mall.app.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimevex.mall.smart.params.SPPRespondPushStrategyDTO;
import com.shoppingcat.awsl.R;

/**
 * Binding of layout smart_push_fake_notification (written by hand in the generated form): the
 * strategy's texts go to their views.
 */
public class FakeNotificationBinding extends ViewDataBinding {
    public final ImageView image;
    public final TextView title;
    public final TextView subTitle;
    public final TextView time;
    public final TextView button;
    private SPPRespondPushStrategyDTO mStrategy;

    /**
     * The root must contain all five ids. A missing view is null here, and setStrategy would then
     * fail on it.
     */
    public FakeNotificationBinding(View root) {
        super(root);
        image = root.findViewById(R.id.image);
        title = root.findViewById(R.id.title);
        subTitle = root.findViewById(R.id.sub_title);
        time = root.findViewById(R.id.time);
        button = root.findViewById(R.id.button);
    }

    public void setStrategy(SPPRespondPushStrategyDTO strategy) {
        mStrategy = strategy;
        // A null strategy clears every text. The image is never set here.
        title.setText(strategy == null ? null : strategy.getTitle());
        subTitle.setText(strategy == null ? null : strategy.getSubTitle());
        time.setText(strategy == null ? null : strategy.getTimeStr());
        button.setText(strategy == null ? null : strategy.getBtnText());
        // The button is hidden only when the strategy or its button text is null. An empty text
        // still shows an empty button.
        button.setVisibility(strategy == null || strategy.getBtnText() == null ? View.GONE : View.VISIBLE);
    }

    public SPPRespondPushStrategyDTO getStrategy() {
        return mStrategy;
    }
}
