/*
 * Holds the push messaging identifiers: the GCM project id and the Xtify app key.
 */
package com.cysanex.dailyoffer.util;

public abstract class Constants {

	public static final String GCM_PROJECT_ID = "YOUR_GCM_PROJECT_ID";
	public static final String XTIFY_APP_KEY = "YOUR_XTIFY_APP_KEY";
}
