// Stand-in for the Brinotia IM SDK (com.brinotia.innotechchat.data): one chat message as the IM server keeps it.
package com.brinotia.innotechchat.data;

public class Msg {
    private String session_id;
    // Numbered by the server within its thread (1, 2 ...); 0 until sent.
    private long msg_id;
    private String client_msg_id;
    // Nanoseconds.
    private long created;
    // 0 text, 2 image, 3 voice, 4 video, 5 goods card, 6 order card ...
    private int type;
    private String content;
    private String ext;
    private String from_uid;
    private String from_csid;
    private String to_csid;
    // Kept on the device: 1 sending, 2 sent, 3 uploading, 4 failed (0: as the server gave it).
    private transient int status;
    private transient boolean read = true;
    private transient boolean needShowTime = true;

    /** The server took the message (it has its number) and it did not fail. */
    public static boolean isSucceed(Msg msg) {
        return msg != null && msg.msg_id > 0 && msg.status != 4;
    }

    public static long getUsefulMsgId(Msg msg) {
        return msg == null ? 0 : msg.msg_id;
    }

    public String getSession_id() {
        return session_id;
    }

    public long getMsg_id() {
        return msg_id;
    }

    public String getClient_msg_id() {
        return client_msg_id;
    }

    public void setClient_msg_id(String client_msg_id) {
        this.client_msg_id = client_msg_id;
    }

    public long getCreated() {
        return created;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getFrom_uid() {
        return from_uid;
    }

    public void setFrom_uid(String from_uid) {
        this.from_uid = from_uid;
    }

    public String getFrom_csid() {
        return from_csid;
    }

    public void setFrom_csid(String from_csid) {
        this.from_csid = from_csid;
    }

    public String getTo_csid() {
        return to_csid;
    }

    public void setTo_csid(String to_csid) {
        this.to_csid = to_csid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isNeedShowTime() {
        return needShowTime;
    }

    public void setNeedShowTime(boolean needShowTime) {
        this.needShowTime = needShowTime;
    }

    public void setCreated(long created) {
        this.created = created;
    }
}
