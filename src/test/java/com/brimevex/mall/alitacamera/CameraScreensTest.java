/*
 * Robolectric tests run the camera, photo preview, album pick and video recording screens end to
 * end. Native graphics mode gives the bitmaps real pixels. Robolectric does not start activities
 * itself, so each test reads the intent an activity started, builds the target with open, and
 * hands the result back with receiveResult. The page actions photoSelect and recordVideo start
 * flows from TestHost, and their answers are read from the page callbacks. The chat flow starts
 * from VideoRecordStore and ends in an upload to ApiServer. pass moves the main looper clock to
 * time the recordings.
 */
package com.brimevex.mall.alitacamera;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.innoshortvideo.core.InnoMediaView.InnoMediaVideoView;
import com.brimevex.mall.TestHost;
import com.brimevex.mall.entity.VideoEntity;
import com.brimevex.mall.utils.MediaUploader;
import com.brimevex.mall.utils.VideoRecordStore;
import com.google.gson.JsonObject;
import com.imnjh.imagepicker.PickerActivity;
import com.shoppingcat.awsl.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;
import butterknife.internal.DebouncingOnClickListener;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera, the photo preview and the short video, on the camera SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraScreensTest {
    /**
     * Receives the uploads. The chat video test checks its base URL and the stored upload's size.
     */
    private static ApiServer sServer;

    @BeforeClass
    public static void startServer() {
        sServer = ApiServer.start();
    }

    /** ButterKnife's tap debouncing is one static flag, set back by a posted task that an earlier test's reset looper drops. */
    @Before
    public void tapsEnabled() {
        // Reset before each test so the first tap in it is not dropped as a repeat.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    /**
     * Builds the activity up to resumed, then idles so posted setup work has run before the test
     * touches its views.
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        TestHost.idle();
        return controller;
    }

    /**
     * Takes the next startActivityForResult and fails if none was made. Taking it consumes it, so
     * a second call sees the following start.
     */
    private static ShadowActivity.IntentForResult started(Activity activity) {
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(next);
        return next;
    }

    /**
     * Reads the top-left pixel of the view's bitmap. The cast throws if the drawable is not a
     * BitmapDrawable.
     */
    private static int shownColor(InnoMediaVideoView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
    }

    private static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void photoSelectShootsAndAnswersThePageWithTheFile() {
        TestHost page = TestHost.open();
        // count 3 must reach the camera as maxCount 3, and the final answer goes to the cb_photo
        // callback.
        page.doAction("photoSelect", "{\"count\":3}", "cb_photo");
        ShadowActivity.IntentForResult cameraStart = started(page.activity);
        assertEquals(3, cameraStart.intent.getIntExtra("maxCount", 0));
        AlitaCameraActivity camera = open(AlitaCameraActivity.class, cameraStart.intent).get();

        InnoMediaVideoView preview = camera.findViewById(R.id.camera_view);
        // The flash and then the camera switch must each change the shown frame.
        int rear = shownColor(preview);
        camera.findViewById(R.id.flashlight).performClick();
        int flash = shownColor(preview);
        camera.findViewById(R.id.overturn).performClick();
        assertNotEquals(rear, flash);
        assertNotEquals(flash, shownColor(preview));
        long now = SystemClock.uptimeMillis();
        // A touch at a quarter of the width and half the height must set the focus to 0.25, 0.5 as
        // fractions of the view. In a 400 by 800 view that touch is at x 100, y 400.
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, preview.getWidth() / 4f, preview.getHeight() / 2f, 0));
        assertArrayEquals(new float[]{0.25f, 0.5f}, preview.getFocus(), 0.01f);

        camera.findViewById(R.id.take_photo).performClick();
        TestHost.idle();
        ShadowActivity.IntentForResult previewStart = started(camera);
        assertEquals(AlitaCameraActivity.DISPLAY_PHOTO, previewStart.requestCode);
        String file = previewStart.intent.getStringExtra(AlitaCameraActivity.FILEPATH);
        // The shot is saved before the preview opens, and a non-empty file proves it.
        assertTrue(new File(file).length() > 0);

        CameraImageActivity shown = open(CameraImageActivity.class, previewStart.intent).get();
        assertNotNull(((InnoMediaVideoView) shown.findViewById(R.id.image_photo)).getDrawable());
        shown.findViewById(R.id.confirm).performClick();
        assertTrue(shown.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(shown).getResultCode());

        // The preview's OK is passed back by hand. The camera then finishes and returns the file
        // in EXTRA_RESULT_SELECTION.
        shadowOf(camera).receiveResult(previewStart.intent, Activity.RESULT_OK, null);
        assertTrue(camera.isFinishing());
        Intent result = shadowOf(camera).getResultIntent();
        assertEquals(Arrays.asList(file), result.getStringArrayListExtra("EXTRA_RESULT_SELECTION"));

        // The camera's result goes back to the page, which answers cb_photo with result 1 and a
        // paths list.
        shadowOf(page.activity).receiveResult(cameraStart.intent, Activity.RESULT_OK, result);
        TestHost.idle();
        JsonObject answer = page.answer("cb_photo").getAsJsonObject();
        assertEquals(1, answer.get("result").getAsInt());
        assertEquals(file, answer.getAsJsonArray("paths").get(0).getAsString());
    }

    @Test
    public void albumPickIsForwardedAndRetryOrAMissingFileKeepNothing() {
        Application app = RuntimeEnvironment.getApplication();
        AlitaCameraActivity camera = open(AlitaCameraActivity.class, new Intent(app, AlitaCameraActivity.class)).get();
        camera.findViewById(R.id.to_album).performClick();
        ShadowActivity.IntentForResult pickerStart = started(camera);
        assertEquals(101, pickerStart.requestCode);

        // the album screen asks the system's picker, which answers with the chosen files
        PickerActivity picker = open(PickerActivity.class, pickerStart.intent).get();
        ShadowActivity.IntentForResult system = started(picker);
        assertEquals(Intent.ACTION_GET_CONTENT, system.intent.getAction());
        // Two URIs in the ClipData form a multi-select answer, and both paths must come through in
        // order.
        ClipData chosen = ClipData.newRawUri("", Uri.fromFile(new File("/sdcard/DCIM/a.jpg")));
        chosen.addItem(new ClipData.Item(Uri.fromFile(new File("/sdcard/DCIM/b.jpg"))));
        Intent answer = new Intent();
        answer.setClipData(chosen);
        shadowOf(picker).receiveResult(system.intent, Activity.RESULT_OK, answer);
        // The picker's own result code and intent are forwarded to the camera unchanged, so the
        // camera returns the same paths.
        shadowOf(camera).receiveResult(pickerStart.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(camera.isFinishing());
        assertEquals(Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg"),
                shadowOf(camera).getResultIntent().getStringArrayListExtra("EXTRA_RESULT_SELECTION"));

        // retry on the preview closes it without a result: the camera stays for another shot
        camera = open(AlitaCameraActivity.class, new Intent(app, AlitaCameraActivity.class)).get();
        camera.findViewById(R.id.take_photo).performClick();
        TestHost.idle();
        ShadowActivity.IntentForResult previewStart = started(camera);
        CameraImageActivity shown = open(CameraImageActivity.class, previewStart.intent).get();
        shown.findViewById(R.id.retry).performClick();
        assertTrue(shown.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(shown).getResultCode());
        // RESULT_CANCELED with no data leaves the camera open.
        shadowOf(camera).receiveResult(previewStart.intent, Activity.RESULT_CANCELED, null);
        assertFalse(camera.isFinishing());

        // a preview opened without its file says so and closes
        shown = open(CameraImageActivity.class, new Intent(app, CameraImageActivity.class)).get();
        assertEquals("哎呀，页面出错了～", ShadowToast.getTextOfLatestToast());
        assertTrue(shown.isFinishing());
    }

    @Test
    public void videoRefusesUnderTwoSecondsRetakesAndReturnsItsFile() {
        Application app = RuntimeEnvironment.getApplication();
        TestHost page = TestHost.open();
        page.doAction("recordVideo", "{}", "cb_video");
        ShadowActivity.IntentForResult videoStart = started(page.activity);
        VideoActivity video = open(VideoActivity.class, videoStart.intent).get();
        View button = video.findViewById(R.id.video_button);
        ProgressBar progress = video.findViewById(R.id.record_progress);

        // Starts recording, and the close button hides while it runs.
        button.performClick();
        assertEquals(View.GONE, video.findViewById(R.id.close).getVisibility());
        pass(1000);
        // After 1000 ms of clock, the progress in milliseconds lies between 900 and 1000. The
        // label shows it in seconds with one decimal, so 920 shows as 0.9s.
        assertTrue(progress.getProgress() >= 900 && progress.getProgress() <= 1000);
        assertEquals(String.format("%.1fs", progress.getProgress() / 1000f), ((TextView) video.findViewById(R.id.tv_progress)).getText().toString());
        // Stopping at about one second is refused with a toast and no retake button. The recording
        // goes on, and the next tap, 1500 ms later (about 2.5 s in all), stops it.
        button.performClick();
        assertEquals("视频长度不能少于2秒", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, video.findViewById(R.id.record_again).getVisibility());

        pass(1500);
        button.performClick();
        TestHost.idle();
        assertEquals(View.VISIBLE, video.findViewById(R.id.record_again).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.record_preview).getVisibility());
        // The single VID_ file in the disk cache dir is the saved clip.
        File[] clips = new File(com.solrato.cache.CacheDirUtils.getDiskCacheDir(app)).listFiles((dir, name) -> name.startsWith("VID_"));
        assertEquals(1, clips.length);

        // retake: confirmed in the dialog, the clip is deleted and the screen records again
        video.findViewById(R.id.record_again).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming the retake deletes the clip and hides the retake button.
        dialog.findViewById(R.id.Positive).performClick();
        TestHost.idle();
        assertFalse(clips[0].exists());
        assertEquals(View.GONE, video.findViewById(R.id.record_again).getVisibility());

        // In the second take, 2500 ms passes the two-second minimum. The next tap stops the
        // recording, and the one after returns its path as record_path and finishes.
        button.performClick();
        pass(2500);
        button.performClick();
        TestHost.idle();
        button.performClick();
        assertTrue(video.isFinishing());
        String path = shadowOf(video).getResultIntent().getStringExtra("record_path");
        assertTrue(new File(path).length() > 0);

        // Passed back to the page, which answers cb_video with the same path.
        shadowOf(page.activity).receiveResult(videoStart.intent, shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());
        TestHost.idle();
        assertEquals(path, page.answer("cb_video").getAsJsonObject().get("path").getAsString());
    }

    @Test
    public void chatVideoStopsByItselfAtFifteenSecondsAndIsUploaded() {
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        List<VideoEntity> started = new ArrayList<>();
        List<VideoEntity> uploaded = new ArrayList<>();
        // onStart receives the entity with the local file path and onSuccess receives the uploaded
        // one. onFailure throws to fail the test.
        VideoRecordStore.pickVideo(chat, null, new MediaUploader.VideoPickCallback<VideoEntity>() {
            @Override
            public void onStart(VideoEntity entity) {
                started.add(entity);
            }

            @Override
            public void onSuccess(VideoEntity entity) {
                uploaded.add(entity);
            }

            @Override
            public void onFailure(Throwable throwable) {
                throw new AssertionError(throwable);
            }

            @Override
            public void onLoading(long totalBytes, long bytesWritten) {
            }
        });
        Intent intent = shadowOf(chat).getNextStartedActivity();
        // The request extra carries the chat flow's key, and in this flow the clip is uploaded.
        assertEquals(VideoRecordStore.REQUEST_KEY, intent.getStringExtra("request"));
        VideoActivity video = open(VideoActivity.class, intent).get();
        View button = video.findViewById(R.id.video_button);
        button.performClick();
        // 16 seconds of clock passes the limit, so the recording stops by itself, shows the retake
        // button and keeps its progress under 15000 ms.
        pass(16000);
        assertEquals(View.VISIBLE, video.findViewById(R.id.record_again).getVisibility());
        assertTrue(((ProgressBar) video.findViewById(R.id.record_progress)).getProgress() < 15000);

        // One tap returns the stopped clip. The callback gets the file path first and the upload
        // result later, hence the waitFor.
        button.performClick();
        String path = shadowOf(video).getResultIntent().getStringExtra("record_path");
        assertEquals(path, started.get(0).filePath);
        TestHost.waitFor(() -> !uploaded.isEmpty());
        assertTrue(uploaded.get(0).url.startsWith(sServer.baseUrl() + "media/"));
        // The first stored upload must match the file's length to within 400 bytes.
        assertEquals(new File(path).length(), sServer.state().uploads.values().iterator().next().length, 400);
    }
}
