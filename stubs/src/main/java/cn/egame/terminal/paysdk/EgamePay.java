package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the egame pay SDK, a carrier billing service that is not rebuilt. No payment is
 * ever taken: every payment fails.
 */
public class EgamePay
{
	static final String TAG = "EgamePay";
	/** The error code of a payment that the stand-in could not take. */
	private static final int PAY_UNAVAILABLE = -1;

	public static void init(Activity activity)
	{
		Log.i(TAG, "init " + activity);
	}

	public static void pay(Activity activity, Map<String, String> params, EgamePayListener listener)
	{
		Log.i(TAG, "unpaid " + params);
		listener.payFailed(params, PAY_UNAVAILABLE);
	}
}
