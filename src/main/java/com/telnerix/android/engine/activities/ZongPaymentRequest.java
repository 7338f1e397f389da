/*
 * Carries a payment request between components as a Parcelable. The caller fills it through the
 * setters and addPricePoint, and Android flattens it with writeToParcel. It is rebuilt through
 * CREATOR and the Parcel constructor. Both directions handle the same fields in the same fixed
 * order: the two flags as ints, then the nine strings, then the price point list. The Parcel
 * constructor must read exactly what writeToParcel wrote, or every later field is read from the
 * wrong bytes.
 */
package com.telnerix.android.engine.activities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * What the calling application asks the payment activity to sell: merchant and flow server,
 * buyer's phone and country, and the price points in the order they were added (the index
 * returned as "selectPricePointIndex" refers to this order).
 */
public class ZongPaymentRequest implements Parcelable {

    private boolean debugMode;
    private boolean simulationMode;
    private String appName;
    private String customerKey;
    private String url;
    private String lang;
    private String currency;
    private String mno;
    private String country;
    private String phoneNumber;
    private String transactionRef;
    private ArrayList<ZongPricePointsElement> pricepointsList;

    /**
     * Starts with an empty list so addPricePoint needs no null check; a request with no price
     * points is parcelled as an empty list.
     */
    public ZongPaymentRequest() {
        pricepointsList = new ArrayList<ZongPricePointsElement>();
    }

    /**
     * Each read mirrors a write in writeToParcel, in the same order; a flag comes back true for
     * any nonzero int, so 1 gives true and 0 gives false.
     */
    public ZongPaymentRequest(Parcel in) {
        debugMode = in.readInt() != 0;
        simulationMode = in.readInt() != 0;
        appName = in.readString();
        customerKey = in.readString();
        url = in.readString();
        lang = in.readString();
        currency = in.readString();
        mno = in.readString();
        country = in.readString();
        phoneNumber = in.readString();
        transactionRef = in.readString();
        // Elements are rebuilt through ZongPricePointsElement.CREATOR, so that class's read order
        // must match its own writeToParcel.
        pricepointsList = in.createTypedArrayList(ZongPricePointsElement.CREATOR);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Booleans go out as 1 or 0 because the constructor reads them back with readInt.
        out.writeInt(debugMode ? 1 : 0);
        out.writeInt(simulationMode ? 1 : 0);
        out.writeString(appName);
        out.writeString(customerKey);
        out.writeString(url);
        out.writeString(lang);
        out.writeString(currency);
        out.writeString(mno);
        out.writeString(country);
        out.writeString(phoneNumber);
        out.writeString(transactionRef);
        // writeTypedList keeps the elements in list order, so a price point keeps the same index
        // after the request crosses a parcel.
        out.writeTypedList(pricepointsList);
    }

    /**
     * Appends at the end, so the new point's index is the list's previous size: three calls give
     * indices 0, 1 and 2. Nothing checks for duplicates, so a repeated item is simply listed
     * twice.
     */
    public void addPricePoint(String itemRef, float amount, int quantity, String itemDesc, String label) {
        pricepointsList.add(new ZongPricePointsElement(itemRef, amount, quantity, itemDesc, label));
    }

    /**
     * Returns the list itself, not a copy, so changes made through it change the request and what
     * is later parcelled.
     */
    public ArrayList<ZongPricePointsElement> getPricepointsList() {
        return pricepointsList;
    }

    public boolean getDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean getSimulationMode() {
        return simulationMode;
    }

    public void setSimulationMode(boolean simulationMode) {
        this.simulationMode = simulationMode;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getCustomerKey() {
        return customerKey;
    }

    public void setCustomerKey(String customerKey) {
        this.customerKey = customerKey;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getMno() {
        return mno;
    }

    public void setMno(String mno) {
        this.mno = mno;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getTransactionRef() {
        return transactionRef;
    }

    public void setTransactionRef(String transactionRef) {
        this.transactionRef = transactionRef;
    }

    /**
     * Android looks up this static CREATOR field to rebuild the request from a Parcel; newArray
     * only allocates an empty array of the given size.
     */
    public static final Creator<ZongPaymentRequest> CREATOR = new Creator<ZongPaymentRequest>() {
        public ZongPaymentRequest createFromParcel(Parcel in) {
            return new ZongPaymentRequest(in);
        }

        public ZongPaymentRequest[] newArray(int size) {
            return new ZongPaymentRequest[size];
        }
    };
}
