// Stand-in for the PayPal Mobile Payments Library's checkout button
// (com.paypal.android.MEP.CheckoutButton); the app only declares a field of this type.
package com.paypal.android.MEP;

import android.content.Context;
import android.widget.LinearLayout;

public class CheckoutButton extends LinearLayout {

	public CheckoutButton(Context context) {
		super(context);
	}
}
