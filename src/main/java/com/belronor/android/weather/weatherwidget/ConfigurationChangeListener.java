/*
 * Runs on configuration broadcasts and restarts the widget schedule. It clears the stored
 * last-successful-update time, so the scheduler's continue path falls back to an immediate update.
 * On a locale change it also drops cached weather data. It then sends CONTINUE_SCHEDULE to
 * AppWidgetUpdateScheduler.
 */
package com.belronor.android.weather.weatherwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.weather.ui.WeatherApp;

public class ConfigurationChangeListener extends BroadcastReceiver
{

	private static final String TAG = ConfigurationChangeListener.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (ConfigInfo.DEBUG)
		{
			Log.d(TAG, "onReceive: " + intent);
		}

		// The reset must be stored before CONTINUE_SCHEDULE is sent, because the scheduler reads
		// this value when the broadcast arrives.
		resetLastSuccessfulUpdate(context);

		if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction()))
		{
			resetLastWeatherData(context);
		}

		context.sendBroadcast(new Intent("com.wmc.android.weather.CONTINUE_SCHEDULE"));

	}

	private void resetLastWeatherData(Context context)
	{
		WeatherApp weatherApp = (WeatherApp) context.getApplicationContext();
		// Cached data is invalidated only once the app has finished initializing; otherwise
		// nothing is cleared.
		if (weatherApp.getInitGuardian().isInitialized())
		{
			weatherApp.getDataLayerAccessor().getWeatherDataProvider().invalidateWeatherData();
		}
	}

	private void resetLastSuccessfulUpdate(Context context)
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putLong("last_successful_update_time", 0L);
		// commit writes synchronously, so the value is stored before the broadcast below goes out.
		edit.commit();
	}
}
