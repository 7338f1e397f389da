/*
 * Carries a payment request with its purchase key and item description through plain getter and
 * setter pairs.
 */
package com.telnerix.android.engine.paytask;

import com.telnerix.android.engine.activities.ZongPaymentRequest;

public class PayTaskPayload {
    
    /**
     * Package-private fields, so classes in this package can read or set them without the
     * accessors.
     */
    ZongPaymentRequest request;
    
    String purchaseKey;
    
    String itemDesc;
    
    public ZongPaymentRequest getRequest() {
        return request;
    }
    
    public void setRequest(ZongPaymentRequest request) {
        this.request = request;
    }
    
    public String getPurchaseKey() {
        return purchaseKey;
    }
    
    public void setPurchaseKey(String purchaseKey) {
        this.purchaseKey = purchaseKey;
    }
    
    public String getItemDesc() {
        return itemDesc;
    }
    
    public void setItemDesc(String itemDesc) {
        this.itemDesc = itemDesc;
    }
    
}
