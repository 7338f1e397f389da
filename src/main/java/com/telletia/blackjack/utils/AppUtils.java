/*
 * Static helpers for vibration and text templates. The vibration flag is shared in AppGenUtils and
 * persisted as one byte under "Vibration", so vibrateDevice follows the latest setting.
 */
package com.telletia.blackjack.utils;

import android.content.Context;
import android.os.Vibrator;

import com.telletia.blackjack.application.AppManager;
import com.telletia.infra.utils.AppGenUtils;

import java.util.Enumeration;
import java.util.Hashtable;

public abstract class AppUtils extends AppGenUtils
{
	public static void setVibrationEnabled(boolean isVibrationEnabled)
	{
		AppGenUtils.isVibrationEnabled = isVibrationEnabled;
		byte b = (byte) (isVibrationEnabled ? 1 : 0);
		AppManager.getInstance().getDB().update("Vibration", new byte[]{b});
	}
	
	public static void vibrateDevice(Context mContext)
    {
	    if (isVibrationEnabled)
	    {
	        Vibrator vib = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
	        // Vibrates for 300 ms, and only when the shared flag is set.
	        vib.vibrate(300);
	    }
    }
	
    /**
     * Replaces each "{key}" with its value; for example "Bet {amount}" with amount mapped to "50"
     * becomes "Bet 50". An empty table returns the template unchanged, and the order of
     * replacement follows Hashtable enumeration.
     */
    public static String changeTemplate(String template, Hashtable<String, String> hash)
    {
    	String text = template;
    	
    	Enumeration<String> keys = hash.keys();
    	
		while (keys.hasMoreElements())
		{
			String key = keys.nextElement();
 			String placeholder = "{" + key + "}";
 			text = text.replace(placeholder, hash.get(key));
		}
    	
    	return text;
    }
    
    
}
