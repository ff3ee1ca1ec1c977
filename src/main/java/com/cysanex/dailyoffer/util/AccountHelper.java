/*
 * Finds the app's sync account or creates it, marking it syncable for the location provider
 * authority and scheduling a daily periodic sync. Returns null when the account can't be added or
 * any exception is thrown, so callers must check for null.
 */
package com.cysanex.dailyoffer.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.cysanex.dailyoffer.providers.LocationContract;

public class AccountHelper {
	
	private static final String TAG = "AccountHelper";
	
	public static Account getAccount(Context context) {
		
		try {
			AccountManager accountManager =
				(AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
			
			final Account[] accounts = accountManager.getAccountsByType("dailyoffer.cysanex.com");
			

			if (accounts != null && accounts.length > 0) {
				Log.d(TAG, "[SYNC] Returning existing account.");
				
				// With several accounts of this type, the first returned is used.
				return accounts[0];
			}
			
			final Account account = new Account("Daily Offer", "dailyoffer.cysanex.com");
			
			if (accountManager.addAccountExplicitly(account, null, null)) {
				ContentResolver.setIsSyncable(account, LocationContract.CONTENT_AUTHORITY, 1);

				// addPeriodicSync takes seconds: 60 * 60 * 24 = 86400, one sync a day.
				long interval = 60 /* secs */ * 60 /* mins */ * 24 /* hours */;
				
				ContentResolver.addPeriodicSync(account, LocationContract.CONTENT_AUTHORITY, new Bundle(), interval);
				
				Log.d(TAG, "[SYNC] Created new dummy account.");
			
				return account;
			}
			
			Log.d(TAG, "[SYNC] Could not find or create account.");
		}
		catch (Exception e) {
			Log.d(TAG, "[SYNC] Error creating/getting account.", e);
		}
		

		return null;
	}
	
}
