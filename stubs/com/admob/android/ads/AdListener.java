// Stand-in for the AdMob SDK's AdListener (told when an ad arrives or fails).
package com.admob.android.ads;

public interface AdListener
{
	public void onReceiveAd(AdView adView);

	public void onFailedToReceiveAd(AdView adView);

	public void onReceiveRefreshedAd(AdView adView);

	public void onFailedToReceiveRefreshedAd(AdView adView);
}
