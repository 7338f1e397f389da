package com.telletia.infra.ui.components;

/**
 * This interface represents the data relation of the canvas
 * back-end (the UI manager) to the front-end - the device canvas on which
 * game data is actually displayed. <br>
 * Normally the x/y offset from the canvas is 0/0, and the canvas
 * height/width is equal to the full canvas. Otherwise these values should
 * symbolize the area that is defined to display game data on. for example, on
 * a device that has screen area of 128x128 pixels, we might want to
 * reserve 13 pixels on top to redraw the soft key bar - we achieve this by
 * setting the canvas y offset to 13, and the canvas height to 115.
 */
public interface ICanvas{

	/**
	 * Retrieves the canvas height <br>
	 * - the front end usable canvas height.
	 */
	int getCanvasHeight();
	
	/**
	 * Retrieves the canvas width <br>
	 * - the front end usable canvas width.
	 */
	int getCanvasWidth();
	
	/**
	 * Retrieves the canvas x offset<br>
	 * - the front end usable canvas left position.
	 */
	int getCanvasXoffset();
	
	/**
	 * Retrieves the canvas y offset <br>
	 * - the front end usable canvas top position.
	 */
	int getCanvasYoffset();
	
	/**
	 * Retrieves the full canvas height <br>
	 * - the actual device canvas height.
	 */
	int getFullCanvasHeight();
	
	/**
	 * Retrieves the full canvas width <br>
	 * - the actual device canvas width.
	 */
	int getFullCanvasWidth();
}
