package com.zenvalor.titan;

/**
 * The game's ids and keys. The values are placeholders to be replaced with the game's own.
 */
public class GameGlobalVar {

	/**
	 * The activity's GetAppId, GetAppKey and GetChannel return these as they stand. They are not
	 * final, so a reassignment shows in later reads.
	 */
	public static String m_AppId = "YOUR_APP_ID";
	public static String m_AppKey = "YOUR_APP_KEY";
	public static String m_Channel = "YOUR_CHANNEL";

	// Google Play product ids; productid 1 is m_SKUS[0].
	public static String[] m_SKUS = { "YOUR_SKU_1", "YOUR_SKU_2", "YOUR_SKU_3" };

	// The app's license key from the Google Play console, which verifies purchase signatures.
	public static String m_base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
}
