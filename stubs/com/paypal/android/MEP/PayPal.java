// Stand-in for the PayPal Mobile Payments Library (com.paypal.android.MEP.PayPal), which cannot be
// had here: a plain billing stand-in that contacts nobody. Checkout opens PayPalActivity (also a
// stand-in), which never pays.
package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

public final class PayPal {

	private static PayPal instance;

	private boolean initialized;

	private PayPal(String appId) {
		// the library works only with an application id
		initialized = appId != null && appId.length() > 0;
	}

	public static synchronized PayPal getInstance() {
		return instance;
	}

	public static synchronized PayPal initWithAppID(Context context, String appId, int server) {
		instance = new PayPal(appId);
		return instance;
	}

	public boolean isLibraryInitialized() {
		return initialized;
	}

	/** The checkout stand-in shows English only, with no shipping and a fixed amount: these change nothing. */
	public void setLanguage(String language) {
	}

	public void setShippingEnabled(boolean shippingEnabled) {
	}

	public void setDynamicAmountCalculationEnabled(boolean enabled) {
	}

	public void shutdown() {
		synchronized (PayPal.class) {
			initialized = false;
			if (instance == this) {
				instance = null;
			}
		}
	}

	/**
	 * @return the intent of the checkout screen for this payment; its result is RESULT_CANCELED or
	 * PayPalActivity.RESULT_FAILURE (this stand-in never pays)
	 */
	public Intent checkout(PayPalPayment payment, Context context) {
		Intent intent = new Intent(context, PayPalActivity.class);
		intent.putExtra(PayPalActivity.EXTRA_PAYMENT, payment);
		return intent;
	}
}
