package com.telletia.infra.ui.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.telletia.infra.ui.geom.Rectangle;

/**
 * A bitmap drawn at the component's top-left corner; the component takes the bitmap's size.
 */
public class UIImage extends UIComponent {
	protected Bitmap image;

	public UIImage(final ICanvas canvasSettings) {
		super(canvasSettings);
	}

	/**
	 * The size follows the new bitmap at once; null clears the image and keeps the size.
	 */
	public void setImage(final Bitmap image) {
		this.image = image;
		if (image != null) {
			setSize(image.getWidth(), image.getHeight());
		}
		setRepaint();
	}

	public void onDraw(final Canvas g, final Rectangle intersectRect, final Rectangle returnRect, final Paint paint) {
		if (!isVisible || image == null) return;
		setComponentClip(g, intersectRect, returnRect);
		g.drawBitmap(image, rect.left, rect.top, paint);
		super.onDraw(g, intersectRect, returnRect, paint);
	}
}
