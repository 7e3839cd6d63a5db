// Stand-in for the Inno short-video SDK (com.android.innoshortvideo): a camera-record or image-edit session.
package com.android.innoshortvideo.core.InnoAVInterface;

import android.graphics.Bitmap;

import com.android.innoshortvideo.core.InnoAVFilter.InnoEngineFilter;
import com.android.innoshortvideo.core.InnoAVSource.InnoAVOutput;
import com.android.innoshortvideo.core.InnoAVUtils.InnoAVExportConfig;
import com.android.innoshortvideo.core.InnoMediaView.InnoMediaVideoView;

public interface IInnoCommonSession {

    interface PhotoCallback {
        void onPhoto(Bitmap bitmap);
    }

    void setDataSource(InnoAVOutput source);

    void setDataPreview(InnoMediaVideoView view);

    void addFilter(InnoEngineFilter filter);

    /** The source's current frame, handed to callback on the main thread. */
    void takePhoto(PhotoCallback callback);

    /** Records the source into the config's file, reporting progress to listener until stopSave. */
    void startToSave(InnoAVExportConfig config, IInnoAVSessionListener listener);

    boolean isSaving();

    void stopSave();

    void destroy();
}
