/*
 * Renders one common-questions card as a title plus one bubble per question. Tapping a bubble
 * sends that question as a type-0 message to the card's sender.
 */
package com.brinotia.imui.viewholder;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimevex.mall.utils.JsonUtils;
import com.brimevex.mall.utils.LoadingUtils;
import com.brinotia.im.BrinotiaIMManager;
import com.brinotia.im.bean.OfficialAutoReplyConfig;
import com.brinotia.imui.R;
import com.brinotia.innotechchat.data.Msg;

/**
 * The official service's common questions (type 1008, content OfficialAutoReplyConfig): a tapped
 * question is sent to the service.
 */
public class AutoReplyOfficialViewHolder extends BaseViewHolder {
    private TextView txtTitle;
    private LinearLayout questionContainer;

    public AutoReplyOfficialViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public void initContentView() {
        txtTitle = (TextView) findViewFromContentViewById(R.id.txtTitle);
        questionContainer = (LinearLayout) findViewFromContentViewById(R.id.questionContainer);
    }

    @Override
    public int getContentView() {
        return R.layout.msg_auto_reply_official;
    }

    @Override
    public void convert(Msg msg, int position) {
        // The container is cleared before the null checks, so a recycled row never keeps the
        // bubbles of the message it showed before.
        OfficialAutoReplyConfig config = JsonUtils.fromJson(msg.getContent(), OfficialAutoReplyConfig.class);
        questionContainer.removeAllViews();
        if (config == null) {
            return;
        }
        txtTitle.setText(config.title);
        // With no question list, only the title is shown.
        if (config.questions == null) {
            return;
        }
        for (String question : config.questions) {
            // A new bubble is inflated for every question on every bind, and none is reused.
            TextView item = (TextView) LoadingUtils.inflate(R.layout.item_bubble);
            item.setText(question);
            // The listener captures this binding's msg and question, so a tap always answers the
            // card it was drawn for.
            item.setOnClickListener(v -> {
                Msg ask = BrinotiaIMManager.getInstance().createMsg();
                ask.setType(0);
                // The reply goes to the card's from_csid rather than to the presenter's csId.
                ask.setTo_csid(msg.getFrom_csid());
                ask.setContent(question);
                BrinotiaIMManager.getInstance().sendMsgAndNotify(ask);
            });
            questionContainer.addView(item);
        }
    }
}
