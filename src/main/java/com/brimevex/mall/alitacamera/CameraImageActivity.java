/*
 * Shows a saved image full screen and lets the user confirm or retry. It reads the path from the
 * launching extras under the same key the camera screen passes, decodes the file and feeds it
 * through an image-edit session into the bound preview view. Confirm finishes with RESULT_OK and
 * no data; retry finishes without setting a result, leaving the default cancel. The image preview
 * follows onResume and onPause, and the session is destroyed in onDestroy.
 */
package com.brimevex.mall.alitacamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.innoshortvideo.core.InnoAVInterface.IInnoCommonSession;
import com.android.innoshortvideo.core.InnoAVKitCore;
import com.android.innoshortvideo.core.InnoAVSource.InnoAVImage;
import com.android.innoshortvideo.core.InnoMediaTypeDef;
import com.android.innoshortvideo.core.InnoMediaView.InnoMediaVideoView;
import com.brimevex.mall.activity.BaseActivity;
import com.brimevex.mall.utils.ReportDataUtils;
import com.brimevex.mall.utils.ToastUtils;
import com.report.Report;
import com.shoppingcat.awsl.R;

@Report(opportunity = 0, pageName = "alita.camera_result")
@Route(path = "/alitacamera/camerapreviewactivity")
public class CameraImageActivity extends BaseActivity {

    private IInnoCommonSession mSession = null;
    private InnoAVImage mInnoImage = null;
    private String filePath;// 图片路径

    @BindView(R.id.image_photo)
    InnoMediaVideoView imageView;

    @BindView(com.brinotia.imui.R.id.confirm)
    TextView photo_confirm;

    @BindView(R.id.retry)
    TextView photo_retry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener reapplies full screen each time system UI visibility changes.
        final Window window = getWindow();
        if (window != null) {
            setFullScreen(window);

            View decorView = window.getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    setFullScreen(window);
                }
            });
        }
        setContentView(R.layout.activity_camera_image);
        // Binding must come before initView, which uses all three bound views.
        ButterKnife.bind(this);
        Bundle bundle = this.getIntent().getExtras();
        // Without extras there is no path to show, so the page closes and returns before initView
        // creates a session.
        if (null == bundle) {
            ToastUtils.show("哎呀，页面出错了～");
            finish();
            return;
        }
        filePath = (String) bundle.get(AlitaCameraActivity.FILEPATH);
        initView();
    }

    private void initView() {
        mSession = InnoAVKitCore.createAVSession(CameraImageActivity.this, InnoMediaTypeDef.SessionType.IMAGE_EDIT);
        if (!TextUtils.isEmpty(filePath)) {
            // inScaled false decodes the file at its stored pixel size, with no density scaling.
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inScaled = false;
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, opt);
            mInnoImage = new InnoAVImage(bitmap);
        }
        imageView.setViewType(1);
        // The session renders the image's output into the bound view; preview starts in onResume.
        mSession.setDataSource(mInnoImage.getOutput());
        mSession.setDataPreview(imageView);
        photo_confirm.setOnClickListener(view -> {
            ReportDataUtils.reportClick("alita.camera_result.upload", "1", null, CameraImageActivity.this, null, null);
            // RESULT_OK without data; the caller already knows the path it passed in.
            setResult(RESULT_OK);
            finish();
        });
        photo_retry.setOnClickListener(view -> {
            ReportDataUtils.reportClick("alita.camera_result.retry", "1", null, CameraImageActivity.this, null, null);
            // No setResult call, so the caller sees a cancel and stays open for another capture.
            finish();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSession != null) {
            mSession.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Null when no path was given, so the preview calls are guarded.
        if (mInnoImage != null) {
            mInnoImage.stopPreview();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mInnoImage != null) {
            mInnoImage.startPreview();
        }
    }
}
