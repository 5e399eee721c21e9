/*
 * Starts the game and keeps MultiPay in step with this activity's life: init runs once the native
 * side's onCreate has finished, and pause and resume reach MultiPay after the superclass has
 * handled them.
 */
package com.brilania.android;

import android.os.Bundle;

/**
 * The game's activity, the one Android launches. Music and payment results belong to the native
 * game, whose side it extends.
 */
public class GameActivity extends NativeGameActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MultiPay.init(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MultiPay.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MultiPay.onResume();
	}

	/**
	 * Called when the player confirms the exit dialog.
	 */
	public void quitApp()
	{
		finish();
	}
}
