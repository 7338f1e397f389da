package com.telletia.blackjack.screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdView;
import com.telletia.blackjack.R;
import com.telletia.blackjack.application.AppManager;
import com.telletia.blackjack.components.GameView;
import com.telletia.blackjack.components.HelpWebView;
import com.telletia.blackjack.protocol.dataobjects.UpdatePlayerData;
import com.telletia.blackjack.utils.DataStoredManager;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.utils.DataStoredGenManager;
import com.telletia.infra.utils.MyLog;
import com.telletia.infra.utils.ResourceManager;
import com.telletia.infra.utils.SoundManager;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("deprecation")
public class GameActivity extends ApplicationActivity{

	/**
	 * Members 
	 */
	// image assets
	private Bitmap gameBg;


	private GameView.GameThread mGameThread;
	private GameView mGameView;

	// bet chips
	private ImageView[] betChipsButtons;
	private ImageView insuranceChip;
	private SoundManager soundManager;

	private static final int SOUND_RES_IDS[] =  {R.raw.call, R.raw.card};
	/**
	 * Indexed by the chip id given to BetChipsButtonsOnClick, so its order and length must match
	 * the five entries of betChipsButtons.
	 */
	private static final int CHIPS_SIZE[] = {1, 5, 20, 100, 500};
	private static final int SOUND_PRIORITY[] = {1, 1};

	public static final int SOUND_ID_BET = 0;
	public static final int SOUND_ID_CARD = 1;

	private boolean initialBetIsSet;
	private boolean isLayerButtonsBlocked;

	private ArrayList<String> menuOptions;

	private static final int ID_SOUND = 0;
	private static final int ID_MAIN_MENU = 1;

	// help web view 
	private HelpWebView helpWebView;

	/** Back buttons */
	private ImageButton backBtn;

	/** Input method managet */
	private InputMethodManager inputMethodManager;

	/** Flag indicates the activity was finished */
	public static boolean activityWasFinished = true;

	/** A HashMap of the small sized (usually small screen) resource(as sourse R key and value) and the large sized (usually large screen) resource (as int value) that should convert to */
	public static HashMap<Integer, Integer> resConvertor;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.printLog(this, "onCreate sis = " + savedInstanceState);


		// A display taller than 854 pixels counts as large; exactly 854 is small.
		// createResConvertor must run before any resConvertor lookup below, because every lookup
		// reads the map it builds.
		boolean isLargeScreen;
		// check if it it a large screen
		if(getWindowManager().getDefaultDisplay().getHeight() > 854){
			isLargeScreen = true;
		}else{
			// it is a small screen
			isLargeScreen = false;
		}

		// create a resource convertor HashMap, in order to use the "real" sized resource instead of the small sized one
		createResConvertor(isLargeScreen);

		// load the game background image according to the screen size
		if(gameBg == null){
			// Every resource lookup follows this pattern: use the mapped large id if present, else
			// the original id. On small screens the map is empty, so every lookup falls back to
			// the original.
			int gameBgResId = resConvertor.get(R.drawable.game_bg) != null ? resConvertor.get(R.drawable.game_bg) : R.drawable.game_bg;
			gameBg = BitmapFactory.decodeResource(getResources(), gameBgResId);
		}

		// create a new sound manager
		if(soundManager == null){
			// SOUND_RES_IDS and SOUND_PRIORITY are parallel arrays. Their indexes are SOUND_ID_BET
			// and SOUND_ID_CARD, so all three must change together.
			soundManager = new SoundManager(this, SOUND_RES_IDS, SOUND_PRIORITY, 2);
		}

		// set the content view
		setContentView(R.layout.game_layout);

		// set the game view
		mGameView = (GameView) findViewById(R.id.GameView);
		// set the top bar background
		ImageView topBarMenuBG = (ImageView)findViewById(R.id.top_bar_bg);
		// The top bar image follows the same large or small lookup as the background.
		final int topBarMenuBGId = resConvertor.get(R.drawable.topbar_rightpart_bg) != null ? resConvertor.get(R.drawable.topbar_rightpart_bg) : R.drawable.topbar_rightpart_bg;
		topBarMenuBG.setImageResource(topBarMenuBGId);
		// set keep screen on during the game
		mGameView.setKeepScreenOn(true);
		//the thread that actually draws the animation
		mGameThread = mGameView.getThread();

		// load the help webview
		helpWebView = (HelpWebView) findViewById(R.id.Help_WebView);
		helpWebView.setVisibility(View.INVISIBLE);

		// show the bet text 
		DataStoredManager db = AppManager.getInstance().getDB();
		TextView et = (TextView) findViewById(R.id.bet_text);
		et.setText(db.getTranslation("BET"));

		RelativeLayout.LayoutParams relativeParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Text and bar offsets are read through resConvertor, so large screens get their own
		// values.
		final int betTextXOffSet = getResources().getInteger(resConvertor.get(R.attr.BET_TEXT_X_OFFSET) != null ? resConvertor.get(R.attr.BET_TEXT_X_OFFSET) : R.attr.BET_TEXT_X_OFFSET);
		relativeParam.leftMargin = betTextXOffSet;
		et.setLayoutParams(relativeParam);

		// show the win text
		TextView winTextView = (TextView) findViewById(R.id.win_text);
		winTextView.setText(db.getTranslation("WIN"));

		// show the win text at the correct position
		RelativeLayout.LayoutParams reParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		final int winTextXOffset = getResources().getInteger(resConvertor.get(R.attr.WIN_TEXT_X_OFFSET) != null ? resConvertor.get(R.attr.WIN_TEXT_X_OFFSET) : R.attr.WIN_TEXT_X_OFFSET);
		reParam.leftMargin = winTextXOffset;
		winTextView.setLayoutParams(reParam);

		// set the bet bar layout at the correct position
		RelativeLayout.LayoutParams betBarLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		final int betBarY = getResources().getInteger(resConvertor.get(R.attr.BET_BAR_Y) != null ? resConvertor.get(R.attr.BET_BAR_Y) : R.attr.BET_BAR_Y);
		betBarLayoutParams.topMargin = betBarY;
		betBarLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The bet bar sits centred below the top bar, pushed down by betBarY.
		betBarLayoutParams.addRule(RelativeLayout.BELOW,R.id.top_bar_menu);
		LinearLayout betBarLayout = (LinearLayout)findViewById(R.id.bet_bar);
		betBarLayout.setLayoutParams(betBarLayoutParams);

		// set the bet chips
		betChipsButtons = new ImageView[5];
		// The index given to each listener is the CHIPS_SIZE index, so button order sets chip
		// value order.
		betChipsButtons[0] = ((ImageView)findViewById(R.id.first_bet_button));
		betChipsButtons[0].setOnClickListener(new BetChipsButtonsOnClick(0));
		betChipsButtons[1] = ((ImageView)findViewById(R.id.second_bet_button));
		betChipsButtons[1].setOnClickListener(new BetChipsButtonsOnClick(1));
		betChipsButtons[2] = ((ImageView)findViewById(R.id.third_bet_button));
		betChipsButtons[2].setOnClickListener(new BetChipsButtonsOnClick(2));
		betChipsButtons[3] = ((ImageView)findViewById(R.id.fourth_bet_button));
		betChipsButtons[3].setOnClickListener(new BetChipsButtonsOnClick(3));
		betChipsButtons[4] = ((ImageView)findViewById(R.id.fifth_bet_button));
		betChipsButtons[4].setOnClickListener(new BetChipsButtonsOnClick(4));
		// Chips start hidden and unclickable until the game thread shows them.
		setBetChipsVisibility(false);

		// create the insurance chip to show the right next to the main acard after an insurance button was clicked
		ImageView insuranceChipView = (ImageView)findViewById(R.id.insurance_Chip);
		insuranceChipView.setVisibility(View.INVISIBLE);

		// set the insurance chip at the correct position
		RelativeLayout.LayoutParams insuranceChipLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		final int insuranceChipYOffset = getResources().getInteger(resConvertor.get(R.attr.INSURANCE_CHIP_Y_OFFSET) != null ? resConvertor.get(R.attr.INSURANCE_CHIP_Y_OFFSET) : R.attr.INSURANCE_CHIP_Y_OFFSET);
		insuranceChipLayoutParams.topMargin = insuranceChipYOffset;
		final int insuranceChipLeftOffset = getResources().getInteger(resConvertor.get(R.attr.INSURANCE_CHIP_LEFT_OFFSET) != null ? resConvertor.get(R.attr.INSURANCE_CHIP_LEFT_OFFSET) : R.attr.INSURANCE_CHIP_LEFT_OFFSET);
		insuranceChipLayoutParams.leftMargin = insuranceChipLeftOffset;
		// The insurance chip is positioned relative to the top bar, like the bet bar.
		insuranceChipLayoutParams.addRule(RelativeLayout.BELOW,R.id.top_bar_menu);
		insuranceChip = (ImageView) findViewById(R.id.insurance_Chip);
		insuranceChip.setLayoutParams(insuranceChipLayoutParams);

		// set the back button
		setBackScreenButton();

		AdView ad = ((AdView)findViewById(R.id.AdmobView));
		ad.setRequestInterval(15);

		AlphaAnimation alpha = new AlphaAnimation(0.0f , 1.0f );   
		// The ad view fades in over 400 ms.
		alpha.setDuration(400);
		// fillAfter keeps the ad at full opacity once the fade ends.
		alpha.setFillAfter(true);
		alpha.setInterpolator(new AccelerateInterpolator());
		ad.setAnimation(alpha);

		ad.setAdListener(new AdListener() {

			@Override
			public void onReceiveRefreshedAd(AdView arg0) {				
			}

			// The ad view is made visible only once an ad has actually arrived.
			@Override
			public void onReceiveAd(AdView arg0) {
				// show the ad view once an ad was received
				findViewById(R.id.AdmobView).setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailedToReceiveRefreshedAd(AdView arg0) {				
			}

			@Override
			public void onFailedToReceiveAd(AdView arg0) {				
			}
		});


		// Game thread state is restored only when the activity is recreated, and it pairs with
		// saveState in onSaveInstanceState.
		if(savedInstanceState != null){
			MyLog.printLog(this, "SIS is no null");
			mGameThread.restoreState(savedInstanceState);
		}else{
			MyLog.printLog(this, "SIS is null");

		}

		// run the Garbage Collector
		System.gc();

	}

	/**
	 * The blocked flag is always updated, but clickable state changes only while the chips are
	 * visible. Hidden chips therefore stay unclickable until setBetChipsVisibility shows them.
	 */
	public void setLayerButtonsOnClick(boolean isOnClick){
		isLayerButtonsBlocked = !isOnClick;
		MyLog.printLog(this, "setLayerButtonsOnClick isLayerButtonsBlocked = " + isLayerButtonsBlocked);
		if(	getBetChipsIsVisible() ){
			for(int i = 0 ; i < betChipsButtons.length ; i ++){

				betChipsButtons[i].setClickable(isOnClick);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN: {

			// Volume keys always adjust the music stream, whatever stream is active, and are
			// consumed so default handling does not adjust a second time.
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			result = true;
			break;
		}
		case KeyEvent.KEYCODE_VOLUME_UP: {
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			result = true;
			break;
		}
		case KeyEvent.KEYCODE_BACK:{ // exit the game unless the game thread handled the back press
			if(!getGameThread().doKeyDown(keyCode, msg)){
				onExitGame();
				result = true;
				break;
			}else
				result = false;
			break;
		}
		default:
			result = super.onKeyDown(keyCode, msg);
			break;

		}
		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN: {

			// ADJUST_SAME leaves the level unchanged but keeps the volume panel shown on key
			// release. The key is consumed so it is not passed on.
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
			result = true;
			break;
		}
		case KeyEvent.KEYCODE_VOLUME_UP: {
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
			result = true;
			break;
		}
		default:

			// Other key releases are not consumed here.
			result = false;
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyLog.printLog(this, "onPause  isFinishing() = " + isFinishing());
		// Static, so it outlives this instance. It records whether the last pause was a real
		// finish.
		activityWasFinished = isFinishing();
		mGameThread.pause();
		// Resources are torn down only when finishing. A plain pause keeps the bitmap and sounds,
		// and onCreate reloads gameBg only when it was nulled here.
		if(isFinishing()){
			MyLog.printLog(this, "\tdestroy the game!!");
			mGameView.setVisibility(View.INVISIBLE);
			mGameView.onDispose();
			if(gameBg!=null){
				gameBg.recycle();
				gameBg = null;
			}

			soundManager.onDispose();
			System.gc();

		}
	}

	@Override
	protected void onResume() {
		// The game thread resumes before the framework's onResume runs.
		mGameThread.onResume();
		super.onResume();
	}


	private String getToggeledSoundText(){
		DataStoredManager db = AppManager.getInstance().getDB();
		// The title names the action, not the state: while sound is enabled it offers "off", and
		// while disabled it offers "on".
		return db.getTranslation("SOUND_TEXT") + " " + (SoundManager.isSoundEnabled() ? db.getTranslation(
				"OPTION_OFF") : db.getTranslation("OPTION_ON"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu from xml.
		getMenuInflater().inflate(R.menu.game_menu, menu);
		DataStoredManager db = AppManager.getInstance().getDB();
		// If the menu will be reloaded, refresh the option names
		menu.findItem(R.id.sound_on_off).setTitle(getToggeledSoundText());

		menu.findItem(R.id.help_menu).setTitle(db.getTranslation("HELP"));
		menu.findItem(R.id.exit_menu).setTitle(db.getTranslation("BUTTON_EXIT"));
		MenuItem buyChipsMenuItem = menu.findItem(R.id.buy_chips_menu);
		buyChipsMenuItem.setTitle(db.getTranslation("BUY_CREDITS"));

		MenuItem statsMenuItem = menu.findItem(R.id.stats_menu);
		statsMenuItem.setTitle(db.getTranslation("PLAYER_STATISTIC"));

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;

		Intent intent;

		switch(item.getItemId()){
		case R.id.stats_menu:{

			mGameThread.startPlayerInfoStatistics(AppManager.getInstance().getDB().getAccountId());
			break;
		}

		// add a buy chips menu optoin
		case R.id.buy_chips_menu:{
			intent = new Intent(GameActivity.this, PaymentMethodsListActivity.class);
			// from basic mod
			intent.putExtra("app_mode", 0);
			intent.putExtra("Currency", 5);
			AppManager.getInstance().setActivity(GameActivity.this, intent, this, null, false);
			break;
		}
		case R.id.help_menu:{

			String helpURL = AppManager.getInstance().getDB().getGameSettingsData().helpLink;

			helpWebView.loadUrl(helpURL);
			helpWebView.setVisibility(View.VISIBLE);
			break;

		}

		case R.id.sound_on_off:{

			boolean sound_On = SoundManager.isSoundEnabled();
			sound_On = !sound_On;
			SoundManager.setSoundEnabled(sound_On);
			// Persisted as a single byte, 1 for on and 0 for off, under the "Sound" key.
			AppManager.getInstance().getDB().update(DataStoredGenManager.KEY_SOUND,new byte[]{(byte)(sound_On?1:0)});
			// Retitled at once, because onCreateOptionsMenu is not re-run for an open menu.
			item.setTitle(getToggeledSoundText());
			break;
		}

		case R.id.exit_menu:{
			onExitGame();
			break;
		}
		default:
			result = super.onOptionsItemSelected(item);
		}


		return result;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		MyLog.printLog(this, "onSaveInstanceState");
		// Must stay in step with the restoreState call in onCreate.
		mGameThread.saveState(outState);
	}

	public GameView.GameThread getGameThread(){
		return mGameThread;
	}

	@Override
	public boolean dataObjectReceiver(DataObject dob) {

		// The game thread gets the first chance at each data object. Only objects it does not
		// handle reach the base activity.
		if(mGameThread.dataObjectReceiver(dob))
			return true;
		else
			return super.dataObjectReceiver(dob);
	}

	@Override
	public void protocolProblem(final String problemMsg, int error_code) {

		switch(error_code){
		// Error code 5 leaves this screen and passes the message back to the caller. All other
		// codes notify the game thread first, then the base activity.
		case PROTOCOL_PROBLEM_IDLE_TIME:{
			// return to the menu screen after to post drawn action was perform on that handler

			Intent data = new Intent();
			data.putExtra(MainMenuActivity.PROBLEM_MSG,problemMsg);

			// Result code 1983 and the "problem msg" extra are what the calling activity receives.
			setResult(MainMenuActivity.RESULT_CODE,data);

			// Finishing is posted to mActivityHandler, so it runs after the current callback
			// returns rather than inside it.
			mActivityHandler.post(new Runnable() {

				@Override
				public void run() {
					GameActivity.this.finish();

				}
			});

			break;
		}
		default: {
			mGameThread.protocolProblem();
			super.protocolProblem(problemMsg, error_code);
		}

		}

	}

	/**
	 * @return the gameBg
	 */
	public Bitmap getGameBg() {
		return gameBg;
	}


	public SoundManager getSoundManager(){
		return soundManager;
	}



	@Override
	protected void setBackScreenButton()
	{
		// track the back buttons click
		backBtn = (ImageButton) findViewById(R.id.BackBtnTopMenu);
		if (backBtn != null)
		{
			backBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					onExitGame();
				};
			});
		}
	}


	/**
	 * The back key, the top bar back button and the exit menu all leave through here.
	 */
	private void onExitGame() {	
		finish();
	}
	/**
	 * Holds the index into CHIPS_SIZE for one chip button.
	 */
	private class BetChipsButtonsOnClick implements View.OnClickListener{

		int chipId;

		public BetChipsButtonsOnClick(int chipId_) {
			chipId = chipId_;
		}

		@Override
		public void onClick(View view) {
			// Clicks are dropped while the layer buttons are blocked, even if the view still
			// reports itself clickable.
			MyLog.printLog(this, "onClick isLayerButtonsBlocked = "+ isLayerButtonsBlocked);

			// Integer.MIN_VALUE marks a bet to be added from the clicked chip
			if(!isLayerButtonsBlocked)
				updateBetAmount(chipId, Integer.MIN_VALUE);
		}

	}

	/**
	 * Update the new bet amount in the view
	 * @param chipId the chip id
	 * @param betAmount the bet amount to show, or Integer.MIN_VALUE to add the chip's value to the current bet
	 */
	public void updateBetAmount(int chipId, long betAmount){

		TextView et = (TextView) findViewById(R.id.bet_amount);	

		long betUp;
		// Integer.MIN_VALUE is a sentinel meaning "add the chip's value". Any other amount is shown as
		// given, and the next UpdatePlayerData call is told not to overwrite the bet text.
		if(betAmount == Integer.MIN_VALUE){
			// CHIPS_SIZE[chipId] is passed to the game thread, e.g. chip 2 passes 20. The returned
			// total is what is displayed, not the chip value.
			betUp = mGameThread.setCurrentBet(CHIPS_SIZE[chipId]);
		}else{
			betUp = betAmount;
			// Marks that the bet text now holds an explicit amount, for UpdatePlayerData to skip
			// once.
			initialBetIsSet = true;
		}

		et.setText(""+ betUp);
	}



	/**
	 * Only the first chip is checked, which holds because setBetChipsVisibility always changes all
	 * chips together.
	 */
	public boolean getBetChipsIsVisible() {
		return betChipsButtons[0].getVisibility() == View.VISIBLE;
	}

	public void setBetChipsVisibility(boolean visibility){

		int v = visibility?View.VISIBLE:View.INVISIBLE;
		for(int i = 0 ; i < betChipsButtons.length ; i ++){
			betChipsButtons[i].setVisibility(v);
			betChipsButtons[i].setClickable(visibility);
		}

	}

	public void setInsuranceChip(boolean visibility){
		if(visibility){
			insuranceChip.setVisibility(View.VISIBLE);

		}else{
			insuranceChip.setVisibility(View.INVISIBLE);
		}
	}
	public void UpdatePlayerData(UpdatePlayerData objData){



		// Null data resets only the bet and win texts to "0". The balance text keeps its last
		// value.
		if(objData == null){
			TextView t = (TextView)findViewById(R.id.bet_amount);
			t.setText("0");

			TextView t1 = (TextView)findViewById(R.id.win_amount);
			t1.setText("0");

		}else{

			TextView et = (TextView) findViewById(R.id.your_balance_amount);			
			et.setText(objData.balance+"");

			long winAmount;
			long betAmount;
			// initialBetIsSet is consumed by exactly one update. After an explicit bet amount, the
			// next player data leaves the bet text alone and clears the flag, so later updates
			// write totalBet again.
			if(!initialBetIsSet){
				et = (TextView) findViewById(R.id.bet_amount);
				betAmount = objData.totalBet;
				et.setText(""+ betAmount);
			}else{
				// return the flag to be false 
				initialBetIsSet = false;
			}
			et = (TextView) findViewById(R.id.win_amount);
			// The win is shown net of the bet, and only when totalWin is positive. For example,
			// bet 20 and totalWin 50 shows 30, and totalWin 0 shows 0. Bet 20 and totalWin 15
			// shows -5.
			winAmount = objData.totalWin > 0 ? (objData.totalWin -objData.totalBet) : 0;

			et.setText(""+ winAmount);

		}
	}


	/**
	 * Execute a Pop Up with several options
	 * In addition the clicking option the pop-up closed
	 * @param listPopUpTitle the Pop Up title
	 * @param listPopUpelements the values in a String array 
	 * @param onClickListener the onClickListener to execute
	 */
	public void executeListPopUp(String listPopUpTitle, String[] listPopUpelements, DialogInterface.OnClickListener onClickListener ){
		// init the AlertDialog builder with this context
		AlertDialog.Builder listPopUp = new AlertDialog.Builder(this);

		// set the title according to the Pop Up title
		listPopUp.setTitle(listPopUpTitle);
		// set the pop up element according to the input list
		listPopUp.setItems(listPopUpelements, onClickListener);
		listPopUp.create().show();
	}


	/**
	 * Set and return a Bitmap file of a resource file ID
	 * This function is using the ResourceManager class that is using a cache mechanism to save memory and uses only this resource by calling this function several times
	 * @param resObj the resource to get the file from
	 * @param resId the resource file ID
	 * @return the Bitmap file of the input resource file ID
	 * @throws Exception 
	 */
	public static Bitmap getSetCachedResImage(Resources resObj, int resId) throws Exception{

		// get the input resource according to the resolution if needed
		final int resIdLocal = resConvertor.get(resId) != null ? resConvertor.get(resId) : resId;

		// Needs resConvertor to have been built by onCreate first. Calling get on a null map
		// throws NullPointerException. The id is translated before it reaches the cache, so cached
		// entries are keyed by the screen-specific id.
		return ResourceManager.instance.getSetCachedResImage(resObj, resIdLocal);

	}

	/**
	 * Create a resource convertor HashMap, in order to use the "real" sized resource instead of the small sized one
	 * @param isLargeScreen TRUE if screen is large, FALSE, otherwise
	 */
	private void createResConvertor(boolean isLargeScreen){

		//initialise the resConvertor HashMap
		resConvertor = new HashMap<Integer, Integer>();

		// check if it it a large screen
		if(isLargeScreen){

			// put all the small sized (usually small screen) resource(as sourse R key and value) and the large sized (usually large screen) resource (as int value) that should convert to
			resConvertor.put(R.drawable.game_bg, R.drawable.large_game_bg);
			// Keys are small-screen ids and values their large counterparts. The map is rebuilt on
			// every onCreate, and only large screens add entries.
			resConvertor.put(R.drawable.topbar_rightpart_bg, R.drawable.large_topbar_rightpart_bg);		
			resConvertor.put(R.drawable.bet_command_bg, R.drawable.large_bet_command_bg);
			resConvertor.put(R.drawable.big_left_btn, R.drawable.large_big_left_btn);
			resConvertor.put(R.drawable.big_left_btn_clicked, R.drawable.large_big_left_btn_clicked);
			resConvertor.put(R.drawable.big_right_btn, R.drawable.large_big_right_btn);
			resConvertor.put(R.drawable.big_right_btn_clicked, R.drawable.large_big_right_btn_clicked);
			resConvertor.put(R.drawable.btn_double, R.drawable.large_btn_double);
			resConvertor.put(R.drawable.btn_double_clicked, R.drawable.large_btn_double_clicked);
			resConvertor.put(R.drawable.btn_stay, R.drawable.large_btn_stay);
			resConvertor.put(R.drawable.btn_stay_clicked, R.drawable.large_btn_stay_clicked);
			resConvertor.put(R.drawable.btn_hit, R.drawable.large_btn_hit);
			resConvertor.put(R.drawable.btn_hit_clicked, R.drawable.large_btn_hit_clicked);
			resConvertor.put(R.drawable.btn_split, R.drawable.large_btn_split);
			resConvertor.put(R.drawable.btn_split_clicked, R.drawable.large_btn_split_clicked);
			resConvertor.put(R.drawable.btn_deal, R.drawable.large_btn_deal);
			resConvertor.put(R.drawable.btn_deal_clicked, R.drawable.large_btn_deal_clicked);
			resConvertor.put(R.drawable.btn_clear, R.drawable.large_btn_clear);
			resConvertor.put(R.drawable.btn_clear_clicked, R.drawable.large_btn_clear_clicked);
			resConvertor.put(R.drawable.btn_yes, R.drawable.large_btn_yes);
			resConvertor.put(R.drawable.btn_yes_clicked, R.drawable.large_btn_yes_clicked);
			resConvertor.put(R.drawable.btn_no, R.drawable.large_btn_no);
			resConvertor.put(R.drawable.btn_no_clicked, R.drawable.large_btn_no_clicked);
			resConvertor.put(R.drawable.preloader_box, R.drawable.large_preloader_box);
			resConvertor.put(R.drawable.insurance_popup_bg, R.drawable.large_insurance_popup_bg);
			resConvertor.put(R.drawable.blackjack_strip, R.drawable.large_blackjack_strip);
			resConvertor.put(R.drawable.push_strip, R.drawable.large_push_strip);
			resConvertor.put(R.drawable.win_strip, R.drawable.large_win_strip);
			resConvertor.put(R.drawable.bust_strip, R.drawable.large_bust_strip);
			resConvertor.put(R.drawable.card_table_bg, R.drawable.large_card_table_bg);
			resConvertor.put(R.drawable.card_table_black_number, R.drawable.large_card_table_black_number);
			resConvertor.put(R.drawable.card_table_red_number, R.drawable.large_card_table_red_number);
			resConvertor.put(R.drawable.card_table_shapes, R.drawable.large_card_table_shapes);

			/** attributes */
			resConvertor.put(R.attr.BET_BAR_Y, R.attr.LARGE_BET_BAR_Y);
			resConvertor.put(R.attr.WIN_TEXT_X_OFFSET, R.attr.LARGE_WIN_TEXT_X_OFFSET);
			resConvertor.put(R.attr.BET_TEXT_X_OFFSET, R.attr.LARGE_BET_TEXT_X_OFFSET);
			resConvertor.put(R.attr.INSURANCE_CHIP_Y_OFFSET, R.attr.LARGE_INSURANCE_CHIP_Y_OFFSET);
			resConvertor.put(R.attr.INSURANCE_CHIP_LEFT_OFFSET, R.attr.LARGE_INSURANCE_CHIP_LEFT_OFFSET);

		}

	}

}
