/*
 * Binds a fixed notice row whose text ignores the message and position. It builds a tip whose
 * trailing customer-service phrase is colored, not underlined and tappable. getContentView
 * supplies the shared offline layout, initContentView caches its text view, and convert fills that
 * cached view on each bind.
 */
package com.brinotia.imui.viewholder;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.brinotia.imui.R;
import com.brinotia.innotechchat.data.Msg;
import com.provider.IIMProvider;

public class BusyViewHolder extends BaseViewHolder {
    private TextView txtBusyTip;

    public BusyViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public void initContentView() {
        txtBusyTip = (TextView) findViewFromContentViewById(R.id.txtOfflineTip);
    }

    @Override
    public int getContentView() {
        return R.layout.msg_offline;
    }

    @Override
    public void convert(Msg msg, int position) {
        String tip = "如果商家长时间未回复，您也可以联系 ";
        tip += "星光商城官方客服";
        SpannableString spannableString = new SpannableString(tip);
        // The phrase is appended last, so the range from indexOf to tip.length() covers exactly
        // that phrase. For example, the 18-character prefix gives the range 18 to 26.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // When no implementation is registered with the router, the provider is null and
                // the tap does nothing.
                IIMProvider imProvider = ARouter.getInstance().navigation(IIMProvider.class);
                if (imProvider != null) {
                    imProvider.openCustomerService(context);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Keep the link styling that super applies, but drop the underline it adds.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, tip.indexOf("星光商城官方客服"), tip.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF3969")), tip.indexOf("星光商城官方客服"), tip.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        txtBusyTip.setText(spannableString);
        // Without LinkMovementMethod the text view does not pass taps to the clickable span. The
        // transparent highlight hides the background that would show on a pressed link.
        txtBusyTip.setMovementMethod(LinkMovementMethod.getInstance());
        txtBusyTip.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
    }

    @Override
    public boolean hideHeaders() {
        return true;
    }
}
