/*
 * Builds a popup with no title bar that cannot be cancelled, from a PopUpData. The title and
 * message fill the layout's text views when given. Each of the two buttons appears only when it
 * has a label; a click runs the button's optional action and then dismisses the dialog.
 */
package com.telletia.blackjack.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.telletia.blackjack.R;
import com.telletia.infra.ui.components.PopUpData;

public class CongratsPopupDialog extends Dialog{
	
	public CongratsPopupDialog(Context context, final PopUpData rpcPopup) {
		super(context, R.style.CustomDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.congrats_popup_dialog);
		// A null title or message leaves the layout's own text in place.
		if(rpcPopup.popUpTitle!=null)
			((TextView)findViewById(R.id.title)).setText(rpcPopup.popUpTitle);
		if(rpcPopup.popUpMessage!=null)
			((TextView)findViewById(R.id.message)).setText(rpcPopup.popUpMessage);
		Button positiveButton = (Button)findViewById(R.id.positiveButton);
		if(rpcPopup.popUpBtnPositive!=null){
			positiveButton.setText(rpcPopup.popUpBtnPositive);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The dialog is dismissed after the click whether or not an action is set.
					if(rpcPopup.popUpActPositive!=null)
						rpcPopup.popUpActPositive.activate();
					dismiss();
				}
			});
		}
		else
			positiveButton.setVisibility(View.GONE);
		Button negativeButton = (Button)findViewById(R.id.negativeButton);
		if(rpcPopup.popUpBtnNegative!=null){
			negativeButton.setText(rpcPopup.popUpBtnNegative);
			negativeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(rpcPopup.popUpActNegative!=null)
						rpcPopup.popUpActNegative.activate();
					dismiss();
				}
			});
		}
		else
			negativeButton.setVisibility(View.GONE);
		// The back key and touches outside do not close it; only a shown button does.
		this.setCancelable(false);
	}
}
