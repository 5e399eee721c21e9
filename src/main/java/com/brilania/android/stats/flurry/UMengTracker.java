/*
 * Holds the carrier code from setPurchaseSource in one static field shared by all callers.
 */
package com.brilania.android.stats.flurry;

public class UMengTracker
{
	/** The carrier code, reported as the source of each purchase. */
	private static int purchaseSource;

	public static void setPurchaseSource(int source)
	{
		purchaseSource = source;
	}
}
