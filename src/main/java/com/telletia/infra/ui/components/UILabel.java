package com.telletia.infra.ui.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.telletia.infra.ui.geom.Rectangle;

/**
 * One line of text drawn with the label's own paint over an optional background of a left cap, a
 * stretched centre and a right cap. The text is placed by the anchor inside the padded box; a null
 * text draws no text.
 */
public class UILabel extends UIComponent {
	private String text;
	private final Paint textPaint;
	private Bitmap bgLeft;
	private Bitmap bgCenter;
	private Bitmap bgRight;
	private int paddingLeft;
	private int paddingTop;
	private int paddingRight;
	private int paddingBottom;
	private final Rect centerDst = new Rect();

	public UILabel(final ICanvas canvasSettings, final String text, final Paint paint) {
		super(canvasSettings);
		this.textPaint = paint;
		setText(text);
	}

	public UILabel(final ICanvas canvasSettings, final String text, final Paint paint, final int width, final int height, final int anchor) {
		super(canvasSettings);
		this.textPaint = paint;
		setSize(width, height);
		setAnchor(anchor);
		setText(text);
	}

	/**
	 * When auto-expanding, the width becomes the text width plus the side paddings, at least
	 * minWidth and at most maxWidth (if set). The edge named by the anchor stays in place; with
	 * HCENTER the centre stays.
	 */
	public void setText(final String text) {
		this.text = text;
		if (autoExpanding) {
			int newWidth = (text != null ? (int) Math.ceil(textPaint.measureText(text)) : 0) + paddingLeft + paddingRight;
			newWidth = Math.max(minWidth, newWidth);
			if (maxWidth > 0) newWidth = Math.min(maxWidth, newWidth);
			if ((anchor & HCENTER) != 0) {
				rect.left = rect.left + rect.width / 2 - newWidth / 2;
			} else if ((anchor & RIGHT) != 0) {
				rect.left = rect.getRight() - newWidth;
			}
			rect.width = newWidth;
		}
		setRepaint();
	}

	public void setBgImages(final Bitmap left, final Bitmap center, final Bitmap right) {
		bgLeft = left;
		bgCenter = center;
		bgRight = right;
		setRepaint();
	}

	/**
	 * The same padding on both sides: paddingWidth left and right, paddingHeight top and bottom.
	 */
	public void setPadding(final int paddingWidth, final int paddingHeight) {
		super.setPadding(paddingWidth, paddingHeight);
		setPadding(paddingWidth, paddingHeight, paddingWidth, paddingHeight);
	}

	/**
	 * In Android's order; negative values widen the text box beyond the label.
	 */
	public void setPadding(final int left, final int top, final int right, final int bottom) {
		paddingLeft = left;
		paddingTop = top;
		paddingRight = right;
		paddingBottom = bottom;
	}

	public void onDraw(final Canvas g, final Rectangle intersectRect, final Rectangle returnRect, final Paint paint) {
		if (!isVisible) return;
		setComponentClip(g, intersectRect, returnRect);

		int centerLeft = rect.left;
		int centerRight = rect.getRight();
		if (bgLeft != null) {
			g.drawBitmap(bgLeft, rect.left, rect.top, paint);
			centerLeft += bgLeft.getWidth();
		}
		if (bgRight != null) {
			g.drawBitmap(bgRight, rect.getRight() - bgRight.getWidth(), rect.top, paint);
			centerRight -= bgRight.getWidth();
		}
		if (bgCenter != null && centerRight > centerLeft) {
			centerDst.set(centerLeft, rect.top, centerRight, rect.getBottom());
			g.drawBitmap(bgCenter, null, centerDst, paint);
		}

		if (text != null && text.length() > 0) {
			final int boxLeft = rect.left + paddingLeft;
			final int boxTop = rect.top + paddingTop;
			final int boxWidth = rect.width - paddingLeft - paddingRight;
			final int boxHeight = rect.height - paddingTop - paddingBottom;
			final Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
			final int textWidth = (int) textPaint.measureText(text);
			final int textHeight = fm.descent - fm.ascent;

			int x = boxLeft;
			if ((anchor & HCENTER) != 0) {
				x = boxLeft + (boxWidth - textWidth) / 2;
			} else if ((anchor & RIGHT) != 0) {
				x = boxLeft + boxWidth - textWidth;
			}
			int y = boxTop;
			if ((anchor & VCENTER) != 0) {
				y = boxTop + (boxHeight - textHeight) / 2;
			} else if ((anchor & BOTTOM) != 0) {
				y = boxTop + boxHeight - textHeight;
			}
			g.drawText(text, x, y - fm.ascent, textPaint);
		}
		super.onDraw(g, intersectRect, returnRect, paint);
	}
}
