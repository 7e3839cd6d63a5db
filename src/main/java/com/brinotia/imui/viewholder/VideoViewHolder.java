/*
 * Binds a video message. The cover bitmap is requested from NewChatActivity by client message id,
 * and a single label combines the upload state, taken from the message status, with the length
 * read from ext.
 */
package com.brinotia.imui.viewholder;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinotia.imui.R;
import com.brinotia.imui.activity.NewChatActivity;
import com.brinotia.innotechchat.data.Msg;

import org.json.JSONObject;

/**
 * A video message (type 4): its cover (the picked video's frame while it uploads), its length, and
 * whether it is uploading or failed (ext {video:{duration (ms) ...}}).
 */
public class VideoViewHolder extends BaseViewHolder {
    private ImageView imgCover;
    private TextView txtVideoState;

    public VideoViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public void initContentView() {
        imgCover = (ImageView) findViewFromContentViewById(R.id.imgCover);
        txtVideoState = (TextView) findViewFromContentViewById(R.id.txtVideoState);
    }

    @Override
    public int getContentView() {
        return R.layout.msg_video;
    }

    @Override
    public void convert(Msg msg, int position) {
        // Any other context gives null, and setting null clears a cover left behind by a recycled
        // row.
        Bitmap cover = context instanceof NewChatActivity ? ((NewChatActivity) context).getVideoCoverByMsgId(msg.getClient_msg_id()) : null;
        imgCover.setImageBitmap(cover);
        long duration = 0;
        try {
            // A missing or malformed ext leaves the duration at 0, which shows as 0:00.
            duration = new JSONObject(msg.getExt()).getJSONObject("video").optLong("duration");
        } catch (Exception e) {
        }
        // Status 3 shows the uploading label, 4 shows the failed label, and any other status shows
        // the plain video label.
        String state = msg.getStatus() == 3 ? "上传中" : msg.getStatus() == 4 ? "上传失败" : "视频";
        // Minutes are not capped and seconds are zero-padded: 125000 ms gives 2:05, and 3725000 ms
        // gives 62:05.
        txtVideoState.setText(state + " " + duration / 60000 + ":" + String.format("%02d", duration / 1000 % 60));
    }
}
