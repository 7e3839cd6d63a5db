/*
 * Renders each live-room chat message as one row: the sender's nickname and message text styled in
 * one of four colors, with an action label shown only for share messages. Share nicknames longer
 * than five characters are masked by subNickName before display. Each row reports an exposure
 * through ReportViewHelper when it leaves the window, using the page stored by setIpvPage.
 */
package com.brimevex.mall.business.live.adapter;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brimevex.mall.business.live.model.MessageBean;
import com.brimevex.mall.utils.ResourceUtils;
import com.report.ReportPage;
import com.report.ReportViewHelper;
import com.shoppingcat.awsl.R;

import java.util.Random;

public class LiveMessageAdapter extends BaseQuickAdapter<MessageBean, BaseViewHolder> {

    /**
     * Colors passed to formatText: rows whose nickname is "公告" always use index 1, and every other
     * row picks one of the four at random on each bind, so its color can change when it is
     * rebound.
     */
    int[] textColors = {-4746500, -37007, -11685383, -85183};
    ReportPage ipvPage;

    public void setIpvPage(ReportPage ipvPage) {
        this.ipvPage = ipvPage;
    }

    public LiveMessageAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    protected void convert(BaseViewHolder holder, final MessageBean msgBean) {
        TextView nickTv = holder.getView(R.id.live_user_nick_tv);
        TextView actionTv = holder.getView(R.id.live_user_action_tv);
        if(msgBean == null) {
            return;
        }
        // Overwrites the bean's nickname, but masking gives the same result on a rebind: "abcdefg"
        // becomes "ab***fg", and that seven-character result masks to itself.
        if(msgBean.share && !ResourceUtils.isEmpty(msgBean.nickname)) {
            msgBean.nickname = subNickName(msgBean.nickname);
        }
        // Share rows end the nickname with a space, other rows with a full-width colon.
        String nick = msgBean.share ? msgBean.nickname+" " : msgBean.nickname + "：";
        CharSequence str = "公告".equals(msgBean.nickname) ? ResourceUtils.formatText(0, textColors[1], nick, msgBean.msg, "", 1) :
                ResourceUtils.formatText(0, textColors[new Random().nextInt(4)], nick, msgBean.msg, "", 1);
        nickTv.setText(str);
        if (msgBean.share) {
            actionTv.setVisibility(View.VISIBLE);
            actionTv.setText("去分享");
        } else {
            actionTv.setVisibility(View.GONE);
        }
        // Registered on every row, even when the label is GONE; taps reach the adapter's
        // child-click listener.
        holder.addOnClickListener(R.id.live_user_action_tv);

    }

    @Override
    public void onViewDetachedFromWindow(@NonNull BaseViewHolder holder) {//自动曝光
        super.onViewDetachedFromWindow(holder);
        // ipvPage is null unless setIpvPage was called first.
        ReportViewHelper.reportExposure(holder.itemView, ipvPage);
    }

    //昵称长度>5时，只保留前两位和后两位字符，中间以"***"表示
    private String subNickName(String nickName) {
        if (TextUtils.isEmpty(nickName)) {
            return nickName;
        }
        int length = nickName.length();
        StringBuilder builder = new StringBuilder("");
        char[] charArray = nickName.toCharArray();
        // Only names of six or more characters are masked; shorter ones are returned unchanged.
        if (length > 5) {
            builder.append(charArray[0]);
            builder.append(charArray[1]);
            builder.append("***");
            builder.append(charArray[length-2]);
            builder.append(charArray[length-1]);
        } else {
            return nickName;
        }
        return builder.toString();
    }
}
