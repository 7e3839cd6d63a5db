/*
 * Binds the chat screen's views into a ChatFrgt. The constructor looks up each view by id in the
 * source view and stores it in the matching field, and unbind later clears those fields. Butter
 * Knife's findRequired calls throw when an id is absent, so the source layout must contain every
 * listed view. The AsType variants also cast the view to the given class. The constructor runs on
 * the UI thread, and unbind may be called only once per binding.
 */
package com.brimevex.mall.business.msgcenter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brimevex.mall.view.TitleBarView;
import com.shoppingcat.awsl.R;

public class ChatFrgt_ViewBinding implements Unbinder {
    private ChatFrgt target;

    @UiThread
    public ChatFrgt_ViewBinding(ChatFrgt target, View source) {
        this.target = target;

        target.replaceView = Utils.findRequiredView(source, R.id.listPlace, "field 'replaceView'");
        target.mTitleBarView = Utils.findRequiredViewAsType(source, com.brinotia.im.R.id.title_bar, "field 'mTitleBarView'", TitleBarView.class);
        target.mNotifyLayout = Utils.findRequiredViewAsType(source, R.id.layout_notify, "field 'mNotifyLayout'", RelativeLayout.class);
        target.mImgClose = Utils.findRequiredViewAsType(source, R.id.image_close, "field 'mImgClose'", ImageView.class);
        target.backTop = Utils.findRequiredView(source, com.brinotia.imui.R.id.back_top, "field 'backTop'");
        target.mTvGoOpenNotify = Utils.findRequiredViewAsType(source, R.id.tv_go_open, "field 'mTvGoOpenNotify'", TextView.class);
        target.statusErrorLayout = Utils.findRequiredView(source, R.id.statusErrorLayout, "field 'statusErrorLayout'");
        target.notifyTextView = Utils.findRequiredViewAsType(source, com.brinotia.imui.R.id.tv_notify, "field 'notifyTextView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ChatFrgt target = this.target;
        // A second unbind finds target already null and fails with this exception rather than
        // clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.replaceView = null;
        target.mTitleBarView = null;
        target.mNotifyLayout = null;
        target.mImgClose = null;
        target.backTop = null;
        target.mTvGoOpenNotify = null;
        target.statusErrorLayout = null;
        target.notifyTextView = null;
    }
}
