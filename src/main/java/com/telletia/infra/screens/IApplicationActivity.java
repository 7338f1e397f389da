/*
 * Declares what a host screen provides: a loading indicator with a message, a game-loading flag,
 * and a popup with two labelled buttons.
 */
package com.telletia.infra.screens;

import com.telletia.infra.logic.Action;

public interface IApplicationActivity {
    public void startLoading(String message);
    public void stopLoading();
    public void setGameLoading(boolean isLoading);
    public void showPopUp(final String title, final String message, final String textUrl, final String btnPosTitle, final Action actPos, final String btnNegTitle, final Action actNeg);
}
