/*
 * Describes a live room: viewer and like counts, anchor, share data, live session, stream
 * addresses, floating entries and announcement text, with each nested class grouping one part.
 */
package com.brimevex.mall.business.live.model;

import java.io.Serializable;
import java.util.List;

public class LiveInfoEntity implements Serializable {
    public long viewer_count;
    public long like_count;

    public AnchorBean anchor;
    public ShareBean share;
    public LiveBean live;
    public StreamBean stream;
    public List<FloatBean> float_list;
    public String announcement;

    public static class AnchorBean {
        public long anchor_id;
        public String avatar;
        public String name;
    }

    public static class ShareBean {
        public String title;
        public String subtitle;
        public String image;
        public String link;
        public String mini_program;
        public String share_type;
    }

    public static class LiveBean {
        public long live_id;
        public String title;
        public String desc;
        public long start_time;
        public int stream_status;
    }

    public static class StreamBean {
        public long expire_at;
        public PullAddrBean pull;
        public String replay_addr;
    }

    /**
     * Holds the same stream pull address in rtmp, flv, m3u8 and udp forms, all as strings.
     */
    public static class PullAddrBean {
        public String rtmp;
        public String flv;
        public String m3u8;
        public String udp;
    }

    /**
     * One floating entry, with its icon, icon ratio, link and id, all kept as strings.
     */
    public static class FloatBean {
        public String icon;
        public String icon_ratio;
        public String link;
        public String float_id;
    }
}
