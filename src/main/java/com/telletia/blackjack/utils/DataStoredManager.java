/*
 * Binds the shared stored-data manager to the "bj" database, its "storeddata" table and the
 * default translation resource. It also supplies the client name and screen-size strings from
 * resources, and exposes the inherited settings as GameSettingsData.
 */
package com.telletia.blackjack.utils;

import android.content.Context;

import com.telletia.blackjack.R;
import com.telletia.blackjack.application.AppManager;
import com.telletia.blackjack.protocol.dataobjects.GameSettingsData;
import com.telletia.blackjack.screens.PaymentMethodsListActivity;
import com.telletia.infra.utils.DataStoredGenManager;
import com.telletia.infra.utils.MyLog;

public class DataStoredManager extends DataStoredGenManager
{
    public static final String GAME_HELP_SHOWN = "Game help shown";
        
    private static final String DATABASE_NAME = "bj";
    private static final String TABLE_NAME = "storeddata";
    
    
    public DataStoredManager(AppManager app)
    {
        super(app);
    }
    
    public boolean init(Context ctx) 
    {
    	// The context state is captured before initDb, so PayPal initialisation runs only on a
    	// call that starts with a null mContext. It receives mContext as it stands after initDb.
    	boolean contextWasNull = (mContext == null);
        boolean retVal = super.initDb(ctx, DATABASE_NAME, TABLE_NAME, R.raw.default_translation);
        if(contextWasNull)
        	PaymentMethodsListActivity.startPayPalInit(mContext);
        return retVal;
    }
    
    @Override
    public GameSettingsData getGameSettingsData() 
    {
        // The cast throws ClassCastException if the inherited field holds any other settings type.
        return (GameSettingsData) gameSettingsData;
    }
    
    @Override
    public String getClientName()
    {
        // If the resource lookup throws, the exception is logged and an empty string is returned
        // instead.
        String s = "";
        try {
            s = mContext.getResources().getString(R.attr.CLIENT_NAME);
        }
        catch (Exception e) {
            MyLog.printException(this, e);
        }
        return s;
    }
    
    @Override
    public String getDeviceScreenProperty()
    {
        // Works the same way as getClientName: any lookup failure is logged and yields an empty
        // string.
        String s = "";
        try {
            s = mContext.getResources().getString(R.attr.SCREEN_SIZE);
        }
        catch (Exception e) {
            MyLog.printException(this, e);
        }
        return s;
    }
}
