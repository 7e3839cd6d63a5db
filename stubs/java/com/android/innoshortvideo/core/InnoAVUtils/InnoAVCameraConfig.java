// Stand-in for the Inno short-video SDK (com.android.innoshortvideo): camera capture settings.
package com.android.innoshortvideo.core.InnoAVUtils;

import com.android.innoshortvideo.core.InnoMediaTypeDef;

public class InnoAVCameraConfig {
    public boolean autoFocus;
    public boolean frontCamera;
    public InnoMediaTypeDef.VideoReslution videoSize = InnoMediaTypeDef.VideoReslution.R_1280_720;

    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    public void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    public void setVideoSize(InnoMediaTypeDef.VideoReslution videoSize) {
        this.videoSize = videoSize;
    }
}
