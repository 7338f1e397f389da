/*
 * Lets the player pick a profile picture, either one of the server's avatars shown in a horizontal
 * gallery or their Facebook picture, and sends that choice to the server. onCreate builds the
 * views and starts an HTTP load of the current account image, and onResume asks the API for the
 * avatar list. Replies arrive through dataObjectReceiver and httpDataReceiver and are posted as
 * messages to MyHandler, which updates the views. ImageAdapter keeps the avatar list and a table
 * from URL to bitmap, fetching each image the first time a gallery cell asks for it. The
 * ACCOUNT_INFO reply to a set request stores the account data and leaves the screen, either at
 * once or after a download tagged as the profile-image resource arrives or five seconds pass.
 */
package com.telletia.blackjack.screens;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletia.blackjack.R;
import com.telletia.blackjack.application.AppManager;
import com.telletia.blackjack.protocol.ApplicationAPI;
import com.telletia.blackjack.protocol.dataobjects.GameSettingsData;
import com.telletia.blackjack.utils.DataStoredManager;
import com.telletia.infra.conn.HttpDataBundle;
import com.telletia.infra.conn.HttpDataConnector;
import com.telletia.infra.conn.IHttpDataListener;
import com.telletia.infra.facebook.ActivityRequestListener;
import com.telletia.infra.protocol.ApplicationGenAPI;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.AccountInfoData;
import com.telletia.infra.protocol.dataobjects.AvatarData;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.protocol.dataobjects.DataObjectList;
import com.telletia.infra.protocol.dataobjects.InitData;
import com.telletia.infra.screens.IApplicationActivity;
import com.telletia.infra.utils.DataStoredGenManager;
import com.telletia.infra.utils.MyLog;
import com.telletia.infra.utils.ResourceManager;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class hold the option for the player to choose his profile image.
 *	  This class hold the following parts:
 *	  - Holding a slider with all the avatars images to choose from
 *	  - holding image from facebook
 *
 */
public class ImageSelectionActivity extends ApplicationActivity {

	//This constants define the short of the predefined Request
	private static final String HTTP_TYPE_PLAYER_IMAGE = "Player Image";
	/**
	 * Together with the constant above, these are the data ids of the two requests this activity
	 * sends itself; httpDataReceiver routes replies by comparing the bundle's data id against
	 * them.
	 */
	private static final String HTTP_TYPE_FB_IMAGE = "FB Image";

	/**
	 * Intent extra read in onCreate; MODE_UPDATE makes leaving call finish(), and any other value
	 * gives MODE_SELECT, which goes on to the main menu.
	 */
	public static final String INTENT_KEY_SCREEN_MODE = "SCREEN_MODE";
	public static final int MODE_SELECT = 0;
	public static final int MODE_UPDATE = 1;

	Gallery gallery;
	Button setProfileImageBtn;
	ImageButton facebookBtn;
	ImageAdapter imageAdapter;
	ImageView selectedImage;
	ImageView lastScaledImage;
	Handler mHandler;


	/**
	 * Gallery position last clicked; it stays NO_SELECTION until setImage runs, and sendImage
	 * refuses to send while it holds that value or lies outside the current list.
	 */
	int imageSelectedPosition = NO_SELECTION;
	/**
	 * True while the preview shows the Facebook picture; set by MSG_SET_FB_IMAGE, cleared by
	 * setImage and after an ACCOUNT_INFO reply has saved Facebook login details.
	 */
	private boolean isFBimage = false;
	private static final int NO_SELECTION = Integer.MIN_VALUE;

	String textTranslate;

	/**
	 * Message codes for MyHandler; network and API callbacks post these rather than touching views
	 * themselves.
	 */
	protected static final int MSG_SET_LIST = 0;
	protected static final int MSG_RELOAD_LIST = 1;
	protected static final int MSG_SET_FB_IMAGE = 2;
	protected static final int MSG_SET_PLAYER_IMAGE = 3;

	/**
	 * Being static, it keeps the mode of the most recently created instance of this activity.
	 */
	private static int screenMode;

	/**
	 * One-shot timer armed when ACCOUNT_INFO arrives without a readable account image; cancelled
	 * when the profile image arrives or the activity is destroyed.
	 */
	private Timer httpTimer;

	/**
	 * Kept after the first download so a later tap on the Facebook button shows it again without a
	 * new request.
	 */
	private Bitmap fbImage;
	/**
	 * While true, stopLoading calls are ignored, so the loading indicator stays up until the
	 * Facebook picture reply is handled.
	 */
	private boolean downloadingFbImage = false;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

        //Get the request mode
        if (this.getIntent().getIntExtra(ImageSelectionActivity.INTENT_KEY_SCREEN_MODE, MODE_SELECT) == MODE_UPDATE)
        {
        	screenMode = MODE_UPDATE;
        }
        else
        {
        	screenMode = MODE_SELECT;
        }
        
        // Created here on the UI thread, so the messages posted from HTTP and API callbacks are
        // handled on that thread.
        mHandler = new MyHandler();

        setContentView(R.layout.set_profile_image);
        final DataStoredManager db = AppManager.getInstance().getDB();
        textTranslate = db.getTranslation("CHANGE_IMAGE");
        TextView textView = ((TextView) this.findViewById(R.id.TextBackground));
        textView.setText(textTranslate);
        textTranslate = db.getTranslation("SELECT_PROFILE_IMAGE");
        textView = ((TextView) this.findViewById(R.id.Title));
        textView.setText(textTranslate);
        textTranslate = db.getTranslation("USE_FACEBOOK_IMAGE");
        textView = ((TextView) this.findViewById(R.id.FacebookDesc));
        textView.setText(textTranslate);

        // Reference the Gallery view
        gallery = (Gallery) findViewById(R.id.GalleryImages);

        // Set the adapter to our custom adapter (below)
        imageAdapter = new ImageAdapter(this);
		gallery.setAdapter(imageAdapter);

		gallery.setHorizontalFadingEdgeEnabled(true);
		gallery.setSpacing(10);
		gallery.setFadingEdgeLength(50);

		// set the label to display the image selected
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					setImage(position);
				}
		});

		//remember the last selected view of the gallery
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				lastScaledImage = (ImageView) view;
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		
		textTranslate = db.getTranslation("BUTTON_SET_PICUTE");
        Button setImage = (Button)findViewById(R.id.SetProfileImageBtn);
        setImage.setText(textTranslate);
        setImage.setOnClickListener(sendImage);
        // The set button starts hidden; setImage or MSG_SET_FB_IMAGE shows it only once a real
        // picture is in the preview. setProfileImageBtn below refers to this same view.
        setImage.setVisibility(View.GONE);
        
        // In select mode the second button skips to the main menu; in update mode it is labelled
        // as back and finishes this screen.
        if (ImageSelectionActivity.screenMode == MODE_SELECT) {
	        textTranslate = db.getTranslation("BUTTON_SKIP_PICUTE");
        }
        else {
	        textTranslate = db.getTranslation("BUTTON_BACK");
        }
        Button skipSetImage = (Button)findViewById(R.id.SkipSetImageBtn);
        skipSetImage.setText(textTranslate);
        skipSetImage.setOnClickListener(skipImage);
    
        selectedImage = (ImageView)findViewById(R.id.MySelectedImage);
        selectedImage.setVisibility(View.INVISIBLE);
        
        // When the account already has an image URL, it is fetched so the preview starts with the
        // current picture; the reply becomes MSG_SET_PLAYER_IMAGE.
        String purl = db.getAccountImageUrl();
        if (purl != null) {
        	//this is the image the user set, load it
	        HttpDataBundle hdb = new HttpDataBundle();
	        hdb.addListener(this);
	        hdb.addURL(purl);
	        hdb.addDataId(HTTP_TYPE_PLAYER_IMAGE);
	        HttpDataConnector.getInstance().send(hdb, false);
        }
        
        setProfileImageBtn = (Button) findViewById(R.id.SetProfileImageBtn);
        facebookBtn = (ImageButton)findViewById(R.id.BtnFacebook);
        GameSettingsData gsd = db.getGameSettingsData();
        // With Facebook disabled in the game settings the button and its text are hidden and no
        // click listener is installed.
        if (!gsd.facebookActive) {
        	facebookBtn.setVisibility(View.INVISIBLE);
        	findViewById(R.id.FacebookDesc).setVisibility(View.INVISIBLE);
        }
        else {
	        textTranslate = db.getTranslation("USE_FACEBOOK_IMAGE");
	        textView = ((TextView) this.findViewById(R.id.FacebookDesc));
	        textView.setText(textTranslate);
	        
	        facebookBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Three cases: an already downloaded picture is shown at once; a valid stored
					// Facebook login downloads by the stored uid; otherwise fbConnect runs first
					// and FbImageRequestListener downloads after login completes.
					if (fbImage != null) {
						mHandler.sendEmptyMessage(MSG_SET_FB_IMAGE);
					}
					else if (db.getLoginDetailes().getLoginMethod() == ApplicationGenAPI.LOGIN_METHOD_FACEBOOK &&
								db.getLoginDetailes().getDetailesStatus() == DataStoredGenManager.LoginDetailesStatus.EXIST_VALID)
					{
						downloadFbImage(db.getLoginDetailes().getLoginFbUid());
					}
					else
					{
						AppManager.getInstance().getApi().fbConnect(mActivity, new FbImageRequestListener((IApplicationActivity)mActivity));
					}
				}
		    });
        }
    }

	protected void onResume() {
		super.onResume();
        
        // The list is requested on every resume; reloadList empties the adapter first so old
        // entries and bitmaps are not shown meanwhile.
        reloadList();
	}

	
	protected void onDestroy() {
        super.onDestroy();
        // a pending 5 second wait must not move on again from a screen that is gone
        if (httpTimer != null)
        	httpTimer.cancel();
        
        // Every downloaded gallery bitmap is recycled; the stub is skipped because the single
        // shared stub bitmap sits under every pending key.
        for (Enumeration<Bitmap> keys = imageAdapter.avatarHttpRequest.elements(); keys.hasMoreElements();) {
        	Bitmap b = keys.nextElement();
        	if (b != imageAdapter.stubImage) {
        		b.recycle();
        	}
        }
        imageAdapter.avatarHttpRequest.clear();
		imageAdapter.data.clear();
	}

	
	private void reloadList() {
		clearData();
        // The reply comes back through dataObjectReceiver as LIST_AVATARS.
        AppManager.getInstance().getApi().getList(EnumWrapperGen.STR_LIST_AVATARS, -1, -1, -1, true, true);
    }

	
	private void setImage(int position)
	{
		imageSelectedPosition = position;
		AvatarData ad = imageAdapter.data.get(position);
        // The preview changes only once the avatar's bitmap has been downloaded; a stub or missing
        // entry leaves the preview and the set button as they were.
        if (ad != null) {
        	Bitmap image = imageAdapter.avatarHttpRequest.get(ad.imageUrl);
	    	if (image != null && image != imageAdapter.stubImage) {
	        	try
	        	{
	        		isFBimage = false;
		    		setProfileImageBtn.setVisibility(View.VISIBLE);
		    		selectedImage.setImageBitmap(image);
		    		selectedImage.setVisibility(View.VISIBLE);
		    	} catch (Exception e){
		    		MyLog.printException(this, e);
		    	}
        	}
        }
	}

	/**
	 * Move to the next screen
	 * In case of SELECT mode will move to the main screen
	 * In case of UPDATE mode will return to the previous activity
	 */
	private void moveToNextScreen(boolean noAcountImage) {
		if (ImageSelectionActivity.screenMode == MODE_SELECT) {
			AppManager.moveToMainMenu(this, this, false);
		}
		else {
			// In update mode with no account image, the cached profile-image resource is dropped
			// before returning to the previous activity.
			if (noAcountImage) {
				ResourceManager.instance.removeCachedResource(DataStoredGenManager.RES_PROFILE_IMAGE, true);
			}
			finish();
		}
	}

	private void downloadFbImage(String uid) {
		// Set before startLoading so any stopLoading call in between leaves the indicator up until
		// httpDataReceiver clears the flag.
		downloadingFbImage = true;
		startLoading("Loading image");
		
		// Builds the public profile-picture address for the given Facebook uid.
		String userUrl = "http://graph.facebook.com/" + uid + "/picture?type=normal";
    	MyLog.printLog(this, userUrl);
    	HttpDataBundle hdb = new HttpDataBundle();
        hdb.addListener(this);
        hdb.addURL(userUrl);
        hdb.addDataId(HTTP_TYPE_FB_IMAGE);
        HttpDataConnector.getInstance().send(hdb, false);
	}
	
	
	/**
	 * Does this activity need to handle data as it is received?
	 * @param obj	data object
	 */
	public boolean dataObjectReceiver(DataObject obj) {
		EnumWrapperGen ew = obj.getEWrapper();
		// Only infra-typed enums are handled here; other types and unlisted cases fall through to
		// the superclass.
		if (ew.getType() == EnumWrapperGen.TYPE_ENUM_INFRA) {
			switch( (EnumWrapperGen.DataTypes) ew.getEnum())
			{
			case INIT:
				// Any loginCode other than 1 posts MSG_RELOAD_LIST so the avatar list is fetched
				// again on the UI thread.
				if (((InitData)obj).loginCode != 1) {
					mHandler.sendEmptyMessage(MSG_RELOAD_LIST);
				}
				return true;
			case LIST_AVATARS:
				setAvatarsImages((AvatarData[])((DataObjectList)obj).getList());
				return true;
			case ACCOUNT_INFO:
				DataStoredManager db = AppManager.getInstance().getDB();
				AccountInfoData aid = (AccountInfoData)obj;

				// When the Facebook picture was the one sent, the login is saved as a Facebook
				// login with the API's uid and the returned account id, then the flag is cleared.
				if (isFBimage) {
					db.saveLoginDetails(null, null, ApplicationGenAPI.LOGIN_METHOD_FACEBOOK,
											AppManager.getInstance().getApi().getFbUid(), aid.accountId);

					isFBimage = false;
				}
				
				// setAccountInfoData reporting true means the account image is already available,
				// so the screen is left at once. Otherwise this activity stops listening to API
				// data, shows loading, and waits for the profile-image download in
				// httpDataReceiver, with a 5000 ms timer leaving with noAcountImage true if it
				// never comes.
				boolean isAccountImage = db.setAccountInfoData(aid, this);
				if (isAccountImage) {
					//Account image readed successfully
					moveToNextScreen(false);
				}
				else {
					AppManager.getInstance().getApi().unSubscribeListener(this);
					this.startLoading(null);
					//Start a timer, wait 5 seconds and move on
					httpTimer = new Timer();
					httpTimer.schedule(new TimerTask() {
						public void run() {
							stopLoading();
							moveToNextScreen(true);
							
						}
					}, 5000);
				}
				return true;
			default:
				break;
			}
		}

		return super.dataObjectReceiver(obj);
	}
	

	public void httpDataReceiver(DataInputStream dis, HttpDataBundle data) {

		// A reply tagged as the profile-image resource ends the wait; the timer is cancelled and
		// nulled so it cannot also run moveToNextScreen.
		if (DataStoredGenManager.RES_PROFILE_IMAGE.equals(data.getDataId())) {
			if (httpTimer != null) {
				//This means we were waiting for this image
				httpTimer.cancel();
				httpTimer = null;
			}
			moveToNextScreen(false);
		}
		else
		{
			//Try to put the image on the screen
			if (HTTP_TYPE_PLAYER_IMAGE.equals(data.getDataId())) {
				try {
					// Decoded here, then handed to the handler in msg.obj so the preview is set
					// from the UI thread; a failed decode (null) changes nothing.
					Bitmap b = BitmapFactory.decodeStream(dis);
					if (b != null) {
						Message msg = new Message();
						msg.what = MSG_SET_PLAYER_IMAGE;
						msg.obj = b;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					MyLog.printException(this, e, "httpDataReceiver() Problem setting image:" + data.getDataId());
				}
			}
			else if (HTTP_TYPE_FB_IMAGE.equals(data.getDataId()))
			{
				try {
					fbImage = BitmapFactory.decodeStream(dis);
					if (fbImage != null) {
						mHandler.sendEmptyMessage(MSG_SET_FB_IMAGE);
					}
				} catch (Exception e) {
					MyLog.printException(this, e, "httpDataReceiver() Problem setting image:" + data.getDataId());
				}
				// Cleared before stopLoading so this call really hides the indicator, even when
				// decoding failed and no picture is shown.
				downloadingFbImage = false;
				stopLoading();
			}
			// The superclass still receives both the player-image and Facebook-image replies.
			super.httpDataReceiver(dis, data);
		}
	}
	
	
	
	/**
	 * In case the pressed key is the back, we should handle it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//In case the back key is pressed
		if ( (event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (screenMode == MODE_SELECT) ) {
			moveToNextScreen(false);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	} 



	/**
	 * Passed to fbConnect; after a successful connect it records the Facebook login time and
	 * downloads the picture for the API's uid.
	 */
	public class FbImageRequestListener extends ActivityRequestListener {
		
		public FbImageRequestListener(IApplicationActivity activity) {
			super(activity, false);
		}
		
		public void onComplete(final String response, final Object state) {
            MyLog.printLog(this, "response=" + response);
            final DataStoredManager db = AppManager.getInstance().getDB();
            
            //Update the last login detailes
    		db.updateLastFBLogin();

    		downloadFbImage(AppManager.getInstance().getApi().getFbUid());
        }

		//Unexpected Listener methods
		protected void actionFB() {
		}
	}

	
	
	/**
	 * Replaces the adapter contents; clearData has also emptied the bitmap table, so images are
	 * requested again as cells are drawn.
	 */
	private void setAvatarsImages(AvatarData[] avatars) {

		clearData();
		for (int i = 0; i < avatars.length; i++) {
			imageAdapter.data.add(avatars[i]);
		}

		mHandler.sendEmptyMessage(MSG_SET_LIST);
	}
	
	
	
	/**
	 * Posts MSG_SET_LIST so the gallery redraws through notifyDataSetChanged on the UI thread.
	 */
	public void clearData() {
		imageAdapter.data.clear();
		imageAdapter.avatarHttpRequest.clear();
		mHandler.sendEmptyMessage(MSG_SET_LIST);
	}
	

	/**
	 * Overridden so that while the Facebook download runs, calls from the superclass or other
	 * replies do not hide the indicator.
	 */
	public void stopLoading() {
		if (!downloadingFbImage) {
			super.stopLoading();
		}
	}
	
	
	/**
	 * Adapter for the avatars image gallery, loading the images over HTTP.
	 */
	private class ImageAdapter extends BaseAdapter implements IHttpDataListener {

		
        /**
         * Avatars in gallery order; a gallery position indexes straight into this list.
         */
        private ArrayList<AvatarData> data;
        /**
         * Maps image URL to bitmap. A key holding stubImage means the request is in flight; a
         * missing key means not yet requested or failed, so getView will request it.
         */
        private Hashtable<String, Bitmap> avatarHttpRequest;
        private Bitmap stubImage;
        
        int mGalleryItemBackground;

        private Context mContext;
		private int GALLERY_IMAGE_SIZE;

        public ImageAdapter(Context c) {
        	mContext = c;
        	
        	data = new ArrayList<AvatarData>();
            avatarHttpRequest = new Hashtable<String, Bitmap>();
            //Hold the stub picture shown while an image is loading
            try{
            	stubImage = ResourceManager.instance.getSetCachedResImage(c.getResources(), R.drawable.silhouette_small);
            } catch (Exception ex){
            	MyLog.printException(this, ex);
            }
            
            // Width and height of each square gallery cell.
            GALLERY_IMAGE_SIZE = getResources().getInteger(R.attr.GALLERY_IMAGE_SIZE);

            TypedArray attr = obtainStyledAttributes(R.styleable.Gallery);
            // Resource id of the first Gallery style attribute, 0 when absent; the TypedArray is
            // recycled straight after reading.
            mGalleryItemBackground = attr.getResourceId(0, 0);
            attr.recycle();
        }

        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            // Returns the position, not the AvatarData; callers read data directly.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

        	ImageView imageView;
            // A position past the list gets an empty ImageView instead of an index error.
            if (data != null && position < data.size()) {
                // New cells are fixed-size, centre-cropped and drawn on a white background by a
                // minimal Drawable; recycled cells keep these settings.
                if (convertView == null) {
                	imageView = new ImageView(mContext);
	            	imageView.setLayoutParams(new Gallery.LayoutParams(GALLERY_IMAGE_SIZE, GALLERY_IMAGE_SIZE));
	                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	                imageView.setBackgroundDrawable(new Drawable() {
						public void draw(Canvas canvas) {
							canvas.drawRGB(255, 255, 255);
						}
						public void setAlpha(int alpha) {}
						public void setColorFilter(ColorFilter cf) {}
						public int getOpacity() {return 0;}
                	});
                }
                else {
                	imageView = (ImageView)convertView;
                }
                
                AvatarData ad = data.get(position);
                // A downloaded bitmap is shown at once; a stub means a request is already running;
                // no key means the first request, so the stub is stored to stop repeat requests
                // and the cell is cleared.
                Bitmap image = avatarHttpRequest.get(ad.imageUrl);
                //if we already fetched this image - just put it on the screen
                if (image != null && image != stubImage) {
                	imageView.setImageBitmap(image);
                }
                else if ( !avatarHttpRequest.containsKey(ad.imageUrl) ) {
                	//this image will not be checked for some time, place the stub image
                	avatarHttpRequest.put(ad.imageUrl, stubImage);
                	//reset the image for the current convert view
                	imageView.setImageBitmap(null);
                	//this is the first time this image is asked
                	HttpDataBundle hdb = new HttpDataBundle();
                	// The URL doubles as the data id so the reply is stored under the same table
                	// key.
                	hdb.addDataId(ad.imageUrl);
                	hdb.addListener(this);
                	hdb.addURL(ad.imageUrl);
                	HttpDataConnector.getInstance().send(hdb, false);
                }
            }
            else{
            	imageView = new ImageView(mContext);
            }
            return imageView;
        }
    
        /**
         * Success replaces the stub with the decoded bitmap; a null stream or failed decode
         * removes the key so the next getView requests it again. Either way the gallery is
         * refreshed.
         */
        public void httpDataReceiver(DataInputStream dis, HttpDataBundle data) {
        	Bitmap image = null;
        	if (dis != null) {
        		image = BitmapFactory.decodeStream(dis);
        	}
        	if (image != null) {
    			avatarHttpRequest.put(data.getDataId(), image);
        	}
        	else {
        		//images that were not retrieved must be reloaded
        		avatarHttpRequest.remove(data.getDataId());
        	}
        	mHandler.sendEmptyMessage(MSG_SET_LIST);
        }
    }
	

	/** this listener is activated when the set profile image button is pressed */
	private View.OnClickListener sendImage = new View.OnClickListener() {
		public void onClick(View v) {
			DataStoredManager db = AppManager.getInstance().getDB();
			// The Facebook path sends only when the API holds a token; without one nothing is
			// sent. Either request's reply arrives as ACCOUNT_INFO.
			if (isFBimage) {
				MyLog.printLog(this, "set the FB image");
				ApplicationAPI api = AppManager.getInstance().getApi();
				String token = api.getFacebookToken();
				if (token != null) {
					api.setPlayerFBAvatar(token);
				}
			}
			else {

				MyLog.printLog(this, "set the Avatar image");
				// The range check also covers a list reloaded to fewer entries after the click.
				if (imageSelectedPosition != NO_SELECTION && imageSelectedPosition >= 0 && imageSelectedPosition < imageAdapter.data.size()) {
					AvatarData avatar = imageAdapter.data.get(imageSelectedPosition);
					AppManager.getInstance().getApi().setPlayerAvatar(avatar.id);
				}
				else {
					showPopUp(null, db.getTranslation("ERROR_SET_IMAGE"), null,db.getTranslation("BUTTON_OK"), null, null, null);
				}
			}
		}
	};

	/** this listener is activated when the skip / back button is pressed */
	private View.OnClickListener skipImage = new View.OnClickListener() {
		public void onClick(View v) {
			moveToNextScreen(false);
		}
	};

	
	private class MyHandler extends Handler
    {
		@Override
		public void handleMessage(Message msg) {
			// All view changes pass through here on the UI thread; MSG_SET_FB_IMAGE also sets
			// isFBimage so the set button sends the Facebook token.
			switch (msg.what){
				case MSG_SET_LIST:
					imageAdapter.notifyDataSetChanged();
                	break;
				case MSG_RELOAD_LIST:
					reloadList();
                	break;
                case MSG_SET_FB_IMAGE:
                	MyLog.printLog(this, "MSG_SET_FB_IMAGE fbImage=" + fbImage);
                	if (fbImage != null) {
                		isFBimage = true;
                		selectedImage.setImageBitmap(fbImage);
			    		setProfileImageBtn.setVisibility(View.VISIBLE);
			    		selectedImage.setVisibility(View.VISIBLE);	
			    	}
                	break;
	            case MSG_SET_PLAYER_IMAGE:
	            	MyLog.printLog(this, "MSG_SET_PLAYER_IMAGE msg.obj=" + msg.obj);
	            	if (msg.obj != null) {
	            		selectedImage.setImageBitmap((Bitmap)msg.obj);
	            		selectedImage.setVisibility(View.VISIBLE);	
	            	}
	            	break;
			}
		}
    }
}
