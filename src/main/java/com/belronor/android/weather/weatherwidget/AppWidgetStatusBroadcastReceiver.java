/*
 * Decides whether widget updates keep running when the status-bar weather display or the weather
 * widget is switched on or off. Each broadcast first reads both current states: the status-bar
 * preference and the widget check in WSIWeatherDataService. It then hides the notification, or
 * cancels updates, or enables the update components and wakes the widget. Cancelling goes through
 * an ordered CANCEL_WIDGET_UPDATES broadcast whose result receiver disables
 * AppWidgetUpdateScheduler and ConnectivityChangeBroadcastReceiver. Updates are stopped only when
 * neither the status bar nor the widget still uses them.
 */
package com.belronor.android.weather.weatherwidget;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.wmc.android.weather.R;
import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.weather.ui.WeatherApp;

public class AppWidgetStatusBroadcastReceiver extends BroadcastReceiver
{

	private static final String TAG = AppWidgetStatusBroadcastReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent)
	{

		String action = intent.getAction();
		if (ConfigInfo.DEBUG)
		{
			Log.d(TAG, "onReceive: action = " + action);
		}

		// The cast assumes the application class is WeatherApp; any other application class makes
		// this throw ClassCastException.
		WeatherApp app = (WeatherApp) context.getApplicationContext();
		// Both flags are read once, before branching, so every branch below tests the same
		// snapshot of the two states.
		boolean isStatusBarEnabled = isStatusBarNotificationEnabled(app);
		boolean isWidgetEnabled = isWeatherWidgetEnabled(context);
		if ("com.wmc.android.weather.SB_DISABLED".equals(action))
		{
			hideStatusBarNotifications(context);
			// The status bar is off now, so updates stop only if no widget still needs them.
			if (isWidgetEnabled == false)
			{
				disableUpdateBroadcasts(context);
			}
		}
		else if ("com.wmc.android.weather.WEATHER_WIDGET_DISABLED".equals(action))
		{
			// Turning the widget off stops updates only when the status-bar display is also off;
			// otherwise the components stay enabled.
			if (isStatusBarEnabled == false)
			{
				disableUpdateBroadcasts(context);
			} // else leave everything as is
		}
		else if ("com.wmc.android.weather.SB_ENABLED".equals(action)
				|| "com.wmc.android.weather.WEATHER_WIDGET_ENABLED".equals(action))
		{

			// The XOR is true when exactly one of the two is on, e.g. status bar true and widget
			// false gives true and both components are enabled; with both true it is false and the
			// components are left as they are.
			if (isStatusBarEnabled ^ isWidgetEnabled)
			{
				// enable both eventually
				setComponentEnabled(AppWidgetUpdateScheduler.class, true, context);
				setComponentEnabled(ConnectivityChangeBroadcastReceiver.class, true, context);
			}

			// Sent for every enable action, whether or not the components were enabled just above.
			context.sendBroadcast(new Intent("com.wmc.android.weather.WAKE_UP_WIDGET"));
		}

	}

	/**
	 * DONT_KILL_APP applies the new component state without stopping the app's process.
	 */
	private void setComponentEnabled(Class<?> componentClass, boolean enabled, Context context)
	{
		ComponentName componentName = new ComponentName(context, componentClass);
		PackageManager packageManager = context.getPackageManager();
		packageManager.setComponentEnabledSetting(componentName, enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
				: PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}

	private void hideStatusBarNotifications(Context context)
	{
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes only a notification posted under this same id with no tag.
		notificationManager.cancel(16764091);
	}

	private void disableUpdateBroadcasts(Context context)
	{
		Intent intent = new Intent("com.wmc.android.weather.CANCEL_WIDGET_UPDATES");
		// Reason 9 is not 11, so AppWidgetUpdateScheduler takes its branch that cancels both
		// alarms.
		intent.putExtra("reason", 9);
		// A disabled receiver gets no broadcasts, so both are disabled only once the cancel has
		// been delivered.
		context.sendOrderedBroadcast(intent, null, new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Runs as the result receiver, after the ordered broadcast has been delivered to
				// the scheduler.
				setComponentEnabled(AppWidgetUpdateScheduler.class, false, context);
				setComponentEnabled(ConnectivityChangeBroadcastReceiver.class, false, context);
			}
		}, null, 0, null, null);
	}

	private boolean isStatusBarNotificationEnabled(WeatherApp app)
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(app);
		// Defaults to true, so the status-bar display counts as enabled until the preference has
		// been stored.
		return sharedPreferences.getBoolean(app.getString(R.string.show_weather_in_sb), true);
	}

	private boolean isWeatherWidgetEnabled(Context appContext)
	{
		return WSIWeatherDataService.checkWidgetsEnabled(appContext);
	}
}
