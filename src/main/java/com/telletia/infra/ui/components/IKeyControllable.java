package com.telletia.infra.ui.components;

/**
 * This UI component can be controlled by the keypad<br>
 * (have the ability to respond to keypad pressed keys).
 */
public interface IKeyControllable {
	/**
	 * Called when a key is pressed.
	 * 
	 * @param key	The pressed key (based on the KeyEvent object container.
	 * 
	 * @return true if the key was handled, false otherwise.
	 */
    public boolean keyPressed(final int key);
}
