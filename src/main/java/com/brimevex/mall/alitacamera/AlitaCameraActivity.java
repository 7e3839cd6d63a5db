/*
 * Runs a full-screen photo capture screen that previews the back camera through a smoothing
 * filter, lets the user toggle flash, switch lenses, tap to focus and open an album picker. A
 * capture is written as a JPEG to one cache path chosen in onCreate, then a preview page is opened
 * with that path and request code DISPLAY_PHOTO. Both the preview page and the picker report back
 * through onActivityResult, which passes a path list under "EXTRA_RESULT_SELECTION" to this
 * screen's caller and finishes. The camera preview follows onResume and onPause, and the filter
 * and session are released in onDestroy.
 */
package com.brimevex.mall.alitacamera;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.innoshortvideo.core.InnoAVFilter.InnoEngineFilter;
import com.android.innoshortvideo.core.InnoAVInterface.IInnoCommonSession;
import com.android.innoshortvideo.core.InnoAVKitCore;
import com.android.innoshortvideo.core.InnoAVSource.InnoAVCamera;
import com.android.innoshortvideo.core.InnoAVUtils.InnoAVCameraConfig;
import com.android.innoshortvideo.core.InnoMediaTypeDef;
import com.android.innoshortvideo.core.InnoMediaView.InnoMediaVideoView;
import com.imnjh.imagepicker.SImagePicker;
import com.solrato.cache.CacheDirUtils;
import com.brimevex.mall.activity.BaseActivity;
import com.brimevex.mall.scheme.PageRouter;
import com.brimevex.mall.utils.ReportDataUtils;
import com.brimevex.mall.view.RoundImageView;
import com.report.Report;
import com.shoppingcat.awsl.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import sdk.android.innshortvideo.innimageprocess.filter.engine.EngineFilter;

@Report(opportunity = 0, pageName = "alita.camera")
@Route(path = "/alitacamera/alitacameraactivity")
public class AlitaCameraActivity extends BaseActivity {

    /**
     * Created once in initCamera and then used by the button handlers, touch focus and lifecycle
     * methods, so initView must run before any of them.
     */
    private InnoAVCamera camera;
    private IInnoCommonSession session;
    private InnoMediaVideoView innoMediaVideoView;
    private InnoEngineFilter engineFilter;
    /**
     * Counts flash button presses; the mode is flashIndex % 2, so the first press gives 1 (ON),
     * the second 2 (OFF), and so on.
     */
    private int flashIndex;
    private InnoMediaTypeDef.Flash[] mFlash = new InnoMediaTypeDef.Flash[]{InnoMediaTypeDef.Flash.OFF, InnoMediaTypeDef.Flash.ON};
    /**
     * Set once per onCreate, so every capture in this activity overwrites the same file.
     */
    private String filePath;// 图片路径
    private RoundImageView lastPhoto;
    /**
     * Only the file path column is read from the media store, newest first by DATE_TAKEN, so the
     * first row is the latest photo.
     */
    private String[] projection = {MediaStore.Images.Media.DATA};
    private String ORDER_BY = MediaStore.Images.Media.DATE_TAKEN + " DESC";
    public static String FILEPATH = "filepath";
    /**
     * Request code sent to the preview page; onActivityResult compares against it to know a
     * capture was confirmed.
     */
    public static int DISPLAY_PHOTO = 1010;
    /**
     * Passed to the album picker; 9 when the launching intent has no "maxCount" extra.
     */
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener puts the window back into full screen whenever system UI visibility
        // changes, for example when the bars reappear after a swipe.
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
        setContentView(R.layout.activity_alita_camera);
        // Path is the cache directory plus the Date's toString text plus ".jpg", fixed for this
        // activity's lifetime.
        filePath = CacheDirUtils.getCachePath(AlitaCameraActivity.this) + "/" + new Date(System.currentTimeMillis()) + ".jpg";
        maxCount = getIntent().getIntExtra("maxCount", 9);
        initView();
    }

    private void initView() {
        initCamera();
        findViewById(R.id.overturn).setOnClickListener(view -> camera.switchCamera());
        findViewById(com.brinotia.imui.R.id.close).setOnClickListener(v -> finish());
        findViewById(R.id.flashlight).setOnClickListener(v -> {
            // Increment first so the first press turns the flash on, since it starts OFF at index
            // 0.
            flashIndex++;
            camera.flash(mFlash[flashIndex % mFlash.length]);
        });
        findViewById(R.id.take_photo).setOnClickListener(view -> takephoto());
        lastPhoto = (RoundImageView) findViewById(R.id.last_photo);
        findViewById(R.id.to_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the album click, then starts the picker with maxCount; the 101 passed
                // last is the value onActivityResult checks for picker results.
                ReportDataUtils.reportClick("alita.camera.album", "1", null, AlitaCameraActivity.this, null, null);
                SImagePicker.a(AlitaCameraActivity.this)
                        .a(maxCount)
                        .b(3)
                        .a(false)
                        .c(1)
                        .e(101);
            }
        });
    }

    private void initCamera() {
        innoMediaVideoView = (InnoMediaVideoView) findViewById(R.id.camera_view);
        innoMediaVideoView.setViewType(1);
        innoMediaVideoView.setRenderMode(InnoMediaTypeDef.RenderMode.PRESERVE_AR_FILL);

        // Back camera with autofocus at 1280x720, the configuration the session preview starts
        // with.
        InnoAVCameraConfig cameraConfig = new InnoAVCameraConfig();
        cameraConfig.setAutoFocus(true);
        cameraConfig.setFrontCamera(false);
        cameraConfig.setVideoSize(InnoMediaTypeDef.VideoReslution.R_1280_720);
        camera = new InnoAVCamera(AlitaCameraActivity.this, cameraConfig);

        // The session reads frames from the camera and renders them into the view; the filter
        // added below sits between the two.
        session = InnoAVKitCore.createAVSession(AlitaCameraActivity.this, InnoMediaTypeDef.SessionType.CAMERA_RECORD);
        session.setDataSource(camera.getCamera());
        session.setDataPreview(innoMediaVideoView);

        // The filter is initialized before its effect and strength are set, using smoothing at
        // 0.5, and is released in onDestroy.
        engineFilter = new InnoEngineFilter();
        engineFilter.initialize();
        engineFilter.setEffectType(EngineFilter.InnoEngineEffectType.InnoEngineEffect_SMOOTH);
        engineFilter.setSmoothDegree(0.5f);
        session.addFilter(engineFilter);
        // A tap focuses at the touch point relative to the view size; returning false leaves the
        // touch unconsumed.
        innoMediaVideoView.setOnTouchListener((view, motionEvent) -> {
            camera.focus(innoMediaVideoView.getWidth(), innoMediaVideoView.getHeight(), (int) motionEvent.getX(), (int) motionEvent.getY());
            return false;
        });
    }

    private void refreshLastPhoto() {
        // Queries the media store on an io thread and applies the result on the main thread, so
        // the view is only touched on the UI thread.
        Observable.just("").map(new Function<String, String>() {
            @Override
            public String apply(String s) throws Exception {
                String firstPath = "";
                Cursor mPhotoCursor = null;
                try {
                    mPhotoCursor = getContentResolver()
                            .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, ORDER_BY);

                    // An empty store or a failed query leaves firstPath as "", which the consumer
                    // below skips so the thumbnail keeps its old image.
                    if (mPhotoCursor != null && mPhotoCursor.moveToFirst()) {
                        firstPath = mPhotoCursor.getString(mPhotoCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (mPhotoCursor != null) {
                        mPhotoCursor.close();
                    }
                }
                return firstPath;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String path) throws Exception {
                        if (!TextUtils.isEmpty(path)) {
                            lastPhoto.setImageURI(Uri.parse(path));
                        }
                    }
                });
    }

    private void takephoto() {
        ReportDataUtils.reportClick("alita.camera.photograph", "1", null, this, null, null);
        // The bitmap is compressed at JPEG quality 100 into filePath, replacing any earlier
        // capture, then the preview page gets the path and DISPLAY_PHOTO as a string request code.
        session.takePhoto(bitmap -> {
            try {
                FileOutputStream fos = new FileOutputStream(filePath, false);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                PageRouter.build("alitapreviewcamera")
                        .from(this).withParam(FILEPATH, filePath).withParam("requestCode", String.valueOf(DISPLAY_PHOTO))
                        .navigate(AlitaCameraActivity.this);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Start failures are ignored so the thumbnail refresh below still runs.
            camera.startPreview();
        } catch (Exception e) {
        }
        // Runs on every resume, so the thumbnail also reflects photos added while another page was
        // on top.
        refreshLastPhoto();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops frames whenever the activity leaves the foreground; onResume starts them again.
        camera.stopPreview();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The filter is released before the session that holds it is destroyed.
        engineFilter.release();
        if (session != null) {
            session.destroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as leaving the preview without confirming, keeps
        // this screen open for another try.
        if (resultCode == RESULT_OK) {
            // A confirmed capture returns a one-element list holding filePath.
            if (requestCode == DISPLAY_PHOTO) {
                Intent intent = new Intent();
                ArrayList<String> result = new ArrayList<>();
                result.add(filePath);
                intent.putStringArrayListExtra("EXTRA_RESULT_SELECTION", result);
                setResult(RESULT_OK, intent);
                finish();
            } else if (requestCode == 101) {
                Intent intent = new Intent();
                if (data != null) {
                    intent.putStringArrayListExtra("EXTRA_RESULT_SELECTION", data.getStringArrayListExtra("EXTRA_RESULT_SELECTION"));
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
