/*
 * A mine tab row, used both as the server's module JSON and as rows built in code for the account,
 * goods and notice cards. The type decides the layout the adapter uses, and a goods row carries
 * its goods entity. The adapter can attach a redraw callback, which refresh runs so a row can
 * update itself once data arrives.
 */
package com.brimevex.mall.business.mine;

import com.brimevex.mall.entity.goodsentity.GeneralGoodsEntity;
import com.brimevex.mall.utils.RecyclerItemHelper;

import java.util.List;

/**
 * A row of the mine tab. Types: 1 the account row (avatar, name, login, settings), 2 a module of
 * entries from the server (title and links), 6 the title above the recommended goods, 7 a
 * recommended goods card (one column), 8 the "open notifications" card.
 */
public class MineItem implements RecyclerItemHelper.Item {
    public static final int TYPE_ACCOUNT = 1;
    public static final int TYPE_MODULE = 2;
    public static final int TYPE_GOODS_SECTION = 6;
    public static final int TYPE_GOODS = 7;
    public static final int TYPE_OPEN_NOTIFY = 8;

    /**
     * Final and set only through a constructor; rows parsed from the server get it from the JSON.
     */
    private final int type;
    private final String title;
    /** The entries of a module: name and link. */
    public List<Entry> entries;
    public GeneralGoodsEntity goods;
    /**
     * Transient, so JSON serialisers such as Gson skip it; it stays null until the adapter sets it
     * through setOnChanged.
     */
    private transient Runnable onChanged;

    public static class Entry {
        public String name;
        public String link;
    }

    public MineItem(int type) {
        this(type, null);
    }

    public MineItem(int type, String title) {
        this.type = type;
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    /** Draws the row again with what it shows now (the account row reads the login state and profile). */
    public void refresh() {
        if (onChanged != null) {
            onChanged.run();
        }
    }

    @Override
    public void setOnChanged(Runnable onChanged) {
        this.onChanged = onChanged;
    }
}
