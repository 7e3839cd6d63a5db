/*
 * Edits the cart row list in place and then has the adapter redraw everything with
 * notifyDataSetChanged. Removal goes through remove(), which unlinks a line from its title, drops
 * a title left with no lines and recomputes a shop's check box. finish() then puts the empty-cart
 * row at the top when no goods line is left. Only rows of type 2001 count as checkable lines; a
 * shop title joins select-all only while its check box is enabled.
 */
package com.brimevex.mall.business.shoppingcar.model;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Changes to the cart rows that keep titles and lines together, told to the list's adapter.
 */
public class NotifyDataHelper {

    public static List<CartItem> getAllCheckedNormalGoodsItem(List<CartItem> items) {
        List<CartItem> checked = new ArrayList<>();
        if (items != null) {
            for (CartItem item : items) {
                if (item.type == 2001 && item.isChecked()) {
                    checked.add(item);
                }
            }
        }
        return checked;
    }

    /** Removes the checked lines; true when the cart (cartNum lines) is then empty. */
    public static boolean delCheckedItems(RecyclerView.Adapter adapter, List<CartItem> items, int cartNum) {
        // Collected first so the list is not changed while it is being walked.
        List<CartItem> checked = getAllCheckedNormalGoodsItem(items);
        for (CartItem line : checked) {
            remove(items, line);
        }
        // Emptiness comes from the caller's count, e.g. cartNum 3 with 3 checked gives true;
        // finish adds the empty row only if no goods line of any type is left.
        return finish(adapter, items, cartNum - checked.size() <= 0);
    }

    /** Removes one line; true when no line is left in the cart. */
    public static boolean removeGoodsItem(RecyclerView.Adapter adapter, List<CartItem> items, CartItem line) {
        remove(items, line);
        // Any goods type counts here, so a sold-out or off-the-shelf line keeps the cart from
        // being empty.
        return finish(adapter, items, !hasCartGoods(items));
    }

    /** Removes the lines that can no longer be bought and their title. */
    public static void clearUnableGoods(RecyclerView.Adapter adapter, List<CartItem> items) {
        // Removes by type alone, without remove(), since the whole 1002 group goes at once; the
        // iterator lets rows be dropped during the walk.
        Iterator<CartItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            CartItem item = iterator.next();
            if (item.type == 1002 || item.type == 2004) {
                iterator.remove();
            }
        }
        finish(adapter, items, !hasCartGoods(items));
    }

    public static void allItemCheckedChange(RecyclerView.Adapter adapter, List<CartItem> items, boolean checked) {
        for (CartItem item : items) {
            // Shop titles with no line on sale and all lines not on sale are left as they are.
            if (item.type == 2001 || (item.type == 1001 && item.checkEnable)) {
                item.changeChecked(checked);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Whether there are lines on sale and all are checked. */
    public static boolean isAllChecked(List<CartItem> items) {
        boolean any = false;
        if (items != null) {
            for (CartItem item : items) {
                if (item.type != 2001) {
                    continue;
                }
                if (!item.isChecked()) {
                    // The first unchecked line on sale ends the walk.
                    return false;
                }
                any = true;
            }
        }
        // An empty list, or one with no 2001 line, gives false.
        return any;
    }

    private static void remove(List<CartItem> items, CartItem line) {
        // CartItem does not override equals, so this removes this very row object.
        items.remove(line);
        CartItem title = line.getCorrelativeItem();
        if (title == null) {
            return;
        }
        title.getCorrelativeItems().remove(line);
        // A title left with no lines goes too, which is also how the 1002 title leaves with its
        // last line.
        if (title.getCorrelativeItems().isEmpty()) {
            items.remove(title);
        } else if (title.type == 1001) {
            // The check box stays enabled only while some line on sale remains.
            boolean normal = false;
            for (CartItem other : title.getCorrelativeItems()) {
                normal |= other.type == 2001;
            }
            title.checkEnable = normal;
        }
    }

    private static boolean hasCartGoods(List<CartItem> items) {
        for (CartItem item : items) {
            if (item.isCartGoodsType()) {
                return true;
            }
        }
        return false;
    }

    /** An empty cart shows its "go home" row before the recommendations. */
    private static boolean finish(RecyclerView.Adapter adapter, List<CartItem> items, boolean empty) {
        // Not added twice: skipped when row 0 is already the empty row, and also when the caller
        // says empty but goods lines are still there.
        if (empty && !hasCartGoods(items) && (items.isEmpty() || items.get(0).type != 3001)) {
            items.add(0, CartDataTransform.getEmptyCartItem());
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Returns the caller's verdict, not whether the row was added.
        return empty;
    }
}
