/*
 * Robolectric JUnit tests of framework classes, each building its objects directly and checking
 * one behaviour. They cover a Process ending itself from its own run, and an EventDispatcher that
 * keeps dispatching when a listener removes itself. They also cover a UIButton whose state follows
 * its toggle, and FBConnect answering a second request after the first.
 */
package com.telletia.blackjack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.telletia.infra.events.EventDispatcher;
import com.telletia.infra.events.IEventListener;
import com.telletia.infra.events.ListenerEvent;
import com.telletia.infra.facebook.FBConnect;
import com.telletia.infra.logic.Process;
import com.telletia.infra.ui.components.UIButton;
import com.telletia.infra.ui.components.UIComponent;
import com.telletia.infra.ui.components.UIImage;

/** Framework parts that no screen reaches: processes, event dispatch, toggle buttons and Facebook requests. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {
	/**
	 * Serves only as the event key for the dispatcher test.
	 */
	private enum Event { DONE }

	@Test
	public void processKillsItselfFromItsOwnRun() throws Exception {
		// run calls killProcess on its own process, so the test checks that a process can end
		// itself from its own thread.
		Process p = new Process("SelfKill") {
			public void run() {
				killProcess(true);
			}
		};
		p.start();
		// Waits at most 5 s, so a thread that never ends fails the assertion instead of hanging
		// the test run.
		p.join(5000);
		assertFalse(p.isAlive());
	}

	@Test
	public void listenerThatRemovesItselfLetsTheNextOneHear() {
		EventDispatcher dispatcher = new EventDispatcher();
		List<String> heard = new ArrayList<String>();
		// This listener removes itself while callListeners is dispatching. The expected "[once,
		// always, always]" means the first call reaches both listeners in the order they were
		// added, and the second call reaches only the remaining one.
		dispatcher.addEventListener(Event.DONE, new IEventListener() {
			public void onCall(ListenerEvent event) {
				heard.add("once");
				dispatcher.removeEventListener(Event.DONE, this);
			}
		});
		dispatcher.addEventListener(Event.DONE, event -> heard.add("always"));
		dispatcher.callListeners(Event.DONE, null);
		dispatcher.callListeners(Event.DONE, null);
		assertEquals("[once, always, always]", heard.toString());
	}

	@Test
	public void untoggledButtonShowsItsPlainState() {
		// Both the plain and the switched normal state get an image, so each toggle has a state to
		// show.
		UIButton button = new UIButton(null, true, null);
		Hashtable<Integer, UIComponent> states = new Hashtable<Integer, UIComponent>();
		states.put(UIButton.BUTTON_STATE_NORMAL, new UIImage(null));
		states.put(UIButton.BUTTON_STATE_NORMAL_SWITCHED, new UIImage(null));
		button.setButtonStates(states);
		button.setToggled(true);
		assertEquals(UIButton.BUTTON_STATE_NORMAL_SWITCHED, button.getState());
		button.setToggled(false);
		assertEquals(UIButton.BUTTON_STATE_NORMAL, button.getState());
	}

	@Test
	public void facebookRequestsGoOnAfterTheFirst() throws Exception {
		FBConnect fb = new FBConnect(new Facebook("1"));
		Semaphore answers = new Semaphore(0);
		// The dynamic proxy answers every RequestListener method by releasing one permit, so any
		// callback, success or error, counts as an answer.
		AsyncFacebookRunner.RequestListener listener = (AsyncFacebookRunner.RequestListener) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { AsyncFacebookRunner.RequestListener.class }, (proxy, method, args) -> {
					answers.release();
					return null;
				});
		fb.request("me", listener);
		// Waits up to 5 s for the first answer; the second request must then yield its own permit
		// too.
		assertTrue(answers.tryAcquire(5, TimeUnit.SECONDS));
		fb.request("me", listener);
		assertTrue(answers.tryAcquire(5, TimeUnit.SECONDS));
	}
}
