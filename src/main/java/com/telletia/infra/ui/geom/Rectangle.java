package com.telletia.infra.ui.geom;

/**
 * Integer rectangle held as left/top corner plus width/height (not right/bottom).
 */
public class Rectangle {
	public int left;
	public int top;
	public int width;
	public int height;

	public Rectangle() {
		this(0, 0, 0, 0);
	}

	public Rectangle(final int left, final int top, final int width, final int height) {
		setRectangle(left, top, width, height);
	}

	public void setRectangle(final int left, final int top, final int width, final int height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}

	public int getRight() {
		return left + width;
	}

	public int getBottom() {
		return top + height;
	}

	/**
	 * Half-open: the right and bottom edges belong to the next rectangle, so abutting rectangles
	 * never both contain a point.
	 */
	public boolean contains(final int x, final int y) {
		return x >= left && x < getRight() && y >= top && y < getBottom();
	}

	/**
	 * Writes the overlap of this and other into out and returns out. Disjoint rectangles give a
	 * width or height of 0.
	 */
	public Rectangle intersectRect(final Rectangle other, final Rectangle out) {
		final int l = Math.max(left, other.left);
		final int t = Math.max(top, other.top);
		final int r = Math.min(getRight(), other.getRight());
		final int b = Math.min(getBottom(), other.getBottom());
		out.setRectangle(l, t, Math.max(0, r - l), Math.max(0, b - t));
		return out;
	}
}
