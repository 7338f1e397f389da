/*
 * Describes a button that came from the server or was built in code, and turns it into a runnable
 * Action. A server button names its action as text, which hashTypes maps to ButtonActions; a local
 * one is given either that enum or a ready Action. getAction then builds an Action whose runAction
 * opens a link, exits, notifies the server or closes the screen, using the Activity and
 * AppGenManager passed in.
 */
package com.telletia.infra.protocol.dataobjects;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.telletia.infra.application.AppGenManager;
import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.logic.Action;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.utils.MyLog;

import java.util.Hashtable;

public class ButtonGenData extends DataObject {
	public static final int SCREEN_TYPE_LOGIN = 1;
	public static final int SCREEN_TYPE_REGISTER = 2;
	public static final int SCREEN_TYPE_BUY_GOLD = 3;
	public static final int SCREEN_TYPE_GAME = 4;
	public static final int SCREEN_TYPE_ASSOCIATE = 5;
	public static final int SCREEN_TYPE_BUY_DIAMOND = 9;
	public static final int SCREEN_TYPE_LOGIN_OPTIONS = 7;
	public static final int SCREEN_TYPE_LOGIN_REGISTER = 8;
	
	public enum ButtonActions { CLOSE, LINK, LINK_EXIT, SCREEN, EXIT, NOTIFY, CLOSE_SCREEN, FIND_SEAT, FIND_TOUR_SEAT }
	
	/**
	 * Keys must match the server's action text exactly, case included; any text not listed here
	 * leaves actionType null.
	 */
	private static final Hashtable<String, ButtonActions> hashTypes = new Hashtable<String, ButtonActions>();
	
	static{
		hashTypes.put("Close", ButtonActions.CLOSE);
		hashTypes.put("Link", ButtonActions.LINK);
		hashTypes.put("LinkExit", ButtonActions.LINK_EXIT);
		hashTypes.put("Screen", ButtonActions.SCREEN);
		hashTypes.put("Exit", ButtonActions.EXIT);
		hashTypes.put("Notify", ButtonActions.NOTIFY);
		hashTypes.put("CloseScreen", ButtonActions.CLOSE_SCREEN);		
		hashTypes.put("FindASeat", ButtonActions.FIND_SEAT);
		hashTypes.put("FindTourSeat", ButtonActions.FIND_TOUR_SEAT);
	}
	
	//values:
	public ButtonActions actionType;
	public String text;
	public String param1;
	
	private Action btnAction;
	
	public ButtonGenData(StringProtocol st, String prefix, EnumWrapperGen ew) throws Exception {
		super(st, prefix, ew);
		
		String action = st.getKeyString(prefix + "Action", true);
		// An unknown action string yields null here rather than an exception, so getAction later
		// returns null for it.
		actionType = hashTypes.get(action);
		text = st.getKeyString(prefix + "Text", true);
		param1 = st.getKeyString(prefix + "Param1", false, null);
	}
	
	public ButtonGenData(ButtonActions action, String txt, String p1) {
		super(new EnumWrapperGen(EnumWrapperGen.DataTypes.BUTTON));
		actionType = action;
		text = txt;
		param1 = p1;
	}
	
	/**
	 * actionType stays null on this path, so toString prints action = null even though getAction
	 * returns the given Action.
	 */
	public ButtonGenData(Action action, String txt, String p1) {
		super(new EnumWrapperGen(EnumWrapperGen.DataTypes.BUTTON));
		btnAction = action;
		text = txt;
		param1 = p1;
	}
	
	
	
	/**
	 * A given Action wins over actionType. Otherwise CLOSE, FIND_SEAT and FIND_TOUR_SEAT have no
	 * case and, like a null actionType, give null, so callers must check the result. Each built
	 * Action passes false, so activate() runs it on the calling thread and returns false.
	 */
	public Action getAction(final Activity activity, final AppGenManager appManager) {
		Action action = null;
		if(btnAction != null) {
			action = btnAction;
		} else if(actionType == null) {
			action = null;
		} else {
			switch (actionType) {
			case LINK:
				action = new Action(false) {					
					@Override
					protected boolean runAction() {
						// param1 is read when the action runs, not when it is built, so later
						// changes to the field are seen.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(param1));
						try {
							activity.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							// A link that no activity can open is only logged; the action still
							// returns normally.
							MyLog.printException(this, e);
						}
						return false;
					}
				};
				break;
			case LINK_EXIT:
				action = new Action(false) {					
					@Override
					protected boolean runAction() {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(param1));
						try {
							activity.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							MyLog.printException(this, e);
						}
						// The app exits even when no activity could open the link.
						appManager.exitApp(activity, false);
						return false;
					}
				};				
				break;
			case SCREEN:
				// param1 must be a decimal number here; Integer.parseInt throws
				// NumberFormatException otherwise, including when param1 is null.
				int screenType = Integer.parseInt(param1);
				action = getScreenButtonAction(activity, appManager, screenType);
				break;
			case EXIT:
				action = new Action(false) {					
					@Override
					protected boolean runAction() {
						appManager.exitApp(activity, false);
						return false;
					}
				};
				break;
			case NOTIFY:				
				action = new Action(false) {					
					@Override
					protected boolean runAction() {
						appManager.getApi().serverNotify(param1);
						return false;
					}
				};
				break;
			case CLOSE_SCREEN:				
				action = new Action(false) {					
					@Override
					protected boolean runAction() {
						activity.finish();
						return false;
					}
				};
				break;
			}
		}
		return action;
	}
	
	/**
	 * Returns null in this class, so a SCREEN button gets no Action from it.
	 */
	public Action getScreenButtonAction(final Activity activity, final AppGenManager appManager, int screenType){
		return null;
	}
	

	public void toString(StringBuffer sb) {
		super.toString(sb);

		sb.append("action = " + this.actionType);
		sb.append("\n");
		sb.append("text = " + this.text);
		sb.append("\n");
		sb.append("param1 = " + this.param1);
		sb.append("\n");				

		sb.append("----\n");
	}

}
