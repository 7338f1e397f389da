/*
 * Runs a blackjack table on a SurfaceView, using a worker thread that processes and draws a frame
 * about every 50 ms. Server DataObjects enter through dataObjectReceiver. Each one is either
 * applied to the card and pot components at once or, while an animation holds the queue, stored in
 * dataObjectQueue and replayed one per frame from onProcess. Changes to the hosting GameActivity's
 * widgets are sent as Handler messages so they run on the handler's thread rather than the game
 * loop. Touch, key, data and frame code share state by synchronizing on mSurfaceHolder. Surface
 * callbacks start the loop and later stop it, join it and dispose the components.
 */
package com.telletia.blackjack.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.telletia.blackjack.application.AppManager;
import com.telletia.blackjack.protocol.EnumWrapper;
import com.telletia.blackjack.protocol.dataobjects.BetOptionsData;
import com.telletia.blackjack.protocol.dataobjects.EndGameData;
import com.telletia.blackjack.protocol.dataobjects.GamePopupData;
import com.telletia.blackjack.protocol.dataobjects.HandWinData;
import com.telletia.blackjack.protocol.dataobjects.LastHandValueData;
import com.telletia.blackjack.protocol.dataobjects.PlayerHandData;
import com.telletia.blackjack.protocol.dataobjects.PlayerInfoData;
import com.telletia.blackjack.protocol.dataobjects.TableData;
import com.telletia.blackjack.protocol.dataobjects.UpdateDealerCardsData;
import com.telletia.blackjack.protocol.dataobjects.UpdatePlayerBetsData;
import com.telletia.blackjack.protocol.dataobjects.UpdatePlayerData;
import com.telletia.blackjack.protocol.dataobjects.UpdatePlayersCards;
import com.telletia.blackjack.screens.GameActivity;
import com.telletia.blackjack.utils.AppUtils;
import com.telletia.blackjack.utils.DataStoredManager;
import com.telletia.infra.conn.HttpDataBundle;
import com.telletia.infra.conn.IHttpDataListener;
import com.telletia.infra.logic.Action;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.IProtocolListenerable;
import com.telletia.infra.protocol.ProtocolException;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.protocol.dataobjects.InitData;
import com.telletia.infra.protocol.dataobjects.InternalInfoData;
import com.telletia.infra.ui.components.ICanvas;
import com.telletia.infra.ui.components.UIComponent;
import com.telletia.infra.ui.components.UIContainer;
import com.telletia.infra.ui.components.UILabel;
import com.telletia.infra.ui.geom.Rectangle;
import com.telletia.infra.utils.MyLog;
import com.telletia.infra.utils.SoundManager;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Hosts the table drawing surface: it registers itself for surface callbacks and forwards touch
 * and size events to the inner GameThread, which owns all game state.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Created once in the constructor; its worker Thread is started on each surfaceCreated and
	 * joined on surfaceDestroyed.
	 */
	private GameThread gameThread;

	/**
	 * Set by casting the constructor's Context, so this view must be created with a GameActivity
	 * as its context; GameThread reads it from its own constructor.
	 */
	private GameActivity mGameActivity;
	/**
	 * Bundle key under which handleGameLayerButtonsOnClick stores the enabled flag for its handler
	 * message.
	 */
	protected static final String KEY_ON_CLICK = "OnClick";
	protected static final String KEY_IS_VISIBLE="IsVisible";

	/**
	 * Inside GameThread this name resolves to GameThread.SET_ON_CLICK (5) instead, and that is the
	 * code the handler sends and matches.
	 */
	protected static final int SET_ON_CLICK = 2;

	/**
	 * Fetches the animation thread corresponding to this GameView.
	 * 
	 * @return the animation thread
	 */
	public GameThread getThread() {
		return gameThread;
	}

	/** Standard override to get touch events. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Let the GameThread handle user input
		return gameThread.doTouchEvent(event);
	}

	/** Callback invoked when the surface dimensions change. */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Do nothing. The Callback is on the GameView instance, not on
		// its thread.
	}

	/**
	 * Left empty, so focus changes neither pause nor resume the loop; pausing goes through
	 * GameThread.pause and onResume.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
	}

	/**
	 * Marks the surface usable, reloads the background and sound manager, then starts a fresh
	 * worker Thread; because start creates a new Thread each time, a surface created again after a
	 * destroy gets a new loop.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		MyLog.printLog(this, "surfaceCreated");

		// start the thread here so that we don't busy-wait in run()
		// waiting for the surface to be created
		gameThread.surfaceExist = true;
		MyLog.printLog("",new String[]{"\t\tcreate!"});

		// create animation and set
		gameThread.init();
		gameThread.setRunning(true);
		gameThread.start();
	}

	/** Callback invoked when the Surface has been destroyed and must no longer be touched. */
	public void surfaceDestroyed(SurfaceHolder holder) {
		MyLog.printLog(this, "surfaceDestroyed");
		// Cleared first so a frame still running skips onDraw on the surface being torn down.
		gameThread.surfaceExist = false;
		// we have to tell thread to shut down & wait for it to finish, or else
		// it might touch the Surface after we return and explode
		MyLog.printLog(this, "\tdestroy!");
		// Clearing the run flag and then joining makes sure run() has returned before onDestroy
		// disposes the components; an interrupt while waiting skips cancel, but onDestroy still
		// runs.
		gameThread.setRunning(false);
		try {
			gameThread.join();
			gameThread.cancel();
		} catch (InterruptedException e) {
		}
		gameThread.onDestroy();
		System.gc();
	}

	/**
	 * Order matters: mGameActivity is assigned before new GameThread because the GameThread
	 * constructor immediately reads the activity's background, sound manager and resources.
	 */
	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// register our interest in hearing about changes to our surface
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		mGameActivity = (GameActivity) context;
		// create the animation thread with its associated GameView
		// object
		gameThread = new GameThread(holder, this);
		setFocusable(true); //make sure we get key events

	}
	
	/**
	 * Passes the new view size on so the thread can recompute its drawing offset and reposition
	 * the bet panel.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		gameThread.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Stops the loop and unsubscribes the activity from the API; it does not join the worker
	 * thread.
	 */
	public void onDispose() {
		gameThread.onDispose();
	}
	
	/**
	 * Owns the table state and components, runs the frame loop on its own Thread, accepts protocol
	 * DataObjects and supplies the canvas metrics that components read through ICanvas. The loop,
	 * touch and key handlers and callers of dataObjectReceiver all coordinate by synchronizing on
	 * mSurfaceHolder.
	 */
	public class GameThread implements IHttpDataListener, Runnable,ICanvas {
		
		SoundManager soundManager;

		/**
		 * View size in pixels as set by onSizeChanged; mCanvasXoffset centres the background
		 * horizontally and is subtracted from touch coordinates.
		 */
		private int mCanvasWidth = 0;
		private int mCanvasHeight = 0;
		private int mCanvasXoffset = 0;
		private int mCanvasYoffset = 0;

		/** The minimum time in milliseconds between animation frames */
		private static final long FRAME_LOOP_TIME = 50;

		/**
		 * Bundle key that saveState and restoreState use to keep the table id when the activity is
		 * recreated.
		 */
		public static final String BUNDLE_KEY_TABLE_ID = "TableId";

		/** Message handling further manages the dialog at UI thread */
		private Handler mThreadHandler;

		/** Indicates whether the animation for this GameView is running, paused,
		 * or otherwise. */
		private boolean mRun;
		/**
		 * Set by pause only when a table is loaded; while it is true, run() skips processing and
		 * drawing, and dataObjectReceiver rejects every object.
		 */
		private boolean isPause;

		/** The surface this GameView's animation draws into. */
		private SurfaceHolder mSurfaceHolder;

		// Member (state) fields
		private boolean surfaceExist;

		/**
		 * Background bitmap from the activity; its size defines the full canvas size and the pot
		 * centre positions.
		 */
		private Bitmap mGameBg;

		private View mGameView;

		/** communication components and indicators **/
		UIContainer children;
		private Rectangle childrenRectangle;

		/**
		 * DataObjects held back while animations run; dispatchDataObjectQueue replays them one per
		 * frame in arrival order.
		 */
		Vector<DataObject> dataObjectQueue;
		Vector<Object[]> playerDealCardsQueue;

		/** time holder for properties updates */
		long dealCardsTime;

		/** flag for dealing player cards **/
		boolean  firstTimeTouch = true ;
		int counterTouch = 0;
		boolean secondTimeTouch = false;
		/**
		 * When true, every queueable incoming object goes into dataObjectQueue instead of being
		 * applied; it is set while cards or end-round animations play and while the layout is
		 * rebuilt.
		 */
		boolean needToBeQueued;
		boolean needDealPlayerCards = false;

		public static final int DEAL_CARD_DELAY = 200;
		/**
		 * Milliseconds added to the current time by setGameLoadingDialog; NO_NEED_LOADING_DIALOG
		 * marks the timer as off.
		 */
		private final static int IN_GAME_LOADING_DELAY = 2000;
		private final static int NO_NEED_LOADING_DIALOG = -1;
		/**
		 * Pause after the last end-round animation before the round's pots and labels are cleared
		 * and the queue is released.
		 */
		private final static int END_ROUND_CLEAR_DELAY = 1500;
		private final static int END_ROUND_START_DELAY = 200;

		/**
		 * Extra wait after a lost first split hand before the second hand's end-round animation
		 * proceeds.
		 */
		private final static int END_ROUND_ANIM_DEALER_WON_SPLIT_DELAY = 1500;
		private final static int END_ROUND_STATE_NONE = Integer.MIN_VALUE;

		private final static int END_ROUND_STATE_PLAYER_HAND1 = 0;
		private final static int END_ROUND_STATE_PLAYER_HAND2 = 1;
		private final static int END_ROUND_STATE_DECLARATION = 0;

		/**
		 * Values for potsStateAnim. ANIM_1 flies the dealer payout pot onto the player pot, ANIM_2
		 * slides the player pot off the bottom of the canvas and ANIM_3 finishes the hand; the
		 * WAIT values mark a move in flight, and ANIM_OFF means no pot animation.
		 */
		private final static int END_ROUND_STATE_ANIM_1 = 0;
		private final static int END_ROUND_STATE_ANIM_2 = 1;
		private final static int END_ROUND_STATE_ANIM_3 = 2;
		/**
		 * potMoveFinished turns WAIT1 into ANIM_2 and WAIT2 into ANIM_3 by first setting the
		 * preceding state and then incrementing it.
		 */
		private final static int END_ROUND_STATE_ANIM_WAIT1 = Integer.MIN_VALUE;
		private final static int END_ROUND_STATE_ANIM_WAIT2 = Integer.MIN_VALUE + 1;
		private final static int END_ROUND_STATE_ANIM_OFF = -100;

		/**
		 * Win amount for each of the two hands from the last END_GAME; endRoundAnim uses it to
		 * size the dealer payout pot.
		 */
		long [] currentWinAmount;
		String tableId = null;
		int potsStateAnim;
		long potsAnimTime;
		boolean needEndRoundAnim = false;
		/**
		 * Status of the second split hand while it waits for its turn; Integer.MIN_VALUE means no
		 * second hand is pending.
		 */
		int lockHand2EndRoundAnim = Integer.MIN_VALUE;
		/**
		 * Index of the hand whose end-round animation is running, or negative when none is;
		 * potMoveFinished leaves the state alone while it is negative.
		 */
		int handToAnim = Integer.MIN_VALUE;

		/**
		 * Move steps for an end-round pot animation; after the payout pot lands, the player pot
		 * moves in half as many steps (7).
		 */
		public static final int POTS_MOVE_STEPS = 14;
		int potsMoveStep;
		/**
		 * Absolute times in milliseconds; a value of 0 or less means the timer is off.
		 */
		long endRoundClearDelay = Integer.MIN_VALUE;
		long endAnimDealerWonSplittedDelay = Integer.MIN_VALUE;
		long winAnimTime;
		int currentWinAnim;
		boolean isWinPushAnim;
		int handWinStatus;
		public UILabel descriptionWinTitle;

		private TableData tableData;

		/**
		 * Preference key where the last chosen bet is stored as a decimal string; the constructor
		 * parses it with Long.parseLong, so the stored text must be a valid long.
		 */
		final private  static String DATABASE_GAME_BET = "GAME_BET";
		long gameBet;
		long minBet;
		long maxBet;
		long balance;
		EndGameData endGameData;
		StringBuffer sb = new StringBuffer();

		/** positions **/
		private boolean isPositionInit = false;


		/**
		 * Message codes for mThreadHandler. For UPDATE_PLAYER_DATA, the handler also updates the
		 * cached balance before forwarding the data to the activity.
		 */
		public static final int CLEAR_PLAYER_BET_DATA = 1;
		public static final int SET_BET_CHIPS = 2;

		public static final int UPDATE_PLAYER_DATA = 0;
		public static final int SET_INSURANCE_CHIP = 3;
		public static final int UPDATE_INITIAL_BET_AMOUNT = 4;
		public static final int SET_ON_CLICK = 5;
		/** components **/
		RPCCommunityCards rpcCommunityCards;
		/**
		 * Index 0 is the main hand and index 1 the split hand; rpcPots, rpcDealerPot and
		 * currentWinAmount use the same indices.
		 */
		RPCCommunityCards [] rpcPlayerCards;
		GamePopupDialog gamePopUpDialog;
		long loadingDialogTimer;

		/**
		 * rpcPots hold the player's stakes at the table centre; rpcDealerPot hold payouts at a
		 * third of that height and fly onto the player pot on a win.
		 */
		RPCPot []  rpcPots;
		RPCPot []  rpcDealerPot;

		RPCBetCommandsPanel rpcBetCommands;
		RPCPlayerInfo playerInfo;

		/**
		 * Derived from the background size in the constructor; for example, an 800 by 480
		 * background gives 240 and (int)(800*0.64)=512, with dealer pots at 512/3=170.
		 */
		int POTS_CENTER_POS_X ;
		int POTS_CENTER_POS_Y ;

		/**
		 * Move-finished callback shared by the animating pots; it advances potsStateAnim and,
		 * after the payout pot lands, adds its amount to the player pot.
		 */
		Action potMoveFinished;

		/**
		 * Reloads the background and sound manager from the activity; it runs in the constructor,
		 * on surfaceCreated and on each accepted size change.
		 */
		public void init(){
			mGameBg = mGameActivity.getGameBg();
			soundManager  = mGameActivity.getSoundManager();  
		}
		private Thread myThread;
		/**
		 * Starts a new named Thread running run(); mRun must already be true from
		 * setRunning(true), or the loop exits at once.
		 */
		public void start(){
			myThread = new Thread(this,"GameThread");
			myThread.start();
		}
		
		/**
		 * Waits for the worker to finish; callers clear the run flag first, or this waits for as
		 * long as the loop keeps running.
		 */
		public void join() throws InterruptedException{
			myThread.join();
		}
		
		public void cancel(){
			myThread = null;
		}

		public Context getContext() {
			return mGameActivity;
		}

		private void updateBalance(long balance) {
			this.balance = balance;
		}
		
		/**
		 * Builds the handler, restores the saved bet, computes pot centres and creates the
		 * component tree; the pot positions depend on the background size, so init runs before
		 * them.
		 */
		private GameThread(SurfaceHolder surfaceHolder, View gameView) {
			// get handles to some important objects
			mSurfaceHolder = surfaceHolder;

			// applies the UI updates on the UI thread
			mThreadHandler = new Handler() {			
				// The no-argument Handler binds to the looper of the thread that built it, so
				// these cases run on that thread and not on the game loop.
				public void handleMessage(Message msg) {
					Bundle b = msg.getData();
					switch (msg.what) {
					case UPDATE_PLAYER_DATA:
						UpdatePlayerData upd = (UpdatePlayerData) msg.obj;
						updateBalance(upd.balance);
						mGameActivity.UpdatePlayerData(upd);
						break;
					case CLEAR_PLAYER_BET_DATA:
						mGameActivity.UpdatePlayerData(null);
						break;
					// arg1 carries the visibility: 1 shows the bet chips and 0 hides them.
					case SET_BET_CHIPS:
						mGameActivity.setBetChipsVisibility(msg.arg1 > 0);
						break;
					case SET_INSURANCE_CHIP:
						Boolean isOn = (Boolean) msg.obj;
						mGameActivity.setInsuranceChip(isOn);
						break;
					case UPDATE_INITIAL_BET_AMOUNT:
						Long betAmount = (Long) msg.obj;
						mGameActivity.updateBetAmount(0, betAmount);
						break;
					case SET_ON_CLICK:
						boolean isOnClick = b.getBoolean(KEY_ON_CLICK);
						mGameActivity.setLayerButtonsOnClick(isOnClick);
						break;
					default:
						super.handleMessage(msg);
					}
				}

			};

			mGameView = gameView;

			childrenRectangle = new Rectangle();

			Resources res = mGameActivity.getResources();

			// do this first! 
			init();

			currentWinAmount = new long[2];

			// A missing stored bet starts at zero; placeInitialPlayerBet later checks the parsed
			// value against the balance.
			DataStoredManager db = AppManager.getInstance().getDB();
			String gameBetString = db.getStringValue(DATABASE_GAME_BET);
			if(gameBetString != null) gameBet = Long.parseLong(gameBetString);
			else gameBet = 0;

			POTS_CENTER_POS_X = getFullCanvasWidth() / 2;
			POTS_CENTER_POS_Y = (int) (getFullCanvasHeight()*0.64f);

			// Trace from WAIT1: the payout is merged, potsAnimTime is set 200 ms ahead, steps drop
			// to 7, and the state becomes ANIM_1 and is incremented to ANIM_2. From WAIT2, the
			// state becomes ANIM_2 and is incremented to ANIM_3.
			potMoveFinished = new Action(false){                
				@Override
				protected boolean runAction () {                    
					boolean val = false;

					// With no hand animating, the state is left untouched and true is returned.
					if(handToAnim < 0) {
						val = true;
					}
					else
					{
						if(potsStateAnim==END_ROUND_STATE_ANIM_WAIT1){
							// The payout pot's amount is added to the player's pot, and then the
							// payout pot is emptied.
							long earnAmount = rpcDealerPot[handToAnim].getPotAmount();
							rpcDealerPot[handToAnim].setAmount(0);
							rpcPots[handToAnim].setAmount(rpcPots[handToAnim].getPotAmount() + earnAmount);
							potsAnimTime = System.currentTimeMillis() + 200;
							potsMoveStep = POTS_MOVE_STEPS/2;
							potsStateAnim  = END_ROUND_STATE_ANIM_1;
						}
						if(potsStateAnim==END_ROUND_STATE_ANIM_WAIT2) potsStateAnim = END_ROUND_STATE_ANIM_2;
						potsStateAnim++;
					}


					return val;
				}
			};

			// The list order is the child order given to UIContainer; rpcBetCommands is also drawn
			// and touched on its own by onDraw and doTouchEvent, ahead of the container.
			ArrayList<UIComponent> t_children = new ArrayList<UIComponent>();

			rpcCommunityCards = new  RPCCommunityCards(this , RPCCommunityCards.CARD_TYPE_DEALER);
			t_children.add(rpcCommunityCards);

			// create player card component

			rpcPlayerCards = new RPCCommunityCards[2];

			rpcPlayerCards[0] = new RPCCommunityCards(this, RPCCommunityCards.CARD_TYPE_PLAYER);
			t_children.add(rpcPlayerCards[0]);

			rpcPlayerCards[1] = new RPCCommunityCards(this, RPCCommunityCards.CARD_TYPE_PLAYER_SPLIT);
			t_children.add(rpcPlayerCards[1]);

			// create pots component

			rpcPots = new RPCPot[2];

			for (int i = 0; i < rpcPots.length; i++) {
				rpcPots[i] = new RPCPot(this, res,true);
				// Each pot is centred horizontally by subtracting half its width from the centre
				// X.
				rpcPots[i].moveToPoint(POTS_CENTER_POS_X - (rpcPots[i].rect.width /2), POTS_CENTER_POS_Y);
				t_children.add(rpcPots[i]);	
			}


			rpcDealerPot = new RPCPot[2];

			for (int i = 0; i < rpcDealerPot.length; i++) {
				rpcDealerPot[i] = new RPCPot(this, res,true);
				rpcDealerPot[i].moveToPoint(POTS_CENTER_POS_X - (rpcDealerPot[i].rect.width /2), POTS_CENTER_POS_Y/3);
				t_children.add(rpcDealerPot[i]);	
			}


			rpcBetCommands = new RPCBetCommandsPanel(this, res);
			t_children.add(rpcBetCommands);

			playerInfo = new RPCPlayerInfo(mGameActivity);
			t_children.add(playerInfo);

			children = new UIContainer(this);
			children.setChildren(t_children.toArray(new UIComponent[t_children.size()]));
			children.setAnimateState(UIComponent.ANIM_STATE_ON);

			dataObjectQueue = new Vector<DataObject>();
			// Queueing starts on, so data that arrives before the first accepted onSizeChanged
			// waits in the queue.
			setAnimationQueue(true);
			playerDealCardsQueue = new Vector<Object[]>();

		}

		public void setRunning(boolean b) {
			mRun = b;
		}

		/**
		 * Disposes the components and dismisses any popup; surfaceDestroyed calls it after the
		 * loop has been joined.
		 */
		private void onDestroy() {
			children.onDispose();
			mGameBg = null;
			soundManager = null;
			if(gamePopUpDialog!=null) {
				gamePopUpDialog.dismiss();
				gamePopUpDialog = null;
			}
			gamePopUpDialog = null;
		}

		@Override
		public void run() {
			// Each frame locks the canvas, advances state with onProcess and draws. If a frame
			// takes 30 ms, the thread sleeps 20 ms; a frame over 50 ms is followed at once by the
			// next.
			while (mRun) {
				long beforeTime = System.currentTimeMillis();
				if(!isPause){
					Canvas c = null;
					try {
						// Processing runs under the mSurfaceHolder lock, so the synchronized
						// touch, key and data handlers never interleave with a frame.
						c = mSurfaceHolder.lockCanvas(null);
						synchronized (mSurfaceHolder) {
							onProcess();
							// onProcess still runs when the surface is gone; only drawing is
							// skipped.
							if (surfaceExist) {
								onDraw(c);
							}
						}
					} catch (Exception e) {
						// Exceptions are logged, and the loop continues with the next frame.
						MyLog.printException(this, e ,"problem at GameView run()");
					} finally {
						// do this in a finally so that if an exception is thrown
						// during the above, we don't leave the Surface in an
						// inconsistent state
						if (c != null) {
							mSurfaceHolder.unlockCanvasAndPost(c);
						}
					}
				}
				long sleepTime = FRAME_LOOP_TIME - (System.currentTimeMillis() - beforeTime);				
				if (sleepTime > 0) {
					try {
						Thread.sleep(sleepTime);
					} catch (InterruptedException ex) {
						MyLog.printException(this, ex );
					}
				}
			}
		}

		/**
		 * Pausing takes effect only once a table is loaded; queued data is dropped, and onResume
		 * requests the table again when a table id is known.
		 */
		public void pause() {			
			synchronized (mSurfaceHolder) {
				if(tableData != null) {
					isPause = true;
					dataObjectQueue.clear();
				}
				playerInfo.setVisible(false);
				MyLog.printLog(this, "pause() isPause = "+isPause);
			}
		}

		public void unpause() {
			synchronized (mSurfaceHolder) {
				isPause = false;
				MyLog.printLog(this, "unpause() isPause = "+isPause);
			}
		}

		public void onDispose() {
			setRunning(false);
			AppManager.getInstance().getApi().unSubscribeListener(mGameActivity);
		}

		/**
		 * The help popup appears when the account has no experience or the GAME_HELP_SHOWN flag is
		 * not stored; pressing OK stores the flag.
		 */
		public void onResume() {
			unpause();
			if(tableId != null) {
				AppManager.getInstance().getApi().getTable(tableId, true);
			}

			// show the game help dialog
			DataStoredManager db = AppManager.getInstance().getDB();
			byte[] b = db.getByteArrayValue(DataStoredManager.GAME_HELP_SHOWN);
			if(db.getAccountExperience() == 0 || b==null){
				mGameActivity.showPopUp(null,db.getTranslation("GAME_HELP_POPUP"),null,
						db.getTranslation("BUTTON_OK"), new Action(false) {
					@Override
					protected boolean runAction() {
						AppManager.getInstance().getDB().update(DataStoredManager.GAME_HELP_SHOWN, new byte[]{1});
						return false;
					}
				}, null, null);

			}
		}

		public synchronized void restoreState(Bundle savedState) {
			tableId = savedState.getString(BUNDLE_KEY_TABLE_ID);
		}

		public Bundle saveState(Bundle map) {
			synchronized (mSurfaceHolder) {
				map.putString(BUNDLE_KEY_TABLE_ID,tableId);
			}
			return null;
		}

		public void setState(int mode) {		
			synchronized (mSurfaceHolder) {
			}
		}

		/**
		 * Entry point for live data; dispatchDataObjectQueue re-enters through the two-argument
		 * form with isDispatch true.
		 */
		public boolean dataObjectReceiver(DataObject obj) {
			return dataObjectReceiver(obj, false);
		}

		/**
		 * Returns true when the object was applied or queued, and false when paused or when the
		 * type is not handled.
		 */
		public boolean dataObjectReceiver(DataObject obj,boolean isDispatch) {
			if (isPause) 
			{
				MyLog.printLog(this,"*********dataObjectReceiver isPause");
				return false;
			}

			synchronized (mSurfaceHolder) {
				try {
					EnumWrapperGen ew = obj.getEWrapper();
					MyLog.printLog(this, "********dataObjectReceiver********\n["+ew.getEnum()+"] needToBeQueued="+needToBeQueued+"  isDispatch="+isDispatch);
					// INIT is handled before any other type and never queued; an auto re-login
					// INIT requests the table with isExpected false, and any other INIT with true.
					if(ew.getEnum()==EnumWrapperGen.DataTypes.INIT) {
						initData(((InitData)obj).loginCode != IProtocolListenerable.INIT_CODE_AUTO_RELOGIN);
						return true;
					}

					// Every other object ends a pending request and hides the bet panel preloader,
					// even if it is then queued.
					mGameActivity.stopRequest();
					rpcBetCommands.setPreloaderActive(false);

					// TABLE_INFO is accepted even before tableData exists, since setTable is what
					// sets it.
					if(ew.getEnum()==EnumWrapper.DataTypes.TABLE_INFO) {
						if(!addDataObjectQueue(obj, isDispatch)){
							setTable((TableData)obj);
						}
						return true;
					}

					// Without a table, any other object is queued if the queue is held, and
					// otherwise triggers a table request.
					if (tableData == null) {
						if (!addDataObjectQueue(obj, isDispatch)) {
							initData(false);
						}
						return true;
					}

					if(ew.getType()==EnumWrapperGen.TYPE_ENUM_GAME){
						EnumWrapper.DataTypes gameMessage = (EnumWrapper.DataTypes) ew.getEnum();
						switch (gameMessage) {

						case CLEAR_GAME:
							if(!addDataObjectQueue(obj, isDispatch)){
								clearTable(true);
							}
							return true;

						// Player info is applied at once and never queued.
						case PLAYER_INFO:
							playerInfo.setPlayerInfo((PlayerInfoData)obj);
							return true;

						case END_GAME:
							if(!addDataObjectQueue(obj, isDispatch)){
								setEndGame((EndGameData)obj);
							}
							return true;

						case UPDATE_PLAYER_CARDS:
							if(!addDataObjectQueue(obj, isDispatch)){
								setUpdatePlayerCards(((UpdatePlayersCards)obj).playerHands, ((UpdatePlayersCards)obj).currentActiveHand);
							}
							return true;

						case UPDATE_DEALER_CARDS:
							if(!addDataObjectQueue(obj, isDispatch)){
								setDealerCards((UpdateDealerCardsData)obj);
							}
							return true;

						case UPDATE_LAST_HAND_VALUE:
							if(!addDataObjectQueue(obj, isDispatch)){
								setUpdateLastHandValue(((LastHandValueData)obj).currentHand ,((LastHandValueData)obj).handValue);
							}
							return true;

						case UPDATE_PLAYER_BETS:
							if(!addDataObjectQueue(obj, isDispatch)){
								setCommunityPots(((UpdatePlayerBetsData)obj).pots);
							}
							return true;

						case UPDATE_PLAYER_DATA:
							if(!addDataObjectQueue(obj, isDispatch)){
								setPlayerDataUpdate(((UpdatePlayerData)obj));
							}
							return true;

						case BET_OPTIONS:
							if(!addDataObjectQueue(obj, isDispatch)){
								setBetOptions((BetOptionsData)obj);
							}
							return true;
						case GAME_POPUP:
							if(!addDataObjectQueue(obj, isDispatch)){
								setGamePopup((GamePopupData)obj);
							}
							return true;
						default:
							break;
						}
					}		
				}catch (ProtocolException e) {
					MyLog.printException(this,e);
				}

				// Reached for non-game types, game types with no case above, and after a
				// ProtocolException.
				MyLog.printLog(this, "Can't handle the received data ["+obj.getEWrapper().getType()+"]!!!!!");
				return false;
			}
		}

		@Override
		public void httpDataReceiver(DataInputStream dis, HttpDataBundle data) {
			data.getDataId();
		}

		/**
		 * Resets transient UI through protocolProblem, then, when a table id is known, shows an
		 * info state and requests that table; without a table id nothing is requested.
		 */
		private void initData(boolean isExpected) {
			protocolProblem();
			if( tableId != null) {
				mGameActivity.setInfo( new InternalInfoData(null, null, 0, false, "DATA_TYPE_INIT"));
				AppManager.getInstance().getApi().getTable(tableId, isExpected);
			}
		}	

		/**
		 * Rebuilds the table from a snapshot: clears it, restores the dealer hand if there is one
		 * (hiding the bet chips), then restores each player hand and its pot; a second hand first
		 * moves the pots into split position without animation.
		 */
		private void setTable(TableData td){
			tableData = td;
			if(tableData != null) {
				updateBalance(td.player.balance);
				clearTable(true);
				if(tableData.dealerHand!=null) {
					setBetChipsVisibility(false);
					rpcCommunityCards.restoreLastGameCards(false);
					rpcCommunityCards.setDealerCards(tableData.dealerHand.cards,new String [] {tableData.dealerHand.handValue});
				}

				for (int i = 0 ; i< tableData.player.hands.length;i++) {
					boolean isSplit = false;
					if(i>0) {
						isSplit = true;
						splitPotsTwoHandPos(true);
					}
					rpcPlayerCards[i].restoreLastGameCards(isSplit);
					rpcPlayerCards[i].setPlayerCards(tableData.player.hands[i],(tableData.player.currentActiveHand == i));
					rpcPots[i].setAmount(tableData.pots[i]);
				}
			}
			tableId =  tableData.id;
		}

		public TableData getTableData() {
			return tableData;
		}

		/**
		 * betType 0 reports a bet under minBet, 1 over maxBet and -1 over balance; the layer
		 * buttons stay disabled until the popup's action re-enables them.
		 */
		public void invalidBet(int betType){
			handleGameLayerButtonsOnClick(false);
			String message = "";
			if(betType == 0)  message = AppManager.getInstance().getDB().getTranslation("BET_BELOW").replace("{AMOUNT}", ""+minBet).replace("{BALANCE}", ""+balance);
			if(betType == 1) message = AppManager.getInstance().getDB().getTranslation("BET_ABOVE").replace("{AMOUNT}", ""+maxBet);
			if(betType == -1) message = AppManager.getInstance().getDB().getTranslation("BET_ABOVE_BALANCE").replace("{BALANCE}", ""+balance);

			mGameActivity.showPopUp(null,message, null,null,
					new Action(false) {                    
				@Override
				protected boolean runAction() {
					handleGameLayerButtonsOnClick(true);
					return false;
				}
			},null,null);
		}


		/**
		 * Adds a chip only if the total stays within both maxBet and balance. For example, gameBet
		 * 100 plus chip 50 with balance 120 gives 150 over balance and invalidBet(-1); with
		 * balance 1000 and maxBet 120 it gives invalidBet(1). Returns the bet after the attempt.
		 */
		public long setCurrentBet(int chipSize) {
			if(gameBet + chipSize <=  maxBet && gameBet + chipSize <= balance) {
				updateGameBet(gameBet + chipSize);
				rpcPots[0].setAmount(gameBet);
				gameThread.soundManager.play(GameActivity.SOUND_ID_BET, true);
			} else{
				invalidBet(gameBet + chipSize > balance ? -1 : 1);
			}
			return gameBet;
		}

		/**
		 * Resets and saves the bet as zero, clears the activity's bet display through
		 * CLEAR_PLAYER_BET_DATA, empties both pots and cards, and hides the insurance chip.
		 */
		public void clearCurrentBet() {
			updateGameBet(0);			       
			Message msg = new Message();
			msg.what = CLEAR_PLAYER_BET_DATA;
			mThreadHandler.sendMessage(msg);
			for (int i=0 ;i<rpcPots.length;i++){
				rpcPots[i].setAmount(0);
				rpcPlayerCards[i].resetCards();
				rpcCommunityCards.resetCards();
			}  
			setInsuranceChipVisibility(false); 
		}  

		/**
		 * Each bet change is saved at once, so the constructor can restore it next time.
		 */
		private void updateGameBet(long amount) {
			gameBet = amount;
			AppManager.getInstance().getDB().update(DATABASE_GAME_BET, amount+"");

		}

		/**
		 * Stores the table limits used by setCurrentBet and invalidBet; when dealing is offered,
		 * it shows the chips and places the saved bet again. A null object is ignored.
		 */
		private void setBetOptions(BetOptionsData bod ) {
			if(bod != null ) {
				rpcBetCommands.setBetOptions(bod, RPCBetCommandsPanel.PANEL_MODE_NORMAL);
				minBet = bod.minBet;
				maxBet = bod.maxBet;
				if(bod.isBetOption(BetOptionsData.ACTION_DEAL)) {
					setBetChipsVisibility(true);
					placeInitialPlayerBet();
				}
				AppUtils.vibrateDevice(getContext());
			}
		}

		/**
		 * Sent to the handler's thread, where the balance is also updated.
		 */
		private void setPlayerDataUpdate(UpdatePlayerData upd) {
			Message msg = new Message();
			msg.what = UPDATE_PLAYER_DATA;
			msg.obj = upd;
			mThreadHandler.sendMessage(msg);
		}
		
		public void setBetChipsVisibility(boolean isVisible) {
			Message msg = new Message();
			msg.what = SET_BET_CHIPS;
			msg.arg1 = isVisible ? 1 : 0;
			mThreadHandler.sendMessage(msg);
		}

		public void setInsuranceChipVisibility(boolean isOn) {
			Message msg = new Message();
			msg.what = SET_INSURANCE_CHIP;
			msg.obj = new Boolean(isOn);
			mThreadHandler.sendMessage(msg);
		}

		/**
		 * Sets the loading timer to 2000 ms from now, or to -1 to turn it off.
		 */
		public void setGameLoadingDialog(boolean timerOn) {
			if(timerOn) loadingDialogTimer = System.currentTimeMillis() + IN_GAME_LOADING_DELAY;
			else loadingDialogTimer = NO_NEED_LOADING_DIALOG;
		}

		/**
		 * Starts the end-round animation for one hand and holds the queue. A win or blackjack
		 * starts at ANIM_1 with the payout move; a push starts at ANIM_2 with potsAnimTime now, so
		 * only the player pot moves; any other status sets ANIM_OFF, and endRoundAnim just empties
		 * the pot.
		 */
		private void setEndRound(int hand, int handWinState ) {
			rpcBetCommands.setBetOptions(null, RPCBetCommandsPanel.PANEL_MODE_NONE);
			needEndRoundAnim = true;
			setAnimationQueue(true);
			potsMoveStep = POTS_MOVE_STEPS;
			handToAnim = hand;
			handWinStatus = handWinState;
			if(handWinState==HandWinData.HAND_WIN_STATUS_WIN || handWinState==HandWinData.HAND_WIN_STATUS_BLACKJACK ){
				potsStateAnim  = END_ROUND_STATE_ANIM_1;
				isWinPushAnim = true;
			}
			else if(handWinState==HandWinData.HAND_WIN_STATUS_PUSH) {
				potsStateAnim = END_ROUND_STATE_ANIM_2;
				potsAnimTime = System.currentTimeMillis();
				isWinPushAnim = true;
			}
			else {
				isWinPushAnim = false;
				potsStateAnim  = END_ROUND_STATE_ANIM_OFF;
			}
		}

		/**
		 * Shows the result strips, records each hand's win amount and starts hand 0's animation; a
		 * second hand's status waits in lockHand2EndRoundAnim until hand 0 is done.
		 */
		private void setEndGame(EndGameData egd) throws ProtocolException {
			endGameData = egd;
			rpcCommunityCards.setStatusStrip(egd.dealerHandStatus);

			int playerNumHands = egd.playerHands.length;
			for (int i=0 ; i<playerNumHands ; i++) {
				int handStatus  = egd.playerHands[i].status; 
				rpcPlayerCards[i].setStatusStrip(handStatus);
				currentWinAmount[i] = egd.playerHands[i].winAmount;
				if(i==0) {
					setEndRound(i,handStatus);
				}
				else {               
					lockHand2EndRoundAnim = handStatus;
				}
			}
		}

		/**
		 * When the component reports a change, the queue is held so later objects wait behind the
		 * card animation.
		 */
		private void setDealerCards(UpdateDealerCardsData udcd){
			if(rpcCommunityCards.setDealerCards(udcd.cards,udcd.handValue)) {
				setAnimationQueue(true);
			}
		}

		/**
		 * Indexes rpcPlayerCards by hand position; any hand that reports a change holds the queue.
		 */
		private void setUpdatePlayerCards(PlayerHandData[] hands, int activeHand) {

			for (int i = 0 ; i< hands.length;i++){
				if(rpcPlayerCards[i].setPlayerCards(hands[i],(activeHand == i))) {
					setAnimationQueue(true);
				}
			}
		}

		private void setUpdateLastHandValue(int hand , String handValue) {
			rpcPlayerCards[hand].updateLastHandValue(handValue);
		}

		/**
		 * Puts the saved bet on the main pot when it fits the balance; a saved bet over the
		 * balance drops gameBet to zero in memory. The resulting amount, zero included, is always
		 * sent to the activity.
		 */
		private void placeInitialPlayerBet(){

			if(gameBet>0) {
				if(gameBet <= balance){
					rpcPots[0].setAmount(gameBet);
					rpcPots[0].setVisible(true);
				}
				else {
					gameBet = 0;
				}
			}
			Message msg = new Message();
			msg.what = UPDATE_INITIAL_BET_AMOUNT;
			msg.obj = new Long(gameBet); 
			mThreadHandler.sendMessage(msg);
		}

		/**
		 * Pots missing from the array, or all pots when it is null, are emptied and recentred; for
		 * example, a one-element array leaves pot 1 at zero back at the centre. Nothing happens
		 * before a table is loaded.
		 */
		private void setCommunityPots(long [] pots) {
			if(tableData !=null) {
				tableData.pots = pots;
				for (int i = 0; i < rpcPots.length; i++)
				{
					if(pots != null && i<pots.length)
					{
						rpcPots[i].setAmount(pots[i]);
					}
					else
					{
						rpcPots[i].setAmount(0);
						rpcPots[i].moveToPoint(POTS_CENTER_POS_X - (rpcPots[i].rect.width /2), POTS_CENTER_POS_Y);
						rpcDealerPot[i].moveToPoint(POTS_CENTER_POS_X - (rpcDealerPot[i].rect.width /2), POTS_CENTER_POS_Y /3);
					}
				}
			}
		}

		public void setFirstPlayerStandDelay() {
			rpcPlayerCards[1].setSplitFirstHandStandDelay();
		}


		/**
		 * The dialog is created and shown on the handler's thread rather than the game loop; any
		 * popup already showing is dismissed first.
		 */
		private void setGamePopup(final GamePopupData gpd) {

			mThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					if(gamePopUpDialog!=null && gamePopUpDialog.isShowing()){
						gamePopUpDialog.dismiss();
						gamePopUpDialog = null;
					}
					gamePopUpDialog = new GamePopupDialog(mGameActivity,gpd);
					gamePopUpDialog.show();
				}
			});
		}        



		/**
		 * clearBet false keeps the player's stakes; dealer pots, cards and the insurance chip are
		 * always reset, and all pots are recentred.
		 */
		public void clearTable(boolean clearBet) {
			for (int i=0 ;i<rpcPots.length;i++){
				if(clearBet) rpcPots[i].setAmount(0);
				rpcDealerPot[i].setAmount(0);
				rpcPlayerCards[i].resetCards();
				rpcCommunityCards.resetCards();
			} 

			setInsuranceChipVisibility(false);

			initPotsPos();
		}

		/**
		 * Unlike clearTable, it keeps the cards and pot positions and only empties the pots and
		 * hand value labels.
		 */
		private void clearEndRoundTable() {
			for (int i=0 ;i<rpcPots.length;i++){
				rpcPots[i].setAmount(0);
				rpcDealerPot[i].setAmount(0);
				rpcPlayerCards[i].setStatusStripVisible(true);
				rpcPlayerCards[i].updateLastHandValue(null);
				rpcCommunityCards.updateLastHandValue(null);
			}  

			setInsuranceChipVisibility(false);
		}

		public void setAnimationQueue(boolean needToBeQueued) {
			this.needToBeQueued = needToBeQueued;
		}	

		/**
		 * Returns true when the object was queued instead of applied. A live object is also queued
		 * whenever the queue is not empty, so it cannot overtake earlier ones; a dispatched object
		 * skips that check because it has just come off the front.
		 */
		private boolean addDataObjectQueue(DataObject data,boolean isDispatch) {
			boolean taken = false;
			if( needToBeQueued || (!dataObjectQueue.isEmpty() && !isDispatch))
			{
				dataObjectQueue.add(data);
				taken = true;
			}
			return taken;
		}

		/**
		 * Replays at most one object per frame, and only while the queue is released; if that
		 * object starts an animation, the rest keep waiting.
		 */
		private void dispatchDataObjectQueue(){
			if(needToBeQueued==false)			
			{
				if(!dataObjectQueue.isEmpty())
				{
					DataObject data = dataObjectQueue.remove(0);			
					dataObjectReceiver(data,true);
				}
			}
		}

		public void setRaisePopup(long newMinimum,long newMaximum, int actionType, final int seatIndex){
		}

		public void startPlayerInfoStatistics(String playerId) {
			playerInfo.startPlayerInfo(playerId);
		}

		/**
		 * Puts every pot back at the constructor's centre positions, undoing any split layout.
		 */
		private void initPotsPos() {
			for (int i = 0; i < rpcPots.length; i++)
			{
				rpcPots[i].moveToPoint(POTS_CENTER_POS_X - (rpcPots[i].rect.width /2), POTS_CENTER_POS_Y);
			}

			for (int i = 0; i < rpcDealerPot.length; i++)
			{
				rpcDealerPot[i].moveToPoint(POTS_CENTER_POS_X - (rpcDealerPot[i].rect.width /2), POTS_CENTER_POS_Y/3);
			} 
		}

		/**
		 * Schedules finishEndRoundDelay for 1500 ms after now; endRoundAnim checks the time each
		 * frame.
		 */
		private void startEndRoundDelay(long now) {
			endRoundClearDelay = END_ROUND_CLEAR_DELAY + now;
		}

		/**
		 * Runs once the end-round delay has passed: clears the round, releases the queue,
		 * recentres the pots and re-enables the bet panel buttons.
		 */
		private void finishEndRoundDelay() {
			clearEndRoundTable();
			setAnimationQueue(false);
			initPotsPos();
			rpcBetCommands.setPanelBtnsEnabled(true, false);
		}

		/**
		 * Called every frame to drive the pot animation. For a single winning hand: ANIM_1
		 * launches the payout pot (WAIT1), its arrival gives ANIM_2, 200 ms later the player pot
		 * slides off the bottom (WAIT2), and its arrival gives ANIM_3, which empties the pot and
		 * starts the 1500 ms clear delay.
		 */
		private void endRoundAnim(long now) {

			// A positive clear time that has passed is reset to the off value, and the round is
			// cleared.
			if(endRoundClearDelay > 0 && endRoundClearDelay < now) {
				endRoundClearDelay = Integer.MIN_VALUE;
				finishEndRoundDelay();
			}

			// While the split-loss delay is still ahead, nothing advances; once it passes, the
			// pending hand's animation proceeds.
			if(endAnimDealerWonSplittedDelay > 0 && endAnimDealerWonSplittedDelay > now) {

			}
			else if(needEndRoundAnim) {


				int hand = handToAnim;		
				// When the second hand animates, the first hand's result strip is hidden so only
				// the current hand's result shows.
				if(hand==1){
					rpcPlayerCards[0].setStatusStripVisible(false);
				}

				rpcCommunityCards.setStatusStripVisible(hand);
				rpcPlayerCards[hand].setStatusStripVisible(true);

				if(isWinPushAnim) {
					if(potsStateAnim == END_ROUND_STATE_ANIM_1){

						rpcDealerPot[hand].setVisible(true);

						// The payout pot carries the win amount minus the player pot's amount; for
						// example, a win of 200 over a pot of 100 moves 100.
						rpcDealerPot[hand].setAmount(currentWinAmount[hand]-rpcPots[hand].getPotAmount());
						rpcDealerPot[hand].setEventAction(Action.ActionEvent.ON_MOVE_FINISHED, potMoveFinished);
						rpcDealerPot[hand].moveToPoint(rpcPots[hand].rect.left, rpcPots[hand].rect.top - rpcPots[hand].rect.height, potsMoveStep);
						potsStateAnim = END_ROUND_STATE_ANIM_WAIT1;        
					}
					if(potsStateAnim == END_ROUND_STATE_ANIM_2 && potsAnimTime > 0 && now >= potsAnimTime){
						// A push never attached the callback to the payout pot, so only other
						// statuses remove it.
						if(handWinStatus != HandWinData.HAND_WIN_STATUS_PUSH) rpcDealerPot[hand].removeEventAction(Action.ActionEvent.ON_MOVE_FINISHED);

						rpcPots[hand].setEventAction(Action.ActionEvent.ON_MOVE_FINISHED, potMoveFinished);
						rpcPots[hand].moveToPoint(POTS_CENTER_POS_X  - (rpcPots[hand].rect.width /2), getCanvasHeight(),potsMoveStep);
						potsStateAnim = END_ROUND_STATE_ANIM_WAIT2; 
					}

					if(potsStateAnim == END_ROUND_STATE_ANIM_3) {
						rpcPots[hand].removeEventAction(Action.ActionEvent.ON_MOVE_FINISHED);
						rpcPots[hand].setAmount(0);
						needEndRoundAnim = false;

						// With the second split hand pending, its animation starts now;
						// setEndRound holds the queue again.
						if(lockHand2EndRoundAnim != Integer.MIN_VALUE) {
							needEndRoundAnim = false;
							potsStateAnim  = END_ROUND_STATE_ANIM_OFF; 
							setAnimationQueue(false);
							setEndRound(1, lockHand2EndRoundAnim);         
							lockHand2EndRoundAnim = Integer.MIN_VALUE;
						}
						else{
							handToAnim = Integer.MIN_VALUE;
							//don't call setAnimationQueue(false);
							startEndRoundDelay(now);
						}  						
					}

				}
				else{


					// A lost hand's pot is emptied at once; with a second hand pending, its
					// animation waits 1500 ms through endAnimDealerWonSplittedDelay.
					rpcPots[handToAnim].setAmount(0);
					if(lockHand2EndRoundAnim != Integer.MIN_VALUE) {
						needEndRoundAnim = false;
						potsStateAnim  = END_ROUND_STATE_ANIM_OFF;
						setAnimationQueue(false);
						endAnimDealerWonSplittedDelay = END_ROUND_ANIM_DEALER_WON_SPLIT_DELAY + now;
						setEndRound(1, lockHand2EndRoundAnim);
						lockHand2EndRoundAnim = Integer.MIN_VALUE;
					}
					else {                    
						//restore to original state
						needEndRoundAnim = false;
						handToAnim = Integer.MIN_VALUE;
						//don't call setAnimationQueue(false);
						startEndRoundDelay(System.currentTimeMillis());
					}                    
				}
			}    	
		}

		/* Callback invoked when the surface dimensions change. */
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			
			// Sizes wider than tall are ignored, so layout is computed only for portrait.
			if(w>h) return;
			
			// Layout runs when the size changed or on the first call, with the queue held while
			// the bet panel repositions; it is released afterwards.
			if(mCanvasWidth != w || mCanvasHeight != h || !isPositionInit) {
				setAnimationQueue(true);

				init();
				// Centres the background horizontally; for example, a 540 px wide view with a 480
				// px background gives an offset of 30.
				mCanvasXoffset = (w - mGameBg.getWidth())/2;
				mCanvasYoffset = 0;

				mCanvasHeight = h;
				mCanvasWidth = w;

				MyLog.printLog(this, "----onSizeChanged()  mCanvasHeight = "+mCanvasHeight+"   mCanvasWidth = "+mCanvasWidth+"   mCanvasXoffset = "+mCanvasXoffset+"   mCanvasYoffset = "+mCanvasYoffset);

				rpcBetCommands.initPosition();
				setAnimationQueue(false);
				isPositionInit = true;
			}
		}

		/**
		 * Back closes the player info panel and re-enables the layer buttons; it returns false
		 * when the panel was not shown, leaving the key to the caller.
		 */
		public boolean doKeyDown(int keyCode, KeyEvent msg) {
			synchronized (mSurfaceHolder) {
				boolean handled = false;

				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					MyLog.printLog(this, "doKeyDown keyCode=KEYCODE_BACK");
					if(playerInfo.isVisible()) {
						playerInfo.executeVisible(false);
						handled = true;
					}
					if(handled) handleGameLayerButtonsOnClick(true);

					break;
				default:
					break;
				}

				return handled;
			}
		}
		
		@Override
		public int getCanvasHeight() {
			return mCanvasHeight;
		}
		@Override
		public int getCanvasWidth() {
			return mCanvasWidth;
		}
		@Override
		public int getFullCanvasHeight() {
			// Full canvas sizes are the background's size, or 0 before it is loaded.
			return mGameBg != null ? mGameBg.getHeight() : 0;
		}
		@Override
		public int getFullCanvasWidth() {
			return mGameBg != null ? mGameBg.getWidth() : 0;
		}

		@Override
		public int getCanvasXoffset() {
			return mCanvasXoffset;
		}
		@Override
		public int getCanvasYoffset() {
			return mCanvasYoffset;
		}

		/**
		 * Passes the value the main hand returns from updateSplitYPosAndHandCards(-1) to the split
		 * hand, calls the main hand again with Integer.MIN_VALUE, then slides the pots apart in 3
		 * steps.
		 */
		public void splitTwoHands() {
			rpcPlayerCards[1].updateSplitYPosAndHandCards(rpcPlayerCards[0].updateSplitYPosAndHandCards(-1));
			rpcPlayerCards[0].updateSplitYPosAndHandCards(Integer.MIN_VALUE);
			splitPotsTwoHandPos(false);
		}

		/**
		 * isRestore places the pots at once, as when a table is rebuilt, and otherwise they move
		 * in 3 steps; pot 0 ends a full width left of centre, and pot 1 starts at the centre.
		 */
		private void splitPotsTwoHandPos(boolean isRestore) {	
			if(isRestore) {
				rpcPots[0].moveToPoint(POTS_CENTER_POS_X -  (rpcPots[0].rect.width ), POTS_CENTER_POS_Y);
				rpcPots[1].moveToPoint(POTS_CENTER_POS_X, POTS_CENTER_POS_Y);
			}
			else {
				rpcPots[0].moveToPoint(POTS_CENTER_POS_X -  (rpcPots[0].rect.width ), POTS_CENTER_POS_Y,3);
				rpcPots[1].moveToPoint(POTS_CENTER_POS_X , POTS_CENTER_POS_Y,3);
			}
		}

		/**
		 * Handles a touch event, translated into the game canvas coordinates.
		 *
		 * @param event the original event object
		 * @return true if the event was consumed
		 */
		boolean doTouchEvent(MotionEvent event) {
			// Touches outside the background's band are rejected only when there is an offset; the
			// rest are shifted into background coordinates, so offset 30 and x 100 become 70. A
			// visible player info panel takes every touch; otherwise the bet panel is tried before
			// the other children.
			synchronized (mSurfaceHolder) {   

				boolean handled = false;

				int px = (int)event.getX();
				int py= (int)event.getY();

				// if it's in the vertical band
				if ((px < mCanvasXoffset || px > (mCanvasXoffset + getFullCanvasWidth() )) && mCanvasXoffset > 0)
					handled = false;
				// if it's in the horizontal band
				else if ((py < mCanvasYoffset || py > (mCanvasYoffset + getFullCanvasHeight())) && mCanvasYoffset > 0)
					handled = false;
				else{
					int xc = px-mCanvasXoffset;
					int yc = py-mCanvasYoffset;

					MotionEvent me = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), xc, yc, event.getMetaState());

					if(playerInfo.isVisible()) {
						handled = playerInfo.onTouch(null, me);
					}
					else {
						if(!handled) handled = rpcBetCommands.onTouch(mGameView, me);
						if(!handled) handled = children.onTouch(mGameView, me);
					}
				}  
				return handled;
			}
		}

		/**
		 * Fills the letterbox black, draws the background at the offset and translates the canvas
		 * so children draw in background coordinates; the bet panel is drawn before the other
		 * children.
		 */
		private void onDraw(Canvas canvas) {

			// save the state before we do any canvas manipulations and we will be able to restore at the end
			int saveCount = canvas.save();
			
			canvas.drawColor(Color.BLACK);

			canvas.drawBitmap(mGameBg, mCanvasXoffset, mCanvasYoffset, null);
			canvas.translate(mCanvasXoffset, mCanvasYoffset);

			childrenRectangle.setRectangle(0, 0, 0, 0);
			rpcBetCommands.onDraw(canvas, null,childrenRectangle, null);

			children.onDraw(canvas, null, childrenRectangle, null);

			childrenRectangle.setRectangle(0, 0, 0, 0);
			/** restore canvas **/
			canvas.restoreToCount(saveCount);  
		}   

		/**
		 * Order per frame: the end-round animation runs first, so a finished delay can release the
		 * queue before one queued object is dispatched, and then component animations advance.
		 */
		private void onProcess() {
			long now = System.currentTimeMillis();
			endRoundAnim(now);
			dispatchDataObjectQueue();
			children.onProcess(now);
		}   

		/**
		 * Sends the enabled flag to the activity's layer buttons on the handler's thread and
		 * applies it to the bet panel buttons directly.
		 */
		public void handleGameLayerButtonsOnClick(boolean isOnClick) {

			Bundle b = new Bundle();
			b.putBoolean(KEY_ON_CLICK, isOnClick);
			Message msg = new Message();
			msg.what = SET_ON_CLICK;
			msg.setData(b);
			mThreadHandler.sendMessage(msg);
			rpcBetCommands.setPanelBtnsEnabled(isOnClick, false);
		}
		
		/**
		 * Hides player info, dismisses any game popup and drops every queued object; initData
		 * calls it before requesting the table.
		 */
		public void protocolProblem() {
			playerInfo.setVisible(false);
			
			if(gamePopUpDialog != null){
				gamePopUpDialog.dismiss();
				gamePopUpDialog = null;
			}
			dataObjectQueue.clear();
		}
		

	}
}
