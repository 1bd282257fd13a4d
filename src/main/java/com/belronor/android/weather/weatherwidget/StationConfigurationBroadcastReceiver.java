/*
 * Turns the widget's dependent components on or off as the station becomes configured or not.
 * STATION_CONFIGURED enables the scheduler, the status receiver and the connectivity receiver. It
 * enables the UGC form activity only when UGC settings exist. STATION_NOT_CONFIGURED first sends
 * CANCEL_WIDGET_UPDATES with reason 11 and disables all four components in its result receiver.
 * Any other action is ignored.
 */
package com.belronor.android.weather.weatherwidget;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.belronor.android.framework.settings.UGCSettings;
import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.weather.ui.UGCExternalFormSubmissionActivity;
import com.belronor.android.weather.ui.WeatherApp;

public class StationConfigurationBroadcastReceiver extends BroadcastReceiver
{

	private static final String TAG = StationConfigurationBroadcastReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent)
	{

		String action = intent.getAction();
		if (ConfigInfo.DEBUG)
		{
			Log.d(TAG, "onReceive: action = " + action);
		}

		if ("com.wmc.android.weather.STATION_CONFIGURED".equals(action))
		{
			// Enabling sends no broadcast itself; the scheduler acts only when it next receives
			// one.
			enableDependentComponents(context);
		}
		else if ("com.wmc.android.weather.STATION_NOT_CONFIGURED".equals(action))
		{
			disableDependentComponents(context);
		}
	}

	private void disableDependentComponents(Context context)
	{
		// Reason 11 makes the scheduler clear its alarms and start the station-not-configured
		// update. A disabled receiver gets no broadcasts, so the components are disabled only once
		// the cancel has been delivered.
		Intent cancelIntent = new Intent("com.wmc.android.weather.CANCEL_WIDGET_UPDATES");
		cancelIntent.putExtra("reason", 11);
		context.sendOrderedBroadcast(cancelIntent, null, new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				setComponentEnabled(AppWidgetUpdateScheduler.class, false, context);
				// While the status receiver is disabled, status-bar and widget enable or disable
				// broadcasts are not handled until STATION_CONFIGURED arrives again.
				setComponentEnabled(AppWidgetStatusBroadcastReceiver.class, false, context);
				setComponentEnabled(ConnectivityChangeBroadcastReceiver.class, false, context);
				setComponentEnabled(UGCExternalFormSubmissionActivity.class, false, context);
			}
		}, null, 0, null, null);
	}

	private void enableDependentComponents(Context context)
	{
		setComponentEnabled(AppWidgetUpdateScheduler.class, true, context);
		setComponentEnabled(AppWidgetStatusBroadcastReceiver.class, true, context);
		setComponentEnabled(ConnectivityChangeBroadcastReceiver.class, true, context);

		// check if ugc data available and enable
		WeatherApp weatherApp = (WeatherApp) context.getApplicationContext();
		UGCSettings ugcSettings = weatherApp.getSettingsAccessor().getUGCSettings();

		// Null settings disable the form activity, even if an earlier configuration had enabled
		// it.
		boolean enableUgc = ugcSettings != null;

		setComponentEnabled(UGCExternalFormSubmissionActivity.class, enableUgc, context);

	}

	private void setComponentEnabled(Class<?> componentClass, boolean enabled, Context context)
	{
		ComponentName componentName = new ComponentName(context, componentClass);
		PackageManager packageManager = context.getPackageManager();
		packageManager.setComponentEnabledSetting(componentName, enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
				: PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}
}
