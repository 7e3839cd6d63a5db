/*
 * Carries a promotion between components as a Parcelable; the Parcel constructor reads the fields
 * in exactly the order writeToParcel writes them.
 */
package com.brimevex.mall.business.goods.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A promotion of a shop or a goods (满减 ...): reach tells whether the checked goods meet it,
 * selected whether it is the one applied; link / link_text lead to goods that help reach it.
 */
public class Promotion implements Parcelable {
    public String promotion_id;
    public String label;
    public String desc;
    public String link_text;
    public String link;
    public String remind_text;
    public boolean reach;
    public boolean selected;

    public Promotion() {
    }

    /**
     * The read order must match writeToParcel, because swapping two string reads would swap their
     * values without any error.
     */
    protected Promotion(Parcel in) {
        promotion_id = in.readString();
        label = in.readString();
        desc = in.readString();
        link_text = in.readString();
        link = in.readString();
        remind_text = in.readString();
        // Each boolean travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        reach = in.readByte() != 0;
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(promotion_id);
        dest.writeString(label);
        dest.writeString(desc);
        dest.writeString(link_text);
        dest.writeString(link);
        dest.writeString(remind_text);
        dest.writeByte((byte) (reach ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR is the public static field that Parcel looks up to rebuild Promotions; GoodsBean's
     * typed promotion list uses it as well.
     */
    public static final Creator<Promotion> CREATOR = new Creator<Promotion>() {
        @Override
        public Promotion createFromParcel(Parcel in) {
            return new Promotion(in);
        }

        @Override
        public Promotion[] newArray(int size) {
            return new Promotion[size];
        }
    };
}
