/*
 * Header view that shows the anchor's avatar and name and a viewer count for a live room. The
 * constructor inflates the layout into this view and binds it with ButterKnife. updateDataToView
 * fills all three views from a LiveInfoEntity and hands the count to updatePeopleCount, which can
 * also be called on its own when only the count changes.
 */
package com.brimevex.mall.business.live.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brimevex.mall.business.live.model.LiveInfoEntity;
import com.brimevex.mall.utils.ResourceUtils;
import com.brimevex.mall.utils.ImageLoader;
import com.shoppingcat.awsl.R;

public class LiveViewerCountView extends ConstraintLayout {

    @BindView(R.id.live_icon_iv)
    ImageView liveIconIv;
    @BindView(R.id.live_name_tv)
    TextView liveNameTv;
    @BindView(R.id.live_count_tv)
    TextView liveCountTv;

    public LiveViewerCountView(Context context) {
        this(context, null);
    }

    public LiveViewerCountView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveViewerCountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.live_people_count_view, this);
        ButterKnife.bind(this);
    }

    public void updateDataToView(LiveInfoEntity liveInfoEntity) {
        if (liveInfoEntity == null) {
            return;
        }
        // Without an anchor, the avatar and name keep whatever they showed before, and only the
        // count is updated.
        if (liveInfoEntity.anchor != null) {
            ImageLoader.getInstance().loadAvatar(liveInfoEntity.anchor.avatar, liveIconIv);
            liveNameTv.setText(liveInfoEntity.anchor.name);
        }
        updatePeopleCount(liveInfoEntity.viewer_count);
    }

    public void updatePeopleCount(long count) {
        // A count of zero or below hides the label, though its text is still formatted and set
        // below.
        int liveCountVisibility = count > 0 ? VISIBLE : GONE;
        liveCountTv.setVisibility(liveCountVisibility);
        String countText = ResourceUtils.formatCount(count, "");
        // The formatted count is followed by a fixed viewing suffix, with no space between them.
        liveCountTv.setText(countText + "观看");
    }
}
