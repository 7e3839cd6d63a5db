/*
 * Frames every chat row: the constructor finds the shared row views, attachContent inflates the
 * subclass's content layout once, and bindRow then convert fill it for each message. Subclasses
 * supply the layout, look up their views in initContentView, and draw a message in convert.
 * hideHeaders lets a subclass centre its row without avatars or a side.
 */
package com.brinotia.imui.viewholder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimevex.mall.utils.TimeUtils;
import com.brinotia.imui.R;
import com.brinotia.innotechchat.data.Msg;
import com.report.ReportPage;

/**
 * One message row of the chat: the time above it, the avatars, the sending / failed state and the
 * message's own content (getContentView, drawn by convert). hideHeaders: a centred row without
 * avatars (tips and cards of the app).
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    protected Context context;
    protected ReportPage ipvPage;
    public View contentView;
    public View avatarLeft;
    public View txtFailed;
    private final View avatarRight, progressSending;
    private final TextView txtTime;
    private final LinearLayout rowLayout;
    private final FrameLayout contentContainer;

    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
        context = itemView.getContext();
        txtTime = itemView.findViewById(R.id.txtTime);
        rowLayout = itemView.findViewById(R.id.rowLayout);
        avatarLeft = itemView.findViewById(R.id.imgAvatarLeft);
        avatarRight = itemView.findViewById(R.id.imgAvatarRight);
        txtFailed = itemView.findViewById(R.id.txtFailed);
        progressSending = itemView.findViewById(R.id.progressSending);
        contentContainer = itemView.findViewById(R.id.contentContainer);
    }

    public BaseViewHolder setIpvPage(ReportPage ipvPage) {
        this.ipvPage = ipvPage;
        return this;
    }

    /** Puts the content layout into the row (once, when the row is made). */
    public void attachContent() {
        // Inflating with the container as parent but unattached gives the content the container's
        // layout params before it is added.
        contentView = LayoutInflater.from(context).inflate(getContentView(), contentContainer, false);
        contentContainer.addView(contentView);
        // Must follow the inflate, because subclasses look up their views in contentView. Calling
        // findViewFromContentViewById before attachContent would fail on a null contentView.
        initContentView();
    }

    public View findViewFromContentViewById(int id) {
        return contentView.findViewById(id);
    }

    public abstract void initContentView();

    public abstract int getContentView();

    public abstract void convert(Msg msg, int position);

    public boolean hideHeaders() {
        return false;
    }

    /** The row's frame for the message (mine: on the right). */
    public void bindRow(Msg msg, boolean showTime, boolean mine) {
        txtTime.setVisibility(showTime ? View.VISIBLE : View.GONE);
        // The time text is set even when hidden, so showTime only controls visibility.
        txtTime.setText(TimeUtils.format(msg.getCreated() / 1000000, "MM-dd HH:mm"));
        boolean headers = !hideHeaders();
        // For example, a centred row with hidden headers never shows an avatar, while a message of
        // mine with headers sits at the end with the right avatar.
        rowLayout.setGravity(!headers ? Gravity.CENTER_HORIZONTAL : mine ? Gravity.END : Gravity.START);
        avatarLeft.setVisibility(headers && !mine ? View.VISIBLE : View.GONE);
        avatarRight.setVisibility(headers && mine ? View.VISIBLE : View.GONE);
        // Only my messages show state: status 1 or 3 shows the progress spinner, 4 shows the
        // failed label, and any other status shows neither.
        progressSending.setVisibility(mine && (msg.getStatus() == 1 || msg.getStatus() == 3) ? View.VISIBLE : View.GONE);
        txtFailed.setVisibility(mine && msg.getStatus() == 4 ? View.VISIBLE : View.GONE);
    }
}
