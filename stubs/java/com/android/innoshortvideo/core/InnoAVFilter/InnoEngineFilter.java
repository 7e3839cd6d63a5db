// Stand-in for the Inno short-video SDK (com.android.innoshortvideo): the beauty filter; the stand-in renders no effect.
package com.android.innoshortvideo.core.InnoAVFilter;

import sdk.android.innshortvideo.innimageprocess.filter.engine.EngineFilter;

public class InnoEngineFilter extends EngineFilter {
    private float mSmoothDegree;

    public void setSmoothDegree(float smoothDegree) {
        mSmoothDegree = smoothDegree;
    }
}
