/*
 * Shows a paged leaderboard of player categories. onResume requests the lists through the app API,
 * each reply reaches dataObjectReceiver and is posted to a Handler, and setPlayerInfoList merges
 * every category into the adapter's tables, keyed by its listCode as a string. ItemsAdapter draws
 * the category of the selected tab and turns stub entries at either end into previous/next page
 * buttons that request another slice of the same list. Avatars are downloaded per row and cached
 * by URL, with a silhouette as placeholder. Bitmaps no longer referenced are recycled when a
 * category is replaced or everything is cleared.
 */
package com.telletia.blackjack.screens;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telletia.blackjack.R;
import com.telletia.blackjack.application.AppManager;
import com.telletia.blackjack.components.RPCLeaderBoardRatingView;
import com.telletia.blackjack.components.RPCPlayerInfoTitle;
import com.telletia.blackjack.protocol.EnumWrapper;
import com.telletia.blackjack.protocol.dataobjects.PlayerInfoItemData;
import com.telletia.blackjack.protocol.dataobjects.PlayerInfoListCategoryData;
import com.telletia.blackjack.utils.AppUtils;
import com.telletia.blackjack.utils.DataStoredManager;
import com.telletia.infra.conn.HttpDataBundle;
import com.telletia.infra.conn.HttpDataConnector;
import com.telletia.infra.conn.IHttpDataListener;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.protocol.dataobjects.DataObjectList;
import com.telletia.infra.protocol.dataobjects.InitData;
import com.telletia.infra.utils.MyLog;
import com.telletia.infra.utils.ResourceManager;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class PlayerInfoListActivity extends ApplicationListActivity {

	/**
	 * Upper bound on categories kept in currentPlayerInfoTabs; the button array below is sized one
	 * less than this.
	 */
	public static final int MAX_TABS_COUNT = 3;
	/**
	 * Page size: the count asked of the server, the cap on rows copied from one reply, and the
	 * step used by the page buttons.
	 */
	public static final int MAX_ITEM_LIST_COUNT = 25;
	/**
	 * MSG_SET_LIST carries the received DataObjectList in msg.obj.
	 */
	protected static final int MSG_SET_LIST = 0;
	protected static final int MSG_RELOAD_LIST = 1;
	protected static final int MSG_REFRESH_LIST = 3;
	private Handler mHandler;

	TextView emptyListText;
	private ToggleButton[] tabButtons;
	ItemsAdapter playersInfoItemAdapter;
	/**
	 * Index into currentPlayerInfoTabs of the shown category; setCurrentTab resets it to 0 when
	 * out of range.
	 */
	private int currentTab;
	RPCPlayerInfoTitle header;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_info_list_layout);
		header = new RPCPlayerInfoTitle(this, this, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToSettings();
			}
		});
		header.setPlayerInfo();
		TextView mainBackground = ((TextView) findViewById(R.id.TextBackground));
		mainBackground.setText(AppManager.getInstance().getDB().getTranslation("LEADER_BOARD"));
		emptyListText = (TextView) findViewById(android.R.id.empty);

		emptyListText.setText(AppManager.getInstance().getDB()
				.getTranslation("LOADING_LIST"));

		playersInfoItemAdapter = new ItemsAdapter(this);
		setListAdapter(playersInfoItemAdapter);

		// Each button stays hidden until setTabsView labels it from a received category.
		tabButtons = new ToggleButton[MAX_TABS_COUNT - 1];

		tabButtons[0] = ((ToggleButton) findViewById(R.id.Tab1Btn));
		tabButtons[1] = ((ToggleButton) findViewById(R.id.Tab2Btn));
		for (int i = 0; i < tabButtons.length; i++) {
			tabButtons[i].setVisibility(View.INVISIBLE);
			tabButtons[i].setChecked(false);
			// Clicking the tab that is already selected does nothing.
			final int tabId = i;
			tabButtons[tabId].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (PlayerInfoListActivity.this.currentTab != tabId) {
						setCurrentTab(tabId);
					}
				}
			});
		}

		mHandler = new MyHandler();
	}

	private void goToSettings() {
		// Resets the stored account position to -1, then opens the main menu on its settings
		// screen; CLEAR_TOP returns to an existing MainMenuActivity instead of stacking a new one.
		AppManager.getInstance().getDB().setAccountPosition(-1);
		Intent i = new Intent(PlayerInfoListActivity.this,
				MainMenuActivity.class);
		i.putExtra("app_mode", 0);
		i.putExtra(MainMenuActivity.FLAG_TO_SCREEN, MainMenuActivity.GO_TO_SCREEN_SETTINGS);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		AppManager.getInstance().setActivity(PlayerInfoListActivity.this, i,
				PlayerInfoListActivity.this, null, true);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Every resume discards all cached categories and asks for a fresh list.
		reloadList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// clearBitmapData(null) walks avatarHttpRequest, so it must run before that table is
		// cleared.
		playersInfoItemAdapter.playerInfoCategoryData.clear();
		clearBitmapData(null);
		playersInfoItemAdapter.avatarHttpRequest.clear();
		playersInfoItemAdapter.currentPlayerInfoTabs.clear();
		System.gc();
	}

	private void reloadList() {
		// clearData sets the empty text to NO_HALL_OF_FAME, so the loading text is set afterwards.
		// The request passes -1 for the start index and the list code, where PageBtnOnClick passes
		// concrete values.
		clearData();
		AppManager.getInstance()
				.getApi()
				.getPlayerInfoList(-1, MAX_ITEM_LIST_COUNT, -1, 3);
		emptyListText.setText(AppManager.getInstance().getDB()
				.getTranslation("LOADING_LIST"));
	}

	@Override
	public boolean dataObjectReceiver(DataObject obj) {
		EnumWrapperGen ew = obj.getEWrapper();
		if (ew.getType() == EnumWrapperGen.TYPE_ENUM_INFRA) {
			EnumWrapperGen.DataTypes genType = (EnumWrapperGen.DataTypes) ew
					.getEnum();
			switch (genType) {
			case INIT:
				if (((InitData) obj).loginCode != 1) {
					mHandler.sendEmptyMessage(MSG_RELOAD_LIST);
				}
				return true;
			default:
				break;
			}
		} else if (ew.getType() == EnumWrapperGen.TYPE_ENUM_GAME) {
			EnumWrapper.DataTypes gameType = (EnumWrapper.DataTypes) obj
					.getEWrapper().getEnum();

			switch (gameType) {
			case LIST_PLAYER_INFO:
				Message msg = new Message();
				msg.what = MSG_SET_LIST;
				msg.obj = obj;
				mHandler.sendMessage(msg);
				return true;
			default:
				break;
			}
		}
		return super.dataObjectReceiver(obj);
	}

	/**
	 * A known listCode replaces its stored category, a new one is added only while fewer than
	 * MAX_TABS_COUNT tabs exist, and further ones are dropped. A null or empty reply clears
	 * everything.
	 */
	public void setPlayerInfoList(PlayerInfoListCategoryData[] picd) {

		ArrayList<String> currentPlayerInfoTabs = playersInfoItemAdapter.currentPlayerInfoTabs;
		if (picd != null && picd.length != 0) {
			String catName = null;
			PlayerInfoListCategoryData removedData = null;
			for (PlayerInfoListCategoryData category : picd) {
				boolean isSupport = false;
				catName = Integer.toString(category.listCode);
				// After this remove, containsKey below is false, so the incoming object takes the
				// slot and the old one is kept in removedData for avatar cleanup.
				if (currentPlayerInfoTabs.contains(catName)) {// replace existing category
					isSupport = true;
					removedData = playersInfoItemAdapter.playerInfoCategoryData
							.remove(catName);

				} else if (currentPlayerInfoTabs.size() < MAX_TABS_COUNT) {
					isSupport = true;
					currentPlayerInfoTabs.add(catName);
				}
				if (isSupport) {
					if (!playersInfoItemAdapter.playerInfoCategoryData
							.containsKey(catName)) {
						category.playersVec = new Vector<PlayerInfoItemData>();
						playersInfoItemAdapter.playerInfoCategoryData.put(
								catName, category);
					}
					for (int i = 0; i < category.players.length
							&& i < MAX_ITEM_LIST_COUNT; i++) {
						category.playersVec.add(category.players[i]);
					}

					// stub rows become the next / previous page buttons
					if (category.startIndex + MAX_ITEM_LIST_COUNT < category.totalCount) {
						category.playersVec.add(new PlayerInfoItemData(true));
					}
					if (category.startIndex > 0) {
						category.playersVec.add(0, new PlayerInfoItemData(true));
					}

				}
			}
			setTabsView();
			// A one-category reply selects that category's tab, found through catName, the last
			// listCode processed. If it is not found the loop stops at size(), which setCurrentTab
			// maps to 0. A reply with several categories selects tab 0.
			int currentTab = 0;
			if (picd.length == 1) {
				for (; currentTab < currentPlayerInfoTabs.size(); currentTab++) {
					if (currentPlayerInfoTabs.get(currentTab).equals(catName)) {
						break;
					}
				}

			}
			setCurrentTab(currentTab);
			// Only the page that was replaced has its avatars released, and only those whose URL
			// no stored category still uses.
			if (picd.length == 1 && removedData != null
					&& removedData.playersVec != null) {
				clearBitmapData(removedData.playersVec);
			}
		} else {
			clearData();
		}

	}

	/**
	 * Checks button tabId and unchecks the rest, so an out-of-range id leaves none checked, then
	 * clamps currentTab to 0. The header shows the player's position in that category.
	 * notifyDataSetChanged rebuilds the rows from the new category and setSelection(0) scrolls to
	 * the top.
	 */
	public void setCurrentTab(int tabId) {

		DataStoredManager db = AppManager.getInstance().getDB();
		for (int i = 0; i < tabButtons.length; i++) {
			if (i == tabId) {

				tabButtons[i].setTextColor(getResources().getColor(
						R.color.BtnTextColor));
				tabButtons[i].setChecked(true);
			} else {

				tabButtons[i].setTextColor(Color.WHITE);
				tabButtons[i].setChecked(false);

			}
		}

		if (tabId < 0
				|| tabId >= playersInfoItemAdapter.currentPlayerInfoTabs.size()) {
			this.currentTab = 0;
		} else {
			this.currentTab = tabId;
		}

		if (playersInfoItemAdapter.getCategoryTab(this.currentTab) != null) {
			header.setPlayerInfo(playersInfoItemAdapter.getCategoryTab(
					this.currentTab).playerPosition);
		}
		Vector<PlayerInfoItemData> v = playersInfoItemAdapter
				.getCurrentPlayerInfoListVect();
		if (v == null || v.isEmpty()) {

			emptyListText.setText(db.getTranslation("NO_HALL_OF_FAME"));
		}
		playersInfoItemAdapter.notifyDataSetChanged();
		setSelection(0);
	}

	/**
	 * Bitmaps are recycled before the avatar table is emptied. With no tabs left, setCurrentTab(0)
	 * leaves getCount at 0 and shows NO_HALL_OF_FAME.
	 */
	public void clearData() {
		playersInfoItemAdapter.playerInfoCategoryData.clear();
		clearBitmapData(null);
		playersInfoItemAdapter.avatarHttpRequest.clear();
		playersInfoItemAdapter.currentPlayerInfoTabs.clear();

		setTabsView();
		setCurrentTab(0);
	}

	/**
	 * With null, recycles every cached bitmap except the shared default without removing entries,
	 * and the caller clears the table. Otherwise it removes and recycles only the avatars of
	 * removeData whose URL appears in no remaining category.
	 */
	private void clearBitmapData(Vector<PlayerInfoItemData> removeData) {
		if (removeData == null) {
			Enumeration<Bitmap> values = playersInfoItemAdapter.avatarHttpRequest
					.elements();
			while (values.hasMoreElements()) {
				Bitmap b = values.nextElement();
				if (b != playersInfoItemAdapter.defaultPlayerImage) {
					b.recycle();
				}
			}

		} else {
			// keep the avatars still used by the remaining categories
			Enumeration<PlayerInfoListCategoryData> categories = playersInfoItemAdapter.playerInfoCategoryData
					.elements();
			// Only the URL keys matter here; they collect every avatar still in use.
			HashMap<String, PlayerInfoItemData> map = new HashMap<String, PlayerInfoItemData>();
			while (categories.hasMoreElements()) {
				PlayerInfoListCategoryData pif = categories.nextElement();
				Vector<PlayerInfoItemData> vect = pif.playersVec;
				if (vect != null) {
					for (PlayerInfoItemData existsPlayer : vect) {
						if (existsPlayer.imageUrl != null) {
							map.put(existsPlayer.imageUrl, existsPlayer);
						}
					}
				}
			}
			Bitmap b;
			for (PlayerInfoItemData removePlayer : removeData) {
				if (removePlayer.imageUrl != null) {
					if (!map.containsKey(removePlayer.imageUrl)) {
						b = playersInfoItemAdapter.avatarHttpRequest
								.remove(removePlayer.imageUrl);
						if (b != null
								&& b != playersInfoItemAdapter.defaultPlayerImage) {
							b.recycle();
						}
					}
				}
			}
		}

	}

	/**
	 * Labels each used button as title plus count, e.g. a category titled Gold with totalCount 80
	 * shows "Gold (80)", and hides buttons beyond the stored tabs. setChecked reapplies the
	 * current state so the new on/off text is displayed.
	 */
	private void setTabsView() {
		PlayerInfoListCategoryData category;

		DataStoredManager db = AppManager.getInstance().getDB();
		for (int i = 0; i < tabButtons.length; i++) {
			if (i < playersInfoItemAdapter.currentPlayerInfoTabs.size()) {

				category = playersInfoItemAdapter.getCategoryTab(i);
				String text = category.title + " (" + category.totalCount + ")";
				tabButtons[i].setTextOn(text);
				tabButtons[i].setTextOff(text);
				tabButtons[i].setVisibility(View.VISIBLE);
				tabButtons[i].setChecked(tabButtons[i].isChecked());

			} else {
				tabButtons[i].setVisibility(View.INVISIBLE);
			}
		}

		if (playersInfoItemAdapter.currentPlayerInfoTabs.isEmpty()) {

			emptyListText.setText(db.getTranslation("NO_HALL_OF_FAME"));
		} else {
			if (playersInfoItemAdapter.getCurrentPlayerInfoListVect().isEmpty()) {
				emptyListText.setText(db.getTranslation("NO_HALL_OF_FAME"));
			}
		}

	}

	/**
	 * Holds the state shared with the activity: the tab list, the category table and the avatar
	 * cache. It also receives the avatar downloads it starts.
	 */
	public class ItemsAdapter extends BaseAdapter implements IHttpDataListener {

		private Context context;
		private LayoutInflater mInflater;
		/**
		 * Keys are the entries of currentPlayerInfoTabs.
		 */
		public Hashtable<String, PlayerInfoListCategoryData> playerInfoCategoryData;
		/**
		 * A value equal to defaultPlayerImage means a download is in flight, a decoded bitmap
		 * means loaded, and no entry means not requested yet or failed.
		 */
		private Hashtable<String, Bitmap> avatarHttpRequest;
		private Bitmap defaultPlayerImage;
		public ArrayList<String> currentPlayerInfoTabs;
		/**
		 * One instance of each page button is reused as a row view, and its listener is replaced
		 * every time getView draws it.
		 */
		private Button nextPage;
		private Button prevPage;

		public PlayerInfoListCategoryData getCurrentCategoryTab() {

			return getCategoryTab(currentTab);
		}

		/**
		 * Returns null when there are no tabs; otherwise tab must be below the tab count.
		 */
		public PlayerInfoListCategoryData getCategoryTab(int tab) {
			return (currentPlayerInfoTabs.isEmpty() ? null
					: playerInfoCategoryData.get(currentPlayerInfoTabs.get(tab)));
		}

		public Vector<PlayerInfoItemData> getCurrentPlayerInfoListVect() {

			PlayerInfoListCategoryData category = getCurrentCategoryTab();
			return category != null ? category.playersVec : null;
		}

		public ItemsAdapter(Context c) {

			context = c;
			mInflater = LayoutInflater.from(context);

			// Sets the enclosing activity's currentTab.
			currentTab = 0;
			playerInfoCategoryData = new Hashtable<String, PlayerInfoListCategoryData>();
			avatarHttpRequest = new Hashtable<String, Bitmap>();
			ResourceManager rm = ResourceManager.instance;
			try {
				defaultPlayerImage = rm.getSetCachedResImage(
						context.getResources(), R.drawable.silhouette_small);
			} catch (Exception e) {
				MyLog.printException(this, e);
			}
			currentPlayerInfoTabs = new ArrayList<String>();

			DataStoredManager db = AppManager.getInstance().getDB();
			nextPage = new Button(context);
			nextPage.setBackgroundResource(R.drawable.input_button_draw);
			nextPage.setTextColor(Color.WHITE);
			nextPage.setText(db.getTranslation("NEXT_PAGE"));

			prevPage = new Button(context);
			prevPage.setBackgroundResource(R.drawable.input_button_draw);
			prevPage.setTextColor(Color.WHITE);
			prevPage.setText(db.getTranslation("PREV_PAGE"));

		}

		public int getCount() {

			Vector<PlayerInfoItemData> v = getCurrentPlayerInfoListVect();
			return v != null ? v.size() : 0;

		}

		/**
		 * Returns the position itself, not the row data.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			PlayerInfoListCategoryData category = getCurrentCategoryTab();

			Vector<PlayerInfoItemData> playersTabVect = getCurrentPlayerInfoListVect();

			View view;
			if (playersTabVect != null && position < playersTabVect.size()) {

				PlayerInfoItemData pid = playersTabVect.get(position);
				DataStoredManager db = AppManager.getInstance().getDB();
				if (pid.isStub) {
					// The previous page starts one page earlier but never below 0: startIndex 30
					// gives 5, startIndex 20 gives 0.
					if (position == 0) {
						PageBtnOnClick listener = new PageBtnOnClick(
								category.startIndex - MAX_ITEM_LIST_COUNT > 0 ? category.startIndex
										- MAX_ITEM_LIST_COUNT
										: 0, MAX_ITEM_LIST_COUNT,
								category.listCode);
						prevPage.setOnClickListener(listener);
						view = prevPage;
					} else {
						PageBtnOnClick listener = new PageBtnOnClick(
								category.startIndex + MAX_ITEM_LIST_COUNT,
								MAX_ITEM_LIST_COUNT, category.listCode);
						nextPage.setOnClickListener(listener);
						view = nextPage;
					}
				} else {
					// Views without a tag, such as the page buttons or the blank placeholder, are
					// never reused as player rows; a new row is inflated instead.
					if (convertView == null || convertView.getTag() == null) {

						convertView = mInflater.inflate(
								R.layout.buddy_info_row, null);

						holder = new ViewHolder();
						holder.playerName = (TextView) convertView
								.findViewById(R.id.PlayerName);
						holder.playerImage = (ImageView) convertView
								.findViewById(R.id.PlayerImage);
						holder.goldBalance = (TextView) convertView
								.findViewById(R.id.GoldBalance);
						holder.positionText = (TextView) convertView
								.findViewById(R.id.PositionText);
						holder.position = (TextView) convertView
								.findViewById(R.id.Position);
						holder.ratingBarView = (RPCLeaderBoardRatingView) convertView
								.findViewById(R.id.RPCLeaderRank);
						holder.experienceText = (TextView) convertView
								.findViewById(R.id.PlayerExperienceText);
						convertView.setTag(holder);
					}

					holder = (ViewHolder) convertView.getTag();

					holder.playerName.setText(pid.name);

					Bitmap image = avatarHttpRequest.get(pid.imageUrl);

					if (image == null || image == defaultPlayerImage) {
						holder.playerImage
								.setImageBitmap(defaultPlayerImage);
						// the default image marks an avatar whose download is pending
						if (!avatarHttpRequest.containsKey(pid.imageUrl)) {
							avatarHttpRequest.put(pid.imageUrl,
									defaultPlayerImage);

							HttpDataBundle hdb = new HttpDataBundle();
							hdb.addDataId(pid.imageUrl);
							hdb.addListener(this);
							hdb.addURL(pid.imageUrl);
							HttpDataConnector.getInstance().send(hdb, false);
						}
					} else {
						holder.playerImage.setImageBitmap(image);
					}

					holder.goldBalance.setText(AppUtils
							.getNumberDividerFormat(pid.balance));
					holder.position.setText(pid.position + "");
					holder.ratingBarView.setRanking(pid.rank);
					holder.experienceText.setText(AppUtils
							.getNumberDividerFormat(pid.experience));
					// Only category 3 sets the position caption; other categories keep whatever
					// text the row already shows.
					switch (category.category) {
					case 3:
						holder.positionText.setText(db.getTranslation("POSITION"));
						break;
					default:
						break;
					}
					view = convertView;
				}
			} else {
				// Positions beyond the vector get an empty view.
				view = new View(context);
			}

			return view;

		}

		class ViewHolder {

			TextView playerName;
			ImageView playerImage;
			TextView goldBalance;
			TextView positionText;
			TextView position;
			RPCLeaderBoardRatingView ratingBarView;
			TextView experienceText;
			TextView descriptionText;

		}

		/**
		 * A decoded image replaces the placeholder under its URL. A failed download removes the
		 * entry, so the next time the row is drawn the avatar is requested again. The refresh is
		 * posted through the handler so the adapter is notified in handleMessage.
		 */
		public void httpDataReceiver(DataInputStream dis, HttpDataBundle data) {

			Bitmap image = null;
			if (dis != null) {
				image = BitmapFactory.decodeStream(dis);
			}
			if (image != null) {
				avatarHttpRequest.put(data.getDataId(), image);
			} else {
				avatarHttpRequest.remove(data.getDataId());
			}

			mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
		}

	}

	/**
	 * Created in onCreate without a Looper argument, so it runs messages on the main thread, where
	 * list and adapter changes happen.
	 */
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_SET_LIST:
				setPlayerInfoList((PlayerInfoListCategoryData[]) ((DataObjectList) msg.obj)
						.getList());

				break;
			case MSG_RELOAD_LIST:
				reloadList();
				break;
			case MSG_REFRESH_LIST:
				playersInfoItemAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Captures the request values when the button is drawn. A reply holding one category replaces
	 * that category and selects its tab in setPlayerInfoList.
	 */
	private class PageBtnOnClick implements View.OnClickListener {
		private int startIndex;
		private int count;
		private int listCode;

		public PageBtnOnClick(int startIndex, int count, int listCode) {
			this.startIndex = startIndex;
			this.count = count;
			this.listCode = listCode;
		}

		@Override
		public void onClick(View v) {
			AppManager.getInstance().getApi()
					.getPlayerInfoList(startIndex, count, listCode, 3);

		}
	}
}
