/*
 * Opens OpeningActivity and finishes itself straight from onCreate. A list click would instead set
 * the static server address from the clicked row's text, and the port from the port field when
 * that field is non-empty, before moving on the same way.
 */
package com.telletia.blackjack.screens;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telletia.blackjack.protocol.ApplicationAPI;

public class SelectAddressActivity extends ListActivity 
{
    Context mContext;
    EditText etAdress;
    EditText etPort;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        mContext = this;
        moveNextScreen();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) 
    {
        super.onListItemClick(l, v, position, id);
        
        TextView tv = (TextView) v;
        ApplicationAPI.SERVER_ADDRESS = (String) tv.getText();
        // An empty port field keeps the current SERVER_PORT; non-numeric text makes parseInt throw
        // NumberFormatException.
        if (etPort.getText().length() > 0)
        ApplicationAPI.SERVER_PORT = Integer.parseInt(etPort.getText().toString());
        
        moveNextScreen();
    }
    
    private void moveNextScreen()
    {
        Intent i = new Intent(this, OpeningActivity.class);
        startActivity(i);
        // Finishing removes this screen from the back stack, so back from OpeningActivity does not
        // return here.
        finish();
    }
}
