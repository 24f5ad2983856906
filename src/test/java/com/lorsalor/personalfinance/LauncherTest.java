/*
 * Robolectric tests of the two launcher screens, Main and PersonalFinanceNoHW, with HandWallet
 * absent, installed at version 20, and installed at 26. They check the explanation texts and that
 * the left button opens the store page. They also check which screens finish and which open
 * HandWallet.
 */
package com.lorsalor.personalfinance;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest
{
	private static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void assertStorePage(Activity a)
	{
		// Takes the next started intent off the shadow's queue, so each started activity is
		// checked once.
		Intent store = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=lorsalor.handwallet", store.getDataString());
	}

	@Test
	public void mainWithoutHandWalletExplainsInstallsOrExits()
	{
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertTrue(text(main, R.id.explanations_textview).contains("you should first install HandWallet"));
		main.findViewById(R.id.btnL).performClick();
		assertStorePage(main);
		assertTrue(main.isFinishing());

		// Main finished above, so the exit button is tried on a new instance.
		main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.btnR).performClick();
		assertTrue(main.isFinishing());
		// Exit starts nothing: the queue of started intents is empty.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void mainWithHandWallet26OpensItAndFinishes()
	{
		AppTestSupport.installHandWallet(26);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals("lorsalor.handwallet", started.getComponent().getPackageName());
		// The launch intent carries an HWIntent extra that must equal 2.
		assertEquals(2, started.getIntExtra("HWIntent", 0));
		assertTrue(main.isFinishing());
	}

	@Test
	public void noHwExplainsInstallOrUpgradeAndClosesOnceUpgraded()
	{
		PersonalFinanceNoHW noHw = Robolectric.buildActivity(PersonalFinanceNoHW.class).setup().get();
		assertEquals("In order to use this app, you should first install HandWallet.", text(noHw, R.id.explanations_textview));
		noHw.findViewById(R.id.btnL).performClick();
		assertStorePage(noHw);
		// Unlike Main, this screen stays open after opening the store.
		assertFalse(noHw.isFinishing());

		AppTestSupport.installHandWallet(20);
		ActivityController<PersonalFinanceNoHW> c = Robolectric.buildActivity(PersonalFinanceNoHW.class).setup();
		assertTrue(text(c.get(), R.id.explanations_textview).contains("upgrade HandWallet"));
		assertFalse(c.get().isFinishing());
		AppTestSupport.installHandWallet(26);
		// Pausing and resuming makes the screen check the installed version again; at 26 it then
		// closes.
		c.pause().resume();
		assertTrue(c.get().isFinishing());
	}
}
