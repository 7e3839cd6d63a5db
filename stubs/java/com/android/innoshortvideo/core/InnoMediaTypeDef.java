// Stand-in for the Inno short-video SDK (camera, recorder, renderer; com.android.innoshortvideo): its type definitions, the values the app uses.
package com.android.innoshortvideo.core;

public class InnoMediaTypeDef {

    public enum SessionType {
        CAMERA_RECORD, IMAGE_EDIT
    }

    public enum Flash {
        OFF, ON
    }

    public enum RenderMode {
        PRESERVE_AR_FILL
    }

    public enum VideoReslution {
        R_1280_720(1280, 720);

        public final int width;
        public final int height;

        VideoReslution(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public enum EncodePresetLevel {
        PRESET_540P_FILE
    }

    public enum OutType {
        FILE
    }
}
