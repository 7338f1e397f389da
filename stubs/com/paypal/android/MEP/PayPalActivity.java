// Stand-in for the PayPal Mobile Payments Library's checkout screen
// (com.paypal.android.MEP.PayPalActivity). Plain billing stand-in, answers unpaid: it shows the
// payment, "Pay" ends with RESULT_FAILURE and an error id/message (an invalid payment is named as
// such, a valid one fails as the service is not available), "Cancel" or back ends RESULT_CANCELED.
package com.paypal.android.MEP;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;

public class PayPalActivity extends Activity {

	public static final int RESULT_FAILURE = 2;
	public static final String EXTRA_ERROR_ID = "com.paypal.android.ERROR_ID";
	public static final String EXTRA_ERROR_MESSAGE = "com.paypal.android.ERROR_MESSAGE";

	static final String EXTRA_PAYMENT = "com.paypal.android.MEP.PAYMENT";

	private PayPalPayment payment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		payment = (PayPalPayment) getIntent().getSerializableExtra(EXTRA_PAYMENT);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView summary = new TextView(this);
		if (payment != null) {
			summary.setText("PayPal: pay " + payment.getSubtotal() + " " + payment.getCurrencyType()
					+ " to " + payment.getMerchantName() + " (" + payment.getRecipient() + ")\n"
					+ payment.getDescription());
		}
		layout.addView(summary);

		Button pay = new Button(this);
		pay.setText("Pay");
		pay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pay();
			}
		});
		layout.addView(pay);

		Button cancel = new Button(this);
		cancel.setText("Cancel");
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		layout.addView(cancel);
		setContentView(layout);
	}

	/**
	 * Every path here ends with RESULT_FAILURE and an error id, so a payment never succeeds; the
	 * library's checkout screen can complete a real PayPal payment and then return RESULT_OK.
	 */
	private void pay() {
		String id;
		String message;
		if (payment == null) {
			id = "NO_PAYMENT";
			message = "No payment given";
		} else if (payment.getRecipient() == null || payment.getRecipient().length() == 0) {
			id = "INVALID_RECIPIENT";
			message = "The payment has no recipient";
		} else if (payment.getSubtotal() == null || payment.getSubtotal().compareTo(BigDecimal.ZERO) <= 0) {
			id = "INVALID_AMOUNT";
			message = "The amount must be above zero";
		} else {
			id = "SERVICE_UNAVAILABLE";
			message = "PayPal is not available, nothing was charged";
		}
		Intent data = new Intent();
		data.putExtra(EXTRA_ERROR_ID, id);
		data.putExtra(EXTRA_ERROR_MESSAGE, message);
		setResult(RESULT_FAILURE, data);
		finish();
	}
}
