package com.telletia.infra.logic;

/**
 * Runs runAction() either on the caller's thread or on a new thread, depending on the flag given
 * at construction.
 */
public abstract class Action implements Runnable {
	protected static final int NO_TYPE = Integer.MIN_VALUE;
	
	protected int type;
	
	public enum ActionEvent {
		NO_EVENT, KEY_PRESSED, ON_TOUCH, ON_ENTER, ON_CREATE, ON_FOCUSED, ON_PROCESS, ON_MOVE_FINISHED
	}

	private ActionEvent event = ActionEvent.NO_EVENT;
	
	protected boolean isThread;

	public Action(boolean i_isThread) {
		isThread = i_isThread;
	}
	
	/**
	 * If isThread is true run runAction() in sperate Thread
	 * @return true when started in a thread, otherwise the result of runAction()
	 */
	public final boolean activate() {
		boolean succeed = false;
		if (isThread) {
			// The thread's runAction() result is discarded, so a threaded activate() reports true
			// as soon as the thread starts.
			new Thread(this).start();
			succeed = true;
		} else {
			succeed = runAction();
		}
		return succeed;
	}
	
	@Override
	public void run() {
		runAction();
	}
	
	protected abstract boolean runAction();
	
	public ActionEvent getEvent() {
		return event;
	}
	
	
}
