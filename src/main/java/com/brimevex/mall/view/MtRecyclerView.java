/*
 * A RecyclerView that tells registered listeners when it is attached to or detached from a window.
 * Listeners are held through weak references, so registering one does not keep it alive.
 * References that have been cleared are skipped during dispatch, not removed.
 */
package com.brimevex.mall.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/*
    在attach/detach时通知已注册的监听
 */
public class MtRecyclerView extends RecyclerView {

    private List<WeakReference<AttachStateListener>> attachListeners = new ArrayList<>();

    public MtRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        // Listeners are told only after the RecyclerView's own attach or detach handling has run.
        super.onAttachedToWindow();
        for (WeakReference<AttachStateListener> reference : attachListeners) {
            if (reference != null && reference.get() != null) {
                reference.get().onAttached();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        for (WeakReference<AttachStateListener> reference : attachListeners) {
            if (reference != null && reference.get() != null) {
                reference.get().onDetached();
            }
        }
    }

    /**
     * Null is ignored, and a listener that is already held (the same instance) is not added twice.
     */
    public void addAttachStateListener(AttachStateListener listener) {
        if (listener == null) {
            return;
        }
        boolean found = false;
        for (WeakReference reference : attachListeners) {
            if (reference != null && reference.get() == listener) {
                found = true;
            }
        }
        if (!found) {
            attachListeners.add(new WeakReference<>(listener));
        }
    }

    public interface AttachStateListener {
        void onAttached();

        void onDetached();
    }
}
