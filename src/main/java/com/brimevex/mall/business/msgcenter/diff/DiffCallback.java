/*
 * Tells DiffUtil which rows of an old and a new message centre list are the same row. Same-object
 * rows match, and so do notice rows that have the same type, no thread and equal titles. Contents
 * are never reported equal, so every matched row is bound again.
 */
package com.brimevex.mall.business.msgcenter.diff;

import android.support.v7.util.DiffUtil;
import android.text.TextUtils;

import com.brimevex.mall.business.msgcenter.model.ChatItem;
import com.brimevex.mall.entity.ChatListBean;

import java.util.List;

/**
 * What changed between two versions of the message centre's rows: a row stays the same row when it
 * is the same object, or a notice row of the same kind and title (notices are made anew on each
 * load); a kept row is drawn again, as its data may have changed in place.
 */
public class DiffCallback extends DiffUtil.Callback {
    private final List<ChatItem> oldList;
    private final List<ChatItem> newList;

    public DiffCallback(List<ChatItem> oldList, List<ChatItem> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        // A null list counts as empty, on both the old and the new side.
        return oldList == null ? 0 : oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList == null ? 0 : newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        ChatItem oldItem = oldList.get(oldItemPosition);
        ChatItem newItem = newList.get(newItemPosition);
        // Same object, including two null rows.
        if (oldItem == newItem) {
            return true;
        }
        // Only rows whose data is a ChatListBean, of the same type on both sides, are compared
        // further; any other pair of distinct objects counts as different rows.
        if (oldItem == null || newItem == null || oldItem.getType() != newItem.getType()
                || !(oldItem.getData() instanceof ChatListBean) || !(newItem.getData() instanceof ChatListBean)) {
            return false;
        }
        ChatListBean oldBean = (ChatListBean) oldItem.getData();
        ChatListBean newBean = (ChatListBean) newItem.getData();
        // Two rows with no thread and equal titles, for example two notices titled alike, count as
        // one row; TextUtils.equals treats two null titles as equal.
        return oldBean.getThread() == null && newBean.getThread() == null
                && TextUtils.equals(oldBean.getTitle(), newBean.getTitle());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Always false, so DiffUtil rebinds every row it kept and shows data changed inside the
        // same objects.
        return false;
    }
}
