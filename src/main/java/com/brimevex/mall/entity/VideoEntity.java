/*
 * A recorded video before and after its upload.
 */
package com.brimevex.mall.entity;

import android.graphics.Bitmap;

/**
 * A recorded clip: its local file, length (ms) and cover frame, and after the upload its URL and
 * the URL of its snapshot.
 */
public class VideoEntity {
    public String filePath;
    public long video_duration;
    /**
     * Marked transient, so serializing this object leaves the cover frame out; the frame exists
     * only in memory.
     */
    public transient Bitmap bitmap;
    public String url;
    public String snapshot_url;
}
