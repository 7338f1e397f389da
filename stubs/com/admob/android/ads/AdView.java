// Stand-in for the AdMob SDK's AdView. No ad network is reached: once the view is attached to a
// window it shows a plain grey "Ad" placeholder and tells the listener (onReceiveAd) on the UI
// thread; with a request interval set, the placeholder is "refreshed" every interval seconds
// (onReceiveRefreshedAd) while the view stays attached. XML attributes are ignored.
package com.admob.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdView extends RelativeLayout
{
	private AdListener mListener;
	private int mRequestInterval;
	private TextView mPlaceholder;
	private boolean mHasAd;

	private final Runnable mRequest = new Runnable() {
		public void run()
		{
			boolean refreshed = mHasAd;
			mPlaceholder.setVisibility(VISIBLE);
			mHasAd = true;
			if (mListener != null)
			{
				if (refreshed)
					mListener.onReceiveRefreshedAd(AdView.this);
				else
					mListener.onReceiveAd(AdView.this);
			}
			if (mRequestInterval > 0)
				postDelayed(this, mRequestInterval * 1000L);
		}
	};

	public AdView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public AdView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mPlaceholder = new TextView(context);
		mPlaceholder.setText("Ad");
		mPlaceholder.setTextColor(Color.WHITE);
		mPlaceholder.setBackgroundColor(Color.GRAY);
		mPlaceholder.setGravity(Gravity.CENTER);
		mPlaceholder.setVisibility(INVISIBLE);
		addView(mPlaceholder, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (50 * context.getResources().getDisplayMetrics().density)));
	}

	/** Seconds between refreshes; 0 = no refresh. */
	public void setRequestInterval(int seconds)
	{
		mRequestInterval = seconds;
	}

	public void setAdListener(AdListener listener)
	{
		mListener = listener;
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		post(mRequest);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		removeCallbacks(mRequest);
		super.onDetachedFromWindow();
	}
}
