package com.zenvalor.titan;

/**
 * The Google+ moment types that the game may write for the player.
 */
public class MomentUtil {

	/**
	 * Each entry is a schema URL that names one moment type.
	 */
	public static final String[] ACTIONS = {
			"http://schemas.google.com/AddActivity",
			"http://schemas.google.com/BuyActivity",
			"http://schemas.google.com/ReviewActivity" };
}
