// Stand-in for the imagepicker library (com.imnjh.imagepicker, obfuscated, members as called): the album picker.
// Its own album screen is replaced by PickerActivity, which hands the pick to the system's picker.
package com.imnjh.imagepicker;

import android.app.Activity;
import android.content.Intent;

public class SImagePicker {

    /** The selected files' paths in the picker's result. */
    public static final String EXTRA_RESULT_SELECTION = "EXTRA_RESULT_SELECTION";

    private static volatile PickerConfig sConfig;

    /** Sets the picker up once for the app. */
    public static void a(PickerConfig config) {
        sConfig = config;
    }

    public static Builder a(Activity activity) {
        return new Builder(activity);
    }

    /** a(max count), b(grid columns), a(show camera), c(pick mode), e(request code) starts it. */
    public static class Builder {
        private final Activity mActivity;
        private int mMaxCount = 1;

        Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder a(int maxCount) {
            mMaxCount = maxCount;
            return this;
        }

        /**
         * Ignored in this stub; SImagePicker lays out its album grid with it.
         */
        public Builder b(int columns) {
            return this;
        }

        /**
         * Ignored in this stub; SImagePicker then shows a camera entry in its album.
         */
        public Builder a(boolean showCamera) {
            return this;
        }

        public Builder c(int pickMode) {
            return this;
        }

        public void e(int requestCode) {
            Intent intent = new Intent(mActivity, PickerActivity.class).putExtra(PickerActivity.EXTRA_MAX_COUNT, mMaxCount);
            mActivity.startActivityForResult(intent, requestCode);
        }
    }
}
