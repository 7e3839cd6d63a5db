package com.brimevex.mall.utils;

/**
 * Callbacks of a media pick and upload.
 */
public class MediaUploader {

    public interface VideoPickCallback<T> {
        /** The local file is ready (before the upload). */
        void onStart(T entity);

        /** Uploaded: the entity now has its URLs. */
        void onSuccess(T entity);

        void onFailure(Throwable throwable);

        void onLoading(long totalBytes, long bytesWritten);
    }
}
