/*
 * Holds the station's UGC settings in memory. The field stays null until setUGCSettings is called,
 * and a null value reads as a station without UGC.
 */
package com.belronor.android.weather.weatherwidget;

import com.belronor.android.framework.settings.UGCSettings;

/**
 * Settings of the configured station.
 */
public class SettingsAccessor
{
	private UGCSettings ugcSettings;

	/**
	 * Returns the UGC settings of the configured station, or null when it has none.
	 */
	public UGCSettings getUGCSettings()
	{
		return ugcSettings;
	}

	public void setUGCSettings(UGCSettings ugcSettings)
	{
		this.ugcSettings = ugcSettings;
	}
}
