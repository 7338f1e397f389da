package com.telletia.blackjack.screens;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telletia.blackjack.R;
import com.telletia.blackjack.application.AppManager;
import com.telletia.blackjack.protocol.dataobjects.GameSettingsData;
import com.telletia.blackjack.utils.DataStoredManager;
import com.telletia.infra.utils.MyLog;

public class LoginRegisterActivity extends ApplicationListActivity {
	/**
	 * Size in dip for every row but the first, which uses 22.
	 */
	private static final int LIST_MENU_TEXT_SIZE = 20;
	private String[] data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login_register_list_layout);
		ImageView iv = (ImageView) findViewById(R.id.LogoBackground);
		iv.setBackgroundResource(getWindowManager().getDefaultDisplay()
				.getHeight() > 854 ? R.drawable.large_main_menu_bg_add
				: R.drawable.main_menu_bg_add);
		setListAdapter(new EfficientAdapter(this));

	}

	@Override
	protected void setBackScreenButton() {
		Button backBtn = (Button) findViewById(R.id.BackBtnTop);
		if (backBtn != null)
			backBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Back from this screen exits the app instead of moving to another screen;
					// onKeyDown does the same for the hardware key.
					AppManager.getInstance().exitApp(mActivity, false);
				}
			});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		GameSettingsData gsd = AppManager.getInstance().getDB()
				.getGameSettingsData();
		boolean isFacebook = gsd.facebookActive;

		// Positions follow the data array order. When Facebook is active, each choice opens an
		// options screen; otherwise it goes straight to the plain form.
		switch (position) {
		case 0:
			if (isFacebook) {
				Intent reg = new Intent(this, RegistrationOptionsActivity.class);
				reg.putExtra("app_mode", 0);
				AppManager.getInstance().setActivity(this, reg, null, null,
						true);
			} else {
				Intent reg = new Intent(this, RegistrationActivity.class);
				reg.putExtra("app_mode", 0);
				AppManager.getInstance().setActivity(this, reg, null, null,
						true);
			}
			break;
		case 1:
			if (isFacebook) {
				Intent log = new Intent(this, LoginOptionsActivity.class);
				log.putExtra("app_mode", 0);
				AppManager.getInstance().setActivity(this, log, null, null,
						true);
			} else {
				Intent log = new Intent(this, LoginActivity.class);
				log.putExtra("app_mode", 0);
				AppManager.getInstance().setActivity(this, log, null, null,
						true);
			}
			break;
		default:
			break;
		}
	}

	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;

		public EfficientAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			mContext = context;
			DataStoredManager db = AppManager.getInstance().getDB();

			// Fills the activity's data field, which getCount reads, so the adapter must be built
			// before the list is shown. The order here fixes the click positions: 0 is new user, 1
			// is login.
			data = new String[] { db.getTranslation("NEW_USER"),
					db.getTranslation("LOGIN") };

		}

		/**
		 * The number of items in the list is determined by the number of
		 * entries in the data array.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			return data.length;
		}

		/**
		 * Since the data comes from an array, just returning the index is
		 * sufficent to get at the data.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			// Returns the index, not the label string.
			return position;
		}

		/**
		 * Use the array index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;
			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to reinflate it. We only inflate a new View when the widget
			// supplied by ListView
			// is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_button,
						null);
				// Creates a ViewHolder and stores a reference to the child
				// view we want to bind data to.
				holder = new ViewHolder();
				holder.text = (TextView) convertView
						.findViewById(R.id.list_item_title);
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the
				// TextView.
				holder = (ViewHolder) convertView.getTag();
				// This is logged only when a recycled row is rebound.
				MyLog.printLog(this,
						"***ViewHolder not null***\nThe Data[position]="
								+ data[position] + "  In position=" + position);

			}

			// Both branches set size and color because a recycled row may still carry the other
			// row's style.
			if (position == 0) {
				holder.text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.0F);
				holder.text.setTextColor(Color.YELLOW);
				// Uppercases the stored label in place using the default locale; repeated binds
				// leave it unchanged after the first.
				data[position] = data[position].toUpperCase();

			} else {
				holder.text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
						LIST_MENU_TEXT_SIZE);
				holder.text.setTextColor(Color.WHITE);
			}
			holder.text.setText(data[position]);
			return convertView;
		}

		class ViewHolder {
			TextView text;
		}
	}

	/**
	 * This method catch the keyDown actions
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Actions to BACK
			AppManager.getInstance().exitApp(mActivity, false);
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}
}
