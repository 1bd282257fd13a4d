/*
 * Drives the widget update service through AlarmManager alarms. A CANCEL_WIDGET_UPDATES broadcast
 * either clears both alarms or, for reason 11, clears them and starts the station-not-configured
 * update service directly. Every other action ends in one scheduling pass, but only when the
 * location manager is initialized. A GPS home location gets a one-shot update plus a RENEW_GPS
 * alarm half an hour later, which comes back into onReceive and schedules again. A fixed location
 * gets a half-hourly repeating update instead. The pending intents are rebuilt on each call with
 * the same action and request code, so the cancel calls match the alarms set earlier.
 */
package com.belronor.android.weather.weatherwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.wxdata.controller.LocationManager;
import com.belronor.android.framework.wxdata.weather.wo.WeatherAlert;
import com.belronor.android.weather.ui.WeatherApp;

import java.util.Date;

public class AppWidgetUpdateScheduler extends BroadcastReceiver
{
	private static final String TAG = AppWidgetUpdateScheduler.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent)
	{

		String action = intent.getAction();
		if (ConfigInfo.DEBUG)
		{
			Log.d(TAG, "onReceive :: action = " + action);
		}

		WeatherApp app = getWeatherApp(context);

		if ("com.wmc.android.weather.CANCEL_WIDGET_UPDATES".equals(action))
		{
			// A missing extra defaults to 12, which is not 11 and so takes the cancel-all branch.
			int cancelationReason = intent.getIntExtra("reason", 12);

			if (ConfigInfo.DEBUG)
			{
				Log.d(TAG, "onReceive: cancel reason = " + cancelationReason);
			}

			// reason 11: station is not configured
			if (cancelationReason == 11)
			{
				scheduleNoStationWidgetUpdate(context);
			}
			else
			{
				cancelUpdates(context, getRenewGPSLocationOperation(context), getUpdateWidgetOperation(context));
			}

			// Returning here keeps a cancel from falling through to the scheduling code below.
			return;
		}

		boolean continueLastSchedule = false;
		// Stays true unless the RENEW_GPS branch replaces it with the location manager's answer.
		boolean scheduleUpdates = true; // in most use cases

		LocationManager locationManager = app.getDataLayerAccessor().getLocationManager();
		boolean locationMgrInitialized = locationManager.isInitialized();

		if ("com.wmc.android.weather.ACKNOWLEDGE_ALERT".equals(action))
		{
			WeatherAlert activeAlert = app.getLastActiveAlert();
			app.setAlertAcknowledged(activeAlert);

			// fall through to schedule update
		}
		else if ("com.wmc.android.weather.RENEW_GPS".equals(action))
		{
			if (locationMgrInitialized)
			{
				// The location manager's result decides whether a new update is scheduled. If the
				// manager is not initialized, the flag stays true, but the check below still skips
				// scheduling.
				scheduleUpdates = locationManager.checkUpdateMobileLocation(false);
			}
			// fall through to schedule update or not depending on result of
			// checkUpdateMobileLocation()
		}
		else if ("com.wmc.android.weather.CONTINUE_SCHEDULE".equals(action))
		{
			continueLastSchedule = true;
		}

		// do an immediate update
		if (scheduleUpdates == true && locationMgrInitialized)
		{
			// Delay 0 asks for an update now. Any action not matched above, including unknown
			// ones, also reaches this call.
			scheduleWidgetUpdate(locationManager.getLocationHolder().isMobileLocationHome(), context, 0, continueLastSchedule);
		}
	}

	/**
	 * The delay is added to both the elapsed clock and the wall clock, so the two start values
	 * describe the same moment.
	 */
	private void scheduleWidgetUpdate(boolean isHomeGPS, Context context, long delay, boolean continueLastSchedule)
	{
		if (ConfigInfo.DEBUG)
		{
			Log.d(TAG, "scheduleWidgetUpdate");
		}

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		final long elapsedRealtime = SystemClock.elapsedRealtime();
		long scheduleTime = elapsedRealtime + delay;

		final long currentTimeMillis = System.currentTimeMillis();
		long start = currentTimeMillis + delay;

		// Wall-clock time of boot, used to convert between the two clocks; e.g. wall 1,000,000 ms
		// with elapsed 200,000 ms gives 800,000.
		final long systemBootTime = currentTimeMillis - elapsedRealtime;

		if (continueLastSchedule)
		{
			// will check shared preferences for last successful update and shift start if needed
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

			// Reads 0 when the time was never stored or was reset by ConfigurationChangeListener.
			// Then nextUpdateTime is half an hour after the epoch, start is later, and the
			// immediate time is kept.
			long lastUpdateTime = sharedPreferences.getLong("last_successful_update_time", 0L);
			long nextUpdateTime = lastUpdateTime + AlarmManager.INTERVAL_HALF_HOUR;
			// Example with boot time 800,000: last update 1,000,000 gives next 2,800,000. A start
			// of 1,500,000 is earlier, so scheduleTime becomes 2,800,000 - 800,000 = 2,000,000
			// elapsed. If start is at or after next, the immediate time stays.
			if (start < nextUpdateTime)
			{
				if (ConfigInfo.DEBUG)
				{
					Log.d(TAG, "scheduleWidgetUpdate: continuing last schedule");
					Log.d(TAG, "new start = " + new Date(start) + "; actual = " + new Date(nextUpdateTime));
				}

				// convert wall clock time to elapsed realtime
				scheduleTime = nextUpdateTime - systemBootTime;
			}
		}

		if (ConfigInfo.DEBUG)
		{
			Log.d(TAG, "scheduleWidgetUpdate: start time = " + new Date(systemBootTime + scheduleTime));
		}

		// The GPS path sets no repeating alarm. Further updates come only from the RENEW_GPS
		// alarm, which re-enters onReceive, checks the location and schedules the next pair.
		if (isHomeGPS)
		{
			if (ConfigInfo.DEBUG)
			{
				Log.d(TAG, "scheduleWidgetUpdate: home is GPS: single start of update service now");
				Log.d(TAG, "scheduleWidgetUpdate: home is GPS: next GPS renew: "
						+ new Date(systemBootTime + scheduleTime + AlarmManager.INTERVAL_HALF_HOUR));
			}
			// single start of update service now to ensure up to date
			// information
			alarmManager.set(AlarmManager.ELAPSED_REALTIME, scheduleTime, getUpdateWidgetOperation(context));
			// schedule first GPS registration renew
			alarmManager.set(AlarmManager.ELAPSED_REALTIME, AlarmManager.INTERVAL_HALF_HOUR + scheduleTime,
					getRenewGPSLocationOperation(context));
		}
		else
		{
			if (ConfigInfo.DEBUG)
			{
				Log.d(TAG, "scheduleWidgetUpdate: schedule update service");
			}
			// Cancels any pending GPS renewal, so switching from a GPS home to a fixed one ends
			// the renewal chain.
			alarmManager.cancel(getRenewGPSLocationOperation(context));

			// Setting an alarm with a matching PendingIntent replaces the earlier one, so repeated
			// calls keep a single repeating update. ELAPSED_REALTIME alarms do not wake the
			// device.
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, scheduleTime, AlarmManager.INTERVAL_HALF_HOUR,
					getUpdateWidgetOperation(context));
		}
	}

	private void scheduleNoStationWidgetUpdate(Context context)
	{
		if (ConfigInfo.DEBUG)
		{
			Log.d(TAG, "scheduleNoStationWidgetUpdate");
		}

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		if (ConfigInfo.DEBUG)
		{
			Log.d(TAG, "scheduleNoStationWidgetUpdate: schedule update service " + new Date(System.currentTimeMillis()));
		}

		// Both alarms are cleared first, so no scheduled update runs alongside the one-off
		// station-not-configured update.
		alarmManager.cancel(getRenewGPSLocationOperation(context));
		alarmManager.cancel(getUpdateWidgetOperation(context));

		// The explicit package restricts which services this action can reach to this app's own.
		context.startService(new Intent("com.wmc.android.weather.UPDATE_WEATHER_WIDGET_STATION_NOT_CONFIGURED").setPackage(context.getPackageName()));
	}

	private PendingIntent getUpdateWidgetOperation(Context context)
	{
		Intent intent = new Intent("com.wmc.android.weather.UPDATE_WEATHER_WIDGET");
		// Request code 0 and no flags make getService return the existing matching PendingIntent
		// if there is one, which is what lets cancel find the alarm.
		return PendingIntent.getService(context, 0, intent, 0);
	}

	private PendingIntent getRenewGPSLocationOperation(Context context)
	{
		Intent intent = new Intent("com.wmc.android.weather.RENEW_GPS");
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}

	/**
	 * Each given operation's alarm is cancelled; an empty argument list does nothing.
	 */
	private void cancelUpdates(Context context, PendingIntent... operations)
	{
		if (ConfigInfo.DEBUG)
		{
			Log.d(TAG, "cancelUpdates: canceling everything");
		}

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		for (PendingIntent op : operations)
		{
			alarmManager.cancel(op);
		}
	}

	private WeatherApp getWeatherApp(Context context)
	{
		return (WeatherApp) context.getApplicationContext();
	}

}
