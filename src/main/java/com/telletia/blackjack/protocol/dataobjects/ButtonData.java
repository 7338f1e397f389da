/*
 * Adds screen navigation for this game to the shared ButtonGenData. An instance is either parsed
 * from the protocol or built from an action, a title and data. getScreenButtonAction returns an
 * Action whose runAction maps a screen type to an activity class, adds extras to the Intent, and
 * asks the AppManager singleton to switch to that activity. It can also ask for the current
 * activity to be finished.
 */
package com.telletia.blackjack.protocol.dataobjects;

import android.app.Activity;
import android.content.Intent;

import com.telletia.blackjack.application.AppManager;
import com.telletia.blackjack.screens.GameActivity;
import com.telletia.blackjack.screens.LoginActivity;
import com.telletia.blackjack.screens.LoginOptionsActivity;
import com.telletia.blackjack.screens.LoginRegisterActivity;
import com.telletia.blackjack.screens.MainMenuActivity;
import com.telletia.blackjack.screens.PaymentMethodsListActivity;
import com.telletia.blackjack.screens.RegistrationActivity;
import com.telletia.infra.application.AppGenManager;
import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.logic.Action;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.ButtonGenData;
import com.telletia.infra.protocol.dataobjects.PaymentMethodData;

public class ButtonData extends ButtonGenData
{

	public ButtonData(StringProtocol st, String prefix, EnumWrapperGen objType) throws Exception
	{
		super(st, prefix, objType);
	}
	
	public ButtonData(ButtonActions type, String title, String data)
	{
		super(type, title, data);
	}
	
	public ButtonData(Action action, String title, String data)
	{
		super(action, title, data);
	}

	@Override
	public Action getScreenButtonAction(final Activity activity, final AppGenManager appManager, final int screenType)
	{
		// A new Action is built on each call, and it captures the activity, manager and screen
		// type given at that time.
		return new Action(false)
		{
			@Override
			protected boolean runAction()
			{
				Class c = null;
				
				Intent i = new Intent();
				
				boolean isFinish = false;
				
				// Screen types not listed here leave c null, so runAction does nothing for them.
				switch (screenType)
				{
					case SCREEN_TYPE_LOGIN:
						c = LoginActivity.class;
						// Login finishes the current screen unless it is the main menu; the later
						// check makes the same exception for every case.
						isFinish = !(activity instanceof MainMenuActivity);
						break;
					case SCREEN_TYPE_REGISTER:
						c = RegistrationActivity.class;
						isFinish = true;
						break;
					case SCREEN_TYPE_BUY_GOLD:
					// Buying gold and buying diamonds open the same list; only the "Currency" extra
					// differs.
					case SCREEN_TYPE_BUY_DIAMOND:
						c = PaymentMethodsListActivity.class;
						i.putExtra(PaymentMethodsListActivity.HASH_KEY_CURRENCY, (screenType == SCREEN_TYPE_BUY_DIAMOND) ? PaymentMethodData.CURRENCY_DIAMONDS : PaymentMethodData.CURRENCY_GOLD);
						break;
					case SCREEN_TYPE_GAME:
						c = GameActivity.class;
						break;
					case SCREEN_TYPE_ASSOCIATE: // guest login
						c = LoginActivity.class;
						i.putExtra(LoginActivity.KEY_LOGIN_MODE, LoginActivity.LOGIN_MODE_ASSOCIATE);
						isFinish = true;
						break;
					case SCREEN_TYPE_LOGIN_OPTIONS:
						c = LoginOptionsActivity.class;
						isFinish = true;
						break;
					case SCREEN_TYPE_LOGIN_REGISTER: // login on site
						c = LoginRegisterActivity.class;
						isFinish = true;
						break;
				}
				
				// The main menu is never finished, even when the chosen case asked for it.
				if (isFinish && activity instanceof MainMenuActivity)
				{
					isFinish = false;
				}
				
				// If the current activity is already of the target class, no new activity is
				// started.
				if (c != null && !c.isInstance(activity))
				{
					i.setClass(activity, c);
					// Every Intent launched from here gets "app_mode" set to 0, in addition to any
					// extras set for the case.
					i.putExtra("app_mode", 0);
					AppManager.getInstance().setActivity(activity, i, null, null, isFinish);
				}

				return false;
			}
		};
	}
}
