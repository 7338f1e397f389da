// Stand-in for the PayPal Mobile Payments Library's payment description
// (com.paypal.android.MEP.PayPalPayment): a plain value object handed to the checkout stand-in.
package com.paypal.android.MEP;

import java.io.Serializable;
import java.math.BigDecimal;

public class PayPalPayment implements Serializable {

	private static final long serialVersionUID = 1L;

	private String currencyType;
	private String recipient;
	private BigDecimal subtotal;
	private String merchantName;
	private String description;

	public PayPalPayment() {
	}

	public String getCurrencyType() {
		return currencyType;
	}

	public void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}

	public String getRecipient() {
		return recipient;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public BigDecimal getSubtotal() {
		return subtotal;
	}

	public void setSubtotal(BigDecimal subtotal) {
		this.subtotal = subtotal;
	}

	/** The checkout stand-in pays no type and no custom id differently: this and setCustomID keep nothing. */
	public void setPaymentType(int paymentType) {
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setCustomID(String customID) {
	}
}
