// Stand-in for the Inno short-video SDK (com.android.innoshortvideo): where and how a recording is written.
package com.android.innoshortvideo.core.InnoAVUtils;

import com.android.innoshortvideo.core.InnoMediaTypeDef;

public class InnoAVExportConfig {
    public final InnoMediaTypeDef.EncodePresetLevel presetLevel;
    public InnoMediaTypeDef.OutType outType = InnoMediaTypeDef.OutType.FILE;
    public String outPath;

    public InnoAVExportConfig(InnoMediaTypeDef.EncodePresetLevel presetLevel) {
        this.presetLevel = presetLevel;
    }

    public void setOutType(InnoMediaTypeDef.OutType outType) {
        this.outType = outType;
    }

    public void setOutPath(String outPath) {
        this.outPath = outPath;
    }
}
