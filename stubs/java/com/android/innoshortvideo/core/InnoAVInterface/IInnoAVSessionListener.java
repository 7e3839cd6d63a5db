// Stand-in for the Inno short-video SDK (com.android.innoshortvideo): what a recording session reports.
package com.android.innoshortvideo.core.InnoAVInterface;

public interface IInnoAVSessionListener {
    /** Status 4000: written so far, callPts in ms; 4001: the file is written. */
    int STATUS_WRITE_PROGRESS = 4000;
    int STATUS_WRITE_COMPLETED = 4001;

    void onSessionStatus(int status, long callPts, long param0);
}
