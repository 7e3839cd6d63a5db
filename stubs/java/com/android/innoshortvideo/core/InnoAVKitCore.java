// Stand-in for the Inno short-video SDK (com.android.innoshortvideo): its sessions. No encoder here: a recording is
// timed on the main thread's clock, reported every 100 ms, and written as a small plain file that names the preset
// and the recorded length.
package com.android.innoshortvideo.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.android.innoshortvideo.core.InnoAVFilter.InnoEngineFilter;
import com.android.innoshortvideo.core.InnoAVInterface.IInnoAVSessionListener;
import com.android.innoshortvideo.core.InnoAVInterface.IInnoCommonSession;
import com.android.innoshortvideo.core.InnoAVSource.InnoAVOutput;
import com.android.innoshortvideo.core.InnoAVUtils.InnoAVExportConfig;
import com.android.innoshortvideo.core.InnoMediaView.InnoMediaVideoView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class InnoAVKitCore {

    public static IInnoCommonSession createAVSession(Context context, InnoMediaTypeDef.SessionType type) {
        return new Session(type);
    }

    private static class Session implements IInnoCommonSession {
        private static final long TICK_MS = 100;

        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private final InnoMediaTypeDef.SessionType mType;
        private final List<InnoEngineFilter> mFilters = new ArrayList<>();
        private InnoAVOutput mSource;
        private InnoMediaVideoView mPreview;
        private InnoAVExportConfig mExport;
        private IInnoAVSessionListener mListener;
        private long mStartedAt;
        private boolean mSaving;

        private final Runnable mTick = new Runnable() {
            @Override
            public void run() {
                if (mSaving) {
                    mListener.onSessionStatus(IInnoAVSessionListener.STATUS_WRITE_PROGRESS, elapsed(), 0);
                    if (mSaving) {
                        mHandler.postDelayed(this, TICK_MS);
                    }
                }
            }
        };

        Session(InnoMediaTypeDef.SessionType type) {
            mType = type;
        }

        @Override
        public void setDataSource(InnoAVOutput source) {
            mSource = source;
            if (mSource != null && mPreview != null) {
                mSource.attach(mPreview);
            }
        }

        @Override
        public void setDataPreview(InnoMediaVideoView view) {
            mPreview = view;
            if (mSource != null) {
                mSource.attach(view);
            }
        }

        @Override
        public void addFilter(InnoEngineFilter filter) {
            mFilters.add(filter);
        }

        @Override
        public void takePhoto(PhotoCallback callback) {
            if (mSource != null) {
                mHandler.post(() -> callback.onPhoto(mSource.frame()));
            }
        }

        @Override
        public void startToSave(InnoAVExportConfig config, IInnoAVSessionListener listener) {
            mExport = config;
            mListener = listener;
            mStartedAt = SystemClock.uptimeMillis();
            mSaving = true;
            mHandler.postDelayed(mTick, TICK_MS);
        }

        @Override
        public boolean isSaving() {
            return mSaving;
        }

        @Override
        public void stopSave() {
            if (!mSaving) {
                return;
            }
            mSaving = false;
            mHandler.removeCallbacks(mTick);
            long length = elapsed();
            String content = "stand-in recording, " + mExport.presetLevel + ", " + length + " ms\n";
            try (FileOutputStream out = new FileOutputStream(mExport.outPath)) {
                out.write(content.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // the file is complete once the encoder has drained, after this call returns
            final IInnoAVSessionListener listener = mListener;
            mHandler.post(() -> listener.onSessionStatus(IInnoAVSessionListener.STATUS_WRITE_COMPLETED, length, 0));
        }

        @Override
        public void destroy() {
            mSaving = false;
            mHandler.removeCallbacksAndMessages(null);
            mFilters.clear();
        }

        private long elapsed() {
            return SystemClock.uptimeMillis() - mStartedAt;
        }
    }
}
