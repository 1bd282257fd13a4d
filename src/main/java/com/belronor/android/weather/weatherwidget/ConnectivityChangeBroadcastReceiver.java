/*
 * Tracks network availability in the connection_status preference and switches widget updates off
 * on loss and on again on return. Only a change from the stored state acts; a repeated state does
 * nothing. On loss it sends CANCEL_WIDGET_UPDATES with reason 10 and disables
 * AppWidgetUpdateScheduler once that cancel has been delivered. On return it re-enables the
 * scheduler and sends CONTINUE_SCHEDULE, so the schedule resumes from the last successful update.
 */
package com.belronor.android.weather.weatherwidget;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belronor.android.framework.settings.helpers.ConfigInfo;

import java.util.Set;

public class ConnectivityChangeBroadcastReceiver extends BroadcastReceiver
{

	private static final String TAG = ConnectivityChangeBroadcastReceiver.class.getSimpleName();
	/**
	 * Holds one of the two status constants below; -1 appears only as the "unset" default in the
	 * debug log.
	 */
	private final static String KEY_CONNECTION_STATUS = "connection_status";
	private final static int CONNECTION_STATUS_AVAILABLE = 5;
	private final static int CONNECTION_STATUS_NOT_AVAILABLE = 6;

	@Override
	public void onReceive(Context context, Intent intent)
	{

		if (ConfigInfo.DEBUG)
		{
			Log.d(TAG, "onReceive: connectivity intent = " + intent);
			Set<String> extraKeys = intent.getExtras().keySet();
			for (String key : extraKeys)
			{
				Log.d(TAG, "extra " + key + " = " + intent.getExtras().get(key));
			}
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();

		if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false))
		{
			if (ConfigInfo.DEBUG)
			{
				Log.d(TAG, "no connectivity");
			}

			int savedConnectivityState = prefs.getInt(KEY_CONNECTION_STATUS, -1);
			if (ConfigInfo.DEBUG)
			{
				Log.d(TAG, "savedConnectivityState = " + savedConnectivityState);
			}

			// The default counts as available, so the first loss with nothing stored is a change:
			// 5 differs from 6, so 6 is stored and updates are cancelled.
			int previousState = prefs.getInt(KEY_CONNECTION_STATUS, CONNECTION_STATUS_AVAILABLE);
			if (previousState != CONNECTION_STATUS_NOT_AVAILABLE)
			{
				edit.putInt(KEY_CONNECTION_STATUS, CONNECTION_STATUS_NOT_AVAILABLE);
				// The new state is stored before cancelling, so a following broadcast sees it and
				// does not cancel again.
				edit.commit();
				disableUpdateBroadcasts(context);
			}
		}
		else
		{
			if (ConfigInfo.DEBUG)
			{
				Log.d(TAG, "has connectivity");
			}
			NetworkInfo netInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			int savedConnectivityState = prefs.getInt(KEY_CONNECTION_STATUS, -1);
			if (ConfigInfo.DEBUG)
			{
				Log.d(TAG, "savedConnectivityState = " + savedConnectivityState);
			}

			// With no network info, or an unavailable network, the stored state is left unchanged
			// and nothing is scheduled.
			if (netInfo != null && netInfo.isAvailable())
			{
				// The default counts as available, so a connected broadcast acts only after a
				// stored loss (6), never when nothing is stored.
				int previousState = prefs.getInt(KEY_CONNECTION_STATUS, CONNECTION_STATUS_AVAILABLE);
				if (previousState != CONNECTION_STATUS_AVAILABLE)
				{
					edit.putInt(KEY_CONNECTION_STATUS, CONNECTION_STATUS_AVAILABLE);
					edit.commit();
					// The scheduler is enabled before CONTINUE_SCHEDULE is sent, because a
					// disabled receiver would not get it.
					setComponentEnabled(AppWidgetUpdateScheduler.class, true, context);
					context.sendBroadcast(new Intent("com.wmc.android.weather.CONTINUE_SCHEDULE"));
				}
			}
		}
	}

	private void disableUpdateBroadcasts(Context context)
	{
		Intent intent = new Intent("com.wmc.android.weather.CANCEL_WIDGET_UPDATES");
		// Reason 10 is not 11, so the scheduler cancels both of its alarms.
		intent.putExtra("reason", 10);
		// A disabled receiver gets no broadcasts, so the scheduler is disabled only once the cancel
		// has been delivered.
		context.sendOrderedBroadcast(intent, null, new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Only the scheduler is disabled; this receiver stays enabled so it can see the
				// network return.
				setComponentEnabled(AppWidgetUpdateScheduler.class, false, context);
			}
		}, null, 0, null, null);
	}

	private void setComponentEnabled(Class<?> componentClass, boolean enabled, Context context)
	{
		ComponentName componentName = new ComponentName(context, componentClass);
		PackageManager packageManager = context.getPackageManager();
		packageManager.setComponentEnabledSetting(componentName, enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
				: PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}
}
