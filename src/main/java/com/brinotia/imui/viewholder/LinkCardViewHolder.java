/*
 * Binds the card-style service messages shared by several subclasses. Content is parsed as JSON,
 * and when that yields nothing the raw content is shown as the text. A non-empty link makes the
 * whole content view post a ClickUrlEvent when tapped.
 */
package com.brinotia.imui.viewholder;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brinotia.im.bean.ClickUrlEvent;
import com.brinotia.imui.R;
import com.brinotia.innotechchat.data.Msg;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * A card the service sends (content {title, text, link}; plain text is shown as the text): a tap
 * opens its link (ClickUrlEvent).
 */
public abstract class LinkCardViewHolder extends BaseViewHolder {
    private TextView txtTitle, txtText;

    public LinkCardViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public void initContentView() {
        txtTitle = (TextView) findViewFromContentViewById(R.id.txtTitle);
        txtText = (TextView) findViewFromContentViewById(R.id.txtText);
    }

    @Override
    public int getContentView() {
        return R.layout.msg_card;
    }

    @Override
    public void convert(Msg msg, int position) {
        JSONObject card;
        try {
            card = new JSONObject(msg.getContent());
        } catch (Exception e) {
            card = new JSONObject();
        }
        txtTitle.setText(card.optString("title"));
        // The title shows whenever the key exists, even when its value is empty.
        txtTitle.setVisibility(card.has("title") ? View.VISIBLE : View.GONE);
        // An empty object, whether from unparsable content or from "{}", shows the raw content
        // instead; content "hello" shows hello with no title and no tap.
        txtText.setText(card.length() == 0 ? msg.getContent() : card.optString("text"));
        String link = card.optString("link");
        if (!TextUtils.isEmpty(link)) {
            contentView.setOnClickListener(v -> EventBus.getDefault().post(new ClickUrlEvent(link)));
        } else {
            // Clearing the listener matters because holders are recycled: without it, a card with
            // no link would keep the previous card's tap.
            contentView.setOnClickListener(null);
        }
    }
}
