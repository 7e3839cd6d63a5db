// Stand-in for the maker's video player view (com.inno.videoplayer) over the Aliyun player, a
// renderer that cannot run here. It decodes no video: it keeps the URL, the position, the duration
// and the play state, and calls its listeners as a player would. Preparing opens the URL (an HTTP
// GET of its headers, as a player's first request, tried three times): an answer other than 2xx
// is a player error.
// The duration is the URL's "duration" query parameter in ms (0, a live stream without end, when
// absent); the position advances with the clock while playing and completes at the duration.
package com.inno.videoplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class AliPlayerView extends FrameLayout {

    public interface VideoStateChangeListener {
        void onStateChanged(int state);
    }

    private static final long TICK_MS = 1000;
    private static final int NETWORK_RETRY_COUNT = 2;
    private static final long NETWORK_RETRY_DELAY_MS = 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final IPlayer mPlayer = new IPlayer() {
        @Override
        public void prepare() {
            prepareSource();
        }

        @Override
        public void start() {
            AliPlayerView.this.start();
        }
    };
    private String mUrl;
    private long mDuration;
    private long mPosition;
    private long mStartedAt;
    private int mState = IPlayer.idle;
    private boolean mPrepared;
    private boolean mStartWhenPrepared;
    private volatile int mSourceVersion;

    private IPlayer.OnRenderingStartListener mRenderingStartListener;
    private IPlayer.OnErrorListener mErrorListener;
    private IPlayer.OnCompletionListener mCompletionListener;
    private VideoStateChangeListener mStateChangeListener;
    private PlayerTimeListener mTimeListener;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mState != IPlayer.started) {
                return;
            }
            if (mTimeListener != null) {
                mTimeListener.onUpdateTime(System.currentTimeMillis());
            }
            if (mDuration > 0 && getCurrentPosition() >= mDuration) {
                mPosition = mDuration;
                changeState(IPlayer.completion);
                if (mCompletionListener != null) {
                    mCompletionListener.onCompletion();
                }
                return;
            }
            mHandler.postDelayed(this, TICK_MS);
        }
    };

    public AliPlayerView(Context context) {
        this(context, null);
    }

    public AliPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUrl(String url, String title) {
        setSource(url, 0);
    }

    public void setUrl(String url, long position) {
        setSource(url, position);
    }

    public void setDataSource(String url, String title) {
        setSource(url, 0);
    }

    private void setSource(String url, long position) {
        mHandler.removeCallbacks(mTick);
        mSourceVersion++;
        mUrl = url;
        mPosition = Math.max(position, 0);
        mPrepared = false;
        mStartWhenPrepared = false;
        String duration = url == null ? null : Uri.parse(url).getQueryParameter("duration");
        try {
            mDuration = duration == null ? 0 : Long.parseLong(duration);
        } catch (NumberFormatException e) {
            mDuration = 0;
        }
        changeState(IPlayer.initalized);
    }

    public String getUrl() {
        return mUrl;
    }

    public IPlayer getAliyunVodPlayer() {
        return mPlayer;
    }

    /** Opens the URL off the main thread; the result comes back on it. */
    private void prepareSource() {
        if (mUrl == null || mPrepared || mState == IPlayer.prepared) {
            return;
        }
        final String url = mUrl;
        final int version = mSourceVersion;
        new Thread(() -> {
            int code = -1;
            String message = null;
            // Like the Aliyun player (network retry count 2), an open that fails is tried twice
            // more, a second apart, before the error is reported.
            for (int attempt = 0; attempt <= NETWORK_RETRY_COUNT; attempt++) {
                if (attempt > 0) {
                    try {
                        Thread.sleep(NETWORK_RETRY_DELAY_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    code = connection.getResponseCode();
                    message = connection.getResponseMessage();
                    connection.disconnect();
                } catch (IOException e) {
                    code = -1;
                    message = String.valueOf(e.getMessage());
                }
                if ((code >= 200 && code < 300) || version != mSourceVersion) {
                    break;
                }
            }
            final int answer = code;
            final String text = message;
            mHandler.post(() -> onPrepareResult(version, answer, text));
        }, "AliPlayerView-prepare").start();
    }

    private void onPrepareResult(int version, int code, String message) {
        if (version != mSourceVersion) {
            return;
        }
        if (code < 200 || code >= 300) {
            changeState(IPlayer.error);
            if (mErrorListener != null) {
                mErrorListener.onError(new ErrorInfo(code, message));
            }
            return;
        }
        mPrepared = true;
        changeState(IPlayer.prepared);
        if (mStartWhenPrepared) {
            mStartWhenPrepared = false;
            start();
        }
    }

    public void start() {
        if (mUrl == null || mState == IPlayer.started) {
            return;
        }
        if (!mPrepared) {
            mStartWhenPrepared = true;
            prepareSource();
            return;
        }
        if (mState == IPlayer.completion) {
            mPosition = 0;
        }
        boolean firstFrame = mState == IPlayer.prepared;
        mStartedAt = SystemClock.uptimeMillis();
        changeState(IPlayer.started);
        if (firstFrame && mRenderingStartListener != null) {
            mRenderingStartListener.onRenderingStart();
        }
        mHandler.removeCallbacks(mTick);
        mHandler.post(mTick);
    }

    public void pause() {
        if (mState == IPlayer.started) {
            mPosition = getCurrentPosition();
            mHandler.removeCallbacks(mTick);
            changeState(IPlayer.paused);
        }
    }

    public void stop() {
        if (mState != IPlayer.idle) {
            mPosition = getCurrentPosition();
            mHandler.removeCallbacks(mTick);
            mPrepared = false;
            mStartWhenPrepared = false;
            mSourceVersion++;
            changeState(IPlayer.stopped);
        }
    }

    /** Back to the start of the same source, to be prepared again. */
    public void resetPlayer() {
        mHandler.removeCallbacks(mTick);
        mSourceVersion++;
        mPosition = 0;
        mPrepared = false;
        mStartWhenPrepared = false;
        changeState(mUrl == null ? IPlayer.idle : IPlayer.initalized);
    }

    public void release() {
        stop();
        mUrl = null;
        mState = IPlayer.idle;
    }

    public void seekTo(long position) {
        long target = Math.max(position, 0);
        if (mDuration > 0) {
            target = Math.min(target, mDuration);
        }
        mPosition = target;
        mStartedAt = SystemClock.uptimeMillis();
        if (mState == IPlayer.completion && target < mDuration) {
            changeState(IPlayer.paused);
        }
    }

    public void seekTo(int position) {
        seekTo((long) position);
    }

    public long getCurrentPosition() {
        if (mState != IPlayer.started) {
            return mPosition;
        }
        long position = mPosition + SystemClock.uptimeMillis() - mStartedAt;
        return mDuration > 0 ? Math.min(position, mDuration) : position;
    }

    public long getDuration() {
        return mDuration;
    }

    public boolean isPlaying() {
        return mState == IPlayer.started;
    }

    public int getPlayerState() {
        return mState;
    }

    public void setVideoState(int state) {
        mState = state;
    }

    private void changeState(int state) {
        if (state == IPlayer.started || state == IPlayer.paused || state == IPlayer.completion) {
            // The position is read from the clock only while started.
            mPosition = mState == IPlayer.started ? getCurrentPosition() : mPosition;
        }
        mState = state;
        if (mStateChangeListener != null) {
            mStateChangeListener.onStateChanged(state);
        }
    }

    public void setOnRenderingStartListener(IPlayer.OnRenderingStartListener listener) {
        mRenderingStartListener = listener;
    }

    public void setOnErrorListener(IPlayer.OnErrorListener listener) {
        mErrorListener = listener;
    }

    public void setOnCompletionListener(IPlayer.OnCompletionListener listener) {
        mCompletionListener = listener;
    }

    public void setVideoStateChangeListener(VideoStateChangeListener listener) {
        mStateChangeListener = listener;
    }

    public void setOnUpdateTimeListener(PlayerTimeListener listener) {
        mTimeListener = listener;
    }
}
