/*
 * Drives an AliPlayerView from a small overlay: a toggle button, a seek bar scaled to 0–1000, and
 * labels for elapsed and total time. Nothing acts until setPlayerView supplies the player, and
 * that call also starts playback at once. While playing, a SHOW_PROGRESS message loops every 100
 * ms through MessageHandler into setProgress, which refreshes the bar and labels. Pausing or
 * dragging stops that loop. A drag pauses playback and shows the target time while the thumb
 * moves, then seeks, restarts, and resumes polling one second later.
 */
package com.brimevex.mall.business.live.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.inno.videoplayer.AliPlayerView;
import com.shoppingcat.awsl.R;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

public class PlayerController extends FrameLayout {

    /**
     * Shared buffer behind mFormatter; stringForTime empties it before each format, so one
     * instance serves every label.
     */
    StringBuilder mFormatBuilder=new StringBuilder();
    Formatter mFormatter=new Formatter(mFormatBuilder, Locale.getDefault());
    private AliPlayerView playerView;

    @BindView(R.id.play_control_button)
    ImageView playControlButton;
    @BindView(com.brinotia.imui.R.id.cur_duration)
    TextView curDuration;
    @BindView(com.brinotia.imui.R.id.player_progress)
    SeekBar playerProgress;
    @BindView(com.brinotia.imui.R.id.total_duration)
    TextView totalDuration;

    private static final int SHOW_PROGRESS = 2;
    private boolean mDragging;
    /**
     * MessageHandler reaches the controller only through a weak reference, so a queued progress
     * message does not keep a detached view alive.
     */
    private final Handler mHandler = new MessageHandler(this);

    public PlayerController(@NonNull Context context) {
        super(context,null);
    }

    public PlayerController(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.layout_live_player_controller, this);
        ButterKnife.bind(this);
        // The bar works in thousandths of the duration; setProgress and the seek listener both
        // convert with this 1000 scale.
        playerProgress.setMax(1000);
        playerProgress.setOnSeekBarChangeListener(mSeekListener);
        // Ignored until setPlayerView has run; otherwise it toggles on the player's own playing
        // state rather than on a local flag.
        playControlButton.setOnClickListener(view -> {
            if (playerView == null) return;
            if (playerView.isPlaying()) {
                pausePlay();
            } else {
                startPlay();
            }
        });
    }

    /**
     * Starts playback right away; the completion listener only swaps the button icon.
     */
    public void setPlayerView(AliPlayerView playerView) {
        this.playerView = playerView;
        startPlay();
        playerView.setOnCompletionListener(() -> playControlButton.setImageResource(R.mipmap.ic_player_pause));
    }

    public void startPlay() {
        if (playerView == null || mHandler == null) return;
        // State 6 is handled by resetting the player, clearing the bar and labels, and preparing
        // again before start; any other state starts directly.
        if (playerView.getPlayerState() == 6) {//恢复播放
            playerView.resetPlayer();
            reset();
            playerView.getAliyunVodPlayer().prepare();
        }
        playerView.getAliyunVodPlayer().start();
        // Draws once immediately so the labels are right before the first tick.
        setProgress();
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        playControlButton.setImageResource(R.mipmap.ic_player_playing);
    }

    public void pausePlay() {
        if (playerView == null || mHandler == null) return;
        playerView.pause();
        // Removing the pending message ends the polling loop, since MessageHandler only re-queues
        // from inside a delivered message.
        mHandler.removeMessages(SHOW_PROGRESS);
        playControlButton.setImageResource(R.mipmap.ic_player_pause);
    }

    public void reset() {
        if (mHandler != null) {
            mHandler.removeMessages(SHOW_PROGRESS);
            playerProgress.setProgress(0);
            curDuration.setText(stringForTime(0));
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds: 3,725,000 ms is 3725 s, giving
     * 01:02:05. Hours are not wrapped and sub-second remainders are truncated, so 999 ms shows
     * 00:00:00.
     */
    private String stringForTime(int timeMs) {
        int totalSeconds =timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        return mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
    }

    /**
     * Returns the current position in ms, or 0 without touching the views when there is no player
     * or the user is dragging, so polling does not move the thumb under the user's finger.
     */
    private int setProgress() {
        if (playerView == null || mDragging) {
            return 0;
        }
        int position = (int)playerView.getCurrentPosition();
        int duration = (int)playerView.getDuration();
        if (playerProgress != null) {
            // A zero or negative duration leaves the bar where it is but still writes both labels.
            // For position 30,000 and duration 120,000 the bar gets 1000 × 30,000 / 120,000 = 250.
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                playerProgress.setProgress( (int) pos);
            }
        }
        if (curDuration != null)
            curDuration.setText(stringForTime(position));
        if (totalDuration != null)
            totalDuration.setText(stringForTime(duration));
        //如果当前播放位置大于视频长度，停止定时任务
        if (duration != 0 && position >= duration) {
            mHandler.removeMessages(SHOW_PROGRESS);
        }
        return position;
    }

    /**
     * Runs on the thread whose Looper was current when the controller was built, and drops
     * messages once the controller is collected or has no player.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<PlayerController> mView;

        MessageHandler(PlayerController view) {
            mView = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayerController view = mView.get();
            if (view == null || view.playerView == null) {
                return;
            }
            switch (msg.what) {
                case SHOW_PROGRESS:
                    view.setProgress();
                    // Re-queues itself every 100 ms only while not dragging; onStopTrackingTouch
                    // restarts the loop after a drag.
                    if (!view.mDragging) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        sendMessageDelayed(msg, 100);
                    }
                    break;
            }
        }
    }

    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        // Setting mDragging first makes setProgress return early and stops the handler from
        // re-queueing; pausePlay then clears any pending tick.
        public void onStartTrackingTouch(SeekBar bar) {
            mDragging = true;
            pausePlay();
        }
        // Only user drags update the elapsed label, and nothing seeks yet. Progress 500 on a
        // 200,000 ms video gives 100,000 ms, shown as 00:01:40.
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (playerView == null || !fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }
            long duration = playerView.getDuration();
            long newposition = (duration * progress) / 1000L;
            if (curDuration != null)
                curDuration.setText(stringForTime( (int) newposition));
        }

        // Requires setPlayerView to have run, since playerView is used here without a null check.
        public void onStopTrackingTouch(SeekBar bar) {
            mDragging = false;
            playControlButton.setImageResource(R.mipmap.ic_player_playing);
            long duration = playerView.getDuration();
            // Float math maps the thumb back to ms: progress 250 on a 120,000 ms video gives 0.25
            // × 120,000 = 30,000.
            int position = (int)(bar.getProgress() / 1000f * duration);
            playerView.seekTo(position);
            playerView.getAliyunVodPlayer().start();
            // Polling resumes after a one-second delay, not immediately; from the first tick on it
            // re-queues at the usual 100 ms.
            mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
        }
    };
}
