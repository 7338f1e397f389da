/*
 * Holds one price point that travels inside a ZongPaymentRequest parcel. The fields are set only
 * by the two constructors and read through getters, since there are no setters.
 */
package com.telnerix.android.engine.activities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One price point offered to the buyer: the item reference known to the flow server, its price,
 * quantity, description and label.
 */
public class ZongPricePointsElement implements Parcelable {

    private String itemRef;
    private float amount;
    private int quantity;
    private String itemDesc;
    private String label;

    public ZongPricePointsElement(String itemRef, float amount, int quantity, String itemDesc, String label) {
        this.itemRef = itemRef;
        this.amount = amount;
        this.quantity = quantity;
        this.itemDesc = itemDesc;
        this.label = label;
    }

    /**
     * Reads in the order writeToParcel writes: itemRef, amount as float, quantity as int,
     * itemDesc, label. Any change to one side must be made to the other.
     */
    public ZongPricePointsElement(Parcel in) {
        itemRef = in.readString();
        amount = in.readFloat();
        quantity = in.readInt();
        itemDesc = in.readString();
        label = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(itemRef);
        out.writeFloat(amount);
        out.writeInt(quantity);
        out.writeString(itemDesc);
        out.writeString(label);
    }

    public String getItemRef() {
        return itemRef;
    }

    public float getAmount() {
        return amount;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getItemDesc() {
        return itemDesc;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Used by ZongPaymentRequest's createTypedArrayList to rebuild each element of its list.
     */
    public static final Creator<ZongPricePointsElement> CREATOR = new Creator<ZongPricePointsElement>() {
        public ZongPricePointsElement createFromParcel(Parcel in) {
            return new ZongPricePointsElement(in);
        }

        public ZongPricePointsElement[] newArray(int size) {
            return new ZongPricePointsElement[size];
        }
    };
}
