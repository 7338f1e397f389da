/*
 * Holds the contents of one popup as public fields: a type number, title, message, text URL, and
 * two button labels with their actions. A new instance starts with wasShown false and downloaded
 * true, so it counts as ready to display and not yet displayed.
 */
package com.telletia.infra.ui.components;

import com.telletia.infra.logic.Action;

public class PopUpData {
	public int popupType;
	public String popUpTitle;
	public String popUpMessage;
	public String popUpTextUrl;
	public String popUpBtnPositive;
	public Action popUpActPositive;
	public String popUpBtnNegative;
	public Action popUpActNegative;
	public boolean wasShown;
	public boolean downloaded; // when true data can be show                
	public PopUpData(final String title, final String message, final String textFromUrl, final String btnPositive, 
					final Action actPositive, final String btnNegative, final Action actNegative, final int popupType) {

		this.popupType = popupType;
		this.popUpTitle = title;
		this.popUpMessage = message;
		this.popUpTextUrl = textFromUrl;
		this.popUpBtnPositive = btnPositive;
		this.popUpActPositive = actPositive;
		this.popUpBtnNegative = btnNegative;
		this.popUpActNegative = actNegative;
		this.wasShown = false;
		
		this.downloaded = true;
	}
}
