package com.telletia.infra.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * Generic handle to recognize if a resource is already loaded, 
 * so that we can avoid double loadings
 * 
 */
public class ResourceManager {

	/**
	 * Type tag passed to getSetCachedResource; only this value is handled there, and any other tag
	 * caches nothing.
	 */
	private static final int CACH_RES_TYPE_IMAGE = 0;
	private static final int CACH_RES_TYPE_FONT = 1;

	/**
	 * Eagerly created single shared instance, so every caller sees one cache.
	 */
	public static ResourceManager instance = new ResourceManager();

	private CachedContent cach;

	private ResourceManager(){
		cach = new CachedContent(2);
	}

	/**
	 * check if a resource is loaded
	 * 
	 * @param resKey
	 * @return - true if resource with given resKey exist, false otherwise
	 */
	public boolean isResExist(String resKey) {
		Object res;
		boolean isExist = true;

		// A key that is present but holds a recycled Bitmap is evicted here and reported as
		// missing, so callers reload it instead of drawing a dead bitmap.
		if(!cach.isExist(resKey)) {
			isExist = false;
		}
		else {
			res = cach.getContent(resKey, 0);
			if(res instanceof Bitmap) {
				Bitmap img = (Bitmap)res;
				if(img.isRecycled()) {
					removeCachedResource(resKey, true);
					isExist = false;
				}
			}
    	}
		
    	return isExist;
	}
	
	/**
	 * Remove resource from cache.
	 * 
	 * @param resKey
	 * @param doGC - if true run GC
	 * @return if resource existed
	 */
	public boolean removeCachedResource(String resKey, boolean doGC){
		return cach.removeContentByKey(resKey, doGC);
	}
	
	/**
	 * - get or set a cached resource.
	 * 
	 * @param res
	 * @param resId - resource id
	 * @return Bitmap
	 * @throws Exception - If resource could not be loaded
	 */
	public Bitmap getSetCachedResImage(Resources res, int resId) throws Exception {
    	// The cache key is the decimal form of the resource id, with a hold count of 0.
    	Bitmap bitmap = (Bitmap)getSetCachedResource(Integer.toString(resId), null, CACH_RES_TYPE_IMAGE, 0);
    	
    	if(bitmap == null) {
            bitmap = BitmapFactory.decodeResource(res, resId);
            if(bitmap == null){
            	// Failed decodes are never cached; callers get an exception instead of a null
            	// Bitmap.
            	throw new Exception("Could not load the image");
            }
            getSetCachedResource(Integer.toString(resId), bitmap, CACH_RES_TYPE_IMAGE, 0);
    	}
    	
    	return bitmap;
    }
	
	/**
	 * 
	 * @param resKey
	 * @param res - optional, may be null
	 * @return - cached resource
	 */
	public Bitmap getSetCachedImage(String resKey, Object res) { 
		// Unlike the resource-id path, images cached through here use a hold count of 1.
		return (Bitmap)getSetCachedResource(resKey, res, CACH_RES_TYPE_IMAGE, 1);
	}
	
	/**
	 * - get or set a cached resource.
	 * 
	 * @param resKey 
	 * @param res - optional
	 * @param cachResType
	 * @param holdCount - hold count for the cache
	 * @return - cached resource
	 */
	private Object getSetCachedResource(String resKey, Object res, int cachResType, int holdCount) { 
		Object result = null;

		boolean doGetResource = (cach != null);
		
		if(doGetResource) {
			// Read from the cache only when no new value is given and the key is live; a null res
			// with a missing key returns null.
			doGetResource = !((res != null) || !isResExist(resKey));
			if(doGetResource) {
				result = cach.getContent(resKey, holdCount);
			}
			else if(res != null) {
	       		switch (cachResType) {
				case(CACH_RES_TYPE_IMAGE): {
		    		Bitmap bitmap = (Bitmap)res;
		    		if(bitmap != null) {
		           		// Size estimate at 4 bytes per pixel, e.g. 100 x 50 gives 5000 << 2 =
		           		// 20000.
		           		cach.insert(resKey, bitmap, holdCount, (bitmap.getHeight() * bitmap.getWidth()) << 2);
		            }
		    		result = bitmap;
		    		break;
	        	}
				default: {
					break;
	        	}
	         }
			}
		}

		return result;
	}

	/**
	 * - Set image from input stream to cach
	 * 
	 * @param imageStream
	 * @param resKey
	 * @return - image or null on error
	 * @throws IOException
	 */
	public Bitmap setInputStreamImage(InputStream imageStream, String resKey) throws IOException{
		Bitmap bitmap = null;
		if(imageStream != null){
			// The stream is left open; the caller owns and closes it.
			bitmap =  BitmapFactory.decodeStream(imageStream);
			if(bitmap != null){
				cach.insert(resKey, bitmap, 0, (bitmap.getHeight() * bitmap.getWidth()) << 2);
			}
		}
		return bitmap;
	}
	
	/**
	 * Gets Image from DB or set Image to DB.
	 * Image is loaded as file therefore the activity.
	 * 
	 * @param activity
	 * @param dataStoredGenManager
	 * @param imageBytes
	 * @param key
	 * @param isSet
	 * @return - the image of null on failure
	 */
	public Bitmap getSetImageDB(Context activity, DataStoredGenManager dataStoredGenManager, byte[] imageBytes, String key, boolean isSet) {
		Bitmap img = null;
		
		if(key != null) {
			// Runs before the cache lookup because a write also evicts the old cached bitmap, so
			// new bytes are not shadowed by a stale entry.
			boolean isInDB = setImageDB(activity, dataStoredGenManager, imageBytes, key, isSet);
			
			img = getSetCachedImage(key, null);
			if(img == null) {
				// Given bytes take priority over the stored file, even when they were not written
				// because isSet was false and the key existed.
				if(imageBytes != null) {
					img = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
				}
				else {
					if(isInDB && (activity != null)) {
						String fileUrl = dataStoredGenManager.getStringValue(key);
						FileInputStream istream = null;
						try {
							istream = activity.openFileInput(fileUrl);
						} catch (FileNotFoundException e) {
							MyLog.printException(this, e, "problem at openFileInput");
						}

						if(istream != null) {
							try { 
								img = BitmapFactory.decodeStream(istream);
								istream.close();
							} catch (IOException e1) {
								MyLog.printException(this, e1, "problem at read");
							}
						}
					}
				}
				if(img != null) {
					cach.insert(key, img, 0, (img.getHeight() * img.getWidth()) << 2);
				}
			}
		}

		return img;
	}

	/**
	 * 
	 * @param activity
	 * @param dataStoredGenManager
	 * @param imageBytes
	 * @param key
	 * @param force
	 * @return - if image is in DB otherwise false
	 *
	 */
	public boolean setImageDB(Context activity, DataStoredGenManager dataStoredGenManager, byte[] imageBytes, String key, boolean force) {
		boolean isInDB = false;
		
		if(key != null) {
			isInDB = dataStoredGenManager.containsKey(key);
			// Bytes are written only when forced or when the key is not stored yet.
			if((imageBytes != null) && (force || !isInDB)) {
				FileOutputStream ostream = null;
				// openFileOutput accepts only plain file names, so path separators in the key are
				// replaced.
				String fileUrl = key.replaceAll("/", "_");
				
				try {
					ostream = activity.openFileOutput(fileUrl, Context.MODE_PRIVATE);
				} catch (Exception e) {
					MyLog.printException(this, e, "problem at openFileOutput");
				}

				if(ostream != null) {
					try {
						ostream.write(imageBytes);
						ostream.flush();
						ostream.close();
						// On any failure before this line, the return value stays the earlier
						// containsKey result.
						isInDB = dataStoredGenManager.update(key, fileUrl);
						cach.removeContentByKey(key, true);
					} catch (IOException e1) {
						MyLog.printException(this, e1, "problem at write");
						try {
							ostream.close();
						} catch (IOException e2) {
							// the write's failure is logged above
						}
					}
				}
			}
		}
		return isInDB;
	}
	
	public void resetCacheAccessed(){
		cach.resetCachedContentNumOfAccessed();
	}
}
