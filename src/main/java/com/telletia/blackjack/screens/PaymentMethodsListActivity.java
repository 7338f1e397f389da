package com.telletia.blackjack.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telletia.blackjack.R;
import com.telletia.blackjack.application.AppManager;
import com.telletia.blackjack.components.RPCPlayerInfoTitle;
import com.telletia.blackjack.protocol.dataobjects.GameSettingsData;
import com.telletia.blackjack.utils.DataStoredManager;
import com.telletia.infra.logic.Action;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.protocol.dataobjects.DataObjectList;
import com.telletia.infra.protocol.dataobjects.InitData;
import com.telletia.infra.protocol.dataobjects.PaymentMethodData;
import com.telletia.infra.protocol.dataobjects.PaymentOptionData;
import com.telletia.infra.utils.MyLog;
import com.paypal.android.MEP.CheckoutButton;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalPayment;
import com.telnerix.android.engine.activities.ZongPaymentRequest;
import com.telnerix.android.engine.activities.ZongPricePointsElement;
import com.telnerix.android.engine.provider.ZongPhoneManager;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Buy chips activity - this activity is launched in order to let the player
 * an option to buy blackjack chips via various payment methods. 
 *
 */
public class PaymentMethodsListActivity extends ApplicationListActivity {
	
	/** Max tabs count */
	public static final int MAX_TABS_COUNT = 3;

	/** The Constant MSG_SET_LIST. */
	protected static final int MSG_SET_LIST = 0;
	
	/** The Constant MSG_RELOAD_LIST. */
	protected static final int MSG_RELOAD_LIST = 1;
	
	/** The Constant MSG_SET_TAB. */
	protected static final int MSG_SET_TAB = 2;
    
	/** The Constant MSG_PAYPAL_INITIALIZE_SUCCESS. */
	protected static final int MSG_PAYPAL_INITIALIZE_SUCCESS = 1001;
    
	/** The Constant MSG_PAYPAL_INITIALIZE_FAILURE. */
	protected static final int MSG_PAYPAL_INITIALIZE_FAILURE = 1002;

	/** The Constant PAYPAL_APPLICATION_ID. */
	public static String PAYPAL_APPLICATION_ID;
    
	/** The Constant PAYPAL_BUTTON_ID. */
	public static final int PAYPAL_BUTTON_ID = 10001;
    
	/** The Constant PAYPAL_RESOULT_ID. */
	public static final int PAYPAL_RESOULT_ID = 141075;
    
	/** The Constant ZONG_RESOULT_ID. */
	private static final int ZONG_RESOULT_ID = 150675;

	/** The Zong payment intent action prefix. */
	private static final String INTENT_KEY = "com.telnerix.mobile.PAYMENT";

	/** The Constant HASH_KEY_CURRENCY. */
	public static final String HASH_KEY_CURRENCY = "Currency";
	
	/** The Constant HASH_KEY_METHOD. */
	public static final String HASH_KEY_METHOD = "Method";

	/**
     * Set zong simulation mode
     */
	private static final boolean isZongSimulation = false;

	/** The items adapter. */
	ItemsAdapter methodsItemAdapter;

	/** The currency. */
	private int currency = -1;
	
	/** The method. */
	private int method = -1;

	/** The SIM country. */
	private String simCountry;

	/** The empty list text. */
	TextView emptyListText;
	
	/** The list loaded. */
	private boolean listLoaded;
	
	/** The last item selected. */
	View lastItemSelected;

	/** The header (player info bar). */
	RPCPlayerInfoTitle header;
	
	/** The current tab. */
	private int currentTab;
	
	/** The is zong supported. */
	private boolean isZongSupported;
	
	/** The zong payment request. */
	ZongPaymentRequest zongPaymentRequest;
	
	/** The option selected. */
	private boolean optionSelected;
	
	/** The did action. */
	private boolean didAction;
	
	/** The amount. */
	private float amount;
	
	/** The tab buttons. */
	private ToggleButton[] tabButtons;

	//********* Paypal Fields
	/** The pp init buffered data. */
	private DataObjectList ppInitBufferedData;
	
	/** The pp obj. */
	public static PayPal ppObj;

	/** The m handler. */
	private Handler mHandler;
	
 
    /** The init thread. */
    private static Thread initThread;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the extras, currency defaults to 5 and method to -1.
		currency = getIntent().getIntExtra(HASH_KEY_CURRENCY, 5);
		method = getIntent().getIntExtra(HASH_KEY_METHOD, -1);

		GameSettingsData gsd = AppManager.getInstance().getDB().getGameSettingsData();
		// Build.VERSION.SDK holds the API level as a string, so Zong needs API level 4 or higher
		// plus settings that mark it active.
		isZongSupported = Integer.parseInt(Build.VERSION.SDK) > 3
				&& (gsd != null) 
				&& (gsd.zongActive);
		
		if (isZongSupported) {
			//Update the SIM country
			String simCountry = ZongPhoneManager.getInstance().getPhoneState(this).getSimIsoCountry();
			// simCountry stays null without a SIM country. It is passed as null to
			// getPaymentMethods, and initZong then falls back to "US".
			if (simCountry != null) {
				this.simCountry = simCountry.toUpperCase();
			}
			MyLog.printLog(this, "simCountry = " + simCountry);
		}
		
		setContentView(R.layout.tabs_list_layout);
		
		emptyListText = (TextView) findViewById(android.R.id.empty);
		emptyListText.setText(AppManager.getInstance().getDB().getTranslation("LOADING_LIST"));

		//Creates the list adapter
		methodsItemAdapter = new ItemsAdapter(this);
		setListAdapter(methodsItemAdapter);
		
		tabButtons = new ToggleButton[MAX_TABS_COUNT];
		tabButtons[0] = (ToggleButton) findViewById(R.id.Tab1Btn);
		tabButtons[1] = (ToggleButton) findViewById(R.id.Tab2Btn);
		tabButtons[2] = (ToggleButton) findViewById(R.id.Tab3Btn);
		for (int i = 0; i < tabButtons.length; i ++) {
			tabButtons[i].setVisibility(View.INVISIBLE);
			tabButtons[i].setChecked(false);
			final int tabId = i;
			tabButtons[tabId].setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v)	{
					setCurrentTab(tabId);
				}});
		}
		
		mHandler = new MyHandler();
		
		header = new RPCPlayerInfoTitle(this, this, null);
		header.setPlayerInfo();
		TextView tv = (TextView) findViewById(R.id.TextBackground);
		tv.setText(AppManager.getInstance().getDB().getTranslation("BUY_CREDITS"));
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		//Creates the list only once (according to listLoaded flag)
		if (! listLoaded) {
			reloadList();
			listLoaded = true;
		}
		
		// Resuming during PayPal initialization starts a watcher that applies the buffered list
		// after initialization ends.
		if (isPayPalInitTrhead()) {
			new Thread(new CheckforPayPalInitRunnable()).start();
		}
	}


	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		//clear data and hash tables
		methodsItemAdapter.methodData.clear(); 
		methodsItemAdapter.currentMethodTabs.clear(); 
		
		//Try to release memory 
		System.gc();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (lastItemSelected != null){
			// The highlight is removed here, but optionSelected is left as it is, so a pending
			// payment stays blocked until its result.
			lastItemSelected.setBackgroundResource(R.drawable.selector_none);
		}
	}
		
	
	/**
	 * Reload list.
	 */
	private void reloadList(){
		//Request Payment methods
		clearData();
		// The reply arrives through dataObjectReceiver as LIST_PAYMENT_METHODS. Clearing first
		// hides stale tabs meanwhile.
		AppManager.getInstance().getApi().getPaymentMethods(currency, method, simCountry);
		emptyListText.setText(AppManager.getInstance().getDB().getTranslation("LOADING_LIST"));
	}
	
	/* (non-Javadoc)
	 * @see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		//Marks that the player chose an option (used by the back key handling)
		didAction = true;
		// didAction is set even when doAction ignores the tap, which stops the back key from
		// showing the mobile payment popup.
		doAction(position, v);
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Do action (open payment method according the currently selected item).
	 *
	 * @param position Item position
	 * @param rowView The row view
	 */
	private void doAction(int position, View rowView) {
		if (lastItemSelected != null){
			lastItemSelected.setBackgroundResource(R.drawable.selector_none);
		}

		Vector<PaymentOptionData> paymentTabData = null; 
		PaymentMethodData pmd = methodsItemAdapter.getMethodTab();
		if (pmd != null) {
			paymentTabData = pmd.optionsVec;
		}
		// optionSelected blocks a second tap from launching another payment until a result or
		// reset clears it. The size check ignores positions from a row view that outlived the
		// current tab's data.
		if ((!optionSelected) && paymentTabData != null && position < paymentTabData.size()) {
			lastItemSelected = rowView;
			lastItemSelected.setBackgroundResource(R.drawable.selector);
			((TextView) lastItemSelected.findViewById(R.id.BuyChipBtn)).setText("Loading...");
			optionSelected = true;
			
			PaymentOptionData pod = paymentTabData.get(position);
			switch (pod.code) {
			case 1: //PayPal
				// postPayPalInitProblem always returns false, so when the PayPal library is not
				// initialized, the option's uri is opened instead.
				if (isPayPal()) {
					openPayPalApp(pmd, pod);
				} else if (! postPayPalInitProblem()) {
					openPaymentUri(pod);					
				}
				break;
			case 3: //Zong
				// The tapped option is added as the first price point and the rest follow in their
				// list order, skipping the tapped one. For options A, B, C with B tapped, the
				// order is B, A, C. The index Zong returns in onActivityResult refers to this
				// order, not to the list position.
				zongPaymentRequest = initZong(mActivity.getPackageName(), pmd.baseUrl, pmd.recipient);
				
				if (zongPaymentRequest != null) {
					zongPaymentRequest.addPricePoint(URLDecoder.decode(pod.uri),
							pod.amount, pod.quantity, pod.description, pod.text);
					for(int i = 0; i < paymentTabData.size(); i ++) {
						PaymentOptionData pod1 = paymentTabData.elementAt(i);
						if (i != position) {
							zongPaymentRequest.addPricePoint(
								URLDecoder.decode(pod1.uri),
								pod1.amount, pod1.quantity, pod1.description, pod1.text);		
						}
					}
					// The transaction reference is the method's custom value, a pipe, then the
					// current time in milliseconds.
					openZongApp(zongPaymentRequest, pmd.custom + "|" + System.currentTimeMillis());
				}
				break;
			default:
				openPaymentUri(pod);
				break;
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// The back key goes to onBackKey without calling super, which may finish or show a popup.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			onBackKey();
			ret = false;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/* (non-Javadoc)
	 * @see com.telletia.blackjack.screens.ApplicationActivity#setBackScreenButton()
	 */
	@Override
	protected void setBackScreenButton() {
		Button backBtn = (Button) findViewById(R.id.BackBtnTop);
		if (backBtn != null) {
			backBtn.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					onBackKey();
				}
			});
		}
	}

	/**
	 * On back key pressed.
	 */
	private void onBackKey() {
		DataStoredManager db = AppManager.getInstance().getDB();
		// The popup is offered only when Zong is supported, the list is for currency 5, it is not
		// already the method 3 list, and no option was chosen. Yes reloads the list as method 3;
		// No closes the screen.
		if ((isZongSupported) 
				&& (currency == 5) 
				&& (method != 3)
				&& (!didAction)) { 
			String title = db.getTranslation("REFER_TO_MOBILE_PAYMENT_TITLE");
			String message = db.getTranslation("REFER_TO_MOBILE_PAYMENT_TEXT");
			String yes = db.getTranslation("YES");
			String no = db.getTranslation("NO");
		
			Action moveToEarnGold = new Action(false) {
				protected boolean runAction() {
					currency = 5; 
					method = 3;
					reloadList();
					return false;
			    }
			};
			Action close = new Action(false) {
				protected boolean runAction() {
					finish();
					return false;
			    }
			};
			showPopUp(title, message, null, yes, moveToEarnGold, no, close, 1);
		} else {		
			finish();
		}
	}

	
	
	/* (non-Javadoc)
	 * @see com.telletia.blackjack.screens.ApplicationActivity#stopRequest()
	 */
	@Override
	public void stopRequest() {
		// While the PayPal init thread runs, the base stopRequest is skipped. The loading shown in
		// setPayments is stopped by CheckforPayPalInitRunnable when the thread ends.
		if (! isPayPalInitTrhead()) {
			super.stopRequest();
		}
	}

	/**
	 * Open payment uri.
	 *
	 * @param pod The payment option data
	 */
	private void openPaymentUri(PaymentOptionData pod){
		// The option is reset before the browser opens because no result comes back for a plain
		// VIEW intent.
		optionReset();
		
		String url = pod.uri;
		Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
		startActivity(viewIntent);
	}
	
	/* (non-Javadoc)
	 * @see com.telletia.blackjack.screens.ApplicationActivity#dataObjectReceiver(com.telletia.infra.protocol.dataobjects.DataObject)
	 */
	@Override
	public boolean dataObjectReceiver(DataObject genObject) {
		EnumWrapperGen ew = genObject.getEWrapper();
		// Type 0 is the case where the wrapped enum is a DataTypes, which the cast relies on.
		if (ew.getType() == EnumWrapperGen.TYPE_ENUM_INFRA) {
			EnumWrapperGen.DataTypes genType = (EnumWrapperGen.DataTypes) ew.getEnum();
			switch (genType) {
			case INIT:
				if (((InitData)genObject).loginCode != 1) {
					// Posted to mHandler, which was created on the UI thread in onCreate, so
					// reloadList and setPayments touch views on that thread.
					mHandler.sendEmptyMessage(MSG_RELOAD_LIST);
				}
				return true;
			case LIST_PAYMENT_METHODS:
				Message msg = new Message();
				msg.what = MSG_SET_LIST;
				msg.obj = genObject;
				mHandler.sendMessage(msg);
				return true;
			default:
				break;
			}
		}
		return super.dataObjectReceiver(genObject);
	}

    /**
     * Sets the payments received from the server to the UI.
     *
     * @param list the new payments
     */
    private void setPayments(DataObjectList list) {
        // An empty or null list clears all tabs, leaving only the empty list text.
        if (list != null && list.getList().length != 0) {
                final PaymentMethodData[] methodArray = (PaymentMethodData[]) list.getList();
                ArrayList<String> currentMethodTabs = methodsItemAdapter.currentMethodTabs;
                if(methodArray != null) {
                	boolean needInitLoading = false;
                	//Check if paypal found in the list if it's loading it now
                    for(PaymentMethodData pmd : methodArray) {
                    	switch (pmd.code) {
						case 1: //PayPal
							// The whole list is buffered whenever it contains a PayPal method.
							// While the init thread is still alive, a loading indicator is shown
							// and nothing is added here; CheckforPayPalInitRunnable reposts this
							// buffered list once the thread ends.
							ppInitBufferedData = list;
							if (isPayPalInitTrhead()) {
								startLoading(AppManager.getInstance().getDB().getTranslation("PAYPAL_LOADING"));
								needInitLoading = true;
							}
							break;
						}
                    }
                    if (needInitLoading) {
                    	return;
                    }
                	
                	for(PaymentMethodData pmd : methodArray) {
                		// Methods without options get no tab.
                		if (pmd.options.length == 0) {
                			continue;                			
                		}
                        
                        boolean isSupport = false;
                        String catName = Integer.toString(pmd.code);

                		if (pmd.code == 3) {
                			isSupport = isZongSupported;
                		} else if (pmd.code == 1) {
                			isSupport = isPayPal();                			
                		} else {
                			isSupport = true;
                		}
                		if (isSupport && (currentMethodTabs.contains(catName) || (currentMethodTabs.size() < MAX_TABS_COUNT))) {
                			if (currentMethodTabs.contains(catName)) {
                				//Method category already present
                				isSupport = true;
                                // A code that already has a tab keeps its slot in
                                // currentMethodTabs, but its entry is replaced by this one with a
                                // fresh optionsVec. Options from an earlier entry with the same
                                // code are dropped rather than merged.
                                methodsItemAdapter.methodData.remove(catName);
                            } else if (currentMethodTabs.size() < MAX_TABS_COUNT) {
                            	//Adds new method category
                                isSupport = true;
                                currentMethodTabs.add(catName);
                            }
                			
                            if (isSupport) {
                            	//If item contain options - add method tab to UI
                                if(! methodsItemAdapter.methodData.containsKey(catName)) {
                                    //Adds option array
                                    pmd.optionsVec = new Vector<PaymentOptionData>();
                                    methodsItemAdapter.methodData.put(catName, pmd);
                                }
                                
                                //Adds options to tab
                                for(int i = 0; i < pmd.options.length; i++) {
                                    pmd.optionsVec.add(pmd.options[i]);
                                }
                            }
                		}
                	}
                }
                // Tabs are redrawn and the first one is selected after every update.
                setTabsView();
        		setCurrentTab(0);
		}	else {
			clearData();
		}
	}
    
    /**
     * Set tab view according to tab method data items  
     */
    private void setTabsView() {
    	for (int i = 0; i < tabButtons.length; i ++){
    		// Buttons beyond the number of tabs are hidden.
    		if (i < methodsItemAdapter.currentMethodTabs.size()) {
    			PaymentMethodData pmd = methodsItemAdapter.getMethodTab(i);
    			String title = "";
    			if (pmd != null) {
    				title = pmd.title;
    			}
    			tabButtons[i].setTextOn(title);
    			tabButtons[i].setTextOff(title);
    			tabButtons[i].setVisibility(View.VISIBLE);
    		} else {
    			tabButtons[i].setVisibility(View.INVISIBLE);
    		}
    	}
    }
    
    /**
     * Sets the current tab.
     *
     * @param tabId the new current tab
     */
    private void setCurrentTab(int tabId) {
    	for (int i = 0; i < tabButtons.length; i ++){
    		if (i == tabId) {
    			tabButtons[i].setTextColor((currency == 6) 
    					? -13635590 
    							: this.getResources().getColor(R.color.BtnTextColor));
    			tabButtons[i].setChecked(true);
    		} else {
    			// Unselected tabs are always white; the selected tab's color depends on the
    			// currency.
    			tabButtons[i].setTextColor(Color.WHITE);
    			tabButtons[i].setChecked(false);
    		}
    	}
    	
    	//Check that selected tab ID is valid
		if (tabId >= 0 && tabId < methodsItemAdapter.currentMethodTabs.size()) {
			currentTab = tabId;
			//Show the Zong bottom view only on the Zong tab
			View bottomBg = findViewById(R.id.BottomBg);
			bottomBg.setVisibility(View.GONE);
			PaymentMethodData pmd = methodsItemAdapter.getMethodTab();
			// Because tabId is within range, the tab list is non-empty. Every key in
			// currentMethodTabs is put into methodData in setPayments, so pmd is not null here.
			if (pmd.code == 3) {
				bottomBg.setVisibility(View.VISIBLE);
			}
		} else {
			//Restore current tab
			currentTab = 0;
		}
		// The list scrolls to the top, and the adapter recounts from the newly selected tab.
		setSelection(0);
    	methodsItemAdapter.notifyDataSetChanged();
    }

	/**
	 * Select first item in the list and clear data.
	 */
	private void clearData() {
		//resets the data and update the View
		methodsItemAdapter.methodData.clear(); 
		methodsItemAdapter.currentMethodTabs.clear(); 
		// After clearing, setCurrentTab(0) leaves getCount at 0, so the empty view shows.
		setTabsView();
		setCurrentTab(0);
	}

    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case PAYPAL_RESOULT_ID:
        	// Any PayPal result restores the row's BUY label and releases optionSelected.
        	optionReset();
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // The payKey that PayPal used for tracking the transaction.
                    String transactionID = data.getStringExtra("com.paypal.android.PAY_KEY");
                	// amount was stored by openPayPalApp when checkout started. It is cleared
                	// after the purchase request so a later result cannot resend it.
                	AppManager.getInstance().getApi().PurchaseRequest(1, currency, amount, transactionID);
                	amount = 0;
                	paymentSucceeded(AppManager.getInstance().getDB().getTranslation("PAYMENT_COMPLETED") + transactionID);
                    break;
                case Activity.RESULT_CANCELED:
                	paymentCanceled();
                    break;
                // Result code 2 carries PayPal's error id and message in the extras.
                case 2: //PayPal failure
                    String errorID = data.getStringExtra("com.paypal.android.ERROR_ID");
                    String errorMessage = data.getStringExtra("com.paypal.android.ERROR_MESSAGE");
                    paypalPaymentFailed(errorID, errorMessage);
                    break;
            } // end switch
            break;
        case ZONG_RESOULT_ID:
        	optionReset();
            switch (resultCode) {
            case Activity.RESULT_OK:
            	Bundle extras = data.getExtras();
            	if (extras != null) {
            		// This index points into the reordered price point list built in doAction, so
            		// the amount is the one chosen inside Zong, which may differ from the tapped
            		// row. Without extras no purchase request is sent and no popup is shown.
            		int selectedPricePointIndex = extras.getInt("selectPricePointIndex");
            		amount = ((ZongPricePointsElement) zongPaymentRequest.getPricepointsList().get(selectedPricePointIndex)).getAmount();
            		MyLog.printLog(this, "Zong amount = " + amount);
            		AppManager.getInstance().getApi().PurchaseRequest(3, currency, amount, zongPaymentRequest.getTransactionRef());
            		paymentSucceeded("Zong ok extras.size() = " + extras.size());
            	}
                break;
            case Activity.RESULT_CANCELED:
                paymentCanceled();
                break;
            }
        	break;
        default:
        	super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
	/**
	 * Payment succeeded.
	 *
	 * @param message the message
	 */
	private void paymentSucceeded(String message) {
		MyLog.printLog(this, "paymentSucceeded = " + message);
		optionReset();
		
		DataStoredManager db = AppManager.getInstance().getDB();
		showPopUp(null, db.getTranslation("BUY_SUCCESS_MESSAGE"), null, 
				db.getTranslation("BUTTON_OK"), new Action(false) {
					protected boolean runAction() {
						AppManager.getInstance().getApi().getAccountInfo(false);
						// Account info is refreshed and the screen closes only after the player
						// dismisses the success popup.
						optionSelected = false;
						finish();			
						return false;
					}
				}, null, null );
	}
	
	/**
	 * Payment canceled.
	 */
	private void paymentCanceled() {
		MyLog.printLog(this, "paymentCanceled");
		if (lastItemSelected != null){
			((TextView) lastItemSelected.findViewById(R.id.BuyChipBtn)).setText(AppManager.getInstance().getDB().getTranslation("BUY"));
		}
		optionSelected = false;
		// Unlike optionReset, a cancel also clears didAction so the back key popup can appear
		// again.
		didAction = false;
	}

	/**
	 * Option reset.
	 */
	private void optionReset() {
		MyLog.printLog(this, "optionReset");
		if (lastItemSelected != null){
			((TextView) lastItemSelected.findViewById(R.id.BuyChipBtn)).setText(AppManager.getInstance().getDB().getTranslation("BUY"));
		}
		optionSelected = false;
	}

	/**
	 * Checks if is pay pal init trhead.
	 *
	 * @return true, if is pay pal init trhead
	 */
	private boolean isPayPalInitTrhead() {
		// initThread is static and set back to null at the end of the thread's run, so this is
		// true only while initialization is in progress in any instance.
		return (initThread != null);
	}
	
	/**
	 * Checks if is pay pal.
	 *
	 * @return true, if is pay pal
	 */
	private boolean isPayPal() {
		return (((PayPal.getInstance() != null) 
				&& PayPal.getInstance().isLibraryInitialized()));
	}
	
	/**
	 * Starts pay pal init library in a new thread
	 *
	 * @param context the context
	 */
	public static void startPayPalInit(final Context context) {
		// Only one init thread is started while a previous one is still running.
		if (initThread == null) {
			initThread = new Thread() {
				@Override
				public void run() {
					initPayPal(context);
					initThread = null;
				}
			};
			initThread.start();
		}
	}
	
	/**
	 * Inits the pay pal.
	 *
	 * @param context the context
	 */
	private static void initPayPal(Context context) {
		//Save Pay Pal id from resources
		PAYPAL_APPLICATION_ID = context.getResources().getString(R.attr.PAYPAL_APPLICATION_ID);
		//Initialize Pay Pal
		ppObj = PayPal.getInstance();
		// Settings below are applied only when no PayPal instance exists yet.
		if (ppObj == null) {
			ppObj = PayPal.initWithAppID(context, PAYPAL_APPLICATION_ID, 1);

			ppObj.setLanguage("en_US"); // Sets the language for in-library text	
			ppObj.setShippingEnabled(false);
			ppObj.setDynamicAmountCalculationEnabled(false); 
		}
	}

	/**
	 * Dispose pay pal.
	 */
	public static void disposePayPal() {
		if (ppObj != null) {
			ppObj.shutdown();
		}
	}

	/**
	 * Opens Pay Pal application for payment.
	 *
	 * @param method the payment method data 
	 * @param option the payment option data
	 */
	private void openPayPalApp(PaymentMethodData method, PaymentOptionData option) {
		// This blocks further taps until the PayPal result arrives.
		optionSelected = true;
		//Creates payment for current item
		PayPalPayment payment = new PayPalPayment();
		// The currency is always USD, whatever the screen's currency field holds.
		payment.setCurrencyType("USD");
		payment.setRecipient(method.recipient);
		payment.setSubtotal(new BigDecimal(Float.toString(option.amount)));
		payment.setPaymentType(1);
		payment.setMerchantName(method.merchantName);
		payment.setDescription(option.description);
		payment.setCustomID(method.custom);
		//Run Pay Pal Activity
		
		Intent checkoutIntent = PayPal.getInstance().checkout(payment, mActivity);
		startActivityForResult(checkoutIntent, PAYPAL_RESOULT_ID);
		// amount is stored for the PayPal result handler; the result is delivered later, after
		// this method returns.
		amount = option.amount;
	}

	/**
	 * Paypal payment failed.
	 *
	 * @param errorID the error id
	 * @param errorMessage the error message
	 */
	private void paypalPaymentFailed(String errorID, String errorMessage) {
		optionReset();
		didAction = false;
		showPopUp("Unexpected error " + errorID, "Please try again", null, null, null, null, null);
	}


	/**
	 * Resets the selected option after a Paypal library init problem.
	 *
	 * @return always false
	 */
	private boolean postPayPalInitProblem() {
		// This always returns false so the caller's fallback branch always runs.
		optionReset();
		return false;
	}

	/**
	 * Inits the zong payment request
	 *
	 * @param appName The Application name
	 * @param baseUrl the base url
	 * @param customerKey The customer key 
	 * @return the zong payment request
	 */
	private ZongPaymentRequest initZong(String appName, String baseUrl, String customerKey) {
		ZongPhoneManager.PhoneState phoneState = ZongPhoneManager.getInstance().getPhoneState(this);
		ZongPaymentRequest zongPaymentRequest = new ZongPaymentRequest();
		zongPaymentRequest.setDebugMode(false);
		zongPaymentRequest.setSimulationMode(isZongSimulation);
		zongPaymentRequest.setAppName(appName);
		zongPaymentRequest.setCustomerKey(customerKey);
		zongPaymentRequest.setUrl(baseUrl);
		zongPaymentRequest.setLang("en");
		zongPaymentRequest.setCurrency("USD");

		// In simulation mode the operator stays null and a fixed test phone number is used.
		String simOp = null;
		//Empty for simulation mode
		if (! zongPaymentRequest.getSimulationMode()) {
			simOp = phoneState.getSimOp();
		}
		zongPaymentRequest.setMno(simOp);
		
		if (simCountry != null) {
			zongPaymentRequest.setCountry(simCountry);
		} else {
			zongPaymentRequest.setCountry("US");
		}
		if (zongPaymentRequest.getSimulationMode()) {
			zongPaymentRequest.setPhoneNumber("+15555550222");
		} else {
			String phoneNumber = null;
			try {
				// A failure to read the number is logged, and the request goes out with a null
				// phone number.
				phoneNumber = phoneState.getMsisdn(simCountry);
			} catch (Exception e) {
				MyLog.printException(this, e);
			}
			zongPaymentRequest.setPhoneNumber(phoneNumber);
		}
		return zongPaymentRequest;
	}

	/**
	 * Opens zong application for purchase.
	 * @param zongPr The zong payment request.
	 * @param transactionRef The external transaction reference.
	 */
	public void openZongApp(ZongPaymentRequest zongPr, String transactionRef) {
		optionSelected = true;
		zongPr.setTransactionRef(transactionRef);				
		// The action is the Zong prefix, a dot, then this app's package name, so it is unique per
		// installing app.
		Intent intent = new Intent(INTENT_KEY + "." + mActivity.getPackageName());
		intent.putExtra("request", zongPr);
		startActivityForResult(intent, ZONG_RESOULT_ID);
	}
	
	/**
	 * List adapter Holder - each row in the list is presented according to the data stored in this holder.
	 */
	public class ItemsAdapter extends BaseAdapter {
		
		/** The context (Activity). */
		private Context context;
		
		/** The inflater. */
		private LayoutInflater mInflater;
		
		/** The method data. */
		public Hashtable<String, PaymentMethodData> methodData;
		
		/** The current method tabs. */
		public ArrayList<String> currentMethodTabs;
		
		/**
		 * Gets the method tab.
		 *
		 * @return the method tab
		 */
		public PaymentMethodData getMethodTab() {
			return getMethodTab(currentTab);
		}
		
		/**
		 * Gets the method tab.
		 *
		 * @param tab The tab id
		 * @return the method tab
		 */
		public PaymentMethodData getMethodTab(int tab) {
			// Only the empty case is guarded; callers keep tab within the size of
			// currentMethodTabs.
			if (! currentMethodTabs.isEmpty()) {
				return methodData.get(currentMethodTabs.get(tab));
			}
			return null;
		}
		
		/**
		 * Gets the current method tab payment vect.
		 *
		 * @return the current method tab payment vect
		 */
		public Vector<PaymentOptionData> getCurrentMethodTabPaymentVect() {
			PaymentMethodData pmd = getMethodTab();
			if (pmd != null) {
				return pmd.optionsVec;
			}
			return null;
        }

		/**
		 * Instantiates a new items adapter.
		 *
		 * @param c The context (Activity)
		 */
		public ItemsAdapter(Context c) {
			context = c;
			mInflater = LayoutInflater.from(context);
			// Creating the adapter also resets the activity's currentTab to 0.
			currentTab = 0;
			methodData = new Hashtable<String, PaymentMethodData>();
			currentMethodTabs = new ArrayList<String>();
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		public int getCount() {
			Vector<PaymentOptionData> v = getCurrentMethodTabPaymentVect();
			return v != null ? v.size() : 0;
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItem(int)
		 */
		public Object getItem(int position) {
			return position;
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			Vector<PaymentOptionData> paymentTabData = getCurrentMethodTabPaymentVect();
			if (paymentTabData != null && position < paymentTabData.size()) {
				PaymentOptionData pid = paymentTabData.get(position);

				ViewHolder holder;

				// When convertView is not null, we can reuse it directly, there is no need
				// to re-inflate it. We only inflate a new View when the convertView supplied
				// by ListView is null.
				if (convertView != null && convertView.getTag() != null) {
					holder = (ViewHolder) convertView.getTag();
				} else {
					convertView = mInflater.inflate(R.layout.buy_chip_row, null);
					
					// Creates a ViewHolder and store references to the children views
					// we want to bind data to.
					holder = new ViewHolder();
					holder.buyChipRowIcon = (ImageView) convertView.findViewById(R.id.BuyChipRowIcon);
					holder.rpcChipRowText = (TextView) convertView.findViewById(R.id.BuyChipRowText);
					holder.buyChipsStarText = (TextView) convertView.findViewById(R.id.BuyChipsStarText);
					holder.buyChipsStar = (ImageView) convertView.findViewById(R.id.BuyChipsStar);
					holder.buyChipBtn = (TextView) convertView.findViewById(R.id.BuyChipBtn);
					
					convertView.setTag(holder);
				} // end else
				
				// Recycled rows carry a listener bound to their old position, so listeners are
				// cleared before rebinding.
				convertView.setOnClickListener(null);
				holder.buyChipBtn.setVisibility(View.GONE);
				holder.buyChipBtn.setOnClickListener(null);
				
				if (holder.launchPayPalButton != null) {
					holder.launchPayPalButton.setVisibility(View.GONE);
					holder.launchPayPalButton.setOnClickListener(null);
				}
				
				switch (currency) {
				case 5:
					holder.buyChipRowIcon.setImageResource(R.drawable.golden_chip);
					holder.buyChipsStar.setImageResource(R.drawable.buy_chips_bonus_star);
					break;
				}
				holder.rpcChipRowText.setText(pid.text);
				if (pid.bonus != null) {
					holder.buyChipsStarText.setText(pid.bonus);					
					holder.buyChipsStar.setVisibility(View.VISIBLE);
					holder.buyChipsStarText.setVisibility(View.VISIBLE);
				} else {
					holder.buyChipsStar.setVisibility(View.INVISIBLE);
					holder.buyChipsStarText.setVisibility(View.INVISIBLE);
				}
				
				// One listener serves both the row and its button, bound to this position and row
				// view.
				BuyChipBtnOnClick listener = new BuyChipBtnOnClick(position, convertView);
				holder.buyChipBtn.setText(AppManager.getInstance().getDB().getTranslation("BUY"));
				holder.buyChipBtn.setOnClickListener(listener);
				holder.buyChipBtn.setVisibility(View.VISIBLE);

				convertView.setOnClickListener(listener);
				
				view = convertView;
			} else {
				// An empty view is returned for a position outside the current tab's options.
				view = new View(context);
			}
			return view;
		}

		/**
		 * The Class ViewHolder - used to hold each row elements
		 */
		class ViewHolder {
			
			/** The rpc chip row text. */
			TextView rpcChipRowText;
			
			/** The buy chip btn. */
			TextView buyChipBtn;
			
			/** The launch pay pal button. */
			CheckoutButton launchPayPalButton;
			
			/** The buy chip row icon. */
			ImageView buyChipRowIcon;
			
			/** The buy chips star. */
			ImageView buyChipsStar;
			
			/** The buy chips star text. */
			TextView buyChipsStarText;
		}
	}
	
    /**
     * Handler of messages for the UI
     */
    private class MyHandler extends Handler {
     	public MyHandler() {
		}

 		public void handleMessage(Message msg) {
   			switch (msg.what)
   			{
     			case MSG_SET_LIST:     				
       	       		setPayments((DataObjectList)msg.obj);
       	       		break;
     			case MSG_RELOAD_LIST:
     		   		reloadList();
     		   		break;
     			case MSG_PAYPAL_INITIALIZE_FAILURE:
     				postPayPalInitProblem();
     				break;
       		}
   		}
    };

    /**
	 * Waits until the Paypal init thread ends and then sets the buffered payment list.
	 */
	private class CheckforPayPalInitRunnable implements Runnable {
	   	public void run() {
	   		//pause until pay pal library is initialized
			while (isPayPalInitTrhead()) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					MyLog.printException(this, e);
				}
			}
			
			//Stop loading and sets tabs
			stopLoading();
			if (ppInitBufferedData != null) {
	 			Message msg = new Message();
	 			msg.what = MSG_SET_LIST;
	 			msg.obj = ppInitBufferedData;
	 			mHandler.sendMessage(msg);
			}
			
			// If the library still failed to initialize, the pending option is reset on the UI
			// thread. PayPal rows then open their uri when tapped.
			if (! isPayPal()) {
				mHandler.sendEmptyMessage(MSG_PAYPAL_INITIALIZE_FAILURE);
			}
			MyLog.printLog(this, "checkForPayPalLibraryInit _paypalLibraryInit = " + isPayPal());
		}
	}
		
    /**
     * Click listener for a buy chip row and its buy button.
     *
     */
    private class BuyChipBtnOnClick implements View.OnClickListener {
		private int position;
		private View rowView;

    	public BuyChipBtnOnClick(int position, View rowView) {
    		this.position = position;
    		this.rowView = rowView;
    	}

    	public void onClick(View v) {
    		didAction = true;
    		doAction(position, rowView);
    	}
    };

}
