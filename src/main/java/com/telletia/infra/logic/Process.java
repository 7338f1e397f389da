package com.telletia.infra.logic;

import com.telletia.infra.utils.MyLog;

/**
 * A thread that blocks in waitFor() until other threads set flags with wakeUp(), and that can be
 * shut down with killProcess().
 */
public abstract class Process extends Thread {
	// definition of flags for Process waitFor
	private static final int FLAG_ALL = 0x7FFFFFFF;

	/**
	 * flags indicating events or actions held in the process
	 */
	private int processFlags;

	/**
	 * holds objects necessary for synchronizing the process
	 */
	private Object syncObj;

	/**
	 * Constructor
	 * 
	 * @param threadName
	 */
	public Process(String threadName) {
		super(threadName);
		syncObj = new Object();
	}

	/**
	 * called by a process to to wait for a singal from another thread
	 * 
	 * @param desiredFlags
	 *            a single or several flags for witch to wait for and upon
	 *            received the method would return
	 * @return whether or not this thread is running after receiving the signal
	 */
	public boolean waitFor(int desiredFlags) {
		synchronized (syncObj) {
			// Loops until at least one desired flag is set. An interrupt is only printed and the
			// wait goes on.
			while ((processFlags & desiredFlags) == 0) {
				try {
					syncObj.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Clears only the flags this call waited for; other pending flags stay set for later
			// waits.
			processFlags &= (~desiredFlags);

			// Returns false once executeKill() has run, so the caller can leave its loop.
			return !isKillProcess;
		}
	}

	/**
	 * sets the flags of the events to wake up and notify all on those flags
	 * 
	 * @param desiredFlags
	 *            a single or several flags to set
	 */
	public void wakeUp(int desiredFlags) {
		synchronized (syncObj) {
			processFlags |= desiredFlags;

			syncObj.notifyAll();
		}
	}

	protected boolean isKillProcess = false;

	/**
	 * closes the process properly
	 */
	public void killProcess(boolean sync) {
		// On the process's own thread without sync, the kill runs on a helper thread, since join()
		// on itself would not return.
		if (sync || Thread.currentThread() != this) {
			executeKill();
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					executeKill();
				}
			}).start();
		}
	}

	protected void executeKill() {
		isKillProcess = true;
		// FLAG_ALL sets all 31 low bits, so any waitFor() using those bits wakes and returns
		// false.
		wakeUp(FLAG_ALL);
		try {
			if (Thread.currentThread() != this)
				join();
		} catch (InterruptedException e) {
			MyLog.printException(this, e, "closeConnection while runner.join()");
		}
	}

	abstract public void run();

}
