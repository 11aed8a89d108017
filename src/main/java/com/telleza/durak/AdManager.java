/*
 * Remembers in the app's preferences the day of the month on which the last ad was loaded, so
 * StartActivity loads at most one ad a day, across restarts. 0 means no ad was loaded yet.
 */
package com.telleza.durak;

import android.content.Context;
import android.content.SharedPreferences;

class AdManager {

	private SharedPreferences preferences;

	AdManager(Context context) {
		preferences = context.getSharedPreferences(context.getPackageName(), 0);
	}

	int getDay() {
		return preferences.getInt("adDay", 0);
	}

	void setDay(int day) {
		preferences.edit().putInt("adDay", day).apply();
	}
}
