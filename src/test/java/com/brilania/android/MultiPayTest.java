/*
 * Runs GameActivity under Robolectric and checks MultiPay by what it leaves behind: log lines
 * under the native game's, the pay SDK's and the analytics tags, toasts, dialogs and started
 * activities. Each test first sets the SIM's subscriber ID through the shadowed TelephonyManager,
 * because the expected carrier, prices and payment results all follow from it. The pay SDK reports
 * every payment as failed unless a test swaps in PaidEgamePay.
 */
package com.brilania.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.meldaro.R;

import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MultiPayTest
{
	private ActivityController<GameActivity> controller;
	private GameActivity activity;

	@Before
	public void launchGame()
	{
		// setup() takes the activity through create, start and resume, so MultiPay.init has
		// already run before any test body starts.
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		// The permission lets the subscriber ID that setImsi writes be read back.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	private void setImsi(String imsi)
	{
		shadowOf(activity.getSystemService(TelephonyManager.class)).setSubscriberId(imsi);
	}

	private static String logs(String tag)
	{
		// Joins the messages logged under one tag, in order, with ", ", so a test can compare a
		// whole call sequence against one string; a tag with no entries gives an empty string.
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.joining(", "));
	}

	@Test
	public void launch()
	{
		Intent launcher = activity.getPackageManager().getLaunchIntentForPackage("com.meldaro");
		assertEquals(GameActivity.class.getName(), launcher.getComponent().getClassName());
		assertEquals("Meldaro", activity.getString(R.string.app_name));
		assertEquals("Meldaro", activity.getTitle().toString());
		// onCreate passed this instance to MultiPay.init, and the test expects MultiPay to keep it
		// as its activity.
		assertSame(activity, MultiPay.activity);
	}

	@Test
	public void carrierDetection()
	{
		int[] carriers = {MultiPay.CARRIER_MOBILE, MultiPay.CARRIER_UNICOM, MultiPay.CARRIER_TELCOM};
		// Each row of IDs is expected to map to the carrier at the same index of carriers.
		String[][] imsis = {{"460001234567890", "460021234567890", "460071234567890"},
				{"460011234567890", "460061234567890"}, {"460031234567890", "460051234567890"}};
		for (int i = 0; i < carriers.length; i++)
		{
			for (String imsi : imsis[i])
			{
				setImsi(imsi);
				assertEquals(imsi, carriers[i], MultiPay.getCarrier());
			}
		}
		// None of the recognised IDs may raise a toast.
		assertNull(ShadowToast.getLatestToast());
		for (String imsi : new String[] {"310260000000000", null})
		{
			// Resetting first means the toast assertion sees only the one raised by this ID; null
			// stands for a phone with no SIM.
			ShadowToast.reset();
			setImsi(imsi);
			assertEquals(MultiPay.CARRIER_UNKNOWN, MultiPay.getCarrier());
			assertEquals("没有检测到SIM卡", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void price()
	{
		setImsi("460031234567890");
		// getCarrier runs first, since the prices asserted are the ones expected once this ID's
		// carrier has been detected.
		MultiPay.getCarrier();
		assertEquals(28, MultiPay.getPrice(5));
		assertEquals(1, MultiPay.getPrice(19));
	}

	@Test
	public void purchaseThroughUnpaidSdk()
	{
		setImsi("460001234567890");
		MultiPay.pay(3, "unpaid");
		// A failed payment is expected to mute the game's music, turn it back on, and only then
		// report state 2 and status 2 with the request ID unchanged.
		assertEquals("music off, music on, payment 2 2 unpaid", logs(NativeGameActivity.TAG));
		// The pay SDK logs its params map, so the alias expected for item 3 appears there as
		// key=value.
		assertTrue(logs("EgamePay").contains("toolsAlias=5130704"));
	}

	@Test
	@Config(shadows = MultiPayTest.PaidEgamePay.class, instrumentedPackages = "cn.egame.terminal.paysdk")
	public void paidPurchase()
	{
		setImsi("460011234567890");
		MultiPay.pay(0, "paid");
		// Success differs from failure only in the status, 0 here instead of 2.
		assertEquals("music off, music on, payment 2 0 paid", logs(NativeGameActivity.TAG));
	}

	@Test
	public void purchaseRules()
	{
		setImsi("310260000000000");
		MultiPay.pay(0, "unknown");
		// With no carrier detected, the payment is expected to be reported as failed at once,
		// without the music toggle.
		assertEquals("payment 2 2 unknown", logs(NativeGameActivity.TAG));
		setImsi("460001234567890");
		MultiPay.pay(20, "above");
		MultiPay.pay(-1, "below");
		// The log is unchanged, so indices 20 and -1 are expected to be dropped without a result,
		// while 19 still has a price in the price test.
		assertEquals("payment 2 2 unknown", logs(NativeGameActivity.TAG));
	}

	@Test
	public void exit()
	{
		MultiPay.exitGame();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs whatever the button click posted before the finishing state
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		MultiPay.exitGame();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void moreGames()
	{
		MultiPay.moreGames();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://wapgame.189.cn", intent.getDataString());
	}

	@Test
	public void sessionLifecycle()
	{
		// Clearing drops the onResume that setup() already logged, leaving only the two lifecycle
		// passes below: one through the activity, one by direct calls.
		ShadowLog.clear();
		controller.pause().resume();
		MultiPay.onPause(activity);
		MultiPay.onResume(activity);
		assertEquals("onPause, onResume, onPause, onResume", logs("EgameAgent"));
	}

	/** The pay SDK as it answers a payment that was taken. */
	@Implements(EgamePay.class)
	public static class PaidEgamePay
	{
		@Implementation
		protected static void pay(Activity activity, Map<String, String> params, EgamePayListener listener)
		{
			// Reports success with the same params, so the payment's request ID reaches
			// onPaymentResult just as it does on failure.
			listener.paySuccess(params);
		}
	}
}
