package com.telletia.infra.ui.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.telletia.infra.ui.geom.Rectangle;

/**
 * A component holding other components. Children keep absolute coordinates and move along with
 * the container. They are drawn in array order (index 0 at the bottom), are processed only while
 * the container can animate, and are asked for touches from the topmost down.
 */
public class UIContainer extends UIComponent implements View.OnTouchListener {
	protected UIComponent[] children;

	public UIContainer(final ICanvas canvasSettings) {
		super(canvasSettings);
		children = new UIComponent[0];
	}

	/**
	 * Replaces the children; their positions and sizes are left as they are.
	 */
	public void setChildren(final UIComponent[] children) {
		this.children = children;
		for (int i = 0; i < children.length; i++) {
			children[i].parent = this;
		}
	}

	/**
	 * The container sets no clip of its own and does not filter children: each child checks its own
	 * visibility and clip, and every child is drawn on every frame.
	 */
	public void onDraw(final Canvas g, final Rectangle intersectRect, final Rectangle returnRect, final Paint paint) {
		if (!isVisible) return;
		for (int i = 0; i < children.length; i++) {
			children[i].onDraw(g, intersectRect, returnRect, paint);
		}
		super.onDraw(g, intersectRect, returnRect, paint);
	}

	@Override
	public void onProcess(final long now) {
		if (canAnimate()) {
			for (int i = 0; i < children.length; i++) {
				children[i].onProcess(now);
			}
		}
		// the container's own animated move, stepped through move() so the children follow
		super.onProcess(now);
	}

	public void move(final int i_xMove, final int i_yMove) {
		super.move(i_xMove, i_yMove);
		moveChildren(i_xMove, i_yMove);
	}

	/**
	 * The delta is measured after the move, so SCREEN_CENTER and SCREEN_END are resolved first.
	 */
	public void moveToPoint(final int i_xPoint, final int i_yPoint) {
		final int x = rect.left;
		final int y = rect.top;
		super.moveToPoint(i_xPoint, i_yPoint);
		moveChildren(rect.left - x, rect.top - y);
	}

	protected void moveChildren(final int i_xMove, final int i_yMove) {
		if (i_xMove == 0 && i_yMove == 0) return;
		for (int i = 0; i < children.length; i++) {
			children[i].move(i_xMove, i_yMove);
		}
	}

	/**
	 * Children that take touches do their own hit test; the first, from the top, that handles the
	 * event ends the search.
	 */
	public boolean onTouch(final View v, final MotionEvent event) {
		for (int i = children.length - 1; i >= 0; i--) {
			if (children[i] instanceof View.OnTouchListener
					&& ((View.OnTouchListener) children[i]).onTouch(v, event)) {
				return true;
			}
		}
		return false;
	}

	public void onDispose() {
		super.onDispose();
		for (int i = 0; i < children.length; i++) {
			children[i].onDispose();
		}
	}
}
