package com.telletia.infra.ui.components;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.telletia.infra.ui.geom.Rectangle;
import com.telletia.infra.utils.MyLog;
import com.telletia.infra.utils.ResourceManager;

/**
 * A horizontal strip of equal frames in one bitmap, of which the current frame is drawn.
 * The component has the size of one frame.
 */
public class UIMultiFrameImage extends UIComponent {
	private Bitmap strip;
	private int currentFrame;
	private final Rect src = new Rect();
	private final Rect dst = new Rect();

	public UIMultiFrameImage(final ICanvas canvasSettings, final Resources res, final int resId, final int numOfFrames,
			final boolean isVertical, final boolean isAnimated) {
		super(canvasSettings);
		try {
			strip = ResourceManager.instance.getSetCachedResImage(res, resId);
			setSize(strip.getWidth() / numOfFrames, strip.getHeight());
		} catch (Exception e) {
			MyLog.printException(this, e, "problem at load frame strip");
		}
	}

	public void setCurrentFrame(final int frame) {
		currentFrame = frame;
		setRepaint();
	}

	public void onDraw(final Canvas g, final Rectangle intersectRect, final Rectangle returnRect, final Paint paint) {
		if (!isVisible || strip == null) return;
		// Sets its own clip: the component drawn before may have left a clip elsewhere.
		setComponentClip(g, intersectRect, returnRect);
		final int srcX = currentFrame * rect.width;
		src.set(srcX, 0, srcX + rect.width, rect.height);
		dst.set(rect.left, rect.top, rect.getRight(), rect.getBottom());
		g.drawBitmap(strip, src, dst, paint);
		super.onDraw(g, intersectRect, returnRect, paint);
	}
}
