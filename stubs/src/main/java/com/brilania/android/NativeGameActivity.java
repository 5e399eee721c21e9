package com.brilania.android;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the native game's side of GameActivity: in the shipped game these members are
 * native and reach the game's engine, which is not rebuilt. This keeps what it was last given and
 * logs it.
 */
public class NativeGameActivity extends Activity
{
	static final String TAG = "NativeGame";
	boolean musicOn = true;
	static int paymentState;
	static int paymentStatus;
	static String paymentRequestId;

	public void nativeMusicStopStart(boolean on)
	{
		musicOn = on;
		Log.i(TAG, "music " + (on ? "on" : "off"));
	}

	public static void onPaymentResult(int state, int status, String requestId)
	{
		paymentState = state;
		paymentStatus = status;
		paymentRequestId = requestId;
		Log.i(TAG, "payment " + state + " " + status + " " + requestId);
	}
}
