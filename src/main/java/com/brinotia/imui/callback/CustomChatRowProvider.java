/*
 * Lets the chat screen supply row holders for extra message types; the type argument picks which
 * holder wraps the given row view.
 */
package com.brinotia.imui.callback;

import android.view.View;

import com.brinotia.imui.viewholder.BaseViewHolder;

/**
 * The chat screen's renderers of the message types the chat list does not draw itself (text and
 * video): a holder for the row view of a message of the type.
 */
public interface CustomChatRowProvider {
    BaseViewHolder getCustomViewHolder(View view, int type);
}
