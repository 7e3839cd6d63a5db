/*
 * Shows a small video player in a system overlay window that the user can drag and that snaps to
 * the nearer side edge when released. The owning service constructs it, calls createFloatView to
 * add the overlay and find the player, and then calls play with a bundle holding the URL, the
 * start position and the live id. Tapping the cover reopens the live page at the current position
 * and stops the service, while the close button stops the service directly. Both paths call
 * release, which frees the player and removes the overlay. The touch listener, the snap animation
 * and play all share mLayoutParams and mFloatLayout.
 */
package com.brimevex.mall.business.live;

import android.animation.ObjectAnimator;
import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.aliyun.player.IPlayer;
import com.inno.videoplayer.AliPlayerView;
import com.brimevex.mall.app.MainApp;
import com.brimevex.mall.scheme.PageRouter;
import com.brimevex.mall.utils.DensityUtils;
import com.brimevex.mall.utils.LogUtils;
import com.brimevex.mall.view.RoundAngleLayout;
import com.shoppingcat.awsl.R;

/**
 * 浮窗播放
 */
public class FloatVideoWindow {
    public String TAG = "FloatVideoWindow";
    private Service mService;
    private Context mContext;
    private AliPlayerView playerView;
    private boolean isShow;
    private Bundle mBundleParam;
    private String mVideoUrl;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    private RoundAngleLayout mFloatLayout;
    private int mStartX;    //按下时的屏幕X坐标
    private int mStartY; //按下时的屏幕Y坐标
    /**
     * Raw screen point of the previous touch event; ACTION_MOVE measures each vertical step from
     * it and then overwrites it.
     */
    private int mTouchStartX;
    private int mTouchStartY;
    /**
     * Start position read from the bundle in play; only a value above zero triggers a seek.
     */
    private long currentVideoPosition;
    private String liveId;
    /**
     * Set on ACTION_UP when the finger travelled at least the touch slop. onTouch returns it, so a
     * drag consumes the up event and the cover's click listener does not fire.
     */
    private boolean isMove;
    private int screenWidth, screenHeight;
    /**
     * Horizontal midpoint used on release to pick which edge the window snaps to.
     */
    private int halfWidth;

    /**
     * Screen size is read once here, from the application context, and all later layout math uses
     * these cached values.
     */
    public FloatVideoWindow(Service service) {
        mService = service;
        mContext = mService.getApplication();
        screenWidth = DensityUtils.getScreenWidth(mContext);
        screenHeight = DensityUtils.getScreenHeight(mContext);
        halfWidth = screenWidth / 2;
    }

    /**
     * Must run before play, which returns early while playerView is still null.
     */
    public void createFloatView() {
        mLayoutParams = new WindowManager.LayoutParams();
        mWindowManager = (WindowManager) MainApp.getContext().getSystemService(mContext.WINDOW_SERVICE);
        // 设置LayoutParams(全局变量）相关参数
        mLayoutParams.format = 1;
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        mLayoutParams.width = screenWidth / 4;
        // The window is a quarter of the screen wide with a 9:16 portrait shape. On a 1080-pixel
        // screen that is 270 by 480, placed at x = 1080 - 270 - dip2px(10), so it sits 10 dp from
        // the right edge and starts halfway down.
        mLayoutParams.height = mLayoutParams.width * 16 / 9;
        mLayoutParams.x = screenWidth - mLayoutParams.width - DensityUtils.dip2px(10);
        mLayoutParams.y = screenHeight/2;
        // From Android O on, overlay windows need TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        mFloatLayout = (RoundAngleLayout) LayoutInflater.from(mContext).inflate(R.layout.float_video_layout, null);
        //添加mFloatLayout
        mWindowManager.addView(mFloatLayout, mLayoutParams);

        isShow = true;

        ImageView closeView = (ImageView) mFloatLayout.findViewById(R.id.float_close_iv);
        final View coverView = mFloatLayout.findViewById(R.id.float_player_cover);
        // Stops the owning service, then frees the player and removes the overlay.
        closeView.setOnClickListener(v -> {
            mService.stopSelf();
            release();
        });
        coverView.setOnTouchListener(new FloatingListener());
        // The position is read before release() runs, then passed to the live page so playback
        // resumes there.
        coverView.setOnClickListener(v -> {
            mFloatLayout.setVisibility(View.GONE);
            String position = playerView.getCurrentPosition() + "";
            release();
            // withId gets the id stored by play, which is an empty string when the bundle had
            // none.
            PageRouter.build("live")
                    .withParam("video_current_position", position)
                    .withId(liveId)
                    .navigate();
            mService.stopSelf();
        });
        playerView = (AliPlayerView) mFloatLayout.findViewById(R.id.float_player);
        initVideoPlayer();
    }

    private class FloatingListener implements View.OnTouchListener {
        /**
         * Replaced in the constructor by the system's scaled touch slop for this context.
         */
        int slop = 5;

        public FloatingListener() {
            slop = ViewConfiguration.get(mContext).getScaledTouchSlop();
            LogUtils.d(TAG, "slop"+slop);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                // Both the drag reference point and the start point are taken here; only the drag
                // reference point is updated as the finger moves.
                case MotionEvent.ACTION_DOWN:
                    LogUtils.d(TAG, "ACTION_DOWN");
                    isMove = false;
                    mTouchStartX = (int) event.getRawX();
                    mTouchStartY = (int) event.getRawY();

                    mStartX = (int) event.getRawX();
                    mStartY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    LogUtils.d(TAG, "ACTION_MOVEF");
                    int nowX = (int) event.getRawX();
                    int nowY = (int) event.getRawY();
                    int movedY = nowY - mTouchStartY;

                    // x centres the window under the finger, while y adds each step's vertical
                    // delta. The window therefore keeps its vertical offset from the finger but
                    // jumps horizontally to centre on it.
                    mLayoutParams.x = nowX - mFloatLayout.getWidth() / 2;
                    mLayoutParams.y = mLayoutParams.y + movedY;
                    mWindowManager.updateViewLayout(mFloatLayout, mLayoutParams);

                    mTouchStartX = nowX;
                    mTouchStartY = nowY;
                    break;
                case MotionEvent.ACTION_UP:
                    int mEndX = (int) event.getRawX();
                    int mEndY = (int) event.getRawY();
                    LogUtils.d(TAG, "ACTION_UPx"+ Math.abs(mStartX - mEndX));
                    LogUtils.d(TAG, "ACTION_UPy"+ Math.abs(mStartY - mEndY));
                    // Movement is judged only by the start and end points, so a drag that ends
                    // within the slop of where it began still counts as a tap.
                    if (Math.abs(mStartX - mEndX) >= slop
                            || Math.abs(mStartY - mEndY) >= slop) {
                        isMove = true;
                    }
                    //抬起手指时，有边距的回弹到左右两边
                    int[] location = new int[2];
                    mFloatLayout.getLocationOnScreen(location);
                    int left = location[0];
                    // The window's horizontal centre, compared against half the screen width.
                    int centerX = left + mFloatLayout.getWidth() / 2;
                    int x;
                    if (centerX >= halfWidth) {
                        //靠为屏幕右边
                        x = screenWidth - mFloatLayout.getWidth() - DensityUtils.dip2px(10);
                    } else {
                        //靠为屏幕左边
                        x = DensityUtils.dip2px(10);
                    }
                    //变距回弹
                    backSideAnimation(left, x);
                    break;
            }
            //如果是拖拽则消耗事件，否则正常传递即可。
            return isMove;
        }
    }

    /**
     * Runs for 250 ms from the window's current left to the target edge, and the same value also
     * drives the view's translationX. On each frame the value is written into mLayoutParams.x and
     * the window is laid out again; an exception there is printed and that frame is skipped.
     */
    private void backSideAnimation(int from, int to) {
        ObjectAnimator animator = ObjectAnimator.ofInt(mFloatLayout, "translationX",
                from, to).setDuration(250);
        animator.start();
        animator.addUpdateListener(animation -> {
            try {
                mLayoutParams.x = (int) animation.getAnimatedValue();
                mWindowManager.updateViewLayout(mFloatLayout, mLayoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Makes the overlay visible again once the player renders its first frame.
     */
    private void initVideoPlayer() {
        playerView.setOnRenderingStartListener(new IPlayer.OnRenderingStartListener() {
            @Override
            public void onRenderingStart() {
                mFloatLayout.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Keeps the bundle even when it is null. Nothing else happens in that case, or before
     * createFloatView has set playerView.
     */
    public void play(Bundle bundle) {
        mBundleParam = bundle;
        if (mBundleParam == null || playerView == null) {
            return;
        }
        mVideoUrl = mBundleParam.getString("video_url");
        currentVideoPosition = mBundleParam.getLong("video_current_position", 0);
        liveId = mBundleParam.getString("live_id", "");

        playerView.setDataSource(mVideoUrl, "");

        // Seeks before start so playback begins at the handed-over position rather than at zero.
        if (currentVideoPosition > 0) {
            playerView.seekTo(currentVideoPosition);
        }
        mFloatLayout.setVisibility(View.VISIBLE);
        playerView.start();
    }

    /**
     * Hides the overlay and removes it from the window manager; the only guard is that
     * mFloatLayout was created.
     */
    public void hidePopupWindow() {
        if (null != mFloatLayout) {
            mFloatLayout.setVisibility(View.GONE);
            mWindowManager.removeView(mFloatLayout);
        }
    }

    /**
     * The player is released before the overlay is removed; the close button and the cover tap
     * both call this.
     */
    public void release() {
        if (playerView != null) {
            playerView.release();
        }
        hidePopupWindow();
    }
}
