/*
 * Scans every installed widget provider and stops at the first one from this app's package that
 * has at least one widget id bound.
 */
package com.belronor.android.weather.weatherwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

/**
 * Weather data service helpers for the widget.
 */
public class WSIWeatherDataService
{
	/**
	 * Returns true when at least one widget of this app's package is placed.
	 */
	public static boolean checkWidgetsEnabled(Context context)
	{
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		for (AppWidgetProviderInfo info : appWidgetManager.getInstalledProviders())
		{
			// The package match keeps providers of other apps from counting. A provider of this
			// app that is installed but has zero ids bound does not count either.
			if (context.getPackageName().equals(info.provider.getPackageName())
					&& appWidgetManager.getAppWidgetIds(info.provider).length > 0)
			{
				return true;
			}
		}
		return false;
	}
}
