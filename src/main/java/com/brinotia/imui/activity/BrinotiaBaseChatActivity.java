/*
 * onCreate resolves a Thread and its Peer from the intent, registers with EventBus and the IM
 * manager, and loads the newest page; onDestroy undoes the three registrations. MessageAdapter
 * owns the one list every path edits: loadMsg replaces it, loadOlderMsgs puts pages in front,
 * addMsgLast and loadMoreMsgs append, and the chat listener swaps a local copy for the server's
 * message. Messages with msg_id 0 are local ones not yet on the server, and several steps treat
 * them apart. The empty protected methods are hooks for the screen built on this one.
 */
package com.brinotia.imui.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimevex.mall.utils.JsonUtils;
import com.brimevex.mall.utils.ToastUtils;
import com.brinotia.im.BrinotiaIMManager;
import com.brinotia.imui.R;
import com.brinotia.imui.callback.CustomChatRowProvider;
import com.brinotia.imui.helper.UpdateMsgHelper;
import com.brinotia.imui.viewholder.BaseViewHolder;
import com.brinotia.imui.viewholder.TextViewHolder;
import com.brinotia.imui.viewholder.VideoViewHolder;
import com.brinotia.innotechchat.callback.IMNotifyReceiver;
import com.brinotia.innotechchat.data.Msg;
import com.brinotia.innotechchat.data.Peer;
import com.brinotia.innotechchat.data.SendResponse;
import com.brinotia.innotechchat.data.Thread;
import com.report.Report;
import com.report.ReportActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat with one customer service (the intent's "thread", as JSON, or "target_im_id"): its
 * messages, newest last, with older pages loaded when scrolled to the top; the input box and send
 * button; the menu (browsed goods, video); the bar shown while the IM connection is down. New
 * messages of the thread are loaded when the IM tells of them. The hooks are for the screen built
 * on it; rows of types other than text (0) and video (4) come from its CustomChatRowProvider.
 */
public class BrinotiaBaseChatActivity extends ReportActivity {
    /**
     * Created times are in nanoseconds: 5 × 60 × 1000 ms × 1,000,000 = 300,000,000,000 ns, five
     * minutes. The final L makes the last product long.
     */
    private static final long TIME_GAP_NANOS = 5 * 60 * 1000 * 1000000L;

    protected EditText etContent;
    protected ImageView backIV;
    protected TextView topRightTV, topCenterTV;
    protected View statusErrorLayout, menuLL, horizontalScrollView;
    protected LinearLayout menuContainer;
    protected RecyclerView recyclerView;
    protected MessageAdapter messageAdapter;
    protected Thread thread;
    protected Peer peer;
    protected UpdateMsgHelper updateMsgHelper;
    protected Integer toRole;
    protected boolean canSend;
    /** When the shop last wrote (ms), 0 until known. */
    protected long timeOfLatestReceivedMsg;

    private CustomChatRowProvider rowProvider;
    /**
     * Becomes true after the first successful loadMsg, so onFirstPageDataReady and autoFakeSendMsg
     * run once per screen.
     */
    private boolean firstPageReady;
    /**
     * Blocks a second older-page request while one is in flight; both result branches reset it.
     */
    private boolean loadingOlder;
    /**
     * Set when a page comes back empty, by loadMsg as well as loadOlderMsgs, and from then on no
     * older page is asked for.
     */
    private boolean noOlder;

    private final IMNotifyReceiver notifyReceiver = new IMNotifyReceiver() {
        @Override
        public void onNotifyResponse(Thread updated) {
            // Only a thread whose peer has this chat's csid triggers a load; notices for other
            // chats are ignored.
            if (peer != null && updated.getPeer() != null && TextUtils.equals(updated.getPeer().getCsid(), peer.getCsid())) {
                // Asks for messages after the newest one that has a server id, which skips local
                // unsent ones at the end.
                BrinotiaIMManager.getInstance().loadNewestMsgs(messageAdapter.getLatestMsg(), peer);
            }
        }

        @Override
        public void onRecallMsg(Msg msg) {
        }
    };

    private final BrinotiaIMManager.ChatListener chatListener = new BrinotiaIMManager.ChatListener() {
        @Override
        public void onMsgSending(Msg msg) {
            // The IM manager reports every message being sent; only those from this user to this
            // chat's service are shown.
            if (isMine(msg)) {
                addMsgLast(msg);
            }
        }

        @Override
        public void onMsgSent(Msg msg, SendResponse response) {
            if (!isMine(msg)) {
                return;
            }
            // A missing result gives null here and is then handled as a failure.
            Msg sent = response.getResult() == null ? null : response.getResult().getMsg();
            if (response.getErr() == 0 && sent != null) {
                // The server's copy carries the msg_id the local one lacks. A failed message stays
                // in the list and is only redrawn.
                messageAdapter.replace(msg, sent);
                updateMsgHelper.read(sent);
                onMsgSendSuccess(response);
            } else {
                messageAdapter.refresh(msg);
                onMsgSendFailed(response);
            }
        }
    };

    /**
     * Must be set before a row of a type other than 0 or 4 is shown.
     */
    public void setCustomChatRowProvider(CustomChatRowProvider provider) {
        rowProvider = provider;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brinotia_chat);
        etContent = findViewById(R.id.etContent);
        backIV = findViewById(R.id.backIV);
        topRightTV = findViewById(R.id.topRightTV);
        topCenterTV = findViewById(R.id.topCenterTV);
        statusErrorLayout = findViewById(R.id.statusErrorLayout);
        menuLL = findViewById(R.id.menuLL);
        menuContainer = findViewById(R.id.menuContainer);
        horizontalScrollView = findViewById(R.id.horizontalScrollView);
        recyclerView = findViewById(R.id.recyclerView);

        // The JSON thread comes first; target_im_id is used only when no thread could be read, and
        // createThread builds one for that id.
        String threadJson = getIntent().getStringExtra("thread");
        thread = TextUtils.isEmpty(threadJson) ? null : JsonUtils.fromJson(threadJson, Thread.class);
        if (thread == null && !TextUtils.isEmpty(getIntent().getStringExtra("target_im_id"))) {
            thread = BrinotiaIMManager.getInstance().createThread(getIntent().getStringExtra("target_im_id"));
        }
        // Without a thread, peer stays null: loadMsg and sendTextMsg then do nothing, and csId()
        // gives the empty id.
        peer = thread == null ? null : thread.getPeer();
        updateMsgHelper = new UpdateMsgHelper(peer == null ? null : peer.getCsid());

        messageAdapter = new MessageAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(messageAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // dy < 0 is an upward scroll, and canScrollVertically(-1) false means the top is
                // reached; only then is an older page asked for.
                if (dy < 0 && !view.canScrollVertically(-1)) {
                    loadOlderMsgs();
                }
            }
        });
        backIV.setOnClickListener(v -> finish());
        findViewById(R.id.btnSend).setOnClickListener(v -> {
            String text = etContent.getText().toString();
            // Text of spaces alone is not sent, while sent text keeps its spaces.
            if (TextUtils.isEmpty(text.trim())) {
                return;
            }
            sendTextMsg(text);
            // Cleared right after the send is handed over; the message itself appears through
            // onMsgSending.
            etContent.setText("");
        });
        findViewById(R.id.menuHistory).setOnClickListener(v -> {
            reportMenuClick("history");
            onMenuHistoryClick();
        });
        findViewById(R.id.menuVideo).setOnClickListener(v -> {
            reportMenuClick("video");
            onMenuVideoClick();
        });

        EventBus.getDefault().register(this);
        BrinotiaIMManager.getInstance().registerMsgListener(notifyReceiver);
        BrinotiaIMManager.getInstance().registerChatListener(chatListener);
        loadMsg();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        BrinotiaIMManager.getInstance().unRegisterMsgListener(notifyReceiver);
        BrinotiaIMManager.getInstance().unRegisterChatListener(chatListener);
    }

    /** The page name of @Report, else the class's. */
    public String getPageName() {
        Report report = getClass().getAnnotation(Report.class);
        return report != null ? report.pageName() : getPageInfo().pageName;
    }

    public String getPageId() {
        return getPageInfo().pageId;
    }

    private String csId() {
        return peer == null ? "" : peer.getCsid();
    }

    private boolean isMine(Msg msg) {
        // Both must match: the message is to this chat's csid and from this user's uid.
        return TextUtils.equals(msg.getTo_csid(), csId()) && TextUtils.equals(msg.getFrom_uid(), BrinotiaIMManager.getInstance().getMyUid());
    }

    /** Loads the newest page of the thread in place of the list. */
    protected void loadMsg() {
        if (peer == null) {
            return;
        }
        // Passes 0, 0 for the newest page, where loadOlderMsgs passes the oldest msg_id instead.
        // An error shows a toast and leaves the list as it was.
        BrinotiaIMManager.getInstance().loadMsgs(peer, 0, 0).subscribe(response -> {
            // A result that comes after the screen is destroyed, or that carries an error, changes
            // nothing.
            if (isDestroyed() || response.getErr() != 0 || response.getResult() == null) {
                return;
            }
            // Local messages (msg_id 0) are kept and put after the server page, so a reload does
            // not drop a message still being sent.
            List<Msg> local = new ArrayList<>();
            for (Msg msg : messageAdapter.getMsgList()) {
                if (msg.getMsg_id() == 0) {
                    local.add(msg);
                }
            }
            messageAdapter.getMsgList().clear();
            messageAdapter.getMsgList().addAll(response.getResult().getMsg_list());
            messageAdapter.getMsgList().addAll(local);
            // An empty newest page means there is nothing older either.
            noOlder = response.getResult().getMsg_list().isEmpty();
            messageAdapter.notifyDataSetChanged();
            scrollToBottom();
            updateMsgHelper.read(messageAdapter.getLatestMsg());
            // Only the first successful load runs the two hooks; later reloads just refill the
            // list.
            if (!firstPageReady) {
                firstPageReady = true;
                onFirstPageDataReady();
                autoFakeSendMsg();
            }
        }, error -> ToastUtils.show("网络异常，请稍后重试"));
    }

    private void loadOlderMsgs() {
        List<Msg> list = messageAdapter.getMsgList();
        // Skips while a load runs, after an empty page, on an empty list, or when the first msg_id
        // is 1 or lower, a local 0 at the top included.
        if (loadingOlder || noOlder || list.isEmpty() || list.get(0).getMsg_id() <= 1) {
            return;
        }
        loadingOlder = true;
        // The oldest msg_id in the list is the point before which the older page is asked for.
        BrinotiaIMManager.getInstance().loadMsgs(peer, 0, list.get(0).getMsg_id()).subscribe(response -> {
            // Reset before the checks, so an error or a destroyed screen does not block later
            // loads.
            loadingOlder = false;
            if (isDestroyed() || response.getErr() != 0 || response.getResult() == null) {
                return;
            }
            List<Msg> older = response.getResult().getMsg_list();
            noOlder = older.isEmpty();
            // Older messages go in front in the order received and are announced as one range
            // inserted at 0.
            list.addAll(0, older);
            messageAdapter.notifyItemRangeInserted(0, older.size());
        }, error -> loadingOlder = false);
    }

    /**
     * Adds the messages not in the list yet (new ones from the IM) at its end; each one the other
     * side wrote is a received message.
     */
    protected void loadMoreMsgs(List<Msg> msgs) {
        for (Msg msg : msgs) {
            // Server messages already in the list are skipped by id. Local ones (id 0) are never
            // matched this way and are always added.
            if (msg.getMsg_id() > 0 && messageAdapter.indexOfId(msg.getMsg_id()) >= 0) {
                continue;
            }
            // Messages of other sessions are dropped.
            if (!BrinotiaIMManager.getInstance().isMsgBelongToSession(msg, csId())) {
                continue;
            }
            addMsgLast(msg);
            // From this chat's service it counts as received; its time is kept unless it is a
            // system message.
            if (TextUtils.equals(msg.getFrom_csid(), csId())) {
                if (!BrinotiaIMManager.getInstance().isMsgFromSystem(msg)) {
                    // created is in ns, so dividing by 1,000,000 gives ms: 5,000,000,000 becomes
                    // 5,000.
                    timeOfLatestReceivedMsg = msg.getCreated() / 1000000;
                }
                onReceiveNewMsg(msg);
            }
        }
        // Read is marked once per batch, up to the newest server message.
        updateMsgHelper.read(messageAdapter.getLatestMsg());
    }

    /** Scrolls to the newest message. */
    protected void checkScrollWhenNewMsg() {
        scrollToBottom();
    }

    private void scrollToBottom() {
        if (messageAdapter.getItemCount() > 0) {
            // Nothing to scroll on an empty list, where the last position would be -1.
            recyclerView.scrollToPosition(messageAdapter.getItemCount() - 1);
        }
    }

    /** Shows the message last (without sending it). */
    protected void addMsgLast(Msg msg) {
        // Local messages are stamped with now in ns (ms × 1,000,000), so the time-gap check in
        // onBindViewHolder can compare them with server times.
        if (msg.getCreated() == 0) {
            msg.setCreated(System.currentTimeMillis() * 1000000L);
        }
        messageAdapter.getMsgList().add(msg);
        messageAdapter.notifyItemInserted(messageAdapter.getItemCount() - 1);
        scrollToBottom();
    }

    /** A message of the app (a tip) shown at once as if it had come. */
    protected void notifyHandler(Msg msg) {
        addMsgLast(msg);
    }

    /** Sends the text to the service; it shows at once and is marked when sent or failed. */
    protected void sendTextMsg(String text) {
        if (peer == null || TextUtils.isEmpty(text)) {
            return;
        }
        // The message reaches the list when the manager calls onMsgSending, and its outcome
        // through onMsgSent.
        Msg msg = BrinotiaIMManager.getInstance().createMsg();
        msg.setTo_csid(csId());
        msg.setType(0);
        msg.setContent(text);
        // The hook runs before the message is handed to the manager.
        onMsgSend();
        BrinotiaIMManager.getInstance().sendMsgAndNotify(msg);
    }

    private void resend(Msg msg) {
        // Video messages go to reUploadVideo instead of being sent again.
        if (msg.getType() == 4) {
            reUploadVideo(msg);
            return;
        }
        // The failed copy is removed here; the resend adds it back at the end through
        // onMsgSending, after any newer messages.
        messageAdapter.getMsgList().remove(msg);
        messageAdapter.notifyDataSetChanged();
        onMsgSend();
        BrinotiaIMManager.getInstance().sendMsgAndNotify(msg);
    }

    // ---------------------------------------------------------------- hooks

    protected void onFirstPageDataReady() {
    }

    /** A goods or order card the screen offers to send (after the first page). */
    void autoFakeSendMsg() {
    }

    protected void onMenuVideoClick() {
    }

    protected void onMenuHistoryClick() {
    }

    protected void reUploadVideo(Msg msg) {
    }

    protected void onMsgSendSuccess(SendResponse sendResponse) {
    }

    protected void onMsgSendFailed(SendResponse sendResponse) {
    }

    protected void onReceiveNewMsg(Msg msg) {
    }

    protected void onUserAvatarClick(Msg msg, int position, long viewId) {
    }

    protected void onBubbleLongClick(Msg msg, int position, long viewId) {
    }

    protected void onBubbleClick(Msg msg, int position, long viewId) {
    }

    /** The user is sending a message. */
    protected void onMsgSend() {
    }

    protected void reportMenuClick(String menu) {
    }

    /** The chat's messages, oldest first. */
    public class MessageAdapter extends RecyclerView.Adapter<BaseViewHolder> {
        /**
         * The one list that all load and send paths edit, oldest first; callers that change it
         * through getMsgList notify the adapter themselves.
         */
        private final List<Msg> msgList = new ArrayList<>();

        public List<Msg> getMsgList() {
            return msgList;
        }

        /** The newest message the server has (local ones aside). */
        public Msg getLatestMsg() {
            // Walks back from the end past local messages (msg_id 0), and gives null when none has
            // an id.
            for (int i = msgList.size() - 1; i >= 0; i--) {
                if (msgList.get(i).getMsg_id() > 0) {
                    return msgList.get(i);
                }
            }
            return null;
        }

        /**
         * Linear search by server id; the callers only look up ids above 0.
         */
        int indexOfId(long msgId) {
            for (int i = 0; i < msgList.size(); i++) {
                if (msgList.get(i).getMsg_id() == msgId) {
                    return i;
                }
            }
            return -1;
        }

        /** Draws the message again (its state changed). */
        public void refresh(Msg msg) {
            int index = msgList.indexOf(msg);
            if (index >= 0) {
                notifyItemChanged(index);
            }
        }

        /** Puts now in the place of old (a sent message in the place of its local copy). */
        public void replace(Msg old, Msg now) {
            int index = msgList.indexOf(old);
            if (index < 0) {
                return;
            }
            // When the server's message is already in the list, for example loaded by a reload
            // before the send answer came, only the local copy is removed, so no duplicate is
            // shown.
            if (now.getMsg_id() > 0 && indexOfId(now.getMsg_id()) >= 0) {
                msgList.remove(index);
                notifyItemRemoved(index);
                return;
            }
            msgList.set(index, now);
            notifyItemChanged(index);
        }

        @Override
        public int getItemViewType(int position) {
            // The message type is the view type: 0 text, 4 video, and any other from the row
            // provider.
            return msgList.get(position).getType();
        }

        @NonNull
        @Override
        public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every holder starts from the same item_msg_row layout, and attachContent is called
            // on it before it is returned.
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg_row, parent, false);
            BaseViewHolder holder;
            if (viewType == 0) {
                holder = new TextViewHolder(row);
            } else if (viewType == 4) {
                holder = new VideoViewHolder(row);
            } else {
                holder = rowProvider.getCustomViewHolder(row, viewType);
            }
            holder.attachContent();
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
            Msg msg = msgList.get(position);
            Msg before = position > 0 ? msgList.get(position - 1) : null;
            // Time shows when the message asks for it and it is the first row or more than five
            // minutes after the row before: 10:00:00 then 10:06:00 shows, 10:00:00 then 10:04:00
            // does not.
            boolean showTime = msg.isNeedShowTime() && (before == null || msg.getCreated() - before.getCreated() > TIME_GAP_NANOS);
            // What the service did not say is the user's (also before the IM login gives the user's id).
            boolean mine = !TextUtils.equals(msg.getFrom_csid(), csId());
            holder.bindRow(msg, showTime, mine);
            // Listeners read getAdapterPosition at click time, so the position is current even
            // after rows were inserted above.
            holder.contentView.setOnClickListener(v -> onBubbleClick(msg, holder.getAdapterPosition(), v.getId()));
            holder.contentView.setOnLongClickListener(v -> {
                onBubbleLongClick(msg, holder.getAdapterPosition(), v.getId());
                return true;
            });
            holder.avatarLeft.setOnClickListener(v -> onUserAvatarClick(msg, holder.getAdapterPosition(), v.getId()));
            // Clicking the failed marker resends this message.
            holder.txtFailed.setOnClickListener(v -> resend(msg));
            holder.convert(msg, position);
        }

        @Override
        public int getItemCount() {
            return msgList.size();
        }
    }
}
