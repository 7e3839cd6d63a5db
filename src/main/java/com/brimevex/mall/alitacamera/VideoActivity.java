/*
 * Records a short rear-camera video with a smoothing filter and hands its file path back to the
 * caller. initCamera wires one InnoAVCamera into a recording session that previews into the video
 * view. The single video button then steps videoButtonStatus through 0 (idle, startRecord), 1
 * (recording, finishRecord) and 2 (recorded, getResultAndFinish). The session reports back through
 * onSessionStatus: progress updates allow stopping from 2 s and end saving at 15 s, and completion
 * grabs a frame that onResume shows as a still in place of the live preview. Retake deletes the
 * file and rebuilds the session on the camera.
 */
package com.brimevex.mall.alitacamera;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.innoshortvideo.core.InnoAVFilter.InnoEngineFilter;
import com.android.innoshortvideo.core.InnoAVInterface.IInnoAVSessionListener;
import com.android.innoshortvideo.core.InnoAVInterface.IInnoCommonSession;
import com.android.innoshortvideo.core.InnoAVKitCore;
import com.android.innoshortvideo.core.InnoAVSource.InnoAVCamera;
import com.android.innoshortvideo.core.InnoAVSource.InnoAVImage;
import com.android.innoshortvideo.core.InnoAVUtils.InnoAVCameraConfig;
import com.android.innoshortvideo.core.InnoAVUtils.InnoAVExportConfig;
import com.android.innoshortvideo.core.InnoMediaTypeDef;
import com.android.innoshortvideo.core.InnoMediaView.InnoMediaVideoView;
import com.brinotia.imui.R;
import com.solrato.common.CacheDirUtils;
import com.brimevex.mall.activity.BaseActivity;
import com.brimevex.mall.entity.VideoEntity;
import com.brimevex.mall.scheme.PageRouter;
import com.brimevex.mall.utils.ReportDataUtils;
import com.brimevex.mall.utils.ToastUtils;
import com.brimevex.mall.utils.VideoRecordStore;
import com.brimevex.mall.utils.DialogUtils;
import com.report.Report;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import sdk.android.innshortvideo.innimageprocess.filter.engine.EngineFilter;

@Report(opportunity = 0, pageName = "alita.video")
@Route(path = "/alitacamera/videoactivity")
public class VideoActivity extends BaseActivity implements IInnoAVSessionListener {
    @BindView(R.id.close)
    ImageView close;
    @BindView(com.shoppingcat.awsl.R.id.overturn)
    ImageView switchCamera;
    @BindView(com.shoppingcat.awsl.R.id.flashlight)
    ImageView flashlight;
    @BindView(com.shoppingcat.awsl.R.id.record_preview)
    LinearLayout record_preview;
    @BindView(com.shoppingcat.awsl.R.id.record_again)
    LinearLayout record_again;
    @BindView(com.shoppingcat.awsl.R.id.video_button)
    ImageView video_button;
    @BindView(com.shoppingcat.awsl.R.id.record_progress)
    ProgressBar progressBar;
    @BindView(com.shoppingcat.awsl.R.id.tv_progress)
    TextView tv_progress;
    /**
     * Set by startRecord to the output file, and read by preview, retake and the result, so it
     * only has a value once a recording has begun.
     */
    private String mRecordPath;
    /**
     * Starts at 0, which maps to OFF in mFlash; each flashlight tap advances it by one.
     */
    private int flashIndex;
    private InnoMediaTypeDef.Flash[] mFlash = {InnoMediaTypeDef.Flash.OFF, InnoMediaTypeDef.Flash.ON};
    /**
     * 0 means idle, 1 recording and 2 recorded; clickButton dispatches on it, and startRecord,
     * finishRecord and clearAndAgain set it.
     */
    private int videoButtonStatus = 0;

    private InnoMediaVideoView innoMediaVideoView;
    private InnoAVCamera camera;
    private IInnoCommonSession session;
    private InnoEngineFilter engineFilter;
    /**
     * Becomes true once a progress callback reports at least 2000; until then clickButton refuses
     * to stop or return the video.
     */
    private boolean enableFinish = false;
    /**
     * Holds the last progress timestamp, which picks the still frame once the recording completes.
     */
    private long lastFrameTime;
    /**
     * Non-null only after a completed recording; onResume then previews this image instead of the
     * live camera, and clearAndAgain clears it.
     */
    private Bitmap lastFrameBitmap;
    /**
     * Compared in getResultAndFinish to decide whether the recording is also stored in
     * VideoRecordStore.
     */
    private String requestValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (null != window) {
            setFullScreen(window);
            // Reapplies full screen each time the system UI visibility changes, so bars the user
            // reveals are hidden again.
            window.getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> setFullScreen(window));
        }
        setContentView(com.shoppingcat.awsl.R.layout.activity_video);
        ButterKnife.bind(this);
        // Runs after setContentView and ButterKnife.bind because it looks up the video view and
        // installs a touch listener that uses the camera.
        initCamera();
        requestValue = getIntent().getStringExtra("request");
    }

    private void initCamera() {
        // 视频预览初始化
        innoMediaVideoView = (InnoMediaVideoView) findViewById(com.shoppingcat.awsl.R.id.video_view);
        innoMediaVideoView.setViewType(1);
        innoMediaVideoView.setRenderMode(InnoMediaTypeDef.RenderMode.PRESERVE_AR_FILL);

        // 采集配置
        InnoAVCameraConfig innoAVCameraConfig = new InnoAVCameraConfig();
        // Captures from the rear camera with autofocus at 1280x720; the export preset in
        // startRecord sets the saved size separately.
        innoAVCameraConfig.setAutoFocus(true);
        innoAVCameraConfig.setFrontCamera(false);
        innoAVCameraConfig.setVideoSize(InnoMediaTypeDef.VideoReslution.R_1280_720);

        // 采集器初始化
        camera = new InnoAVCamera(this, innoAVCameraConfig);
        // 录制源初始化
        session = InnoAVKitCore.createAVSession(this, InnoMediaTypeDef.SessionType.CAMERA_RECORD);
        session.setDataSource(camera.getCamera());
        session.setDataPreview(innoMediaVideoView);

        engineFilter = new InnoEngineFilter();
        engineFilter.initialize();
        // Smoothing effect at half strength, active from time 0 to Long.MAX_VALUE so it covers the
        // whole recording.
        engineFilter.setEffectType(EngineFilter.InnoEngineEffectType.InnoEngineEffect_SMOOTH);
        engineFilter.setSmoothDegree(0.5f);
        engineFilter.setStartTime(0);
        engineFilter.setEndTime(Long.MAX_VALUE);
        session.addFilter(engineFilter);

        innoMediaVideoView.setOnTouchListener((v, event) -> {
            // Focuses on the tapped point relative to the view size; returning false leaves the
            // touch event unconsumed.
            camera.focus(innoMediaVideoView.getWidth(), innoMediaVideoView.getHeight(), (int) event.getX(), (int) event.getY());
            return false;
        });
    }

    @OnClick(com.shoppingcat.awsl.R.id.video_button)
    public void clickButton(View view) {
        // Starting a recording hides the close, flash, switch, retake and preview controls so they
        // cannot be used while recording.
        if (videoButtonStatus == 0) {
            ReportDataUtils.reportClick("alita.video.start", "1", null, this, null, null);
            startRecord();
            close.setVisibility(View.GONE);
            flashlight.setVisibility(View.GONE);
            switchCamera.setVisibility(View.GONE);
            record_again.setVisibility(View.GONE);
            record_preview.setVisibility(View.GONE);
        } else if (videoButtonStatus == 1) {
            ReportDataUtils.reportClick("alita.video.stop", "1", null, this, null, null);
            // A stop tap before 2 s, for example at 1500, only shows a toast and leaves the
            // recording running.
            if (!enableFinish) {
                ToastUtils.show("视频长度不能少于2秒");
                return;
            }
            finishRecord();
        } else if (videoButtonStatus == 2) {
            ReportDataUtils.reportClick("alita.video.upload", "1", null, this, null, null);
            if (!enableFinish) {
                ToastUtils.show("视频长度不能少于2秒");
                return;
            }
            getResultAndFinish();
        }
    }

    @OnClick(com.shoppingcat.awsl.R.id.overturn)
    public void switchCamera(View view) {
        camera.switchCamera();
    }

    @OnClick(com.shoppingcat.awsl.R.id.flashlight)
    public void flashLight(View view) {
        // Example: going from 0 to 1 turns the flash ON, and going from 1 to 2 wraps to index 0
        // and turns it OFF.
        flashIndex++;
        camera.flash(mFlash[flashIndex % mFlash.length]);
    }

    @OnClick(com.shoppingcat.awsl.R.id.record_again)
    public void recordAgain(View view) {
        ReportDataUtils.reportClick("alita.video.retry", "1", null, this, null, null);
        // The retake only happens on confirm; cancel just closes the dialog.
        Dialog dialog = DialogUtils.createConfirmDialog(this, "提示", "是否重新拍摄当前视频", "确认", "取消");
        DialogUtils.setButtonClick(dialog, com.brinotia.im.R.id.Positive, v -> {
            clearAndAgain();
            dialog.dismiss();
        });
        DialogUtils.setButtonClick(dialog, com.brinotia.im.R.id.Negative, v -> dialog.dismiss());
        dialog.show();
    }

    @OnClick(R.id.close)
    public void exitRecord(View view) {
        // Any recorded progress makes exiting ask for confirmation because the take would be lost;
        // with no progress the screen closes at once with RESULT_CANCELED.
        if (progressBar.getProgress() > 0) {
            Dialog dialog = DialogUtils.createConfirmDialog(this, "提示", "是否退出当前拍摄", "确认", "取消");
            DialogUtils.setButtonClick(dialog, com.brinotia.im.R.id.Positive, v -> {
                setResult(RESULT_CANCELED);
                dialog.dismiss();
                finish();
            });
            DialogUtils.setButtonClick(dialog, com.brinotia.im.R.id.Negative, v -> dialog.dismiss());
            dialog.show();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @OnClick(com.shoppingcat.awsl.R.id.record_preview)
    public void preview(View view) {
        ReportDataUtils.reportClick("alita.video.preview", "1", null, this, null, null);
        // Opens the playback page on the current file; requestCode goes as a string extra, and
        // onActivityResult uses no returned result.
        PageRouter.open("playvideo")
                .setReport(this)
                .putExtra("video_path", mRecordPath)
                .putExtra("requestCode", String.valueOf(222)).start(this);
    }


    private void getResultAndFinish() {
        // The caller receives the file path under "record_path" with RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("record_path", mRecordPath);
        setResult(RESULT_OK, intent);
        // Objects.equals also handles a null requestValue when the "request" extra was absent.
        if (Objects.equals(requestValue, VideoRecordStore.REQUEST_KEY)) {
            VideoEntity videoEntity = new VideoEntity();
            videoEntity.filePath = mRecordPath;
            VideoRecordStore.save(videoEntity);
        }
        finish();
    }

    private void clearAndAgain() {
        // The old file is removed first; the boolean result of delete is not checked.
        new File(mRecordPath).delete();
        videoButtonStatus = 0;
        lastFrameBitmap = null;
        video_button.setImageResource(com.shoppingcat.awsl.R.mipmap.ic_record_start);
        // The finished session is destroyed and a fresh one is bound to the same camera and view,
        // so the next startRecord saves through a new session.
        session.destroy();
        session = InnoAVKitCore.createAVSession(this, InnoMediaTypeDef.SessionType.CAMERA_RECORD);
        session.setDataSource(camera.getCamera());
        session.setDataPreview(innoMediaVideoView);
        camera.startPreview();
        flashlight.setVisibility(View.VISIBLE);
        switchCamera.setVisibility(View.VISIBLE);
        record_again.setVisibility(View.GONE);
        record_preview.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        progressBar.setProgress(0);
        tv_progress.setVisibility(View.GONE);

    }

    private void startRecord() {
        video_button.setImageResource(com.shoppingcat.awsl.R.mipmap.ic_record_stop);
        videoButtonStatus = 1;
        progressBar.setVisibility(View.VISIBLE);
        tv_progress.setVisibility(View.VISIBLE);
        // The name is VID_ plus a yyyyMMdd_HHmmss timestamp under the cache directory, so it
        // changes only once per second.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStamp = format.format(new Date());
        mRecordPath = CacheDirUtils.getCacheDirPath(this) + "/VID_" + timeStamp + ".mp4";

        // Saves with the 540P file preset whatever the 1280x720 capture size; passing this
        // registers the activity for session status callbacks.
        InnoAVExportConfig innoAVExportConfig = new InnoAVExportConfig(InnoMediaTypeDef.EncodePresetLevel.PRESET_540P_FILE);
        innoAVExportConfig.setOutType(InnoMediaTypeDef.OutType.FILE);
        innoAVExportConfig.setOutPath(mRecordPath);
        session.startToSave(innoAVExportConfig, this);

    }

    private void finishRecord() {
        // Reached both from a stop tap in state 1 and from onWriteCompleted; the isSaving check
        // limits stopSave and stopPreview to a session that is still saving.
        video_button.setImageResource(com.shoppingcat.awsl.R.mipmap.ic_record_finish);
        close.setVisibility(View.VISIBLE);
        record_again.setVisibility(View.VISIBLE);
        record_preview.setVisibility(View.VISIBLE);
        videoButtonStatus = 2;
        if (session.isSaving()) {
            session.stopSave();
            camera.stopPreview();
        }
    }

    @Override
    public void onSessionStatus(int status, long callPts, long param0) {
        // Status 4000 is handled as a progress tick carrying the current timestamp and 4001 as
        // write completion; other codes are ignored.
        switch (status) {
            case 4000:
                lastFrameTime = callPts;
                onWriteProgress(callPts, param0);
                break;
            case 4001:
                onWriteCompleted();
                break;
            default:
                break;
        }
    }

    // Recording may finish after 2 s and stops itself at 15 s
    private void onWriteProgress(long callPts, final long param0) {
        // The timestamp is treated as milliseconds: 2000 is the 2 s threshold, and the label
        // divides it by 1000.
        enableFinish = callPts >= 2000L;
        // At the limit, saving and preview stop here but the button stays in state 1; finishRecord
        // runs from onWriteCompleted.
        if (callPts >= 15000L) {
            session.stopSave();
            camera.stopPreview();
        } else {
            progressBar.setProgress((int) callPts);
            // Example: 3460 becomes 3.46f and is shown as "3.5s".
            tv_progress.setText(String.format("%ss", df.format((float) callPts / 1000)));
        }
    }

    private void onWriteCompleted() {
        // The frame is taken at the last reported progress time, which is near the end of the
        // clip.
        lastFrameBitmap = getFrameFirst(mRecordPath, lastFrameTime);
        finishRecord();
    }

    private DecimalFormat df = new DecimalFormat("0.0");

    private Bitmap getFrameFirst(String videoPath, long frameTime) {
        if (TextUtils.isEmpty(videoPath)) {
            return null;
        }
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            // getFrameAtTime takes microseconds, hence the millisecond value times 1000;
            // OPTION_CLOSEST_SYNC returns the nearest sync frame rather than the exact one.
            Bitmap bitmap = retriever.getFrameAtTime(frameTime * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a finished take, the session is replaced by one fed from the still frame, so
        // coming back from the preview page shows the last frame rather than the live camera.
        if (null != lastFrameBitmap) {
            session.destroy();
            session = InnoAVKitCore.createAVSession(this, InnoMediaTypeDef.SessionType.CAMERA_RECORD);
            InnoAVImage image = new InnoAVImage(lastFrameBitmap);
            innoMediaVideoView.setViewType(1);
            session.setDataSource(image.getOutput());
            session.setDataPreview(innoMediaVideoView);
        } else {
            camera.startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen mid-recording stops saving; the preview is stopped in every case and
        // is restarted or replaced in onResume.
        if (session.isSaving()) {
            session.stopSave();
        }
        if (null != camera) {
            camera.stopPreview();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the filter created in initCamera and destroys whichever session is current,
        // which may be one rebuilt by retake or onResume.
        if (null != engineFilter) {
            engineFilter.release();
        }
        if (null != session) {
            session.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses return false without reaching the superclass, so the default back behaviour
        // is not run from here; exitRecord is the exit path in this class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
