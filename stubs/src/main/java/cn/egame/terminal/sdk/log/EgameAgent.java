package cn.egame.terminal.sdk.log;

import android.content.Context;
import android.util.Log;

/** Stand-in for the egame SDK's session analytics, which are not rebuilt: a log line each. */
public class EgameAgent
{
	static final String TAG = "EgameAgent";

	public static void onPause(Context context)
	{
		Log.i(TAG, "onPause");
	}

	public static void onResume(Context context)
	{
		Log.i(TAG, "onResume");
	}
}
